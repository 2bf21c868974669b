// Stand-in for the ad service's MobileAds (not the real SDK): it serves no ads.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

	/** Nothing to set up: the stand-in has no ad service to reach. */
	public static void initialize(Context context, String applicationCode) {
	}
}
