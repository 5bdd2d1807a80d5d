/*
 * Base activity for the app's signed-in screens: it logs in, picks a gateway, registers for push
 * messages, builds the home snapshot thumbnail and refreshes screens when XMPP broadcasts arrive.
 * Login posts the credentials through the shared spiceManager. On success it stores the session
 * cookie; from the login screen it then loads the gateways, and GatewaysRequestListener either
 * finishes, shows a toast, opens the single gateway via performGatewayRequest, or opens
 * GatewayActivity. Every successful login ends in performRequestFromOutside, which runs the
 * subclass's performRequest. Shared state is the static gatewayId and the progress dialog mDialog1
 * from the base class, which each callback path dismisses.
 */
package com.calvania.mysecurityV2.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.calvania.mysecurityV2.HomeActivity;
import com.calvania.mysecurityV2.HomeSysApplication;
import com.calvania.mysecurityV2.HomeSysBaseActivity;
import com.calvania.mysecurityV2.R;
import com.calvania.mysecurityV2.datav2.devices.Device;
import com.calvania.mysecurityV2.datav2.devices.Devices;
import com.calvania.mysecurityV2.datav2.gateway.Gateway;
import com.calvania.mysecurityV2.datav2.gateway.Gateways;
import com.calvania.mysecurityV2.datav2.gcm.PushData;
import com.calvania.mysecurityV2.datav2.login.Login;
import com.calvania.mysecurityV2.datav2.login.LoginResponse;
import com.calvania.mysecurityV2.datav2.response.GenericResponse;
import com.calvania.mysecurityV2.pushgcm.GcmConfig;
import com.calvania.mysecurityV2.rest.AlertsGETRequest;
import com.calvania.mysecurityV2.rest.ConnectXmpp;
import com.calvania.mysecurityV2.rest.DevicesGETRequest;
import com.calvania.mysecurityV2.rest.GatewayGETRequest;
import com.calvania.mysecurityV2.rest.GatewaysGETRequest;
import com.calvania.mysecurityV2.rest.LoginPostRequest;
import com.calvania.mysecurityV2.rest.LogsGETRequest;
import com.calvania.mysecurityV2.rest.PushPostRequest;
import com.calvania.mysecurityV2.rest.ScenesGETRequest;
import com.calvania.mysecurityV2.rest.VideosGETRequest;
import com.calvania.mysecurityV2.service.HomesysBitmapRequest;
import com.calvania.mysecurityV2.settings.HomeSysSettings;
import com.calvania.mysecurityV2.utils.Utils;
import com.calvania.mysecurityV2.view.contextualsettings.SecuritySettingsActivity;
import com.calvania.mysecurityV2.view.contextualsettings.VideosSettingsActivity;
import com.calvania.mysecurityV2.view.widgets.HomeButton;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.SpiceRequest;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

import org.codehaus.jackson.map.ObjectMapper;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;

/**
 * Subclasses supply the layout id and the data load in performRequest; everything else here is
 * shared by all of them.
 */
public abstract class HomeSysAbstractActivity extends HomeSysBaseActivity {

    /*
     ********************************************
     * Properties
     */

    protected static String TAG = HomeSysAbstractActivity.class.getSimpleName();
    /**
     * Static, so one value is shared by every instance of every subclass. It is null until
     * something assigns it; here that happens only when exactly one gateway is found. Snapshot and
     * gateway requests read it.
     */
    protected static Integer gatewayId;
    /**
     * A device counts as a camera when its category list contains this value.
     */
    private final static String LIVE_FILTER = "video";
    /**
     * The downloaded camera image, scaled to mHeight by mHeight pixels.
     */
    protected Bitmap mSnapshotResult;
    /**
     * The masked snapshot with the "on" diamond drawn over it at half opacity.
     */
    protected Bitmap mSnapshotGreen;
    /**
     * The scaled snapshot cut to the diamond mask shape; null when there is no camera, or after a
     * snapshot request that does not build one.
     */
    protected Bitmap mSnapshot;
    protected BaseAdapter listAdapter;
    private Random mRandom;
    protected boolean noAnim = false;
    /**
     * Set true only by the receiver, just before it refreshes a logs screen; nothing here resets
     * it.
     */
    protected boolean refreshXMPP = false;
    /**
     * True when this screen was opened after a failed background login (see onRequestFailure of
     * the login listener). Once the gateways load, the screen just finishes instead of navigating
     * on.
     */
    private boolean fromExpired = false;
    protected NewXMPPBroadcastReceiver xmppReceiver;
    /**
     * Side length in pixels of the home diamond background; every snapshot bitmap is made this
     * size so it fits the button.
     */
    protected int mHeight = 0;
    /**
     * Cleared after a successful login; nothing in this class sets it to true.
     */
    protected boolean islogging = false;

    /*
     ********************************************
     * Abstract Methods
     */

    abstract protected int getContentViewId();

    /**
     * useCache is true when an XMPP broadcast triggers the refresh and false after a login, so a
     * fresh sign-in reloads from the network.
     */
    abstract protected void performRequest(boolean useCache, Object... objects);

    /*
     ********************************************
     * Override Methods
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any callback here calls findViewById on the content view.
        setContentView(getContentViewId());
        mRandom = new Random();
        xmppReceiver = new NewXMPPBroadcastReceiver();
        // Read once at creation, so a later intent does not change it.
        fromExpired = getIntent().getBooleanExtra("fromExpired", false);
        // Measured from the "off" diamond drawable so snapshots match the size of the plain button
        // background.
        mHeight = ((BitmapDrawable) getResources().getDrawable(R.drawable.btn_bg_home_losange_off)).getBitmap().getHeight();
    }

    @Override
    public void onBackPressed() {
        finish();
        // Must follow finish so the closing screen slides out to the right.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * Logs the failure, shows a toast and returns an error code. For an HTTP 4xx cause it parses
     * the JSON body into GenericResponse and returns its errorId. For a 5xx cause it returns 500,
     * and otherwise null. Example: a 4xx body with errorId 305 cancels pending requests, logs in
     * again with the stored credentials and returns 305.
     */
    protected Integer displayErrorToaster(SpiceException spiceException) {
        Utils.debugger.logError(getClass().getSimpleName(), spiceException.getMessage(), spiceException);
        Integer intError = null;
        if (spiceException.getCause() instanceof HttpClientErrorException) {
            try {
                // The 4xx body is expected to be a GenericResponse JSON document; a parse failure
                // falls through to the catch below.
                String jsonFromResp = ((HttpClientErrorException) spiceException.getCause()).getResponseBodyAsString();
                ObjectMapper mapper = new ObjectMapper();
                GenericResponse errorResponse = mapper.readValue(jsonFromResp, GenericResponse.class);
                intError = errorResponse.getErrorId();
                Utils.debugger.logWarning(TAG, "getErrorId=" + errorResponse.getErrorId());
                // The switch unboxes the Integer, so a body without errorId throws here and the
                // catch turns it into a null result.
                switch (intError) {
                    case 101: //bad credentials
                    case 103: //user account locked
                        Toast.makeText(this, errorResponse.getErrorDesc(), Toast.LENGTH_LONG).show();
                        // Clears the stored password so a later automatic login does not resend
                        // credentials the server rejected.
                        HomeSysSettings.setAccountPwd(this, "");
                        LoginActivity.clearPassword();
                        break;
                    case 305: //login first
                        Toast.makeText(this, errorResponse.getErrorDesc() + " Reconnecting...", Toast.LENGTH_LONG).show();
                        // Drops every queued request on the shared manager before logging in again
                        // with a new session.
                        HomeSysApplication.spiceManager.cancelAllRequests();
                        // Uses the stored credentials with isLoginActivity false, so success shows
                        // "Logged in" and reloads this screen, while failure opens LoginActivity.
                        performLoginRequest();

                        break;
                    default:
                        Toast.makeText(this, errorResponse.getErrorDesc(), Toast.LENGTH_LONG).show();
                }


            } catch (Exception e) {
                // An unparsable body yields a null code and a toast with the exception's own
                // message.
                intError = null;
                Utils.debugger.logError(getClass().getSimpleName(), "generic msg=" + spiceException.getMessage(), e);
                Toast.makeText(this, spiceException.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            }
        } else {
            if (spiceException.getCause() instanceof HttpServerErrorException) {
                // Server errors return 500 but still show only the generic toast; other causes,
                // such as I/O failures, return null.
                intError = 500;
            }
            Utils.debugger.logDebug(getClass().getSimpleName(), "not HttpClientErrorException generic msg=" + spiceException.getMessage());
            Toast.makeText(this, "Unknown error. Retry later !", Toast.LENGTH_LONG).show();
        }
        return intError;
    }

    /**
     * Lets the login callback and the XMPP receiver trigger the subclass's load without passing
     * any extra objects.
     */
    protected void performRequestFromOutside(boolean useCache) {
        performRequest(useCache);
    }

    /**
     * Re-login with whatever login and password are stored. Because isLoginActivity is false,
     * gateways are not reloaded and the stored credentials are left as they are.
     */
    private void performLoginRequest() {
        String login = HomeSysSettings.getAccountLogin(this);
        String pwd = HomeSysSettings.getAccountPwd(this);
        performLoginRequest(login, pwd, noAnim, HomeSysSettings.getRememberMe(this), false);
    }

    private void performGatewaysRequest() {
        GatewaysGETRequest request = new GatewaysGETRequest();
        // ALWAYS_EXPIRED makes the cached copy stale at once, so the list always comes from the
        // network; the result goes to GatewaysRequestListener.
        HomeSysApplication.spiceManager.getFromCacheAndLoadFromNetworkIfExpired(request, request.createCacheKey(), DurationInMillis.ALWAYS_EXPIRED, new GatewaysRequestListener());
    }

    /**
     * Warms the request cache for the screens reachable from home. Each request is run with a null
     * listener, so its result is only stored under its cache key for those screens to read later.
     */
    protected void preloadDataInCache(Integer gatewayId) {
        // With showGatewayOnly false the device list is fetched from the network, but the listener
        // then clears mSnapshot and mSnapshotGreen instead of building a thumbnail.
        performSnapshotRequest(false, null);
        // Final copy so the anonymous Runnable can capture the parameter.
        final Integer passedGatewayId = gatewayId;
        // The thread only submits the requests; the spiceManager runs them, scenes and logs at low
        // priority behind alerts and videos.
        new Thread(new Runnable() {
            @Override
            public void run() {

                AlertsGETRequest alertsGETRequest = new AlertsGETRequest(passedGatewayId);
                HomeSysApplication.spiceManager.execute(alertsGETRequest, alertsGETRequest.createCacheKey(), DurationInMillis.ALWAYS_EXPIRED, null);

                VideosGETRequest videosGETRequest = new VideosGETRequest(passedGatewayId);
                HomeSysApplication.spiceManager.execute(videosGETRequest, videosGETRequest.createCacheKey(), DurationInMillis.ALWAYS_EXPIRED, null);

                ScenesGETRequest scenesGETRequest = new ScenesGETRequest(passedGatewayId, ScenesGETRequest.TYPE.STANDALONE);
                scenesGETRequest.setPriority(SpiceRequest.PRIORITY_LOW);
                HomeSysApplication.spiceManager.execute(scenesGETRequest, scenesGETRequest.createCacheKey(), DurationInMillis.ALWAYS_EXPIRED, null);

                LogsGETRequest logsGETRequest = new LogsGETRequest(passedGatewayId);
                logsGETRequest.setPriority(SpiceRequest.PRIORITY_LOW);
                HomeSysApplication.spiceManager.execute(logsGETRequest, logsGETRequest.createCacheKey(), DurationInMillis.ALWAYS_EXPIRED, null);
            }
        }).start();
    }

    /**
     * Loads the gateway stored in the static gatewayId. On a non-null result it preloads that
     * gateway's data and opens HomeActivity; a null result only dismisses the dialog and stays on
     * this screen.
     */
    private void performGatewayRequest() {
        GatewayGETRequest gatewayGETRequest = new GatewayGETRequest(gatewayId);
        HomeSysApplication.spiceManager.execute(gatewayGETRequest, gatewayGETRequest.createCacheKey(), DurationInMillis.ALWAYS_EXPIRED, new RequestListener<Gateway>() {

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                mDialog1.dismiss();
                displayErrorToaster(spiceException);
            }

            @Override
            public void onRequestSuccess(Gateway gateway) {
                // Makes the content visible again whether or not the gateway is null.
                findViewById(android.R.id.content).setVisibility(View.VISIBLE);
                if (gateway == null) {
                    mDialog1.dismiss();
                    return;
                }
                preloadDataInCache(gatewayId);

                // Request code 3 tags the result that comes back from the home screen.
                startActivityForResult(new Intent(HomeSysAbstractActivity.this, HomeActivity.class), 3);
                // noAnim suppresses the slide so the home screen appears in place.
                if (noAnim) {
                    overridePendingTransition(0, 0);
                } else {
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            }
        });
    }

    /**
     * Shows the dialog and posts the credentials at high priority without a cache key, so login
     * results are never cached. isLoginActivity picks the path: true means the login screen (save
     * the settings, then load gateways), false means a background re-login (toast, then reload).
     * keepPass decides whether the password is saved.
     */
    protected void performLoginRequest(String login, String pwd, boolean keepPass, boolean withUI, final boolean isLoginActivity) {
        Utils.debugger.logInfo(TAG, "performLoginRequest isLoginActivity=" + isLoginActivity);
        mDialog1.show();
        final boolean fKeepPass = keepPass;
        final String fLogin = login;
        final String fPwd = pwd;
        Login loginData = new Login();
        loginData.setL(login);
        loginData.setP(pwd);
        LoginPostRequest loginPostRequest = new LoginPostRequest(loginData);
        loginPostRequest.setPriority(SpiceRequest.PRIORITY_HIGH);
        HomeSysApplication.spiceManager.execute(loginPostRequest, new RequestListener<LoginResponse>() {

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                findViewById(android.R.id.content).setVisibility(View.VISIBLE);
                HomeSysSettings.setLoggedIn(HomeSysAbstractActivity.this, false);
                mDialog1.dismiss();
                //Don't display errors for being expired login from launch
                if (!isLoginActivity) {
                    Intent i = new Intent(HomeSysAbstractActivity.this, LoginActivity.class);
                    i.putExtra("fromExpired", true);
                    startActivity(i);
                } else {
                    displayErrorToaster(spiceException);
                }
            }

            @Override
            public void onRequestSuccess(LoginResponse response) {
                // A missing response or error id is treated as a silent failure: the dialog closes
                // and nothing is stored.
                if (response == null || response.getErrorId() == null) {
                    mDialog1.dismiss();
                    findViewById(android.R.id.content).setVisibility(View.VISIBLE);
                    return;
                }
                // A non-zero errorId is a login refused by the server; its description is shown
                // and no session is stored.
                if (response.getErrorId() != 0) {
                    mDialog1.dismiss();
                    findViewById(android.R.id.content).setVisibility(View.VISIBLE);
                    Toast.makeText(HomeSysAbstractActivity.this, response.getErrorDesc(), Toast.LENGTH_LONG).show();
                } else {
                    // Example: a cookie "LKS=abc; Path=/" is stored whole, then becomes "abc;
                    // Path=/" after removing the prefix, and "abc" after splitting on ';'.
                    String sessionCookie = response.getCookie();
                    HomeSysSettings.setSessionCookie(HomeSysAbstractActivity.this, sessionCookie);
                    String fmtCookie = sessionCookie.replace("LKS=", "");
                    String fmtCookie1 = fmtCookie.split(";")[0];
                    HomeSysSettings.setSessionCookieLKS(HomeSysAbstractActivity.this, fmtCookie1);
                    if (isLoginActivity) {
                        //reset the XMPP connection when another account logs in
                        if (!HomeSysSettings.getAccountLogin(HomeSysAbstractActivity.this).equals(fLogin)) {
                            HomeSysApplication.getInstance().setXmppConnection(null);
                        }

                        // The listener runs after this callback returns, so the settings below are
                        // saved before the gateway list is handled.
                        performGatewaysRequest();
                        HomeSysSettings.setRememberMe(HomeSysAbstractActivity.this, fKeepPass);
                        HomeSysSettings.setAccountLogin(HomeSysAbstractActivity.this, fLogin);
                        if (fKeepPass) {
                            HomeSysSettings.setAccountPwd(HomeSysAbstractActivity.this, fPwd);
                        } else {
                            // When the user does not keep the password, an empty string replaces
                            // any saved one.
                            HomeSysSettings.setAccountPwd(HomeSysAbstractActivity.this, "");
                        }
                    } else {
                        Toast.makeText(HomeSysAbstractActivity.this, "Logged in", Toast.LENGTH_LONG).show();
                    }
                    boolean changedXmppLogin = false;
                    // Compared with the stored XMPP login before setXmppLogin replaces it, so a
                    // changed XMPP account is detected.
                    if (!HomeSysSettings.getXmppLogin(HomeSysAbstractActivity.this).equals(response.getXLogin())) {
                        changedXmppLogin = true;
                    }
                    HomeSysSettings.setUserLevel(HomeSysAbstractActivity.this, response.getUserLevel());
                    HomeSysSettings.setLoggedIn(HomeSysAbstractActivity.this, true);
                    HomeSysSettings.setXmppLogin(HomeSysAbstractActivity.this, response.getXLogin());
                    HomeSysSettings.setXmppServer(HomeSysAbstractActivity.this, response.getXServer());
                    // XMPP reconnects, and push registration is attempted, only on a login-screen
                    // sign-in or when the XMPP account changed. A background re-login with the
                    // same XMPP account skips both.
                    if (isLoginActivity || changedXmppLogin) {
                        // Runs the connection on its own thread, bound to the application context
                        // so it does not hold this activity.
                        Thread t = new Thread(new ConnectXmpp(getApplicationContext()));
                        t.start();
                        // checkPlayServices may show a resolution dialog or finish this activity
                        // when it returns false.
                        if (checkPlayServices()) {
                            gcm = GoogleCloudMessaging.getInstance(HomeSysAbstractActivity.this);
                            String regid = HomeSysSettings.getRegistrationId(HomeSysAbstractActivity.this);
                            // Registers only when no registration id is stored yet; a stored id is
                            // reused.
                            if (regid.isEmpty()) {
                                registerInBackground();
                            }
                        } else {
                            Utils.debugger.logInfo(TAG, "No valid Google Play Services APK found.");
                        }
                    }
                    // Guarded because the dialog may already have been dismissed by this point.
                    if (mDialog1 != null && mDialog1.isShowing()) {
                        mDialog1.dismiss();
                    }
                    islogging = false;
                    // Runs on both the login-screen and background paths, and always bypasses the
                    // cache.
                    performRequestFromOutside(false);
                }
            }
        });
    }

    /////////////////////////////////
    // GCM Checks - Start
    /////////////////////////////////

    private GoogleCloudMessaging gcm;

    /**
     * Returns true only when Play Services is available. A recoverable problem shows the
     * platform's resolution dialog, while an unsupported device finishes this activity; both
     * return false.
     */
    protected boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        GcmConfig.PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Utils.debugger.logInfo(TAG, "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    private void sendRegistrationIdToBackend() {
        // Sends the stored registration id to the server.
        String regid = HomeSysSettings.getRegistrationId(this);
        PushData pushData = new PushData();
        pushData.setDeviceToken(regid);
        pushData.setDeviceType(GcmConfig.DEVICE_TYPE);
        // A null remove value keeps push enabled; "1" asks the server to remove this device when
        // the user has turned push off.
        pushData.setRemoveValue(HomeSysSettings.isPushWanted(this) ? null : "1");
        Utils.debugger.logDebug(TAG, "send DeviceToken=" + pushData.getDeviceToken() + " type" + pushData.getDeviceType() + "to register to push");
        PushPostRequest pushPostRequest = new PushPostRequest(pushData);
        HomeSysApplication.spiceManager.execute(pushPostRequest, new PushPostRequestListener());
    }

    /**
     * gcm.register blocks, so it runs in doInBackground. The id is carried to onPostExecute in the
     * regid field, and the task's String result is unused.
     */
    private void registerInBackground() {
        new AsyncTask<Void, Void, String>() {
            String regid;

            @Override
            protected String doInBackground(Void... params) {
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(HomeSysAbstractActivity.this);
                    }
                    regid = gcm.register("YOUR_GCM_SENDER_ID");
                } catch (IOException ex) {
                    Utils.debugger.logError(TAG, ex.getMessage(), ex);
                }
                return "";
            }

            @Override
            protected void onPostExecute(String result) {
                // A failed registration (logged above) stores and sends nothing; the next sign-in tries again.
                if (regid == null) {
                    return;
                }
                String msg = "Device registered, registration ID=" + regid;
                Utils.debugger.logInfo(TAG, msg + "\n");
                // The id is saved before sending, so a later login finds it and skips registration
                // even if the upload fails.
                HomeSysSettings.storeRegistrationId(HomeSysAbstractActivity.this, regid);
                sendRegistrationIdToBackend();
            }
        }.execute();
    }

    /**
     * Only an errorId of 0 marks the device as registered and push as wanted; a null response, a
     * null id or a non-zero id is just logged.
     */
    private class PushPostRequestListener implements RequestListener<GenericResponse> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            Utils.debugger.logError(TAG, spiceException.getMessage(), spiceException);
        }

        @Override
        public void onRequestSuccess(GenericResponse response) {
            // A null response is handled the same way as a missing error id.
            Integer errorId = response == null ? null : response.getErrorId();
            if (errorId == null) {
                Utils.debugger.logDebug(TAG, "sendRegistrationIdToBackend failed");
                return;
            }
            if (errorId != 0) {
                Utils.debugger.logDebug(TAG, "sendRegistrationIdToBackend failed, cause : " + response.getErrorDesc());
            } else {
                Utils.debugger.logDebug(TAG, "sendRegistrationIdToBackend success");
                HomeSysSettings.setRegisteredForPush(HomeSysAbstractActivity.this, true);
                HomeSysSettings.setPushWanted(HomeSysAbstractActivity.this, true);
            }
        }
    }

    /////////////////////////////////
    // GCM Checks - End
    /////////////////////////////////

    private class GatewaysRequestListener implements RequestListener<Gateways> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // Failure goes through the shared error handler, which may itself start a re-login on
            // code 305.
            mDialog1.dismiss();
            displayErrorToaster(spiceException);
        }

        @Override
        public void onRequestSuccess(Gateways gateways) {
            // Stores the gateway count and the set of gateway ids as strings, then decides where
            // to go next.
            if (gateways == null) {
                mDialog1.dismiss();
                return;
            }
            List<Gateway> lstGateways = gateways.getGateways();
            int total = lstGateways.size();
            // The count is stored before branching, so 0 is saved too.
            HomeSysSettings.setGatewaysAvailable(HomeSysAbstractActivity.this, total);
            HashSet<String> gws = new HashSet<String>();
            for (Gateway gateway : lstGateways) {
                gws.add(gateway.getId().toString());
            }
            HomeSysSettings.setAccountGateways(HomeSysAbstractActivity.this, gws);
            mDialog1.dismiss();

            //go to the gateway selection page, or straight home when there is only one gateway
            if (fromExpired) {
                // fromExpired means the user was sent here from another screen, so finishing
                // returns there with the refreshed session.
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            } else {
                // Examples: 0 gateways shows a toast and stays here; 1 gateway stores its id and
                // opens it directly; 3 gateways open GatewayActivity so the user can choose.
                if (total == 0) {
                    Toast.makeText(HomeSysAbstractActivity.this, "No gateways available: ", Toast.LENGTH_LONG).show();
                } else if (total == 1) {
                    // Sets the static id that the gateway, snapshot and preload requests all read.
                    gatewayId = lstGateways.get(0).getGatewayId();
                    HomeSysSettings.setGatewayId(HomeSysAbstractActivity.this, gatewayId);
                    performGatewayRequest();
                } else {
                    Intent i = new Intent(HomeSysAbstractActivity.this, GatewayActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            }
        }
    }

    /**
     * Fetches the gateway's devices to build the home snapshot. With showGatewayOnly true it shows
     * the dialog, accepts a cached list up to one hour old and builds a thumbnail. With false it
     * always goes to the network and clears the thumbnail instead.
     */
    protected void performSnapshotRequest(final boolean showGatewayOnly, final HomeButton button) {
        DevicesGETRequest request = new DevicesGETRequest(gatewayId);
        request.setPriority(SpiceRequest.PRIORITY_HIGH); // priority of the preload when the user goes to the home screen (sensors, devices etc.)
        if (showGatewayOnly) {
            mDialog1.show();
            HomeSysApplication.spiceManager.getFromCacheAndLoadFromNetworkIfExpired(request, request.createCacheKey(), DurationInMillis.ONE_HOUR, new DevicesListener(button, showGatewayOnly));
        } else {
            HomeSysApplication.spiceManager.execute(request, request.createCacheKey(), DurationInMillis.ALWAYS_EXPIRED, new DevicesListener(button, showGatewayOnly));
        }
    }

    /**
     * fromCache receives showGatewayOnly, so a snapshot is built only for requests made with
     * showGatewayOnly true.
     */
    private class DevicesListener implements RequestListener<Devices> {

        /**
         * Null when no button should be repainted; the bitmaps are still stored in the fields.
         */
        private HomeButton button = null;
        private boolean fromCache;

        public DevicesListener(HomeButton button, boolean fromCache) {
            this.button = button;
            this.fromCache = fromCache;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            mDialog1.dismiss();
            // A failed device list leaves the current snapshot fields unchanged.
            Utils.debugger.logError(TAG, spiceException.getMessage(), spiceException);
        }

        @Override
        public void onRequestSuccess(Devices devices) {
            if (devices == null) {
                mDialog1.dismiss();
                return;
            }
            List<Device> lstVideoDevices = new ArrayList<Device>();
            List<com.calvania.mysecurityV2.datav2.devices.Device> lstDevices = devices.getDevices();
            for (Device device : lstDevices) {
                if (device.getDeviceCategories().contains(LIVE_FILTER)) {
                    lstVideoDevices.add(device);
                }
            }
            // Picks one camera at random on each call; with 3 cameras, nextInt(3) returns 0, 1 or
            // 2.
            if (lstVideoDevices.size() > 0 && fromCache) {
                int cameraId = lstVideoDevices.get(mRandom.nextInt(lstVideoDevices.size())).getDeviceId();
                // The name is both the cache key and the file, so each gateway has one cached
                // snapshot. A copy younger than one minute is reused, whichever camera was picked.
                String tempFileName = "THUMB_IMAGE_TEMP" + "_" + gatewayId + "_" + "SNAPSHOT_HOME";
                Utils.debugger.logInfo(TAG, "onResume gatewayId=" + gatewayId + " cameraId=" + cameraId);

                // The URL asks the server for a snapshot of the chosen camera on this gateway.
                HomesysBitmapRequest bitmapRequest = new HomesysBitmapRequest(HomeSysApplication.baseUri + "/gateway/" + gatewayId + "/device/" + cameraId + "/snapshot/2/diamond", new File(getCacheDir(), tempFileName));

                bitmapRequest.setPriority(SpiceRequest.PRIORITY_HIGH);
                HomeSysApplication.spiceManager.getFromCacheAndLoadFromNetworkIfExpired(bitmapRequest, tempFileName, DurationInMillis.ONE_MINUTE, new RequestListener<Bitmap>() {
                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        mDialog1.dismiss();
                        Utils.debugger.logError(TAG, spiceException.getMessage(), spiceException);
                    }

                    @Override
                    public void onRequestSuccess(Bitmap bitmap) {
                        mDialog1.dismiss();
                        if (bitmap == null) {
                            return;
                        }
                        // Scales to a square of mHeight pixels, cuts it to the diamond mask, then
                        // builds the highlighted version with the "on" diamond over it.
                        mSnapshotResult = Bitmap.createScaledBitmap(bitmap, mHeight, mHeight, true);
                        Bitmap mask = BitmapFactory.decodeResource(getResources(), R.drawable.btn_bg_home_losange_mask);
                        Bitmap losange = BitmapFactory.decodeResource(getResources(), R.drawable.btn_bg_home_losange_on);
                        mSnapshot = mask(mSnapshotResult, mask);
                        mSnapshotGreen = merge(mSnapshot, losange);
                        if (button != null) {
                            // setBackground exists only from API 16; older devices use the
                            // deprecated setBackgroundDrawable.
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                                button.setBackground(new BitmapDrawable(getResources(), mSnapshot));
                            } else {
                                button.setBackgroundDrawable(new BitmapDrawable(getResources(), mSnapshot));
                            }
                            button.invalidate();
                        }

                    }
                });
            } else {

                // With no camera, or when no snapshot was requested, the bitmaps are cleared and
                // the button goes back to its default selector.
                mSnapshot = null;
                mSnapshotGreen = null;
                if (button != null) {
                    button.setBackgroundResource(R.drawable.bt_home_bg_selector);
                    button.invalidate();
                }
                mDialog1.dismiss();
            }
        }

        private Bitmap merge(Bitmap baseBitmap, Bitmap overlayBitmap) {
            // The output is mHeight square, drawn from the top-left; anything larger is cropped.
            Bitmap mutableBitmap = Bitmap.createBitmap(mHeight, mHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(mutableBitmap);
            canvas.drawBitmap(baseBitmap, 0, 0, null);
            Paint paint = new Paint();
            // An alpha of 128 out of 255 draws the overlay at about half opacity over the base.
            paint.setAlpha(128);
            canvas.drawBitmap(overlayBitmap, 0, 0, paint);
            return mutableBitmap;
        }

        /**
         * The mask is drawn first. SRC_IN then keeps the image's pixels only where the mask has
         * alpha, so the snapshot takes the diamond's shape and everything outside it stays
         * transparent.
         */
        private Bitmap mask(Bitmap image, Bitmap mask) {
            Bitmap dest = Bitmap.createBitmap(mHeight, mHeight, Bitmap.Config.ARGB_8888);
            Canvas mCanvas = new Canvas(dest);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            paint.setDither(true);
            mCanvas.drawBitmap(mask, 0, 0, null);
            mCanvas.drawBitmap(image, 0, 0, paint);
            return dest;
        }
    }

    /**
     * Turns XMPP change notices into a cache-using reload of this activity. The message "type"
     * picks which screens react. "gateway" and "gateways" reload whatever screen is current, and
     * the other types reload only the listed screen classes.
     */
    public class NewXMPPBroadcastReceiver extends BroadcastReceiver {
        protected NewXMPPBroadcastReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String objectType = intent.getStringExtra("type");
            if (context != null) {
                // Assumes the application object is HomeSysApplication and that it tracks the
                // current activity.
                final HomeSysBaseActivity activity = (HomeSysBaseActivity) ((HomeSysApplication) context.getApplicationContext()).getCurrentActivity();
                // Acts only when the current activity has the same class as the receiving context,
                // so a receiver still registered by a background screen does not reload.
                if (activity.getClass() == context.getClass()) {
                    Utils.debugger.logInfo("NewXMPPBroadcastReceiver", "type=" + objectType + " Activity=" + context.getClass().getSimpleName());
                    switch (objectType) {
                        case "scene":
                        case "scenes":
                            if (activity instanceof AutomationActivity) {
                                // The reload runs on the activity that owns this receiver, not on
                                // the one returned by getCurrentActivity.
                                performRequestFromOutside(true);
                            }
                            break;
                        case "device":
                            if (activity instanceof VideosSettingsActivity || activity instanceof LiveActivity || activity instanceof DeviceDetailsActivity || activity instanceof SecuritySettingsActivity || activity instanceof AutomationActivity || activity instanceof SystemActivity || activity instanceof LivePortraitActivity) {
                                performRequestFromOutside(true);
                            }
                            break;
                        case "devices":
                            if (activity instanceof VideosSettingsActivity || activity instanceof LiveActivity || activity instanceof AutomationActivity || activity instanceof SystemActivity || activity instanceof SecuritySettingsActivity || activity instanceof LivePortraitActivity) {
                                performRequestFromOutside(true);
                            }
                            break;
                        case "gateway":
                            performRequestFromOutside(true);
                            break;
                        case "gateways":
                            performRequestFromOutside(true);
                            break;
                        case "alerts":
                            if (activity instanceof AlertActivity) {
                                performRequestFromOutside(true);
                            }
                            break;
                        case "alert":
                            if (activity instanceof AlertActivity || activity instanceof AlertDetailActivity || activity instanceof HomeActivity) {
                                performRequestFromOutside(true);
                            }
                            break;
                        case "log":
                        case "logs":
                            if (activity instanceof LogsActivity) {
                                // Flags the reload as XMPP-triggered before the logs screen
                                // reloads.
                                refreshXMPP = true;
                                performRequestFromOutside(true);
                            }
                            break;
                        case "videos":
                        case "video":
                            if (activity instanceof VideosActivity || activity instanceof VideosSettingsActivity || activity instanceof AlertDetailActivity) {
                                performRequestFromOutside(true);
                            }
                            break;
                    }
                }
            }
        }
    }
}
