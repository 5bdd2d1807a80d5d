/*
 * Formats a millisecond duration as zero-padded minutes and seconds.
 */
package com.calvania.mysecurityV2.view.utils;

public class StringUtils {

	/**
	 * "mm:ss", e.g. 65000 gives "01:05".
	 */
	public static String getTimeString(long millis) {
		long seconds = millis / 1000;
		// Minutes never roll over into hours, so 3600000 gives "60:00".
		return String.format("%02d:%02d", seconds / 60, seconds % 60);
	}
}
