/* Stand-in for Google Mobile Ads, which no registry here serves whole: no ad network is reached. */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

/** An ad that shows as a plain dialog naming its ad unit. */
public class InterstitialAd {

	private final String adUnitId;
	private FullScreenContentCallback callback = new FullScreenContentCallback() {};

	private InterstitialAd(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
		// Succeeds at once here; the library loads over the network and may call onAdFailedToLoad.
		callback.onAdLoaded(new InterstitialAd(adUnitId));
	}

	public void setFullScreenContentCallback(FullScreenContentCallback callback) {
		this.callback = callback;
	}

	public void show(Activity activity) {
		new AlertDialog.Builder(activity)
				.setTitle("Ad")
				.setMessage(adUnitId)
				.setPositiveButton("Close", null)
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						callback.onAdDismissedFullScreenContent();
					}
				})
				.show();
		callback.onAdShowedFullScreenContent();
	}
}
