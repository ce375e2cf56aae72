/*
 * Activity that only shows the info_screen layout, with no state or input handling of its own.
 */
package com.quadatia.saber;

import android.app.Activity;
import android.os.Bundle;

/** Shows how to use the app. */
public class info_screen extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_screen);
	}
}
