package plugin.adbuddiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.naef.jnlua.LuaState;

import java.io.File;
import java.nio.file.Files;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Runs scripts through the engine stand-in, which loads the plug-in as require does. */
@RunWith(RobolectricTestRunner.class)
public class LuaLoaderTest implements CoronaRuntimeListener {
	/**
	 * Collects each AdBuddizEvent as "value:detail " into events, so a cache followed by a failed
	 * show gives "didCacheAd: didFailToShowAd:NO_AD_CACHED ". Calling setLogLevel with no argument
	 * is expected to log "setLogLevel Info" first.
	 */
	private static final String PRELUDE = "m = require('plugin.adbuddiz') m.setLogLevel() events = ''\n"
			+ "Runtime:addEventListener('AdBuddizEvent', function(e) events = events .. e.value .. ':' .. e.detail .. ' ' end)\n";
	private ActivityController<CoronaActivity> activity;
	private LuaState lua;

	/**
	 * The listener must be added before setup(), because onCreate tells only the listeners already
	 * present, and setup() runs the whole script before returning.
	 */
	private void start(String script) throws Exception {
		File main = File.createTempFile("main", ".lua");
		main.deleteOnExit();
		Files.writeString(main.toPath(), PRELUDE + script);
		CoronaEnvironment.addRuntimeListener(this);
		activity = Robolectric.buildActivity(CoronaActivity.class, new Intent().putExtra("main", main.getPath())).setup();
	}

	/**
	 * Returns null for a value that is neither a string nor a number, and leaves the value on the
	 * stack.
	 */
	private String global(String name) {
		lua.getGlobal(name);
		return lua.toString(-1);
	}

	/**
	 * Joins info and error lines of the tag in logging order.
	 */
	private static String log() {
		return ShadowLog.getLogsForTag("AdBuddiz").stream().map(item -> item.msg).collect(Collectors.joining("|"));
	}

	@After
	public void destroy() {
		if (CoronaEnvironment.getCoronaActivity() != null) {
			activity.pause().stop().destroy();
		}
	}

	@Test
	public void requireReturnsTheEightFunctions() throws Exception {
		// Sorting the keys makes the assertion independent of the order pairs returns them in.
		start("names = {} for k in pairs(m) do names[#names + 1] = k end table.sort(names) names = table.concat(names, ' ')");
		assertEquals("cacheAds isReadyToShowAd setAndroidPublisherKey setIOSPublisherKey setLogLevel setTestModeActive showAd toast",
				global("names"));
	}

	@Test
	public void setLogLevelErrorSilentAndUnknown() throws Exception {
		start("m.setLogLevel('Error') m.setAndroidPublisherKey('K1') m.setLogLevel('Loud') m.setAndroidPublisherKey('K2')\n"
				+ "m.cacheAds() m.showAd() m.showAd() m.setLogLevel('Silent') m.showAd()");
		// After 'Error', info lines such as setPublisherKey K1 are hidden, and 'Loud' must not
		// bring them back. The first showAd uses the cached ad and the second fails with an error
		// line. After 'Silent', the third failure logs nothing.
		assertEquals("setLogLevel Info|showAd zone null: NO_AD_CACHED", log());
	}

	@Test
	public void publisherKeys() throws Exception {
		start("m.setAndroidPublisherKey('KEY') m.setAndroidPublisherKey() ios = select('#', m.setIOSPublisherKey('IOS'))");
		// With no key, the test key is expected, and the iOS setter is expected to return no
		// values.
		assertEquals("setLogLevel Info|setPublisherKey KEY|setPublisherKey TEST_PUBLISHER_KEY", log());
		assertEquals("0", global("ios"));
	}

	@Test
	public void setTestModeActive() throws Exception {
		start("m.setTestModeActive()");
		// endsWith, because the prelude's setLogLevel line comes first.
		assertTrue(log().endsWith("|setTestModeActive"));
	}

	@Test
	public void cacheAdsSendsDidCacheAd() throws Exception {
		start("m.setAndroidPublisherKey('K') m.cacheAds()");
		assertEquals("didCacheAd: ", global("events"));
	}

	@Test
	public void showAdWithAndWithoutZoneSendsEvents() throws Exception {
		start("m.setAndroidPublisherKey('K') m.cacheAds() m.showAd('menu') m.showAd()");
		// The first show uses the only cached ad, so the zone-less show that follows fails.
		assertEquals("didCacheAd: didShowAd: didHideAd: didFailToShowAd:NO_AD_CACHED ", global("events"));
		assertTrue(log().endsWith("|showAd zone menu|showAd zone null: NO_AD_CACHED"));
	}

	@Test
	public void isReadyToShowAdWithAndWithoutZoneAndActivity() throws Exception {
		// The extra parentheses keep exactly one result for tostring.
		start("m.setAndroidPublisherKey('K') m.cacheAds() zone = tostring(m.isReadyToShowAd('menu')) m.showAd()\n"
				+ "function ready() return tostring((m.isReadyToShowAd())) end");
		assertEquals("true", global("zone"));
		lua.getGlobal("ready");
		lua.call(0, 1);
		assertEquals("false", lua.toString(-1));
		activity.pause().stop().destroy();
		lua.getGlobal("ready");
		lua.call(0, 1);
		// Once the activity is destroyed, isReadyToShowAd is expected to give nil.
		assertEquals("nil", lua.toString(-1));
	}

	@Test
	public void toastShowsTextOrNil() throws Exception {
		start("m.toast('hi') m.toast()");
		assertTrue(ShadowToast.showedToast("hi"));
		// A toast with no text is expected to show "nil".
		assertEquals("nil", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void resumeCachesAdsForTheRuntime() throws Exception {
		start("m.setAndroidPublisherKey('K')");
		activity.pause().resume();
		assertEquals("didCacheAd: ", global("events"));
	}

	@Override
	public void onLoaded(CoronaRuntime runtime) {
		// This runs before main.lua, so lua is set before any script code runs.
		lua = runtime.getLuaState();
	}

	@Override
	public void onStarted(CoronaRuntime runtime) {
	}

	@Override
	public void onSuspended(CoronaRuntime runtime) {
	}

	@Override
	public void onResumed(CoronaRuntime runtime) {
	}

	@Override
	public void onExiting(CoronaRuntime runtime) {
	}
}
