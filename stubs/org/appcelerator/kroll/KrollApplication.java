/*
 * Stand-in for the host app's Application (org.appcelerator.kroll), which no registry serves: it
 * gives modules their Context.
 */
package org.appcelerator.kroll;

import android.app.Application;

public class KrollApplication extends Application {
	private static KrollApplication instance;

	public static KrollApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}
}
