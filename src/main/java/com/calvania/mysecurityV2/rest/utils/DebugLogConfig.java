package com.calvania.mysecurityV2.rest.utils;

import android.util.Log;

import roboguice.util.temp.Ln;

/**
 * Turns on RoboSpice's own request and cache logging.
 */
public class DebugLogConfig {

	public static void enable() {
		Ln.getConfig().setLoggingLevel(Log.VERBOSE);
	}
}
