// Stand-in for the ad SDK (an ad service, not rebuilt): no network. It caches one ad once a publisher key is
// set, shows and closes it at once, and logs its calls through android.util.Log at its log level.
package com.purplebrain.adbuddiz.sdk;

import android.app.Activity;
import android.util.Log;

public final class AdBuddiz {
	private static final String TAG = "AdBuddiz";
	private static AdBuddizLogLevel logLevel = AdBuddizLogLevel.Info;
	private static String publisherKey;
	private static boolean testMode;
	private static AdBuddizDelegate delegate;
	private static boolean adCached;

	private AdBuddiz() {
	}

	public static void setLogLevel(AdBuddizLogLevel level) {
		logLevel = level;
		info("setLogLevel " + level);
	}

	public static void setPublisherKey(String key) {
		publisherKey = key;
		info("setPublisherKey " + key);
	}

	public static void setTestModeActive() {
		testMode = true;
		info("setTestModeActive");
	}

	public static void setDelegate(AdBuddizDelegate adDelegate) {
		delegate = adDelegate;
		info("setDelegate");
	}

	public static void cacheAds(Activity activity) {
		if (publisherKey == null) {
			error("cacheAds: no publisher key");
			return;
		}
		adCached = true;
		info("cacheAds: " + (testMode ? "test ad" : "ad") + " cached");
		if (delegate != null) {
			delegate.didCacheAd();
		}
	}

	public static boolean isReadyToShowAd(Activity activity) {
		return isReadyToShowAd(activity, null);
	}

	public static boolean isReadyToShowAd(Activity activity, String zone) {
		info("isReadyToShowAd zone " + zone + ": " + adCached);
		return adCached;
	}

	public static void showAd(Activity activity) {
		showAd(activity, null);
	}

	public static void showAd(Activity activity, String zone) {
		AdBuddizError why = publisherKey == null ? AdBuddizError.MISSING_PUBLISHER_KEY
				: adCached ? null : AdBuddizError.NO_AD_CACHED;
		if (why != null) {
			error("showAd zone " + zone + ": " + why);
			if (delegate != null) {
				delegate.didFailToShowAd(why);
			}
			return;
		}
		adCached = false;
		info("showAd zone " + zone);
		if (delegate != null) {
			delegate.didShowAd();
			delegate.didHideAd();
		}
	}

	private static void info(String message) {
		if (logLevel == AdBuddizLogLevel.Info) {
			Log.i(TAG, message);
		}
	}

	private static void error(String message) {
		if (logLevel != AdBuddizLogLevel.Silent) {
			Log.e(TAG, message);
		}
	}
}
