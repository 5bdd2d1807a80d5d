/*
 * Wraps one private SharedPreferences file in static getters and setters, each taking a Context
 * and looking the file up again. Each setter writes through its own editor with apply. A value
 * reads back at once within the process, while the disk write happens later. Values set by
 * separate calls are therefore not saved as one unit. resetSharedPreferences removes every session
 * key in a single edit, and the device, push and streaming preferences are kept.
 */
package com.calvania.mysecurityV2.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.calvania.mysecurityV2.R;
import com.calvania.mysecurityV2.datav2.devices.DEVICECOMMAND;
import com.calvania.mysecurityV2.pushgcm.GcmConfig;

import java.util.HashSet;
import java.util.Set;

/**
 * The app's stored settings and session. Strings read back as "" when never set.
 */
public class HomeSysSettings {

	/**
	 * Name of the file on disk; changing it makes every stored value unreachable.
	 */
	private static final String PREFS_NAME = "homesys";
	/**
	 * These key strings are what is stored on disk; renaming one loses the value saved under the
	 * old name.
	 */
	private static final String BASE_URI = "base_uri";
	private static final String GATEWAY_ID = "gateway_id";
	private static final String REMEMBER_ME = "remember_me";
	private static final String ACCOUNT_LOGIN = "account_login";
	private static final String ACCOUNT_PWD = "account_pwd";
	private static final String XMPP_LOGIN = "xmpp_login";
	private static final String XMPP_SERVER = "xmpp_server";
	private static final String USER_LEVEL = "user_level";
	private static final String LOGGED_IN = "logged_in";
	private static final String SESSION_COOKIE = "session_cookie";
	private static final String SESSION_COOKIE_LKS = "session_cookie_lks";
	private static final String PUSH_WANTED = "push_wanted";
	private static final String REGISTERED_FOR_PUSH = "registered_for_push";
	private static final String GATEWAYS_AVAILABLE = "gateways_available";
	private static final String ACCOUNT_GATEWAYS = "account_gateways";
	/**
	 * Holds a DEVICECOMMAND constant's name as text.
	 */
	private static final String STREAMING_METHOD = "streaming_method";
	private static final String VIBRATE_ON_ALERTS = "vibrate_on_alerts";

	/**
	 * Keys of the session, cleared by resetSharedPreferences.
	 */
	private static final String[] SESSION_KEYS = {GATEWAY_ID, XMPP_LOGIN, XMPP_SERVER, USER_LEVEL, LOGGED_IN,
			SESSION_COOKIE, SESSION_COOKIE_LKS, GATEWAYS_AVAILABLE, ACCOUNT_GATEWAYS};

	/**
	 * getSharedPreferences returns the same instance for a name within the process, so calling it
	 * on every access does not reload the file.
	 */
	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Every String getter except getBaseUri reads through here.
	 */
	private static String getString(Context context, String key) {
		return prefs(context).getString(key, "");
	}

	private static void putString(Context context, String key, String value) {
		// apply queues the disk write and returns at once; later reads see the new value
		// immediately.
		prefs(context).edit().putString(key, value).apply();
	}

	private static void putBoolean(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).apply();
	}

	public static String getBaseUri(Context context) {
		// Falls back to the server_uri string resource, not to "", when no base URI has been
		// stored.
		return prefs(context).getString(BASE_URI, context.getString(R.string.server_uri));
	}

	public static void setBaseUri(Context context, String baseUri) {
		putString(context, BASE_URI, baseUri);
	}

	public static int getGatewayId(Context context) {
		// -1 when no gateway has been chosen. GATEWAY_ID is a session key, so it returns to -1
		// after a reset.
		return prefs(context).getInt(GATEWAY_ID, -1);
	}

	public static void setGatewayId(Context context, int gatewayId) {
		prefs(context).edit().putInt(GATEWAY_ID, gatewayId).apply();
	}

	public static boolean getRememberMe(Context context) {
		// false until set; not a session key, so it survives a reset.
		return prefs(context).getBoolean(REMEMBER_ME, false);
	}

	public static void setRememberMe(Context context, boolean rememberMe) {
		putBoolean(context, REMEMBER_ME, rememberMe);
	}

	public static String getAccountLogin(Context context) {
		return getString(context, ACCOUNT_LOGIN);
	}

	public static void setAccountLogin(Context context, String login) {
		putString(context, ACCOUNT_LOGIN, login);
	}

	public static String getAccountPwd(Context context) {
		return getString(context, ACCOUNT_PWD);
	}

	public static void setAccountPwd(Context context, String pwd) {
		putString(context, ACCOUNT_PWD, pwd);
	}

	public static String getXmppLogin(Context context) {
		return getString(context, XMPP_LOGIN);
	}

	public static void setXmppLogin(Context context, String xmppLogin) {
		putString(context, XMPP_LOGIN, xmppLogin);
	}

	/**
	 * "host:port"
	 */
	public static String getXmppServer(Context context) {
		return getString(context, XMPP_SERVER);
	}

	public static void setXmppServer(Context context, String xmppServer) {
		putString(context, XMPP_SERVER, xmppServer);
	}

	/**
	 * "0", "1" or "2".
	 */
	public static String getUserLevel(Context context) {
		return getString(context, USER_LEVEL);
	}

	public static void setUserLevel(Context context, String userLevel) {
		putString(context, USER_LEVEL, userLevel);
	}

	public static String getRegistrationId(Context context) {
		// Stored under GcmConfig's key in this same file; it is not a session key, so a reset
		// keeps it.
		return getString(context, GcmConfig.PROPERTY_REG_ID);
	}

	public static void storeRegistrationId(Context context, String regId) {
		putString(context, GcmConfig.PROPERTY_REG_ID, regId);
	}

	public static boolean isLoggedIn(Context context) {
		// false by default and again after a reset.
		return prefs(context).getBoolean(LOGGED_IN, false);
	}

	public static void setLoggedIn(Context context, boolean loggedIn) {
		putBoolean(context, LOGGED_IN, loggedIn);
	}

	/**
	 * The whole cookie of the login answer, e.g. "LKS=abc; Path=/".
	 */
	public static void setSessionCookie(Context context, String cookie) {
		// A session key, cleared on every reset.
		putString(context, SESSION_COOKIE, cookie);
	}

	/**
	 * The session id alone, the value of the LKS cookie.
	 */
	public static String getSessionCookieLKS(Context context) {
		// A session key, so it reads "" after a reset.
		return getString(context, SESSION_COOKIE_LKS);
	}

	public static void setSessionCookieLKS(Context context, String lks) {
		putString(context, SESSION_COOKIE_LKS, lks);
	}

	public static boolean isPushWanted(Context context) {
		// Defaults to true, so push counts as wanted until it is set to false.
		return prefs(context).getBoolean(PUSH_WANTED, true);
	}

	public static void setPushWanted(Context context, boolean pushWanted) {
		putBoolean(context, PUSH_WANTED, pushWanted);
	}

	/**
	 * null until a push registration has been answered.
	 */
	public static Boolean isRegisteredForPush(Context context) {
		SharedPreferences prefs = prefs(context);
		// contains decides between null and the stored value, because getBoolean alone cannot tell
		// an unset key from false. The key survives a reset.
		return prefs.contains(REGISTERED_FOR_PUSH) ? prefs.getBoolean(REGISTERED_FOR_PUSH, false) : null;
	}

	public static void setRegisteredForPush(Context context, boolean registered) {
		putBoolean(context, REGISTERED_FOR_PUSH, registered);
	}

	public static int getGatewaysAvailable(Context context) {
		// 0 until set and again after a reset.
		return prefs(context).getInt(GATEWAYS_AVAILABLE, 0);
	}

	public static void setGatewaysAvailable(Context context, int count) {
		prefs(context).edit().putInt(GATEWAYS_AVAILABLE, count).apply();
	}

	/**
	 * The ids, as strings, of the account's gateways.
	 */
	public static Set<String> getAccountGateways(Context context) {
		// An unset key gives a new empty HashSet. A set read from the file must not be changed in
		// place; copy it before editing.
		return prefs(context).getStringSet(ACCOUNT_GATEWAYS, new HashSet<String>());
	}

	public static void setAccountGateways(Context context, Set<String> gatewayIds) {
		prefs(context).edit().putStringSet(ACCOUNT_GATEWAYS, gatewayIds).apply();
	}

	/**
	 * CAMERA_FLV (the default) or CAMERA_RTSP.
	 */
	public static DEVICECOMMAND getStreamingMethod(Context context) {
		// valueOf throws IllegalArgumentException if the stored text is not a DEVICECOMMAND name.
		return DEVICECOMMAND.valueOf(prefs(context).getString(STREAMING_METHOD, DEVICECOMMAND.CAMERA_FLV.name()));
	}

	public static void switchStreamingMethod(Context context) {
		// CAMERA_RTSP becomes CAMERA_FLV, and any other stored method becomes CAMERA_RTSP. For
		// example, from the default FLV the first switch stores "CAMERA_RTSP".
		DEVICECOMMAND method = getStreamingMethod(context) == DEVICECOMMAND.CAMERA_RTSP ? DEVICECOMMAND.CAMERA_FLV : DEVICECOMMAND.CAMERA_RTSP;
		putString(context, STREAMING_METHOD, method.name());
	}

	public static boolean getVibrateOnAlerts(Context context) {
		// Defaults to true.
		return prefs(context).getBoolean(VIBRATE_ON_ALERTS, true);
	}

	public static void setVibrateOnAlerts(Context context, boolean vibrate) {
		putBoolean(context, VIBRATE_ON_ALERTS, vibrate);
	}

	/**
	 * Ends the session. A logout (true) also forgets the remembered password; otherwise the
	 * account fields stay for the login screen to fill.
	 */
	public static void resetSharedPreferences(Context context, boolean logout) {
		// One editor holds every removal, so the keys are dropped together by the single apply
		// below.
		SharedPreferences.Editor editor = prefs(context).edit();
		for (String key : SESSION_KEYS) {
			editor.remove(key);
		}
		// Only the password is removed here. The login, remember-me choice, base URI, and the
		// push, streaming and vibration settings stay in both cases.
		if (logout) {
			editor.remove(ACCOUNT_PWD);
		}
		editor.apply();
	}
}
