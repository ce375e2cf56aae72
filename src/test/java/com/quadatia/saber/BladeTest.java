/*
 * Checks the power button, screen taps, colour buttons and the hilt popup, reading state from
 * WhipActivity's SoundPools and ImageViews and from the saberactivity preferences. A sound is
 * checked only after notifyResourceLoaded has fired the pool's load listener, because the play
 * shows up only then. To check a restore, a test calls start() again, which builds a new activity
 * that reads the same preferences.
 */
package com.quadatia.saber;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListPopupWindow;

import org.junit.Test;
import org.robolectric.shadows.ShadowListPopupWindow;

public class BladeTest extends SaberTest {

	/**
	 * Sends one touch event at the centre of the sfondo view. A tap needs two calls, one with
	 * ACTION_DOWN and one with ACTION_UP.
	 */
	static void tap(WhipActivity activity, int action) {
		View root = activity.findViewById(R.id.sfondo);
		long now = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, root.getWidth() / 2f, root.getHeight() / 2f, 0));
	}

	@Test
	public void powerAndTapToggleTheBlade() throws Exception {
		WhipActivity activity = start();
		ImageView laser = activity.findViewById(R.id.laser);
		// The start-up hum pool is kept so the test can show that reopening builds a new one.
		SoundPool hum = activity.Background;
		activity.findViewById(R.id.power).performClick();
		assertEquals(View.INVISIBLE, laser.getVisibility());
		// Closing the blade releases the hum pool and leaves the field null.
		assertNull(activity.Background);
		shadowOf(activity.OpenClose).notifyResourceLoaded(R.raw.close, true);
		assertTrue(shadowOf(activity.OpenClose).wasResourcePlayed(R.raw.close));

		tap(activity, MotionEvent.ACTION_DOWN);
		tap(activity, MotionEvent.ACTION_UP);
		assertEquals(View.VISIBLE, laser.getVisibility());
		assertNotNull(activity.Background);
		assertNotSame(hum, activity.Background);
		// Without clearing, the open sound played at start-up would already satisfy the next
		// check.
		shadowOf(activity.OpenClose).clearPlayed();
		shadowOf(activity.OpenClose).notifyResourceLoaded(R.raw.open, true);
		assertTrue(shadowOf(activity.OpenClose).wasResourcePlayed(R.raw.open));
	}

	@Test
	public void colourButtonSetsSavesAndRestoresTheBlade() throws Exception {
		WhipActivity activity = start();
		SoundPool hum = activity.Background;
		activity.findViewById(R.id.color_c).performClick();
		ImageView laser = activity.findViewById(R.id.laser);
		assertEquals(View.VISIBLE, laser.getVisibility());
		// getCreatedFromResId tells which drawable resource the ImageView was given.
		assertEquals(R.drawable.laser_c, shadowOf(laser.getDrawable()).getCreatedFromResId());
		assertNotNull(activity.Background);
		assertNotSame(hum, activity.Background);
		// The colour is saved as the drawable resource id itself, under saber_cl.
		assertEquals(R.drawable.laser_c, activity.getSharedPreferences("saberactivity", 0).getInt("saber_cl", 0));

		laser = start().findViewById(R.id.laser);
		assertEquals(R.drawable.laser_c, shadowOf(laser.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void gearPicksAHiltThatShowsAndIsRestored() throws Exception {
		WhipActivity activity = start();
		activity.findViewById(R.id.gearbt).performClick();
		ListPopupWindow hilts = ShadowListPopupWindow.getLatestListPopupWindow();
		assertTrue(hilts.isShowing());
		// Sixteen entries, one for each resource in swArray.
		assertEquals(16, hilts.getListView().getCount());
		hilts.performItemClick(5);
		// Runs whatever the item click posted to the main looper before the sword is read.
		idle();
		ImageView sword = activity.findViewById(R.id.sword);
		assertEquals((int) activity.swArray.get(5), shadowOf(sword.getDrawable()).getCreatedFromResId());
		// The hilt is saved as its list index, 5 here, unlike the colour, which is saved as a
		// resource id.
		assertEquals(5, activity.getSharedPreferences("saberactivity", 0).getInt("saber_tp", 0));

		activity = start();
		sword = activity.findViewById(R.id.sword);
		assertEquals((int) activity.swArray.get(5), shadowOf(sword.getDrawable()).getCreatedFromResId());
	}
}
