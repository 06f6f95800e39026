// Stand-in for the JNLua Lua binding (not in the project, served by no registry): a Java function with its Lua name.
package com.naef.jnlua;

public interface NamedJavaFunction extends JavaFunction {
	String getName();
}
