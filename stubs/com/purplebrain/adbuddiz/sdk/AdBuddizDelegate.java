// Stand-in for the ad SDK (an ad service, not rebuilt): the callbacks that the SDK makes.
package com.purplebrain.adbuddiz.sdk;

public interface AdBuddizDelegate {
	void didCacheAd();

	void didClick();

	void didFailToShowAd(AdBuddizError error);

	void didHideAd();

	void didShowAd();
}
