/*
 * Stand-in for the MobFox ad SDK (an ad service, not to be had here): a plain view whose resumed
 * banner always reports a successful load to its listener. No network.
 */
package com.mobfox.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MobFoxView extends View {
	private BannerListener listener;

	public MobFoxView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBannerListener(BannerListener listener) {
		this.listener = listener;
	}

	public void resume() {
		if (listener != null)
			listener.bannerLoadSucceeded();
	}

	public void pause() {
	}
}
