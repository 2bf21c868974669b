// Stand-in for the ad service's AdView (not the real SDK): a plain grey box where an ad would be.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.LTGRAY);
		// Like a real ad, the box takes its own taps: a tap on it reaches no list row.
		setClickable(true);
	}

	/** No ad ever loads: the box stays empty. */
	public void loadAd(AdRequest request) {
	}
}
