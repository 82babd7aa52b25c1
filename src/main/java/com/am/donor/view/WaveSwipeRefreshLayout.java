/*
 * Keeps SwipeRefreshLayout's pull behaviour unchanged; setWaveColor only forwards its colour to
 * the progress circle's background colour scheme, and both constructors just delegate.
 */
package com.am.donor.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * The support SwipeRefreshLayout whose pull indicator takes a wave colour.
 */
public class WaveSwipeRefreshLayout extends SwipeRefreshLayout {

	public WaveSwipeRefreshLayout(Context context) {
		super(context);
	}

	public WaveSwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setWaveColor(int color) {
		setProgressBackgroundColorSchemeColor(color);
	}
}
