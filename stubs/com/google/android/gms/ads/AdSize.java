/* Stand-in for Google Mobile Ads, which no registry here serves whole: no ad network is reached. */
package com.google.android.gms.ads;

import android.content.Context;

/** A banner size in dp. */
public class AdSize {

	final int width, height;

	AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/** The full width asked for, at the height of a plain banner. */
	public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
		// Fixed at 50 high; the library derives the height.
		return new AdSize(width, 50);
	}
}
