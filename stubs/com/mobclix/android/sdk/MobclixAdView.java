/*
 * Stand-in for the MobClix ad SDK (an ad service, not to be had here): a plain view whose
 * requested ad always reports a successful load to its listeners. No network.
 */
package com.mobclix.android.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class MobclixAdView extends View {
	private final ArrayList<MobclixAdViewListener> listeners = new ArrayList<MobclixAdViewListener>();

	public MobclixAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean addMobclixAdViewListener(MobclixAdViewListener listener) {
		return listeners.add(listener);
	}

	public boolean removeMobclixAdViewListener(MobclixAdViewListener listener) {
		return listeners.remove(listener);
	}

	public void getAd() {
		for (MobclixAdViewListener listener : new ArrayList<MobclixAdViewListener>(listeners))
			listener.onSuccessfulLoad(this);
	}

	public void cancelAd() {
	}
}
