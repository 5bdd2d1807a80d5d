package com.calvania.mysecurityV2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calvania.mysecurityV2.service.HomesysSpiceService;
import com.calvania.mysecurityV2.settings.HomeSysSettings;
import com.calvania.mysecurityV2.view.HomeSysAbstractActivity;
import com.calvania.mysecurityV2.view.LoginActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBroadcastReceiver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import cloud.CloudServer;

/**
 * Runs the app under Robolectric against the cloud stand-in on loopback. It does the host's part
 * that Robolectric leaves out: it binds the spice service that the app's manager asks for, and runs
 * the main looper while requests travel.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AppTestBase.ShadowReceiverGetsItsScreen.class)
public abstract class AppTestBase {
    public static final String USER0 = "user0@example.com", PWD0 = "secret0";
    public static final String USER2 = "user2@example.com", PWD2 = "secret2";
    public static final String NOGW = "user1@example.com", PWDNOGW = "secret1";

    static {
        // The app's crash handler ends the process; under test it must not end the JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                for (StackTraceElement e : new Throwable().getStackTrace()) {
                    if (e.getClassName().equals(ExceptionHandler.class.getName())) {
                        throw new SecurityException("exit " + status);
                    }
                }
            }
        });
    }

    /**
     * Android hands a receiver the context that registered it: for the XMPP receiver, its screen,
     * which it compares with the screen in front. Robolectric hands every receiver the sender's.
     */
    @Implements(BroadcastReceiver.class)
    public static class ShadowReceiverGetsItsScreen extends ShadowBroadcastReceiver {
        @RealObject
        private BroadcastReceiver real;

        @Override
        public void onReceive(Context context, Intent intent, AtomicBoolean abort) {
            super.onReceive(real instanceof HomeSysAbstractActivity.NewXMPPBroadcastReceiver
                    ? ReflectionHelpers.getField(real, "this$0") : context, intent, abort);
        }
    }

    protected CloudServer cloud;
    protected HomeSysApplication app;
    private Thread.UncaughtExceptionHandler hostHandler;

    @Before
    public void startHost() throws Exception {
        hostHandler = Thread.getDefaultUncaughtExceptionHandler();
        // A new process has chosen no gateway yet; the screens' static one outlives Robolectric's tests.
        ReflectionHelpers.setStaticField(HomeSysAbstractActivity.class, "gatewayId", null);
        cloud = CloudServer.start(0, 0);
        app = (HomeSysApplication) RuntimeEnvironment.getApplication();
        String base = "http://127.0.0.1:" + cloud.getHttpPort();
        HomeSysSettings.setBaseUri(app, base);
        HomeSysApplication.baseUri = base;
        // The manager that onCreate started asked for a binding before there was a service to
        // hand it: stop it, hand it the real service, start it again.
        HomeSysApplication.spiceManager.shouldStopAndJoin(2000);
        try {
            shadowOf(Looper.getMainLooper()).idle();
        } catch (RuntimeException unboundCallback) {
            // the early binding's callback had no service to give
        }
        HomesysSpiceService service = Robolectric.buildService(HomesysSpiceService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, HomesysSpiceService.class),
                service.onBind(new Intent(app, HomesysSpiceService.class)));
        HomeSysApplication.spiceManager = new com.calvania.mysecurityV2.service.HomesysSpiceManager(HomesysSpiceService.class);
        HomeSysApplication.spiceManager.start(app);
    }

    @After
    public void stopHost() throws Exception {
        // Robolectric ends the application afterwards, whose onTerminate stops the spice manager.
        // The login screen's crash handler is for this run's activities only.
        Thread.setDefaultUncaughtExceptionHandler(hostHandler);
        if (app.getXmppConnection() != null) {
            app.getXmppConnection().disconnect();
        }
        // As when the process ends: no request of this test, nor a retry of one (its URL is built
        // from the static base URI), reaches the next test's cloud. cancelAllRequests does it later.
        ReflectionHelpers.callInstanceMethod(HomeSysApplication.spiceManager, "cancelAllRequestsInternal");
        cloud.stop();
    }

    /** Makes the cloud answer every request under the path with 200 and an empty body; counts them. */
    protected AtomicInteger answerEmpty(String path) {
        AtomicInteger answered = new AtomicInteger();
        ((com.sun.net.httpserver.HttpServer) ReflectionHelpers.getField(cloud, "http")).createContext(path, ex -> {
            ex.sendResponseHeaders(200, -1);
            ex.close();
            answered.incrementAndGet();
        });
        return answered;
    }

    /** The texts of the views under parent, joined with "|". */
    protected static String text(View parent, int... ids) {
        StringBuilder b = new StringBuilder();
        for (int id : ids) {
            b.append(b.length() > 0 ? "|" : "").append(((TextView) parent.findViewById(id)).getText());
        }
        return b.toString();
    }

    /** Waits for home, touches one of its diamonds through the window as a finger does, and returns the screen it opens once shown. */
    protected <T extends Activity> T openFromHome(HomeActivity home, int diamond, Class<T> screen) {
        waitUntil("home shown", () -> home.findViewById(android.R.id.content).getVisibility() == View.VISIBLE);
        int[] at = new int[2];
        home.findViewById(diamond).getLocationOnScreen(at);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            home.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + 30, at[1] + 50, 0));
        }
        T shown = follow(home, screen);
        waitUntil(screen.getSimpleName() + " shown", () -> shown.findViewById(android.R.id.content).getVisibility() == View.VISIBLE);
        return shown;
    }

    /** A list's row as its adapter makes it, without a view to recycle. */
    protected static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** Touches the middle of a view, as a finger does. */
    protected static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, v.getWidth() / 2f, v.getHeight() / 2f, 0));
        }
    }

    /** Runs the main looper until the condition holds, failing after 20 seconds. */
    protected void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(app, type));
    }

    /** Waits for the activity to start another one of the given type, then creates and shows it. */
    protected <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent[] next = new Intent[1];
        // Permission requests are the system's screens, not the app's: they are passed over.
        waitUntil(type.getSimpleName() + " started", () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null
                && !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next[0].getAction()));
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return launch(type, next[0]);
    }

    /** Signs in through the login screen and returns the home screen that it opens. */
    protected HomeActivity signIn(String login, String pwd, boolean remember, Integer gatewayChoice) {
        LoginActivity login1 = launch(LoginActivity.class);
        waitUntil("init answered", () -> login1.findViewById(android.R.id.content).getVisibility() == View.VISIBLE);
        ((EditText) login1.findViewById(R.id.editTextSignMail)).setText(login);
        ((EditText) login1.findViewById(R.id.editTextSignPwd)).setText(pwd);
        ((CheckBox) login1.findViewById(R.id.rememberme_cb)).setChecked(remember);
        login1.findViewById(R.id.login_btnSignIn).performClick();
        if (gatewayChoice == null) {
            return follow(login1, HomeActivity.class);
        }
        com.calvania.mysecurityV2.view.GatewayActivity gateways = follow(login1, com.calvania.mysecurityV2.view.GatewayActivity.class);
        waitUntil("gateways listed", () -> gateways.findViewById(android.R.id.content).getVisibility() == View.VISIBLE);
        ListView list = gateways.findViewById(R.id.listViewGateway);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((com.calvania.mysecurityV2.datav2.gateway.Gateway) list.getAdapter().getItem(i)).getGatewayId().equals(gatewayChoice)) {
                shadowOf(list).performItemClick(i);
            }
        }
        return follow(gateways, HomeActivity.class);
    }

    protected HomeActivity signIn() {
        return signIn(USER0, PWD0, false, 1);
    }

    /** Writes a PNG of the activity's window under target/screens. */
    protected static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertNotNull(file);
        return file;
    }
}
