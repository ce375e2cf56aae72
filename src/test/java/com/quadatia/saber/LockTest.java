/*
 * Takes the lock button through lock, unlock, lock and then a restart. Locking halves the button's
 * alpha, sets the Observer flag, saves saber_lk as 1 and keeps the accelerometer listener through
 * a pause. Unlocking undoes each of these. The battery dialog appears only while the package is
 * not exempt from battery optimisation.
 */
package com.quadatia.saber;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.hardware.SensorManager;
import android.os.PowerManager;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class LockTest extends SaberTest {

	@Test
	public void lockClicksDimsSavesAndKeepsTheSensorThroughAPause() throws Exception {
		WhipActivity activity = start();
		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		// This is the unlocked baseline: a pause drops the listener and a resume adds it back.
		controller.pause();
		assertFalse(shadowOf(sensors).hasListener(activity));
		controller.resume();
		assertTrue(shadowOf(sensors).hasListener(activity));

		View lock = activity.findViewById(R.id.lock_bt);
		lock.performClick();
		shadowOf(activity.clickpool).notifyResourceLoaded(R.raw.button, true);
		// The click sound is played at half volume.
		assertEquals(.5f, shadowOf(activity.clickpool).getResourcePlaybacks(R.raw.button).get(0).leftVolume, 0);
		assertEquals(.5f, lock.getAlpha(), 0);
		assertTrue(((Observer) activity.getApplication()).var);
		assertEquals(1, activity.getSharedPreferences("saberactivity", 0).getInt("saber_lk", 0));
		AlertDialog battery = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.title_battery), shadowOf(battery).getTitle());
		controller.pause();
		// While locked, the listener survives the pause, unlike in the baseline above.
		assertTrue(shadowOf(sensors).hasListener(activity));
		controller.resume();

		lock.performClick();
		assertEquals(1f, lock.getAlpha(), 0);
		assertFalse(((Observer) activity.getApplication()).var);
		assertEquals(0, activity.getSharedPreferences("saberactivity", 0).getInt("saber_lk", 1));

		PowerManager power = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
		// With the package exempt, locking again opens no new dialog, so the latest dialog is
		// still the first one.
		shadowOf(power).setIgnoringBatteryOptimizations(activity.getPackageName(), true);
		battery.dismiss();
		lock.performClick();
		assertSame(battery, ShadowAlertDialog.getLatestAlertDialog());

		// The third click left the blade locked, so the new activity comes up dimmed with oklock
		// set.
		activity = start();
		assertEquals(.5f, activity.findViewById(R.id.lock_bt).getAlpha(), 0);
		assertTrue(activity.oklock);
	}
}
