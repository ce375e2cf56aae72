/*
 * Checks the state right after a first launch: the Application class, portrait orientation, the
 * sensor listener, the sizes of the resource lists, the first AppRater count, and the default
 * hilt, colour and lock. It also checks the start-up sounds and how they are played.
 */
package com.quadatia.saber;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;

public class StartTest extends SaberTest {

	@Test
	public void startOpensTheBladeWithTheDefaults() throws Exception {
		WhipActivity activity = start();
		assertTrue(activity.getApplication() instanceof Observer);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		assertTrue(shadowOf(sensors).hasListener(activity));
		assertEquals(16, activity.swArray.size());
		assertEquals(2, activity.movArray.size());
		assertEquals(2, activity.tocArray.size());
		// One start means one launch counted by AppRater.
		assertEquals(1, RuntimeEnvironment.getApplication().getSharedPreferences("apprater", 0).getLong("launch_count", 0));
		// A throwaway PopupMenu supplies a Menu object to pass in.
		assertTrue(activity.onCreateOptionsMenu(new PopupMenu(activity, null).getMenu()));

		ImageView sword = activity.findViewById(R.id.sword);
		// With nothing saved, the hilt is index 0 and the colour is laser_a.
		assertEquals((int) activity.swArray.get(0), shadowOf(sword.getDrawable()).getCreatedFromResId());
		ImageView laser = activity.findViewById(R.id.laser);
		assertEquals(View.VISIBLE, laser.getVisibility());
		assertEquals(R.drawable.laser_a, shadowOf(laser.getDrawable()).getCreatedFromResId());
		assertFalse(activity.oklock);

		ShadowSoundPool openClose = shadowOf(activity.OpenClose);
		// The open sound plays only once its load is reported, not when the pool is created.
		assertFalse(openClose.wasResourcePlayed(R.raw.open));
		openClose.notifyResourceLoaded(R.raw.open, true);
		assertTrue(openClose.wasResourcePlayed(R.raw.open));
		ShadowSoundPool hum = shadowOf(activity.Background);
		hum.notifyResourceLoaded(R.raw.background, true);
		ShadowSoundPool.Playback playback = hum.getResourcePlaybacks(R.raw.background).get(0);
		// A loop value of -1 makes SoundPool repeat the hum until stopped, here at a tenth of full
		// volume.
		assertEquals(-1, playback.loop);
		assertEquals(.1f, playback.leftVolume, 0);
	}
}
