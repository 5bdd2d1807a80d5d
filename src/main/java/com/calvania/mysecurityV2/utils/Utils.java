/*
 * Holds app-wide helpers: a debuggable-build check read from the application's flags, and one
 * shared Debugger instance that forwards messages to android.util.Log at debug, info, warning or
 * error level.
 */
package com.calvania.mysecurityV2.utils;

import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.calvania.mysecurityV2.HomeSysApplication;

public class Utils {

	public static final Debugger debugger = new Debugger();

	/**
	 * True when the app is built debuggable.
	 */
	public static boolean isDebugMode() {
		// Masks FLAG_DEBUGGABLE out of the flags word; any nonzero result means the bit is set.
		return (HomeSysApplication.getInstance().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	/**
	 * Writes to the Android log under the given tag.
	 */
	public static class Debugger {

		public void logDebug(String tag, String msg) {
			// String.valueOf turns a null message into the text "null" before it reaches Log.
			Log.d(tag, String.valueOf(msg));
		}

		public void logDebug(String tag, String msg, Throwable t) {
			Log.d(tag, String.valueOf(msg), t);
		}

		public void logInfo(String tag, String msg) {
			Log.i(tag, String.valueOf(msg));
		}

		public void logWarning(String tag, String msg) {
			Log.w(tag, String.valueOf(msg));
		}

		public void logError(String tag, String msg) {
			Log.e(tag, String.valueOf(msg));
		}

		public void logError(String tag, String msg, Throwable t) {
			Log.e(tag, String.valueOf(msg), t);
		}
	}
}
