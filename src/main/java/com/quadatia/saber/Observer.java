/*
 * Application subclass with one boolean, which stays false until setVar changes it.
 */
package com.quadatia.saber;

import android.app.Application;

/** The application. It keeps the lock flag that WhipActivity hands over. */
public class Observer extends Application {

	boolean var = false;

	public void setVar(boolean value) {
		this.var = value;
	}
}
