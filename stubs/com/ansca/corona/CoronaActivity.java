// Stand-in for the Lua game engine's Android runtime (a host, not rebuilt): the activity plays the engine. It
// makes a LuaJ runtime with a Runtime event table and a require that loads plugin.<x>.LuaLoader, runs the
// main.lua that its Intent names (extra "main"), and tells the runtime listeners of each stage.
package com.ansca.corona;

import android.app.Activity;
import android.os.Bundle;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.lib.OneArgFunction;
import org.luaj.vm2.lib.jse.JsePlatform;

public class CoronaActivity extends Activity {
	private static final String RUNTIME = "Runtime = {listeners = {}}\n"
			+ "function Runtime:addEventListener(name, listener)\n"
			+ "  self.listeners[name] = self.listeners[name] or {}\n"
			+ "  table.insert(self.listeners[name], listener)\n"
			+ "end\n"
			+ "function Runtime:dispatchEvent(event)\n"
			+ "  for _, listener in ipairs(self.listeners[event.name] or {}) do listener(event) end\n"
			+ "end\n";

	private CoronaRuntime runtime;
	private boolean suspended;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CoronaEnvironment.activity = this;
		Globals globals = JsePlatform.standardGlobals();
		final LuaState luaState = new LuaState(globals);
		runtime = new CoronaRuntime(luaState);
		globals.load(RUNTIME).call();
		LuaValue searchers = globals.get("package").get("searchers");
		searchers.set(searchers.length() + 1, new OneArgFunction() {
			@Override
			public LuaValue call(LuaValue name) {
				try {
					Class<?> loader = Class.forName(name.checkjstring() + ".LuaLoader");
					return luaState.toFunction((JavaFunction) loader.getDeclaredConstructor().newInstance());
				} catch (ClassNotFoundException e) {
					return valueOf("\n\tno class " + name + ".LuaLoader");
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
			}
		});
		for (CoronaRuntimeListener listener : CoronaEnvironment.listeners) {
			listener.onLoaded(runtime);
		}
		globals.loadfile(getIntent().getStringExtra("main")).call();
		for (CoronaRuntimeListener listener : CoronaEnvironment.listeners) {
			listener.onStarted(runtime);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		suspended = true;
		for (CoronaRuntimeListener listener : CoronaEnvironment.listeners) {
			listener.onSuspended(runtime);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (suspended) {
			suspended = false;
			for (CoronaRuntimeListener listener : CoronaEnvironment.listeners) {
				listener.onResumed(runtime);
			}
		}
	}

	/** The runtime terminates: its listeners are told and let go, and no activity runs the engine. */
	@Override
	protected void onDestroy() {
		for (CoronaRuntimeListener listener : CoronaEnvironment.listeners) {
			listener.onExiting(runtime);
		}
		CoronaEnvironment.listeners.clear();
		CoronaEnvironment.activity = null;
		super.onDestroy();
	}
}
