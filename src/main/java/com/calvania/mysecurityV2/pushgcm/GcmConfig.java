/*
 * String keys and codes shared by push handling. GcmIntentService reads the "message" and wakelock
 * extras from the incoming intent by these names. It then looks up the alert, badge, aid, gid and
 * auid fields inside the message JSON.
 */
package com.calvania.mysecurityV2.pushgcm;

public class GcmConfig {
	public static final String GCM_PROJECT_ID = "YOUR_GCM_PROJECT_ID";
	public static final String DEVICE_TYPE = "Android";
	public static final String GCM_SENDER = "";
	public static final String PROPERTY_APP_VERSION = "appVersion";
	public static final String PROPERTY_REG_ID = "registration_id";	
	public static final String GCM_MESSAGE = "message";
	public static final String GCM_ALERT_DESC = "alert";
	public static final String GCM_NB_UNREAD_ALERTS = "badge";
	public static final String GCM_ALERT_ID = "aid";
	public static final String GCM_ALERT_GATEWAY_ID = "gid";
	public static final String GCM_ALERT_UNIVERSAL_ID = "auid";
	
	/**
	 * GcmIntentService reads this extra as an int and drops the push when it is 0, which includes
	 * when the extra is absent.
	 */
	public static final String GCM_WAKELOCK = "android.support.content.wakelockid";
	public static final int PLAY_SERVICES_RESOLUTION_REQUEST=9000;
}
