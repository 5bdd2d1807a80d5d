/*
 * Handles incoming GCM push intents on the IntentService worker thread. onHandleIntent keeps only
 * regular messages and passes their extras to sendNotification. sendNotification parses the JSON
 * "message" extra with Jackson and posts an alert notification when an "aid" is present, otherwise
 * a plain message notification. Alerts open AlertDetailActivity and also refresh the gateway's
 * cached unread count through the shared RoboSpice manager. Messages open DialogActivity. The
 * wakeful intent is released after handling, including when parsing fails with an IOException.
 */
package com.calvania.mysecurityV2.pushgcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.calvania.mysecurityV2.HomeSysApplication;
import com.calvania.mysecurityV2.R;
import com.calvania.mysecurityV2.datav2.gateway.Gateway;
import com.calvania.mysecurityV2.rest.GatewayGETRequest;
import com.calvania.mysecurityV2.settings.HomeSysSettings;
import com.calvania.mysecurityV2.utils.Utils;
import com.calvania.mysecurityV2.view.AlertDetailActivity;
import com.calvania.mysecurityV2.view.DialogActivity;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.io.IOException;
import java.net.MalformedURLException;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

public class GcmIntentService extends IntentService {
	
	private static final String TAG = GcmIntentService.class.getSimpleName();
	/**
	 * Each kind posts under one fixed id, so a new alert replaces the previous alert notification
	 * instead of stacking, and the same holds for messages.
	 */
	public static final int NOTIFICATION_ID = 1;
	public static final int MESSAGE_ID = 2;
	/**
	 * Both builders are created once per service instance and reused across intents, so any
	 * setting not overwritten carries over to the next notification.
	 */
	private NotificationCompat.Builder mBuilderAlert;
	private NotificationCompat.Builder mBuilderMsg;
	private NotificationManager mNotificationManager;
	/**
	 * Kept so the wake lock release at the end uses the intent being handled.
	 */
	private Intent currentIntent;

	public GcmIntentService() {
		super("GcmIntentService");
		Utils.debugger.logInfo(TAG, "GcmIntentService constructor");
		mBuilderAlert = new NotificationCompat.Builder(
				this).setSmallIcon(R.drawable.ic_launcher);
		mBuilderMsg = new NotificationCompat.Builder(
				this).setSmallIcon(R.drawable.ic_launcher);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Utils.debugger.logInfo(TAG, "onHandleIntent");
		currentIntent = intent;
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		// Classifies the intent as a regular message, a send error or a deleted-messages notice;
		// only the regular type is shown to the user.
		String messageType = gcm.getMessageType(intent);

		// only regular GCM messages are handled; send errors and deleted messages are ignored
		if (extras != null && !extras.isEmpty() // has effect of unparcelling Bundle
				&& GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
			Utils.debugger.logInfo(TAG, "Received: " + extras.toString());
			// Show the custom dialog : alert/message
			try {
				sendNotification(extras);
			} catch (MalformedURLException e) {
				Utils.debugger.logError(TAG, e.getMessage(), e);
			} catch (IOException e) {
				Utils.debugger.logError(TAG, e.getMessage(), e);
			}
		} 

		// Releases the wake lock held for this intent even when the message was ignored or logged
		// as an error; skipping it would keep the device awake.
		GcmBroadcastReceiver.completeWakefulIntent(currentIntent);
	}

	/**
	 * Applied before each notify so a vibration setting changed in between takes effect. In the
	 * pattern, the first value is the delay, then on and off times alternate: wait 1s, vibrate 1s,
	 * wait 1s, vibrate 1s, wait 1s. An empty array disables vibration.
	 */
	private void initBuilders(NotificationCompat.Builder builder){
		Uri default_alarm_sound = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		if (HomeSysSettings.getVibrateOnAlerts(this))
			// vibrate if enabled in the settings
			builder.setVibrate(new long[] { 1000, 1000, 1000, 1000, 1000 });
		else
			// silent vibration pattern : no vibration
			builder.setVibrate(new long[0]);

		builder.setAutoCancel(true);
		builder.setSound(default_alarm_sound);
	}
	
	/**
	 * Shows an alert or message notification built from the GCM payload.
	 * 
	 * @param extras
	 * @throws IOException 
	 * @throws MalformedURLException 
	 */
	private void sendNotification(Bundle extras) throws MalformedURLException,
			IOException {
		
		// Bundle.getInt returns 0 for a missing or non-int extra, so 0 is treated as "no wake
		// lock" and nothing is shown.
		int wakelock = extras.getInt(GcmConfig.GCM_WAKELOCK);
		if(wakelock==0){
			Utils.debugger.logError(TAG, " No WakeLock !");
			return;
		}
		
		//get the message returned by the GCM server
		//message of type json { key_1 : value_1,...key_n : value_n }
		String message = extras.getString(GcmConfig.GCM_MESSAGE);
		// A null or empty message produces no notification.
		if (message != null && !message.isEmpty()) {
			//message properties
			String pAlertDesc = null;
			String pAlertId = null;
			Integer pGatewayId = null;
			String pAlertUniversalId = null;
			Integer pAlertUnreadCount = null;

			//parse json message (Jackson)
			ObjectMapper mapper = new ObjectMapper();
			// readTree throws an IOException on malformed JSON; it propagates to onHandleIntent,
			// where it is logged.
			JsonNode jsonRoot = mapper.readTree(message);
			//check if message contains an alert description
			if(jsonRoot.has(GcmConfig.GCM_ALERT_DESC)){
				pAlertDesc = jsonRoot.get(GcmConfig.GCM_ALERT_DESC).asText();
			}
			
			// The description is required because it becomes the notification text in both
			// branches; without it the push is dropped.
			if(pAlertDesc == null || pAlertDesc.isEmpty()){
				//invalid message 
				return;
			}
									
			Utils.debugger.logDebug(TAG, "New GCM received : ");
			//check if message contains an alert id
			if(jsonRoot.has(GcmConfig.GCM_ALERT_ID)){
				pAlertId = jsonRoot.get(GcmConfig.GCM_ALERT_ID).asText();
			}
			//check if message contains a gateway id
			if(jsonRoot.has(GcmConfig.GCM_ALERT_GATEWAY_ID)){
				// Jackson's asInt yields 0 when the value cannot be read as a number.
				pGatewayId = jsonRoot.get(GcmConfig.GCM_ALERT_GATEWAY_ID).asInt();
			}
			//check if message contains an alert universal id
			if(jsonRoot.has(GcmConfig.GCM_ALERT_UNIVERSAL_ID)){
				pAlertUniversalId = jsonRoot.get(GcmConfig.GCM_ALERT_UNIVERSAL_ID).asText();
			}
			//check if message contains the unread alerts count
			if(jsonRoot.has(GcmConfig.GCM_NB_UNREAD_ALERTS)){
				pAlertUnreadCount = jsonRoot.get(GcmConfig.GCM_NB_UNREAD_ALERTS).asInt();
			}				
				
			mNotificationManager = (NotificationManager) this
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// The presence of "aid" chooses the branch. For example, {"alert":"Door
			// open","aid":"12","gid":3,"badge":5} gives an alert with number 5 that opens
			// AlertDetailActivity for alert "12" on gateway 3. {"alert":"Hello"} gives a message
			// notification.
			if(pAlertId!=null){
				// The notification number shows the badge count, or 0 when "badge" was absent.
				mBuilderAlert
					.setContentTitle("New alert!")
					.setNumber(pAlertUnreadCount != null ? pAlertUnreadCount : 0)
					.setPriority(Notification.PRIORITY_HIGH) //Importance : N+1
					.setContentText(pAlertDesc);
				
				Intent alertIntent = new Intent(this,
						AlertDetailActivity.class);
				alertIntent.putExtra("alertId", pAlertId);
				// Unboxed to int so the extra is stored as a primitive int; the gateway and
				// universal ids are only added when present in the JSON.
				if(pGatewayId!=null)
					alertIntent.putExtra("gatewayId", (int)pGatewayId);
				if(pAlertUniversalId!=null)
					alertIntent.putExtra("alertUniversalId", pAlertUniversalId);
				alertIntent.putExtra("from", "GcmIntentServiceAlert");

				// customize Notification object
				this.initBuilders(mBuilderAlert);
				
				PendingIntent contentIntent = PendingIntent.getActivity(
						this, 0, alertIntent, Intent.FLAG_ACTIVITY_NEW_TASK);
				mBuilderAlert.setContentIntent(contentIntent);

				NotificationCompat.BigTextStyle bts = new NotificationCompat.BigTextStyle();
				bts.bigText(pAlertDesc);
				mBuilderAlert.setStyle(bts);

				// The notification is posted before the cache refresh starts, so it appears even
				// if that refresh fails.
				mNotificationManager.notify(NOTIFICATION_ID,
						mBuilderAlert.build());
				// Copied into a local so the anonymous listener can capture it. The gateway is
				// taken from the cache under "gateway-<gid>" if younger than one hour, otherwise
				// from the network. It is then updated with this count and written back.
				Integer unreadAlerts = pAlertUnreadCount;
				//update gateway in the cache (new alerts count)
				HomeSysApplication.spiceManager.getFromCacheAndLoadFromNetworkIfExpired(
						new GatewayGETRequest(pGatewayId), "gateway-"+pGatewayId, 
						DurationInMillis.ONE_HOUR, new RequestListener<Gateway>() {
			
					@Override
					public void onRequestSuccess(Gateway gateway) {
						// Written back under the gateway's own id, so later cache reads of
						// "gateway-<id>" see the new alert count.
						gateway.setNewAlertsCount(unreadAlerts);
						//UPDATE gateway into the cache
						HomeSysApplication.spiceManager.putInCache(Gateway.class, "gateway-"+gateway.getGatewayId(), gateway, new RequestListener<Gateway>() {
							@Override
							public void onRequestFailure(SpiceException e) {
								Utils.debugger.logError(TAG, e.getLocalizedMessage());
							}
	
							@Override
							public void onRequestSuccess(Gateway g) {
								Utils.debugger.logDebug(TAG, "Cache updated with new alerts count.");
							}
						});
					}
	
					@Override
					public void onRequestFailure(SpiceException e) {
						Utils.debugger.logError(TAG, e.getLocalizedMessage());
					}
				});
			}
			else{
				// Plain message branch, at default priority.
				mBuilderMsg
					.setContentTitle("New message!")
					.setPriority(Notification.PRIORITY_DEFAULT) //Importance : N+0
					.setContentText(pAlertDesc);
				
				// Started from a service rather than an activity, so the new-task flag set below
				// is needed to launch DialogActivity.
				Intent dialogIntent = new Intent(getApplicationContext(),
						DialogActivity.class);
				dialogIntent.putExtra("alertDesc", pAlertDesc);

				dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				// customize Notification object
				this.initBuilders(mBuilderMsg);
				
				PendingIntent contentIntent = PendingIntent.getActivity(
						this, 0, dialogIntent, Intent.FLAG_ACTIVITY_NEW_TASK);
				mBuilderMsg.setContentIntent(contentIntent);

				NotificationCompat.BigTextStyle bts = new NotificationCompat.BigTextStyle();
				bts.bigText(pAlertDesc);
				mBuilderMsg.setStyle(bts);

				// The log below runs for both branches once the notification is posted.
				mNotificationManager.notify(MESSAGE_ID,
						mBuilderMsg.build());
			}
			
			Utils.debugger.logDebug(TAG, "Alert message : "+pAlertDesc
					+"\n\tAlertId : "+pAlertId
					+"\n\tGatewayId : "+pGatewayId
					+"\n\talertUniversalId : "+pAlertUniversalId);
		}
	}

}
