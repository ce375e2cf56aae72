/*
 * Checks how WhipActivity's ads react to the message host's key:value lines and to its click
 * counters. A test may call serve() to put lines on the local host, and then starts the launcher
 * activity through SaberTest.start. It then reads the banner text and the dialogs that Robolectric
 * recorded. Without serve() the test URL handler finds no port and throws, which gives the
 * unreachable-host case.
 */
package com.quadatia.saber;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class AdsTest extends SaberTest {

	/**
	 * The stub AdView is a TextView showing "Ad " plus its unit id, so the banner's id can be read
	 * as text from the container's first child.
	 */
	static String banner(WhipActivity activity) {
		LinearLayout container = activity.findViewById(R.id.adViewiWhip);
		return ((TextView) container.getChildAt(0)).getText().toString();
	}

	@Test
	public void passingTheCountShowsTheInterstitial() throws Exception {
		WhipActivity activity = start();
		View info = activity.findViewById(R.id.infobt);
		// A hundred info clicks bring up no dialog, but the hundred-and-first does, so the
		// interstitial's threshold is passed between them.
		for (int i = 0; i < 100; i++)
			info.performClick();
		idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		info.performClick();
		idle();
		AlertDialog ad = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ad.isShowing());
		// InterstitialAd.show puts up an AlertDialog whose message is its ad unit id, so this
		// shows which id the activity loaded.
		assertEquals(activity.int_id, shadowOf(ad).getMessage());
		assertEquals(0, activity.countclick);
		assertEquals(300, activity.totalclick);
		assertNotNull(activity.mInterstitialAd);
		ad.dismiss();
		idle();
		// Dismissing the dialog runs onAdDismissedFullScreenContent, after which the activity has
		// dropped its interstitial.
		assertNull(activity.mInterstitialAd);
	}

	@Test
	public void messageShowsItsTextOpensItsLinkAndSetsTheIds() throws Exception {
		serve("msg:Hello there|https://saber.example/news\ntotalclick:5\nnextclick:7\nstd:BANNER-1\nint:INTER-1\n");
		WhipActivity activity = start();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Attention", shadowOf(alert).getTitle());
		assertEquals("Hello there", shadowOf(alert).getMessage());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(Uri.parse("https://saber.example/news"), browser.getData());
		assertEquals("Ad BANNER-1", banner(activity));
		assertEquals(5, activity.totalclick);
		assertEquals(7, activity.nextclick);
		assertEquals("INTER-1", activity.int_id);
	}

	@Test
	public void messageWithoutLinkOffersCancelAlone() throws Exception {
		// The keys come in another order here, and the comma stays inside the message. There is no
		// '|', so no link.
		serve("int:INTER-2\nstd:BANNER-2\nmsg:Just a hint, postdated\n");
		WhipActivity activity = start();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Just a hint, postdated", shadowOf(alert).getMessage());
		assertEquals("INTER-2", activity.int_id);
		assertEquals("Ad BANNER-2", banner(activity));
		assertEquals(View.GONE, alert.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
		assertEquals(View.VISIBLE, alert.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
	}

	@Test
	public void badNumberSkipsTheAlertAndTheBannerStillLoads() throws Exception {
		// "many" is not a number. The alert never shows and even std:LATER is not applied, so one
		// bad number drops the whole reply, including the lines around it.
		serve("msg:Hidden\ntotalclick:many\nstd:LATER\n");
		WhipActivity activity = start();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Ad YOUR_BANNER_AD_UNIT_ID", banner(activity));
	}

	@Test
	public void unreachableHostLoadsTheDefaultBanner() throws Exception {
		WhipActivity activity = start();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Ad YOUR_BANNER_AD_UNIT_ID", banner(activity));
	}
}
