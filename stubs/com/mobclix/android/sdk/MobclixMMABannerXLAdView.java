/*
 * Stand-in for the MobClix ad SDK (an ad service, not to be had here): the banner view that
 * layout/main inflates.
 */
package com.mobclix.android.sdk;

import android.content.Context;
import android.util.AttributeSet;

public class MobclixMMABannerXLAdView extends MobclixAdView {
	public MobclixMMABannerXLAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
