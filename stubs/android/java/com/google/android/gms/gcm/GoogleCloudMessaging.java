// Stand-in for Google Cloud Messaging (com.google.android.gms:play-services-gcm), not served by any
// registry here. register() makes a registration id on this device, kept for the app install;
// pushes arrive as GCM's RECEIVE broadcasts, which getMessageType() reports as messages.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

	public static final String MESSAGE_TYPE_MESSAGE = "gcm";
	private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	private static final String PREFS_NAME = "gcm-stand-in";
	private static final String REGISTRATION_ID = "registration_id";

	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context.getApplicationContext();
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context);
	}

	public String register(String... senderIds) throws IOException {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String regId = prefs.getString(REGISTRATION_ID, null);
		if (regId == null) {
			regId = "gcm-" + UUID.randomUUID();
			prefs.edit().putString(REGISTRATION_ID, regId).apply();
		}
		return regId;
	}

	public String getMessageType(Intent intent) {
		return ACTION_RECEIVE.equals(intent.getAction()) ? MESSAGE_TYPE_MESSAGE : null;
	}
}
