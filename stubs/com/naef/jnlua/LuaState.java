// Stand-in for the JNLua Lua binding (not in the project, served by no registry): a value stack over LuaJ,
// with only the stack calls that this project makes.
package com.naef.jnlua;

import java.util.ArrayList;
import java.util.List;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;

public class LuaState {
	private final Globals globals;
	private final List<LuaValue> stack = new ArrayList<LuaValue>();

	public LuaState(Globals globals) {
		this.globals = globals;
	}

	/** A Lua function that runs f on a stack of its own; f's returned count takes that many values off its top. */
	public LuaValue toFunction(final JavaFunction f) {
		return new VarArgFunction() {
			@Override
			public Varargs invoke(Varargs args) {
				LuaState L = new LuaState(globals);
				for (int i = 1; i <= args.narg(); i++) {
					L.stack.add(args.arg(i));
				}
				int n = f.invoke(L);
				return LuaValue.varargsOf(L.stack.subList(L.stack.size() - n, L.stack.size()).toArray(new LuaValue[n]));
			}
		};
	}

	/** The value at a 1-based index, or counted from the top when negative; nil past either end. */
	private LuaValue get(int index) {
		int i = index < 0 ? stack.size() + index : index - 1;
		return i >= 0 && i < stack.size() ? stack.get(i) : LuaValue.NIL;
	}

	public void pop(int count) {
		stack.subList(stack.size() - count, stack.size()).clear();
	}

	public int getTop() {
		return stack.size();
	}

	public void getGlobal(String name) {
		stack.add(globals.get(name));
	}

	public void getField(int index, String key) {
		stack.add(get(index).get(key));
	}

	/** t[key] = the value on top, t being at index; pops the value. */
	public void setField(int index, String key) {
		get(index).set(key, get(-1));
		pop(1);
	}

	public void pushValue(int index) {
		stack.add(get(index));
	}

	public void newTable() {
		stack.add(new LuaTable());
	}

	public void pushString(String s) {
		stack.add(LuaValue.valueOf(s));
	}

	public void pushBoolean(boolean b) {
		stack.add(LuaValue.valueOf(b));
	}

	/** The string or number at index as a string, else null. */
	public String toString(int index) {
		LuaValue value = get(index);
		return value.isstring() ? value.tojstring() : null;
	}

	/** The string or number at index as a string; throws a LuaError for anything else. */
	public String checkString(int index) {
		return get(index).checkjstring();
	}

	/** Calls the function below the nargs arguments on top, pops both, and pushes nresults results. */
	public void call(int nargs, int nresults) {
		int base = stack.size() - nargs - 1;
		LuaValue function = stack.get(base);
		LuaValue[] args = stack.subList(base + 1, stack.size()).toArray(new LuaValue[nargs]);
		stack.subList(base, stack.size()).clear();
		Varargs results = function.invoke(args);
		for (int i = 1; i <= nresults; i++) {
			stack.add(results.arg(i));
		}
	}

	/** Makes the module table of the functions, registers it as package.loaded[name] and pushes it. */
	public void register(String name, NamedJavaFunction[] functions) {
		LuaTable module = new LuaTable();
		for (NamedJavaFunction f : functions) {
			module.set(f.getName(), toFunction(f));
		}
		globals.get("package").get("loaded").set(name, module);
		stack.add(module);
	}
}
