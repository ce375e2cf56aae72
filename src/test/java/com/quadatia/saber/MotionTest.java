/*
 * Feeds accelerometer readings that have only an x component and checks which sounds, vibration
 * and click counts follow. The three levels give squared ratios of 1.4, 2.6 and 9. Together the
 * tests need 1.4 to fall in the swing band and 2.6 to fall outside it, with the hit limit above
 * 2.6 and at most 9. Time gates are driven by moving Robolectric's clock forward before each
 * event.
 */
package com.quadatia.saber;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.os.Vibrator;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;

public class MotionTest extends SaberTest {

	static final float G = SensorManager.GRAVITY_EARTH;
	static final float SWING = G * 1.18f; // squared ratio about 1.4
	static final float HIT = G * 3f; // squared ratio 9
	static final float BETWEEN = G * 1.6f; // squared ratio about 2.6

	void move(WhipActivity activity, float x, long afterMillis) {
		// The clock moves before the event is sent, so the activity sees the gap; a gap of 1000 ms
		// clears every gate these tests use.
		ShadowSystemClock.advanceBy(Duration.ofMillis(afterMillis));
		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {x, 0, 0}).build());
	}

	/** Reports the loading of whichever of these sounds the pool loaded; 0 when none was. */
	static int loaded(SoundPool pool, List<Integer> sounds) {
		for (int sound : sounds) {
			try {
				// Which of the candidate sounds the activity loaded is not known in advance, so
				// each one is tried. The catch reads IllegalArgumentException as "not loaded in
				// this pool".
				shadowOf(pool).notifyResourceLoaded(sound, true);
				return sound;
			} catch (IllegalArgumentException notLoaded) {
			}
		}
		return 0;
	}

	@Test
	public void swingAndHitPlayWhileTheBladeIsOpen() throws Exception {
		WhipActivity activity = start();
		move(activity, SWING, 1000);
		int swing = loaded(activity.soundPool, activity.movArray);
		assertTrue(shadowOf(activity.soundPool).wasResourcePlayed(swing));
		move(activity, HIT, 1000);
		int hit = loaded(activity.soundPool, activity.tocArray);
		assertTrue(shadowOf(activity.soundPool).wasResourcePlayed(hit));
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		// A hit also vibrates for 150 ms.
		assertEquals(150, shadowOf(vibrator).getMilliseconds());
		// The swing and the hit each add one to countclick.
		assertEquals(2, activity.countclick);

		activity.findViewById(R.id.power).performClick();
		// Clears the earlier plays, so the checks below see only what happens with the blade off.
		shadowOf(activity.soundPool).clearPlayed();
		move(activity, SWING, 1000);
		loaded(activity.soundPool, activity.movArray);
		move(activity, HIT, 1000);
		loaded(activity.soundPool, activity.tocArray);
		assertFalse(shadowOf(activity.soundPool).wasResourcePlayed(swing));
		assertFalse(shadowOf(activity.soundPool).wasResourcePlayed(hit));
		// With the blade off neither sound plays, and neither movement is counted.
		assertEquals(2, activity.countclick);
	}

	@Test
	public void timeGatesHoldOffSoundsAfterAHit() throws Exception {
		WhipActivity activity = start();
		move(activity, HIT, 1000);
		// soundId keeps the last sound chosen, so an unchanged value means no new sound.
		int sound = activity.soundId;
		assertTrue(sound != 0);
		// Trace with the first hit at t: a second hit at t+200 is blocked by the 500 ms gate, and
		// a swing at t+600 by the 750 ms gate. A reading at t+1600 is past both gates but lies
		// between the swing band and the hit level, so it is ignored too.
		move(activity, HIT, 200); // within 500 ms of a hit
		assertEquals(sound, activity.soundId);
		move(activity, SWING, 400); // 600 ms after the hit, within 750
		assertEquals(sound, activity.soundId);
		move(activity, BETWEEN, 1000); // between the swing band and a hit
		assertEquals(sound, activity.soundId);
	}
}
