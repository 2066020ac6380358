/*
 * Stand-in for the MobClix ad SDK (an ad service, not to be had here): the listener that ADS
 * implements.
 */
package com.mobclix.android.sdk;

public interface MobclixAdViewListener {
	String keywords();

	String query();

	void onAdClick(MobclixAdView adView);

	void onCustomAdTouchThrough(MobclixAdView adView, String touchText);

	void onFailedLoad(MobclixAdView adView, int errorCode);

	boolean onOpenAllocationLoad(MobclixAdView adView, int openAllocationCode);

	void onSuccessfulLoad(MobclixAdView adView);
}
