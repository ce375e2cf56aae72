/* Stand-in for Google Mobile Ads, which no registry here serves whole: no ad network is reached. */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/** A banner that, once loaded, shows its ad unit at its size. */
public class AdView extends TextView {

	private String adUnitId;
	private AdSize adSize;

	public AdView(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	/**
	 * Shows the unit id as text; the library fetches an ad.
	 */
	public void loadAd(AdRequest request) {
		float density = getResources().getDisplayMetrics().density;
		setWidth((int) (adSize.width * density));
		setHeight((int) (adSize.height * density));
		setBackgroundColor(0xFFDDDDDD);
		setTextColor(0xFF000000);
		setText("Ad " + adUnitId);
	}

	public void resume() {
	}

	public void pause() {
	}

	public void destroy() {
	}
}
