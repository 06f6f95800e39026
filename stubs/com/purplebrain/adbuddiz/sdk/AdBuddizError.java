// Stand-in for the ad SDK (an ad service, not rebuilt): why an ad could not be shown.
package com.purplebrain.adbuddiz.sdk;

public enum AdBuddizError {
	MISSING_PUBLISHER_KEY, NO_AD_CACHED
}
