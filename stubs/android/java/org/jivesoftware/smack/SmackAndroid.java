// Stand-in for Smack's Android build (org.igniterealtime.smack:smack-android), which no registry
// serves for 4.0.7 here. The real init sets up DNS resolution and a connectivity receiver on a
// device; the app gives the XMPP host and port directly, so on a JVM there is nothing to set up
// but the debugger: Android's build logs the traffic, while smack-core falls back to a Swing
// window that a headless JVM cannot open, so the console debugger stands in for the log.
package org.jivesoftware.smack;

import android.content.Context;

public class SmackAndroid {

	private static SmackAndroid instance;

	private SmackAndroid() {
	}

	public static synchronized SmackAndroid init(Context context) {
		if (instance == null) {
			System.setProperty("smack.debuggerClass", "org.jivesoftware.smack.debugger.ConsoleDebugger");
			instance = new SmackAndroid();
		}
		return instance;
	}
}
