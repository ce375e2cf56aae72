/*
 * Keeps a launch counter and a stop flag in private preferences. appLaunched raises the counter
 * until the flag is set, then shows a dialog whose two buttons are the only code that sets the
 * flag. The positive button then calls rateNow, which can also be called on its own.
 */
package com.quadatia.saber;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

/**
 * Counts launches and, once LAUNCHES_UNTIL_PROMPT is reached, asks once whether to rate the app.
 * Either answer is remembered, so the question does not come again.
 */
public class AppRater {

	private final static int LAUNCHES_UNTIL_PROMPT = 5;

	public static void appLaunched(final Context mContext) {
		final SharedPreferences prefs = mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE);
		// Once the flag is set this returns before counting, so launch_count stays at the value it
		// last had.
		if (prefs.getBoolean("dontshowagain", false))
			return;
		long launch_count = prefs.getLong("launch_count", 0) + 1;
		prefs.edit().putLong("launch_count", launch_count).apply();
		// The counter is saved before this check, so the fifth call reads 5 and prompts, while
		// calls one to four only count.
		if (launch_count < LAUNCHES_UNTIL_PROMPT)
			return;
		// From launch five on, every launch prompts until a button sets the flag. If the dialog
		// goes away unanswered, for example with its activity, the sixth launch asks again.
		// setCancelable(false) stops back and outside taps from closing it without an answer.
		new AlertDialog.Builder(mContext)
				.setTitle("Rate")
				.setMessage("If you enjoy this saber, please take a moment to rate it. Thanks for your support!")
				.setCancelable(false)
				.setPositiveButton("Rate now", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						prefs.edit().putBoolean("dontshowagain", true).apply();
						rateNow(mContext);
					}
				})
				.setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						prefs.edit().putBoolean("dontshowagain", true).apply();
					}
				})
				.show();
	}

	/** Opens the app's page in the store. */
	public static void rateNow(Context mContext) {
		// Starting the activity can fail, for example with ActivityNotFoundException when no app
		// handles market: links; such a failure is only logged.
		try {
			mContext.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + mContext.getPackageName())));
		} catch (Exception e) {
			Log.i("testo", "testo" + e.getMessage());
		}
	}
}
