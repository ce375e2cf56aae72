/*
 * Checks the screens and dialogs reached from WhipActivity: the info screen, the store link,
 * AppRater's rating question and the exit confirmation. Each test starts the app through
 * SaberTest.start and inspects what Robolectric recorded: started intents, dialogs and views.
 */
package com.quadatia.saber;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class ScreensTest extends SaberTest {

	@Test
	public void infoButtonCountsAndOpensTheInfoScreen() throws Exception {
		WhipActivity activity = start();
		activity.findViewById(R.id.infobt).performClick();
		// The info button also counts as a click for the ad counter.
		assertEquals(1, activity.countclick);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(info_screen.class.getName(), intent.getComponent().getClassName());
		// Builds the info screen from the intent that was actually started, so its layout text can
		// be checked.
		info_screen info = Robolectric.buildActivity(info_screen.class, intent).setup().get();
		ViewGroup content = info.findViewById(android.R.id.content);
		assertEquals(info.getString(R.string.info_text), ((TextView) content.getChildAt(0)).getText().toString());
	}

	@Test
	public void reviewButtonOpensTheStorePage() throws Exception {
		WhipActivity activity = start();
		activity.findViewById(R.id.reviewbt).performClick();
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The store link uses the package name, here com.quadatia.saber.
		assertEquals(Uri.parse("market://details?id=com.quadatia.saber"), store.getData());
	}

	@Test
	public void ratingQuestionComesOnceAtTheThreshold() throws Exception {
		// Each start() counts one launch. Starts one to four stay under the threshold of 5, and
		// the fifth brings the question.
		for (int launch = 1; launch < 5; launch++)
			start();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		WhipActivity activity = start();
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Rate", shadowOf(question).getTitle());
		question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs what the click posted before reading the intent that rateNow started.
		idle();
		assertEquals(Uri.parse("market://details?id=com.quadatia.saber"), shadowOf(activity).getNextStartedActivity().getData());
		start();
		// After "Rate now" has set dontshowagain, a sixth start makes no new dialog, so the latest
		// one is still the question.
		assertSame(question, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void backAsksAndYesFinishes() throws Exception {
		WhipActivity activity = start();
		activity.onBackPressed();
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.exit_msg), shadowOf(exit).getMessage());
		assertEquals("No", exit.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		// Back only asks; the activity keeps running until the positive button is pressed.
		assertFalse(activity.isFinishing());
		exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(activity.isFinishing());
	}
}
