/*
 * Stand-in for the MobFox ad SDK (an ad service, not to be had here): the listener that ADS
 * implements.
 */
package com.mobfox.sdk;

public interface BannerListener {
	void bannerLoadFailed(RequestException error);

	void bannerLoadSucceeded();

	void noAdFound();
}
