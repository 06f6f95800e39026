// Stand-in for the JNLua Lua binding (not in the project, served by no registry): a Java function callable from Lua.
package com.naef.jnlua;

public interface JavaFunction {
	/** Runs with its arguments at 1..n of L; returns how many values off L's top it gives back to Lua. */
	int invoke(LuaState L);
}
