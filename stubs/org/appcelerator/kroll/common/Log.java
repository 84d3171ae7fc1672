/*
 * Stand-in for the host runtime's logger (org.appcelerator.kroll.common), which no registry serves.
 */
package org.appcelerator.kroll.common;

public class Log {

	public static void d(String tag, String message) {
		android.util.Log.d(tag, message);
	}

	public static void e(String tag, String message) {
		android.util.Log.e(tag, message);
	}
}
