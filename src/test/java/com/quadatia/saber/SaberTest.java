/*
 * Base class for the Robolectric tests. It installs an https handler once per JVM, and starts the
 * app fully through its launch intent. It then waits for the activity's message thread and runs
 * the main looper. A test that wants host lines must call serve() before start(), so the port
 * property is set by the time the thread connects. stopHost clears the port after each test.
 */
package com.quadatia.saber;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

import msghost.MsgHost;

/**
 * Starts the app as Android does, from the manifest's launcher activity. The test JVM sends the
 * message host's address to the local replacement (MsgHost), and no other https address anywhere.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SaberTest {

	MsgHost host;
	ActivityController<? extends Activity> controller;

	@Before
	public void pointMsgHostHere() {
		// URL.setURLStreamHandlerFactory throws an Error if called twice in one JVM, so a system
		// property records that it has already been set.
		if (System.getProperty("msghost.factory") != null)
			return;
		System.setProperty("msghost.factory", "set");
		URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
			@Override
			protected URLConnection openConnection(URL u) throws IOException {
				// The port is read at connect time, so every test sees its own serve(), or none.
				String port = System.getProperty("msghost.port");
				if (!"msg-host.example".equals(u.getHost()) || port == null)
					throw new IOException("no host for " + u.getHost() + " in tests");
				return new URL("http", "127.0.0.1", Integer.parseInt(port), u.getFile()).openConnection();
			}
		});
	}

	@After
	public void stopHost() {
		// Clearing the port makes the next test fail to connect unless it calls serve() again.
		System.clearProperty("msghost.port");
		if (host != null)
			host.stop();
	}

	/** Runs the message host with these lines for this package. */
	void serve(String lines) throws IOException {
		host = new MsgHost();
		host.set(RuntimeEnvironment.getApplication().getPackageName(), lines);
		System.setProperty("msghost.port", String.valueOf(host.port()));
	}

	WhipActivity start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// An accelerometer is added only when none is present, so repeated starts in one test
		// don't register it twice.
		if (sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null)
			shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() takes the activity through create, start and resume until it is visible.
		controller = Robolectric.buildActivity(main, launch).setup();
		WhipActivity activity = (WhipActivity) controller.get();
		// Waits up to 10 s for the activity's message thread to finish, then goes on even if it
		// has not finished.
		activity.check_msg.join(10000);
		// Runs whatever that thread posted to the main thread, such as dialogs and banner changes.
		idle();
		return activity;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
