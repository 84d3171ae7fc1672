package com.solroro.cloud.push;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

/**
 * Logs with android.util.Log and appends each line to <external storage>/<name>.log.
 * LogToSDCard implements the singleton pattern.
 */
public class LogToSDCard {
	protected static LogToSDCard instance = null;

	protected LogToSDCard() { } // Protect constructor since it is a singleton

	public static synchronized LogToSDCard getInstance() {
		if (instance == null)
			instance = new LogToSDCard();
		return instance;
	}

	public void debug(String name, String message) {
		Log.d(name, message);
		this.write(name, "D/" + name + ": " + message);
	}

	public void warn(String tag, String name, String message) {
		Log.w(tag, message);
		this.write(name, "W/" + tag + ": " + message);
	}

	public void error(String tag, String name, String message) {
		this.error(tag, name, message, null);
	}

	public void error(String tag, String name, String message, Throwable t) {
		Log.e(tag, message, t);
		this.write(name, "E/" + tag + ": " + message + (t == null ? "" : " " + t));
	}

	private synchronized void write(String name, String line) {
		try {
			FileWriter writer = new FileWriter(new File(Environment.getExternalStorageDirectory(), name + ".log"), true);
			writer.write(new Date() + " " + line + "\n");
			writer.close();
		} catch (IOException e) {
			Log.w(name, "Unable to write the log file.", e);
		}
	}
}
