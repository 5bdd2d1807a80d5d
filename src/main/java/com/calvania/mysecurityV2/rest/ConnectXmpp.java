/*
 * Keeps an XMPP link to the server and turns incoming chat messages into RoboSpice refresh
 * requests for gateways, devices, logs, scenes, alerts and videos. run() connects once, logs in
 * with a name taken from the stored login and a password derived by hash() and encodeHex(), and
 * registers a listener on every chat. Each message's subject picks the resource to refresh, and
 * its JSON body names the gateway and, for single items, the item id. Requests go only to gateways
 * listed in the account's stored gateway set. When the gateway is the currently selected one,
 * success sends a "com.calvania.mysecurity.NEW_XMPP" broadcast whose "type" extra names what
 * changed. The connection is stored on HomeSysApplication, and that stored value is what makes
 * later run() calls return at once.
 */
package com.calvania.mysecurityV2.rest;

import android.content.Context;
import android.content.Intent;

import com.calvania.mysecurityV2.HomeSysApplication;
import com.calvania.mysecurityV2.datav2.devices.Device;
import com.calvania.mysecurityV2.datav2.devices.DeviceState;
import com.calvania.mysecurityV2.datav2.gateway.Gateway;
import com.calvania.mysecurityV2.datav2.gateway.Gateways;
import com.calvania.mysecurityV2.datav2.xmpp.XmppBodyResponse;
import com.calvania.mysecurityV2.settings.HomeSysSettings;
import com.calvania.mysecurityV2.utils.Utils;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.CacheLoadingException;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.concurrent.ExecutionException;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.SmackAndroid;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.sasl.SASLDigestMD5Mechanism;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;

/**
 * run() blocks while it connects and logs in, and then leaves the Smack chat listener to drive the
 * perform* methods as messages arrive.
 */
public class ConnectXmpp implements Runnable {

    /**
     * Log tag used for every debug and error line written by this class and its inner listeners.
     */
    private static final String TAG = ConnectXmpp.class.getSimpleName();

    /**
     * Subjects are matched against Message.getSubject() with equals(), so they are case-sensitive.
     * Plural subjects refresh a whole list for a gateway, while singular ones also need an item id
     * in the JSON body.
     */
    private static final String XMPP_SUBJECT_REFRESH_DEVICE = "refresh_device";
    private static final String XMPP_SUBJECT_REFRESH_DEVICES = "refresh_devices";
    private static final String XMPP_SUBJECT_REFRESH_SCENE = "refresh_scene";
    private static final String XMPP_SUBJECT_REFRESH_SCENES = "refresh_scenes";
    private static final String XMPP_SUBJECT_REFRESH_LOG = "refresh_log";
    private static final String XMPP_SUBJECT_REFRESH_LOGS = "refresh_logs";
    private static final String XMPP_SUBJECT_REFRESH_GATEWAY = "refresh_gateway";
    private static final String XMPP_SUBJECT_REFRESH_GATEWAYS = "refresh_gateways";
    private static final String XMPP_SUBJECT_REFRESH_ALERT = "refresh_alert";
    private static final String XMPP_SUBJECT_REFRESH_ALERTS = "refresh_alerts";
    private static final String XMPP_SUBJECT_REFRESH_VIDEO = "refresh_video";
    private static final String XMPP_SUBJECT_REFRESH_VIDEOS = "refresh_videos";

    /**
     * Used both to read HomeSysSettings and to send the NEW_XMPP broadcasts, including from
     * listener callbacks that run long after run() returns.
     */
    private Context appCtxt;

    /**
     * Overwritten by every message whose body parses, so it holds the gateway of the most recent
     * message from any chat, not a per-chat value.
     */
    private Integer gatewayId;
    /**
     * Shared by every call to hash(). It is created lazily, and access goes through the
     * synchronized hash() so that two threads never feed bytes into one digest at the same time.
     */
    static MessageDigest digest;


    /**
     * Nothing connects here; the context is only kept until run() is called.
     */
    public ConnectXmpp(Context appCtxt) {
        this.appCtxt = appCtxt;
    }




    /**
     * Hashes a string once with SHA-1 and returns
     * the hash as a hex string.
     *
     * @param data Input the String to be hashed
     */
    public static final synchronized String hash(String data) {
        // The digest is created once, on first use, and is reused after that.
        if (digest == null) {
            try {
                digest = MessageDigest.getInstance("SHA-1");
            }
            catch (NoSuchAlgorithmException nsae) {
                Utils.debugger.logError(TAG, "Failed to load the SHA-1 MessageDigest. " +
                        "Jive will be unable to function normally.");
                Utils.debugger.logError(TAG, nsae.getMessage(), nsae);
            }
        }

        // Now, compute hash.
        try {
            // The string's UTF-8 bytes are fed in, so a non-ASCII character adds two to four bytes
            // to the input instead of one.
            digest.update(data.getBytes("UTF-8"));
        }
        catch (UnsupportedEncodingException e) { Utils.debugger.logError(TAG, e.getMessage(), e); }

        // digest() finishes the hash and resets the MessageDigest, so the next call starts from an
        // empty state. SHA-1 yields 20 bytes, which encodeHex turns into 40 lowercase hex
        // characters.
        return encodeHex(digest.digest());
    }

    /**
     * Writes each byte as exactly two lowercase hex digits, in order, so the result is always
     * twice as long as the array, and an empty array gives an empty string.
     */
    public static String encodeHex(byte[] bytes) {
        StringBuilder buf = new StringBuilder(bytes.length * 2);

        int i;
        for (i=0; i<bytes.length; i++) {
            // Values below 16 would otherwise print as a single digit. Byte 0x0A gives "a" from
            // Long.toString, so a leading "0" is added first to make "0a".
            if ((bytes[i] & 0xff) < 0x10) {
                buf.append("0");
            }
            // Masking with 0xff turns the signed byte into 0..255 before printing. Byte -1 becomes
            // 255, which prints as "ff" and not "-1".
            buf.append(Long.toString(bytes[i] & 0xff, 16));
        }
        return buf.toString();
    }

    /**
     * Builds and opens the connection, logs in, and attaches the chat listener. Any failure is
     * only logged, and in that case no connection is stored, so a later run() tries again from the
     * start.
     */
    public void run() {
        // nothing to do if already connected
        if( HomeSysApplication.getInstance().getXmppConnection() != null )  {
            return;
        }

        // Smack's Android setup needs the context before a connection is created.
        SmackAndroid.init(appCtxt);
        // Turns on Smack's packet debugging for every connection made after this point.
        SmackConfiguration.DEBUG_ENABLED = true;

        // The setting is read as "host:port". For example, "host:5222" splits into ["host",
        // "5222"], and the second part is parsed as the port. A value with no colon has no second
        // element, so building the configuration throws.
        String xmppServer[] = HomeSysSettings.getXmppServer(appCtxt).split(":");
        ConnectionConfiguration connConfig = new ConnectionConfiguration(xmppServer[0], Integer.valueOf(xmppServer[1]));
        // Reconnection is allowed so that Smack may reopen the link after a drop. TLS is enabled
        // and used when the server offers it.
        connConfig.setReconnectionAllowed(true);
        connConfig.setSecurityMode(ConnectionConfiguration.SecurityMode.enabled);
        // DIGEST-MD5 is registered with its class and then marked as supported, so it can be
        // chosen during SASL login.
        SASLAuthentication.registerSASLMechanism("DIGEST-MD5", SASLDigestMD5Mechanism.class);
        SASLAuthentication.supportSASLMechanism("DIGEST-MD5");
        XMPPConnection connection = new XMPPTCPConnection(connConfig);
        // Smack waits up to 60 seconds for replies, including during login, before it gives up.
        connection.setPacketReplyTimeout(60*1000L); //60sec
        try {
            // Connect, login and listener setup all sit in one try block. If any of them throws,
            // the code jumps to the catch blocks and the connection is never stored.
            connection.connect();
            String jid = HomeSysSettings.getXmppLogin(appCtxt);
            String accountPwd = HomeSysSettings.getAccountPwd(appCtxt);

            // The user name is the part of the stored login before '@', so "user@host" gives
            // "user", and a login with no '@' makes substring throw. The password is the SHA-1 hex
            // of the account password with a fixed salt appended, cut to the 16 characters at
            // indices 7 through 22 of the 40-character hex string.
            connection.login(jid.substring(0, jid.indexOf('@')), hash(accountPwd + "<xmpp-password-salt>").substring(7, 23));

            // The listener is called for every chat, whether this side or the server opened it,
            // and attaches the same message handler to each one.
            ChatManager.getInstanceFor(connection).addChatListener(
                new ChatManagerListener() {
                    @Override
                    public void chatCreated(Chat chat, boolean createdLocally) {
                        chat.addMessageListener(new MessageListener() {

                            @Override
                            public void processMessage(Chat chat, Message message) {
                                // The subject alone decides the action. The body is read only for
                                // subjects that need a gateway or item id.
                                String subject = message.getSubject();

                                Utils.debugger.logDebug(TAG, "Message subject :  --" + subject + "--");
                                // A message with no subject does nothing, not even JSON parsing.
                                if( subject == null ) return;

                                // Refreshing the gateway list needs no body, so it is handled
                                // before any parsing. It is also the only path that updates the
                                // account's stored gateway set.
                                if( subject.equals(XMPP_SUBJECT_REFRESH_GATEWAYS)) {
                                    performGatewaysRequest();
                                }    else {
                                    String body = message.getBody();
                                    Utils.debugger.logDebug("ConnectXmpp", "Message received from " + message.getFrom() + " to :" + message.getTo() + "\n\tsubject: " + subject + "\n\tbody: " + body );
                                    Utils.debugger.logDebug(TAG, "isLoggedIn=" + HomeSysSettings.isLoggedIn(appCtxt));
                                    // A new ObjectMapper is made for each message. Its readValue
                                    // may throw the Jackson exceptions caught below when the body
                                    // is not valid JSON for XmppBodyResponse.
                                    ObjectMapper mapper = new ObjectMapper();
                                    try {
                                        //Convert body in object XmppBodyResponse.class
                                        XmppBodyResponse data = mapper.readValue(body, XmppBodyResponse.class);

                                        // Without a gateway id no subject below can act, so the
                                        // message is dropped after logging.
                                        gatewayId = data.getGatewayId();
                                        Utils.debugger.logDebug(TAG, "GatewayId :  --" + gatewayId + "--");
                                        if( gatewayId == null ) return;

                                        if( subject.equals(XMPP_SUBJECT_REFRESH_GATEWAY)) {
                                            Utils.debugger.logDebug(TAG, "Perform gatewayRequest on gateway :  --" + gatewayId + "--");
                                            // The account's gateways are stored as strings, so the
                                            // id is compared through toString(). An id the account
                                            // does not own is ignored.
                                            if( HomeSysSettings.getAccountGateways(appCtxt).contains(gatewayId.toString())) {
                                                // The flag is true only when the message's gateway
                                                // is the selected one. It decides whether the
                                                // request gets a listener that broadcasts on
                                                // success.
                                                performGatewayRequest(gatewayId, (HomeSysSettings.getGatewayId(appCtxt) == gatewayId ? true : false));
                                            }
                                        }   else if( subject.equals(XMPP_SUBJECT_REFRESH_DEVICES) ) {
                                            Utils.debugger.logDebug(TAG, "refresh devices");
                                            if(HomeSysSettings.getAccountGateways(appCtxt).contains(gatewayId.toString())) {
                                                performDevicesRequest(gatewayId, (HomeSysSettings.getGatewayId(appCtxt) == gatewayId ? true : false));
                                            }
                                        }    else if( subject.equals(XMPP_SUBJECT_REFRESH_DEVICE) ) {
                                            Integer deviceId = data.getDeviceId();
                                            Utils.debugger.logDebug(TAG, "deviceId :  --" + deviceId + "--");
                                            // Single-device refresh needs the device id from the
                                            // body; without it the message is dropped.
                                            if( deviceId == null) return;
                                            // Single-device updates are applied only for the
                                            // currently selected gateway. A state carried in the
                                            // message is merged into the cached device without a
                                            // network call. Without one, or without a cached
                                            // device, the device is fetched again.
                                            if( HomeSysSettings.getGatewayId(appCtxt) == gatewayId
                                                    && HomeSysSettings.getAccountGateways(appCtxt).contains(gatewayId.toString())) {
                                                DeviceState newDevState = data.getDeviceState();
                                                if( newDevState == null )  {
                                                    if(HomeSysSettings.getAccountGateways(appCtxt).contains(gatewayId.toString())) {
                                                        performDeviceRequest(gatewayId, deviceId, (HomeSysSettings.getGatewayId(appCtxt) == gatewayId ? true : false));
                                                    }
                                                } else {
                                                    // The state in the message is merged into the cached
                                                    // device, and no network request is made unless that
                                                    // device is not cached.
                                                    updateDeviceState(gatewayId,  deviceId,  newDevState );
                                                }
                                            }
                                        }  else if( subject.equals(XMPP_SUBJECT_REFRESH_LOGS) ) {
                                            Utils.debugger.logDebug(TAG, "refresh logs");
                                            if(HomeSysSettings.getAccountGateways(appCtxt).contains(gatewayId.toString())) {
                                                performLogsRequest(gatewayId, (HomeSysSettings.getGatewayId(appCtxt) == gatewayId ? true : false));
                                            }
                                        } else if( subject.equals(XMPP_SUBJECT_REFRESH_LOG) ) {
                                            Integer logId = data.getLogId();
                                            Utils.debugger.logDebug(TAG, "logId :  --" + logId + "--");
                                            // Both the log id and gateway ownership must be
                                            // present before the single log is fetched.
                                            if( logId == null) return;
                                            if(HomeSysSettings.getAccountGateways(appCtxt).contains(gatewayId.toString())) {
                                                performLogRequest(gatewayId, logId, (HomeSysSettings.getGatewayId(appCtxt) == gatewayId ? true : false));
                                            }
                                        }  else if( subject.equals(XMPP_SUBJECT_REFRESH_SCENES) ) {
                                            Utils.debugger.logDebug(TAG, "refresh scenes");
                                            if(HomeSysSettings.getAccountGateways(appCtxt).contains(gatewayId.toString())) {
                                                performScenesRequest(gatewayId, (HomeSysSettings.getGatewayId(appCtxt) == gatewayId ? true : false));
                                            }
                                        } else if( subject.equals(XMPP_SUBJECT_REFRESH_SCENE) ) {
                                            Integer sceneId = data.getSceneId();
                                            Utils.debugger.logDebug(TAG, "logId :  --" + sceneId + "--");
                                            // A scene message without a scene id is dropped before
                                            // the ownership check.
                                            if( sceneId == null) return;
                                            if(HomeSysSettings.getAccountGateways(appCtxt).contains(gatewayId.toString())) {
                                                performSceneRequest(gatewayId, sceneId, (HomeSysSettings.getGatewayId(appCtxt) == gatewayId ? true : false));
                                            }
                                        }  else if( subject.equals(XMPP_SUBJECT_REFRESH_ALERTS) ) {
                                            Utils.debugger.logDebug(TAG, "refresh alerts");
                                            if(HomeSysSettings.getAccountGateways(appCtxt).contains(gatewayId.toString())) {
                                                performAlertsRequest(gatewayId, (HomeSysSettings.getGatewayId(appCtxt) == gatewayId ? true : false));
                                            }
                                        }  else if( subject.equals(XMPP_SUBJECT_REFRESH_ALERT) ) {
                                            // Alert ids are strings, not Integers, and are passed
                                            // through unchanged to the request.
                                            String alertId = data.getAlertId();
                                            if(alertId == null)
                                                return;
                                            Utils.debugger.logDebug(TAG, "alertId :  --" + alertId + "--");
                                            if(HomeSysSettings.getAccountGateways(appCtxt).contains(gatewayId.toString())) {
                                                performAlertRequest(gatewayId, alertId, (HomeSysSettings.getGatewayId(appCtxt) == gatewayId ? true : false));
                                            }
                                        }   else if( subject.equals(XMPP_SUBJECT_REFRESH_VIDEOS) ) {
                                            Utils.debugger.logDebug(TAG, "refresh videos");
                                            if(HomeSysSettings.getAccountGateways(appCtxt).contains(gatewayId.toString())) {
                                                performVideosRequest(gatewayId, (HomeSysSettings.getGatewayId(appCtxt) == gatewayId ? true : false));
                                            }
                                        }   else if( subject.equals(XMPP_SUBJECT_REFRESH_VIDEO) ) {
                                            // Video ids are strings as well. A null id stops
                                            // processing after it is logged.
                                            String videoId = data.getVideoId();
                                            Utils.debugger.logDebug(TAG, "videoId :  --" + videoId + "--");
                                            if( videoId == null) return;
                                            if(HomeSysSettings.getAccountGateways(appCtxt).contains(gatewayId.toString())) {
                                                performVideoRequest(gatewayId, videoId, (HomeSysSettings.getGatewayId(appCtxt) == gatewayId ? true : false));
                                            }
                                        }


                                    } catch( JsonParseException e ) {
                                        // JsonParseException and JsonMappingException are both
                                        // IOExceptions in Jackson 1.x, so they must be caught
                                        // before IOException. In every case the message is only
                                        // logged and skipped.
                                        Utils.debugger.logError(TAG, e.getMessage(), e);
                                    } catch( JsonMappingException e ) {
                                        Utils.debugger.logError(TAG, e.getMessage(), e);
                                    } catch( IOException e ) {
                                        Utils.debugger.logError(TAG, e.getMessage(), e);
                                    }
                                }
                            }

                        });
                    }
                }
            );
            // The connection is stored only after connect, login and listener setup all succeed,
            // and this stored value is what the early return at the top of run() checks.
            HomeSysApplication.getInstance().setXmppConnection(connection);
        }   catch( SmackException.ConnectionException e ) {
            // ConnectionException is a SmackException, so it has to come before the broader catch.
            // Every failure here is logged only, and no retry is scheduled.
            Utils.debugger.logError(TAG, e.getMessage(), e);
        } catch( SmackException e) {
            Utils.debugger.logError(TAG, e.getMessage(), e);
        } catch( IOException e ) {
            Utils.debugger.logError(TAG, e.getMessage(), e);
        } catch( XMPPException e ) {
            Utils.debugger.logError(TAG, e.getMessage(), e);
        }

    }


    /**
     * Merge the new device state into the cached device, and notify if it's the current gateway
     * @param gatewayId
     * @param deviceId
     * @param newState
     */
    private void updateDeviceState(final Integer gatewayId, Integer deviceId, DeviceState newState ) {
        // Blocks the calling thread, here the Smack message thread, until the cache read finishes.
        try {
            // The cache key has the form "device-<gatewayId>-<deviceId>", so gateway 3 and device
            // 12 read "device-3-12". This must match the key used by the device request so that
            // the merge touches the same entry the UI reads.
            Device deviceCache = HomeSysApplication.spiceManager.getDataFromCache(Device.class, "device" + "-" + String.valueOf(gatewayId)+ "-" + String.valueOf(deviceId)).get();
            // A device not in the cache has nothing to merge into: it is fetched instead.
            if( deviceCache == null ) {
                // With no cached device there is nothing to merge into, so the device is fetched
                // in full with isCurrentGateway true. That gives a "device" broadcast on success.
                performDeviceRequest(gatewayId, deviceId, true);
                return;
            }
            // The cached device's state object is changed in place by merge, and only then is the
            // whole device written back under the same key.
            DeviceState devState = deviceCache.getDeviceState();
            devState.merge(newState);

            // Writing to the cache is asynchronous, and the broadcast waits for it so that
            // receivers reading the cache see the merged state.
            HomeSysApplication.spiceManager.putInCache(Device.class, "device" + "-" + String.valueOf(gatewayId)+ "-" + String.valueOf(deviceId), deviceCache, new RequestListener<Device>() {
                @Override
                public void onRequestFailure(SpiceException spiceException) {
                    Utils.debugger.logError(TAG, "Failed to put data in cache : " + spiceException.getMessage());
                }
                @Override
                public void onRequestSuccess(Device device) {
                    // Ownership and selection are checked again here because the settings may have
                    // changed while the cache write was running.
                    if( HomeSysSettings.getAccountGateways(appCtxt).contains(gatewayId.toString())
                            && HomeSysSettings.getGatewayId(appCtxt) == gatewayId ) {
                        // Receivers learn only the kind of change, "device", and must read the
                        // cache themselves to get the new data.
                        Intent intent = new Intent("com.calvania.mysecurity.NEW_XMPP");
                        intent.putExtra("type", "device");
                        appCtxt.sendBroadcast(intent);
                    }
                }
            });
        } catch( CacheLoadingException e ) {
            // A failed cache read is logged at debug level only. Nothing is merged and nothing is
            // fetched.
            Utils.debugger.logDebug(TAG, e.getMessage(), e);
        } catch (InterruptedException e) {
            Utils.debugger.logDebug(TAG, e.getMessage(), e);
        } catch (ExecutionException e) {
            Utils.debugger.logDebug(TAG, e.getMessage(), e);
        }
    }


    /**
     * Launch gateways request and store the account's gateway ids
     */
    private void performGatewaysRequest() {
        Utils.debugger.logDebug(TAG, "performGatewaysRequest");

        // ALWAYS_EXPIRED makes RoboSpice treat any cached copy as expired, so the request always
        // goes to the network.
        GatewaysGETRequest request = new GatewaysGETRequest();
        // ALWAYS_EXPIRED makes RoboSpice treat any cached copy as expired, so the request always
        // goes to the network. The result is still stored under createCacheKey() for later cache
        // reads.
        HomeSysApplication.spiceManager.execute(request, request.createCacheKey(), DurationInMillis.ALWAYS_EXPIRED, new RequestListener<Gateways>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                Utils.debugger.logError(TAG, spiceException.getMessage(), spiceException);
            }
            @Override
            public void onRequestSuccess(Gateways gateways) {
                // The id set is rebuilt from the response, with ids turned into strings to match
                // the contains(gatewayId.toString()) checks in the message handler. An empty
                // response gives an empty set.
                HashSet<String> gatewayIds = new HashSet<String>();
                for( Gateway gateway : gateways.getGateways() ) {
                    gatewayIds.add(gateway.getId().toString());
                }
                // The set is stored before the broadcast, so receivers and later messages see the
                // new ownership list.
                HomeSysSettings.setAccountGateways(appCtxt, gatewayIds);
                Intent intent = new Intent("com.calvania.mysecurity.NEW_XMPP");
                intent.putExtra("type", "gateways");
                appCtxt.sendBroadcast(intent);
            }
        });
    }


    /**
     * Launch gateway request
     * @param gatewayId
     */
    private void performGatewayRequest(int gatewayId, boolean isCurrentGateway) {
        Utils.debugger.logDebug(TAG, "performGatewayRequest");

        GatewayGETRequest request = new GatewayGETRequest(gatewayId);
        // For a gateway that is not selected, the request still runs and refreshes the cache, but
        // a null listener means nothing is broadcast.
        if( !isCurrentGateway) {
            HomeSysApplication.spiceManager.execute(request, request.createCacheKey(), DurationInMillis.ALWAYS_EXPIRED, null);
        } else {
            HomeSysApplication.spiceManager.execute(request, request.createCacheKey(), DurationInMillis.ALWAYS_EXPIRED, new RequestListener<Gateway>() {
                @Override
                public void onRequestFailure(SpiceException spiceException) {
                    Utils.debugger.logError(TAG, spiceException.getMessage(), spiceException);
                }
                @Override
                public void onRequestSuccess(Gateway currentGateway) {
                    Intent intent = new Intent("com.calvania.mysecurity.NEW_XMPP");
                    intent.putExtra("type", "gateway");
                    appCtxt.sendBroadcast(intent);
                }
            });
        }
    }

    /**
     * Launch devices request
     * @param gatewayId
     */
    private void performDevicesRequest(int gatewayId, boolean isCurrentGateway) {
        Utils.debugger.logDebug(TAG, "performDevicesRequest");

        DevicesGETRequest request = new DevicesGETRequest(gatewayId);
        // The listener stays null for a gateway that is not selected, so the cache is refreshed
        // without telling the UI. Otherwise an XMPPListener broadcasts type "devices".
        RequestListener requestListener = null;
        if( isCurrentGateway )
            requestListener = new XMPPListener<>("devices");
        HomeSysApplication.spiceManager.execute(request, request.createCacheKey(), DurationInMillis.ALWAYS_EXPIRED, requestListener);
    }

    /**
     * Launch device request
     * @param gatewayId
     * @param deviceId
     */
    private void performDeviceRequest(int gatewayId, int deviceId, boolean isCurrentGateway) {
        Utils.debugger.logDebug(TAG, "performDeviceRequest");
        // Same pattern as the list requests: the device is always fetched, but only the selected
        // gateway gets a "device" broadcast.
        DeviceGETRequest request = new DeviceGETRequest(gatewayId, deviceId);
        RequestListener requestListener =  null;
        if( isCurrentGateway )
            requestListener = new XMPPListener<>("device");
        HomeSysApplication.spiceManager.execute(request, request.createCacheKey(), DurationInMillis.ALWAYS_EXPIRED, requestListener);
    }



    /**
     * Launch logs request
     * @param gatewayId
     */
    private void performLogsRequest(int gatewayId, boolean isCurrentGateway) {
        Utils.debugger.logDebug(TAG, "performLogsRequest");

        // The log list is refreshed for any owned gateway. The "logs" broadcast happens only for
        // the selected one.
        LogsGETRequest request = new LogsGETRequest(gatewayId);
        RequestListener requestListener = null;
        if( isCurrentGateway )
            requestListener = new XMPPListener<>("logs");
        HomeSysApplication.spiceManager.execute(request, request.createCacheKey(), DurationInMillis.ALWAYS_EXPIRED, requestListener);
    }

    /**
     * Launch log request
     * @param gatewayId
     * @param logId
     */
    private void performLogRequest(int gatewayId, int logId, boolean isCurrentGateway) {
        Utils.debugger.logDebug(TAG, "performLogRequest");
        // Fetches one log by id. Receivers of the "log" broadcast are told only the type, not
        // which log changed.
        LogGETRequest request = new LogGETRequest(gatewayId, logId);
        RequestListener requestListener =  null;
        if( isCurrentGateway )
            requestListener = new XMPPListener<>("log");
        HomeSysApplication.spiceManager.execute(request, request.createCacheKey(), DurationInMillis.ALWAYS_EXPIRED, requestListener);
    }


    /**
     * Launch scenes request
     * @param gatewayId
     */
    private void performScenesRequest(int gatewayId, boolean isCurrentGateway) {
        Utils.debugger.logDebug(TAG, "performScenesRequest");

        // Requests the STANDALONE type of scenes for the gateway. The "scenes" broadcast follows
        // only for the selected gateway.
        ScenesGETRequest request = new ScenesGETRequest(gatewayId, ScenesGETRequest.TYPE.STANDALONE);
        RequestListener requestListener = null;
        if( isCurrentGateway )
            requestListener = new XMPPListener<>("scenes");
        HomeSysApplication.spiceManager.execute(request, request.createCacheKey(), DurationInMillis.ALWAYS_EXPIRED, requestListener);
    }

    /**
     * Launch scene request
     * @param gatewayId
     * @param sceneId
     */
    private void performSceneRequest(int gatewayId, int sceneId, boolean isCurrentGateway) {
        Utils.debugger.logDebug(TAG, "performSceneRequest");
        // Fetches one scene and broadcasts "scene" on success, but only for the selected gateway.
        SceneGETRequest request = new SceneGETRequest(gatewayId, sceneId);
        RequestListener requestListener =  null;
        if( isCurrentGateway )
            requestListener = new XMPPListener<>("scene");
        HomeSysApplication.spiceManager.execute(request, request.createCacheKey(), DurationInMillis.ALWAYS_EXPIRED, requestListener);
    }


    /**
     * Launch alerts request
     * @param gatewayId
     */
    private void performAlertsRequest(int gatewayId, boolean isCurrentGateway) {
        Utils.debugger.logDebug(TAG, "performAlertsRequest");

        // The alert list is refreshed and cached for any owned gateway. An "alerts" broadcast is
        // sent only when it is selected.
        AlertsGETRequest request = new AlertsGETRequest(gatewayId);
        RequestListener requestListener = null;
        if( isCurrentGateway )
            requestListener = new XMPPListener<>("alerts");
        HomeSysApplication.spiceManager.execute(request, request.createCacheKey(), DurationInMillis.ALWAYS_EXPIRED, requestListener);
    }

    /**
     * Launch alert request
     * @param gatewayId
     * @param alertId
     */
    private void performAlertRequest(int gatewayId, String alertId, boolean isCurrentGateway) {
        Utils.debugger.logDebug(TAG, "performAlertRequest");
        // Fetches one alert by its string id, with a broadcast only for the selected gateway.
        AlertGETRequest request = new AlertGETRequest(gatewayId, alertId);
        RequestListener requestListener =  null;
        if( isCurrentGateway )
            requestListener = new XMPPListener<>("alert");
        HomeSysApplication.spiceManager.execute(request, request.createCacheKey(), DurationInMillis.ALWAYS_EXPIRED, requestListener);
    }

    /**
     * Launch videos request
     * @param gatewayId
     */
    private void performVideosRequest(int gatewayId, boolean isCurrentGateway) {
        Utils.debugger.logDebug(TAG, "performVideosRequest");

        // The video list is refreshed with the same cache and broadcast rules as the other list
        // requests.
        VideosGETRequest request = new VideosGETRequest(gatewayId);
        RequestListener requestListener = null;
        if( isCurrentGateway )
            requestListener = new XMPPListener<>("videos");
        HomeSysApplication.spiceManager.execute(request, request.createCacheKey(), DurationInMillis.ALWAYS_EXPIRED, requestListener);
    }

    /**
     * Launch video request
     * @param gatewayId
     * @param videoId
     */
    private void performVideoRequest(int gatewayId, String videoId, boolean isCurrentGateway) {
        Utils.debugger.logDebug(TAG, "performVideoRequest");
        // Fetches one video by its string id. Receivers of the "video" broadcast must read the
        // cache for details.
        VideoGETRequest request = new VideoGETRequest(gatewayId, videoId);
        RequestListener requestListener =  null;
        if( isCurrentGateway )
            requestListener = new XMPPListener<>("video");
        HomeSysApplication.spiceManager.execute(request, request.createCacheKey(), DurationInMillis.ALWAYS_EXPIRED, requestListener);
    }



    /**************************** XMPPListener *************************************************/
    private class XMPPListener<T> implements RequestListener<T> {
        /**
         * The value put in the broadcast's "type" extra, such as "devices" or "alert".
         */
        private String itemString;

        public XMPPListener(String itemString) {
            this.itemString = itemString;
        }

        @Override
        public void onRequestFailure(SpiceException e) {
            // A failure is logged and nothing is broadcast, so the UI keeps whatever data it
            // already had.
            Utils.debugger.logError(TAG, e.getMessage(), e);
        }

        @Override
        public void onRequestSuccess(T result) {
            // The same action string is used for every kind of change, so receivers tell them
            // apart only by the "type" extra.
            Intent intent = new Intent( "com.calvania.mysecurity.NEW_XMPP" );
            intent.putExtra("type", itemString);
            appCtxt.sendBroadcast( intent );
        }
    }


}
