package com.calvania.mysecurityV2.rest.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

	/**
	 * The kind of the active network as the stream URLs name it: "wifi", otherwise "3g".
	 */
	public static String getNetwork(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "3g";
	}
}
