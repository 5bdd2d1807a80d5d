/*
 * Holds state for the whole process: the single instance, the request manager started at launch
 * and stopped on terminate, shared drawable caches, the base URI read from settings, the activity
 * in front and the XMPP connection. onCreate fills the static fields, so they stay null until the
 * application has been created. Giving it an XMPP connection attaches a listener that starts a new
 * ConnectXmpp thread whenever the connection closes, normally or on error.
 */
package com.calvania.mysecurityV2;

import android.app.Activity;
import android.app.Application;
import android.graphics.drawable.Drawable;

import com.calvania.mysecurityV2.rest.ConnectXmpp;
import com.calvania.mysecurityV2.rest.utils.DebugLogConfig;
import com.calvania.mysecurityV2.service.HomesysSpiceManager;
import com.calvania.mysecurityV2.service.HomesysSpiceService;
import com.calvania.mysecurityV2.settings.HomeSysSettings;
import com.calvania.mysecurityV2.utils.Utils;

import java.util.HashMap;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPConnection;

public class HomeSysApplication extends Application {
    public static final String TAG = HomeSysApplication.class.getSimpleName();
    public static String baseUri;

    static {
        try {
            // Class.forName loads and initializes the Smack reconnection class as soon as this
            // class is first used, before any connection exists; a missing class is only logged.
            Class.forName("org.jivesoftware.smack.ReconnectionManager");
        } catch (ClassNotFoundException e) {
            Utils.debugger.logDebug(HomeSysApplication.class.getSimpleName(), e.getMessage(), e);
        }

    }

    /**
     * Static caches keyed by string and shared across screens; onCreate creates them empty, and
     * they are null before that.
     */
    public static HashMap<String, Drawable> drawables, drawablesVideos, drawablesLogs;


    private static HomeSysApplication mInstance;
    /**
     * Created when the class loads but started only in onCreate, with the application context.
     */
    public static HomesysSpiceManager spiceManager = new HomesysSpiceManager(HomesysSpiceService.class);
    private Activity mCurrentActivity = null;
    private XMPPConnection xmppConnection;

    @Override
    public void onTerminate() {
        spiceManager.shouldStop();
        super.onTerminate();
    }

    @Override

    public void onCreate() {
        super.onCreate();
        // Set first so that getInstance already works for the base URI lookup at the end of this
        // method.
        mInstance = this;

        if (Utils.isDebugMode()) {
            DebugLogConfig.enable();
        }

        drawables = new HashMap<>();
        drawablesVideos = new HashMap<>();
        drawablesLogs = new HashMap<>();
        spiceManager.start(getApplicationContext());
        baseUri = HomeSysSettings.getBaseUri(HomeSysApplication.getInstance().getBaseContext());
    }

    public static synchronized HomeSysApplication getInstance() {
        return mInstance;
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    public void setCurrentActivity(Activity mCurrentActivity) {
        this.mCurrentActivity = mCurrentActivity;
    }

    public XMPPConnection getXmppConnection() {
        return xmppConnection;
    }

    /**
     * Each call with a non-null connection attaches a new listener; passing null clears the stored
     * connection without adding one.
     */
    public void setXmppConnection(XMPPConnection xmppConnection) {
        this.xmppConnection = xmppConnection;
        if (xmppConnection != null) {
            xmppConnection.addConnectionListener(new ConnectionListener() {
                @Override
                public void reconnectionSuccessful() {

                }

                @Override
                public void reconnectionFailed(Exception arg0) {

                }

                @Override
                public void reconnectingIn(int arg0) {

                }

                @Override
                public void connectionClosedOnError(Exception e) {
                    // A closed connection, with or without an error, is reopened on a new thread
                    // by ConnectXmpp using the application context; the other callbacks ignore
                    // their events.
                    Thread t = new Thread(new ConnectXmpp(getApplicationContext()));
                    t.start();

                }

                @Override
                public void connectionClosed() {
                    Thread t = new Thread(new ConnectXmpp(getApplicationContext()));
                    t.start();

                }

                @Override
                public void connected(XMPPConnection arg0) {

                }

                @Override
                public void authenticated(XMPPConnection arg0) {

                }
            });

        }
    }
}
