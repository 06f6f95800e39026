package plugin.adbuddiz;

import android.util.Log;
import android.widget.Toast;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;
import com.purplebrain.adbuddiz.sdk.AdBuddiz;
import com.purplebrain.adbuddiz.sdk.AdBuddizDelegate;
import com.purplebrain.adbuddiz.sdk.AdBuddizError;
import com.purplebrain.adbuddiz.sdk.AdBuddizLogLevel;

import java.util.HashMap;
import java.util.Map;

/**
 * Entry point for require("plugin.adbuddiz"), and also a runtime listener so the delegate can be
 * reinstalled on resume.
 */
public class LuaLoader implements JavaFunction, CoronaRuntimeListener {
	// Constants
    private static final String TAG_BINDING = "AdBuddizCoronaBinding";
    private static final boolean SHOULD_LOG = false;

    /**
     * Registers this loader as a runtime listener, so onResumed runs when the runtime resumes.
     */
    public LuaLoader() {
        CoronaEnvironment.addRuntimeListener(this);
    }
    
    /**
     * Builds a delegate bound to the given Lua state. Each callback dispatches a Runtime
     * "AdBuddizEvent" whose value is the callback name and whose detail is empty, except for the
     * error name on failures. Any Throwable is logged and swallowed so nothing propagates back
     * into the SDK callback.
     */
    private AdBuddizDelegate createDelegate(final LuaState luaState) {
    	return new AdBuddizDelegate() {
			@Override
			public void didCacheAd() {
				try {
					Map<String, String> map = new HashMap<String, String>();
					map.put("value", "didCacheAd");
					map.put("detail", "");
					sendRuntimeEvent(luaState, "AdBuddizEvent", map);
				} catch (Throwable e) {
		            Log.v(TAG_BINDING, "didCacheAd", e);
				}
			}

			@Override
			public void didClick() {
				try {
					Map<String, String> map = new HashMap<String, String>();
					map.put("value", "didClick");
					map.put("detail", "");
					sendRuntimeEvent(luaState, "AdBuddizEvent", map);
				} catch (Throwable e) {
		            Log.v(TAG_BINDING, "didClick", e);
				}
			}

			@Override
			public void didFailToShowAd(AdBuddizError err) {
				try {
					Map<String, String> map = new HashMap<String, String>();
					map.put("value", "didFailToShowAd");
					// A null error would throw here; the catch below logs it and no event is sent.
					map.put("detail", err.name());
					sendRuntimeEvent(luaState, "AdBuddizEvent", map);
				} catch (Throwable e) {
		            Log.v(TAG_BINDING, "didFailToShowAd", e);
				}
			}

			@Override
			public void didHideAd() {
				try {
					Map<String, String> map = new HashMap<String, String>();
					map.put("value", "didHideAd");
					map.put("detail", "");
					sendRuntimeEvent(luaState, "AdBuddizEvent", map);
				} catch (Throwable e) {
		            Log.v(TAG_BINDING, "didHideAd", e);
				}
			}

			@Override
			public void didShowAd() {
				try {
					Map<String, String> map = new HashMap<String, String>();
					map.put("value", "didShowAd");
					map.put("detail", "");
					sendRuntimeEvent(luaState, "AdBuddizEvent", map);
				} catch (Throwable e) {
		            Log.v(TAG_BINDING, "didShowAd", e);
				}
			}
    	};
    }
    
    /**
     * Called when this plugin is being loaded via the Lua require() function.
     * @param L Reference to the Lua state that the require() function was called from.
     * @return Returns the number of values that the require() function will return.
     *         <p>
     *         Returns 1, the library that the require() function is loading.
     */
    @Override
    public int invoke(LuaState L) {

        // Register this plugin into Lua with the following functions.
        NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
        		new SetLogLevelWrapper(),
    			new SetAndroidPublisherKeyWrapper(),
    			new SetIOSPublisherKeyWrapper(),
    			new SetTestModeActiveWrapper(),
    			new CacheAdsWrapper(),
    			new ShowAdWrapper(),
    			new IsReadyToShowAdWrapper(),
    			new ToastWrapper()
        };
        // require passes the module name as argument 1, so the library table is registered under
        // whatever name the script required.
        String libName = L.toString( 1 );
        L.register(libName, luaFunctions);

        // Returning 1 indicates that the Lua require() function will return the above Lua library.
        return 1;
    }

    /**
     * Dispatches a Lua runtime event with the given name; each map entry becomes a field of the event table.
     */
    public static void sendRuntimeEvent(LuaState state, String eventName, Map<String, String> map) {
        // Stack after these steps: Runtime, dispatchEvent, Runtime (self), event table. This gives
        // a method-style call of Runtime:dispatchEvent(event).
        state.getGlobal("Runtime");
        state.getField(-1, "dispatchEvent");
        state.pushValue(-2);
        state.newTable();
        // Absolute index, so the table stays addressable while keys and values are pushed above
        // it.
        int valueIndex = state.getTop();
        state.pushString(eventName);
        // setField pops the pushed value, so the table is back on top after each field.
        state.setField(valueIndex, "name");
        
        if (map != null) {
        	for (Map.Entry<String, String> entry : map.entrySet()) {
                state.pushString(entry.getValue());
                state.setField(valueIndex, entry.getKey());
        	}
        }
        
        // Two arguments (self and event) and no results. This consumes the function, self and
        // table; the first Runtime is then popped, leaving the stack as it was.
        state.call(2, 0);
        state.pop(1);
    }

    /**
     * Called after the Corona runtime has been created and just before executing the "main.lua" file.
     * @param runtime Reference to the CoronaRuntime object that has just been loaded/initialized.
     */
    @Override
    public void onLoaded(CoronaRuntime runtime) {
    }

    /**
     * Called just after the Corona runtime has executed the "main.lua" file.
     * @param runtime Reference to the CoronaRuntime object that has just been started.
     */
    @Override
    public void onStarted(CoronaRuntime runtime) {
    }

    /**
     * Called just after the Corona runtime has been suspended.
     * @param runtime Reference to the CoronaRuntime object that has just been suspended.
     */
    @Override
    public void onSuspended(CoronaRuntime runtime) {
    }

    /**
     * Called just after the Corona runtime has been resumed after a suspend.
     * Re-registers the ad delegate and caches ads.
     * @param runtime Reference to the CoronaRuntime object that has just been resumed.
     */
    @Override
    public void onResumed(CoronaRuntime runtime) {
        CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
        if (coronaActivity != null) {
            // Only when an activity exists. The delegate is rebuilt against this runtime's Lua
            // state before caching, so cache events go to the current state.
            AdBuddiz.setDelegate(createDelegate(runtime.getLuaState()));
            AdBuddiz.cacheAds(coronaActivity);
        }
    }

    /**
    * Called just before the Corona runtime terminates.
    * @param runtime Reference to the CoronaRuntime object that is being terminated.
    */
    @Override
    public void onExiting(CoronaRuntime runtime) {
    }
    
    /**
     * Implements the AdBuddiz.setLogLevel(logLevel)
     */
    private class SetLogLevelWrapper implements NamedJavaFunction {

    	@Override
		public String getName() {
			return "setLogLevel";
		}
		@Override
		public int invoke(LuaState L) {
			// Used when argument 1 is missing or not a string. Any other string leaves the SDK log
			// level unchanged.
			String logLevel = "Info";
			
			try {
				logLevel = L.checkString(1);
			} catch (Exception e1) {
			}
			
			if ("Info".equals(logLevel)) {
				AdBuddiz.setLogLevel(AdBuddizLogLevel.Info);
			} else if ("Error".equals(logLevel)) {
				AdBuddiz.setLogLevel(AdBuddizLogLevel.Error);
			} else if ("Silent".equals(logLevel)) {
				AdBuddiz.setLogLevel(AdBuddizLogLevel.Silent);
			}
			
			return 0;
		}
	}
    
    /**
     * Implements setAndroidPublisherKey via AdBuddiz.setPublisherKey
     */
    private class SetAndroidPublisherKeyWrapper implements NamedJavaFunction {

    	@Override
		public String getName() {
			return "setAndroidPublisherKey";
		}
		@Override
		public int invoke(LuaState L) {
			// Fallback key used when no string argument is given.
			String key = "TEST_PUBLISHER_KEY";
			
			try {
				key = L.checkString(1);
			} catch (Exception e1) {
			}
			
			AdBuddiz.setPublisherKey(key);
			
			return 0;
		}
	}
    
    /**
     * Implements setIOSPublisherKey; does nothing on Android
     */
    private class SetIOSPublisherKeyWrapper implements NamedJavaFunction {

    	@Override
		public String getName() {
			return "setIOSPublisherKey";
		}
		@Override
		public int invoke(LuaState L) {
			// Accepts and ignores its argument and returns nothing, so Lua code can call it
			// unconditionally on both platforms.
			return 0;
		}
	}
    
    /**
     * Implements the AdBuddiz.setTestModeActive
     */
    private class SetTestModeActiveWrapper implements NamedJavaFunction {

    	@Override
		public String getName() {
			return "setTestModeActive";
		}
		@Override
		public int invoke(LuaState L) {
			// Any Lua argument is ignored; there is no call that turns test mode off.
			AdBuddiz.setTestModeActive();
			return 0;
		}
	}
    
    /**
     * Implements the AdBuddiz.cacheAds method
     */
    private class CacheAdsWrapper implements NamedJavaFunction {

    	@Override
		public String getName() {
			return "cacheAds";
		}
		@Override
		public int invoke(LuaState L) {
			CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
	        if (coronaActivity != null) {
	            // The delegate is set before caching so that didCacheAd from this request reaches
	            // the calling Lua state.
	            AdBuddiz.setDelegate(createDelegate(L));
	            AdBuddiz.cacheAds(coronaActivity);
	        }
	        return 0;
		}
	}
    
    /**
     * Implements the AdBuddiz.showAd
     */
    private class ShowAdWrapper implements NamedJavaFunction {

    	@Override
		public String getName() {
			return "showAd";
		}
		@Override
		public int invoke(LuaState L) {
			CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
			
	        if (coronaActivity != null) {
	        	// Stays null when argument 1 is not a string, which selects the overload without a
	        	// zone.
	        	String zone = null;
	        	
	        	try {
	        		zone = L.checkString(1);	
	        	} catch (Exception e) {
				}
	        	
	        	if (zone == null) {
	        		AdBuddiz.showAd(coronaActivity);
	        	} else {
	        		AdBuddiz.showAd(coronaActivity, zone);
	        	}
	        }
	        
	        return 0;
		}
	}
    
    /**
     * Implements the AdBuddiz.isReadyToShowAd
     */
    private class IsReadyToShowAdWrapper implements NamedJavaFunction {

    	@Override
		public String getName() {
			return "isReadyToShowAd";
		}
		@Override
		public int invoke(LuaState L) {
			CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
			
	        if (coronaActivity != null) {
	        	String zone = null;
	        	try {
	        		zone = L.checkString(1);	
	        	} catch (Exception e) {
				}
	        	
	        	boolean isReadyToShow = false;
	        	if (zone == null) {
	        		isReadyToShow = AdBuddiz.isReadyToShowAd(coronaActivity);
	        	} else {
	        		isReadyToShow = AdBuddiz.isReadyToShowAd(coronaActivity, zone);
	        	}
	        	// Lua receives a boolean only when an activity exists. Otherwise nothing is
	        	// returned and the caller sees nil.
	        	L.pushBoolean(isReadyToShow);
	        	return 1;
	        } else {
	        	return 0;
	        }
		}
	}
    
    /**
     * Shows the given text as a short Android toast
     */
    private class ToastWrapper implements NamedJavaFunction {

    	@Override
		public String getName() {
			return "toast";
		}
		@Override
		public int invoke(LuaState L) {
			final CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
			
	        if (coronaActivity != null) {
	        	// The literal text "nil" is shown when argument 1 is missing or not a string.
	        	String text = "nil";
	        	try {
	        		text = L.checkString(1);	
	        	} catch (Exception e) {
				}
	        	final String finalText = text;
	        	// A toast must be shown from the UI thread, so the call is posted there instead of
	        	// running on the Lua calling thread.
	        	coronaActivity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(coronaActivity, finalText, Toast.LENGTH_SHORT).show();
					}
				});
	        }
	        
	        return 0;
		}
	}
}
