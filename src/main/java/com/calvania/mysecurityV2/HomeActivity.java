/*
 * Shows the home screen of diamond-shaped buttons, each opening one section of the app, and sends
 * every touch through one listener that tests pixels so a touch on a transparent corner goes to
 * the opaque button drawn beneath. A DOWN event picks the target and lights its background, and
 * the UP event starts the matching activity and turns every background off again. The idFound and
 * transparent fields carry the choice from one event to the next. onCreate lays out the buttons
 * for the current orientation and asks for permissions, onResume requests the gateway and a
 * snapshot, and onRequestSuccess puts the new-alert count on the alerts badge. Results from the
 * settings screen and the back key are passed to the caller as result codes before finishing.
 */
package com.calvania.mysecurityV2;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.calvania.mysecurityV2.datav2.gateway.Gateway;
import com.calvania.mysecurityV2.exceptions.OutOfImageBoundsException;
import com.calvania.mysecurityV2.rest.GatewayGETRequest;
import com.calvania.mysecurityV2.settings.HomeSysSettings;
import com.calvania.mysecurityV2.utils.ActionBarUtils;
import com.calvania.mysecurityV2.utils.Utils;
import com.calvania.mysecurityV2.view.AlertActivity;
import com.calvania.mysecurityV2.view.AutomationActivity;
import com.calvania.mysecurityV2.view.HomeSysAbstractRequestActivity;
import com.calvania.mysecurityV2.view.LiveActivity;
import com.calvania.mysecurityV2.view.LogsActivity;
import com.calvania.mysecurityV2.view.SecurityActivity;
import com.calvania.mysecurityV2.view.SettingsActivity;
import com.calvania.mysecurityV2.view.SystemActivity;
import com.calvania.mysecurityV2.view.VideosActivity;
import com.calvania.mysecurityV2.view.utils.ImageUtils;
import com.calvania.mysecurityV2.view.widgets.CustomButton;
import com.calvania.mysecurityV2.view.widgets.HomeButton;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends HomeSysAbstractRequestActivity<GatewayGETRequest, Gateway> {

    private static String TAG = HomeActivity.class.getSimpleName();
    /**
     * Request code for the first request of all four permissions; onRequestPermissionsResult acts
     * only on this code.
     */
    private final int REQUEST_CODE_ASK_ALL = 122;
    /**
     * Request code for asking again for denied permissions; no branch handles it, so the second
     * answer is never examined.
     */
    private final int REQUEST_CODE_ASK_AGAIN = 123;
    /**
     * Id of the button chosen by the current gesture, set on each in-bounds event, read at
     * ACTION_UP and then reset to 0; it holds -1 when a transparent touch found no opaque button.
     */
    private int idFound;
    /**
     * Result of the latest successful pixel test; it is left unchanged when the test fails with
     * -1, so an out-of-bounds event reuses the previous value.
     */
    private boolean transparent;
    /**
     * New-alert count shown on the alerts badge; it stays 0 until the first gateway response
     * arrives.
     */
    private int newAlerts = 0;


    // Buttons
    private CustomButton alertsBtn;
    private HomeButton securityBtn;
    private HomeButton automationBtn;
    private HomeButton videoBtn;
    private HomeButton systemBtn;
    private HomeButton liveBtn;
    private HomeButton logsBtn;
    private Button emptyBtn;
    private Button settingsBtn;

    // TouchListener

    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            final int x = (int) motionEvent.getX();
            final int y = (int) motionEvent.getY();
            // Local coordinates feed the pixel test on the touched view, while the raw screen
            // coordinates are kept for getImageId, which has to test other views.
            final float xR = motionEvent.getRawX();
            final float yR = motionEvent.getRawY();
            boolean outOfBounds = false;
            int intTransparent = ImageUtils.isPixelTransparent(view, x, y);
            // -1: error, 0: not transparent, 1: transparent
            switch (intTransparent) {
                case -1:
                    outOfBounds = true;
                    break;
                case 0:
                    transparent = false;
                    break;
                case 1:
                    transparent = true;
                    break;
            }
            if (!outOfBounds) {
                if (transparent) {
                    // A transparent pixel means the touch fell in a corner of this diamond that
                    // may overlap a neighbour, so the search looks for the topmost opaque button
                    // under the screen point instead.
                    idFound = getImageId(xR, yR);
                    Utils.debugger.logDebug(TAG, "id de l'image matchant: " + idFound + " Btn touched : " + view.getContentDescription() + " Pixel transparent at : (" + x + "," + y + ")? => " + transparent);
                } else {
                    idFound = view.getId();
                    Utils.debugger.logDebug(TAG, "image matchant: " + view.getContentDescription() + " id de l'image matchant: " + idFound + " Btn touched : " + view.getContentDescription() + " Pixel NOT transparent at : (" + x + "," + y + ")? => " + transparent);
                }
                // Only DOWN lights a button; MOVE events recompute idFound without redrawing
                // anything.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    onButtons(idFound);
                    return true;
                }
            }
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                if (!outOfBounds) {
                    // & binds tighter than ||, so this reads (idFound >= 0 && transparent) ||
                    // !transparent. A transparent hit acts only when getImageId found a button, so
                    // an idFound of -1 from an empty corner starts nothing.
                    if (idFound >= 0 & transparent || !transparent) {
                        performActions(idFound);
                    }
                }
                // Every button goes back to its off background whatever was pressed; the live
                // button shows the latest snapshot bitmap when one exists.
                idFound = 0;
                alertsBtn.setBackgroundResource(R.drawable.btn_bg_home_losange_off);
                securityBtn.setBackgroundResource(R.drawable.btn_bg_home_losange_off);
                automationBtn.setBackgroundResource(R.drawable.btn_bg_home_losange_off);
                videoBtn.setBackgroundResource(R.drawable.btn_bg_home_losange_off);
                systemBtn.setBackgroundResource(R.drawable.btn_bg_home_losange_off);
                if (mSnapshot != null) {
                    liveBtn.setBackground(new BitmapDrawable(getResources(), mSnapshot));
                } else {
                    liveBtn.setBackgroundResource(R.drawable.btn_bg_home_losange_off);
                }
                logsBtn.setBackgroundResource(R.drawable.btn_bg_home_losange_off);
                return false;
            } else {
                return true;
            }
        }
    };

    public HomeActivity() {
        super(GatewayGETRequest.class);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.home;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the content view is set
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        super.onCreate(savedInstanceState);
        // gatewayId is read once here and passed to every gateway request made from onResume.
        gatewayId = HomeSysSettings.getGatewayId(this);
        // The views must be found before initViewElements attaches listeners, because that method
        // uses each button field without a null check (emptyBtn excepted).
        findViewElements();
        initViewElements();
        ActionBarUtils.setActionBar(this, R.layout.action_bar_login, R.string.homesys);
        askForPermission();
    }


    /**
     * Looks up the buttons and shifts some of them by half of mHeight so the diamonds interlock;
     * which buttons move depends on orientation. Each shift adds to the current position, so a
     * second call would move the buttons again. emptyBtn is looked up only in portrait and stays
     * null in landscape.
     */
    private void findViewElements() {

        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            alertsBtn = (CustomButton) findViewById(R.id.home_btn_alerts);
            securityBtn = (HomeButton) findViewById(R.id.home_btn_security);
            automationBtn = (HomeButton) findViewById(R.id.home_btn_automation);
            videoBtn = (HomeButton) findViewById(R.id.home_btn_video);
            systemBtn = (HomeButton) findViewById(R.id.home_btn_system);
            liveBtn = (HomeButton) findViewById(R.id.home_btn_live);
            logsBtn = (HomeButton) findViewById(R.id.home_btn_logs);
            // <!-- Layout du 2eme Losange -->
            securityBtn.setY(securityBtn.getY() + mHeight / 2);
            liveBtn.setY(liveBtn.getY() + mHeight / 2);
            systemBtn.setY(systemBtn.getY() + mHeight / 2);
            // <!-- Layout du 3eme Losange -->
            alertsBtn.setX(alertsBtn.getX() + mHeight / 2);
            automationBtn.setX(automationBtn.getX() + mHeight / 2);
            videoBtn.setX(videoBtn.getX() + mHeight / 2);
            logsBtn.setX(logsBtn.getX() + mHeight / 2);
        } else {
            alertsBtn = (CustomButton) findViewById(R.id.home_btn_alerts);
            securityBtn = (HomeButton) findViewById(R.id.home_btn_security);
            automationBtn = (HomeButton) findViewById(R.id.home_btn_automation);
            videoBtn = (HomeButton) findViewById(R.id.home_btn_video);
            systemBtn = (HomeButton) findViewById(R.id.home_btn_system);
            liveBtn = (HomeButton) findViewById(R.id.home_btn_live);
            logsBtn = (HomeButton) findViewById(R.id.home_btn_logs);
            emptyBtn = (Button) findViewById(R.id.home_btn_empty);

            // <!-- Layout du 3eme Losange -->
            automationBtn.setX(automationBtn.getX() + mHeight / 2);
            automationBtn.setY(automationBtn.getY() + mHeight / 2);
            // <!-- Layout du 2eme Losange -->
            liveBtn.setX(liveBtn.getX() + mHeight / 2);
            liveBtn.setY(liveBtn.getY() + mHeight / 2);
        }
        settingsBtn = (Button) findViewById(R.id.home_btn_settings);
    }


    /**
     * Attaches the one listener to every clickable button, settings included, so all of them go
     * through the pixel test. emptyBtn gets its listener cleared instead, and the null check is
     * there because it exists only in portrait.
     */
    private void initViewElements() {
        alertsBtn.setOnTouchListener(onTouchListener);
        videoBtn.setOnTouchListener(onTouchListener);
        logsBtn.setOnTouchListener(onTouchListener);
        automationBtn.setOnTouchListener(onTouchListener);
        liveBtn.setOnTouchListener(onTouchListener);
        securityBtn.setOnTouchListener(onTouchListener);
        systemBtn.setOnTouchListener(onTouchListener);
        if (emptyBtn != null) {
            emptyBtn.setOnTouchListener(null);
        }
        settingsBtn.setOnTouchListener(onTouchListener);
    }

    /**
     * Finds the button whose opaque pixel lies under a raw screen point. It scans the grid
     * layout's children from last to first, so views drawn later, which sit on top, win. It tests
     * direct Button children, and HomeButton children one level inside a nested RelativeLayout;
     * deeper views are never reached. It returns the first matching id, or -1 when nothing
     * matches.
     */
    private int getImageId(float x, float y) {
        ViewGroup viewGroup;
        viewGroup = (ViewGroup) findViewById(R.id.home_btns_grid_parent_layout);
        int count = viewGroup.getChildCount() - 1;
        View currentChild;
        for (int i = count; i >= 0; i--) {
            currentChild = viewGroup.getChildAt(i);
            if (currentChild instanceof Button) {
                try {
                    int[] coordinates = getRelativeCoordinates(currentChild, x, y);
                    // Only an opaque pixel (0) counts. A transparent pixel or an error (-1) passes
                    // on to the next child, and a child whose rectangle misses the point is
                    // skipped through the swallowed exception.
                    if (coordinates[0] >= 0 && coordinates[1] >= 0 && ImageUtils.isPixelTransparent(currentChild, coordinates[0], coordinates[1]) == 0) {
                        return currentChild.getId();
                    }
                } catch (OutOfImageBoundsException e) {
                }
            } else if (currentChild instanceof RelativeLayout) {
                ViewGroup otherLayout = (ViewGroup) currentChild;
                int countOther = otherLayout.getChildCount() - 1;
                for (int j = countOther; j >= 0; j--) {
                    View otherChild = otherLayout.getChildAt(j);
                    if (otherChild instanceof HomeButton) {
                        try {
                            int[] coordinates = getRelativeCoordinates(otherChild, x, y);
                            if (coordinates[0] >= 0 && coordinates[1] >= 0 && ImageUtils.isPixelTransparent(otherChild, coordinates[0], coordinates[1]) == 0) {
                                return otherChild.getId();
                            }
                        } catch (OutOfImageBoundsException e) {
                        }
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Turns a raw screen point into offsets inside the view by subtracting the view's top-left
     * corner on screen, reusing the same array for both. The bounds are inclusive on both sides,
     * so a point on the right or bottom edge gives an offset equal to the width or height.
     * Example: a view at (100, 200) sized 150 by 150 and a point at (130.7, 260.2) give (30, 60),
     * while a point at x 260 throws OutOfImageBoundsException.
     */
    private int[] getRelativeCoordinates(View imageView, float xScreen, float yScreen) throws OutOfImageBoundsException {
        int[] coordinates = new int[2];
        imageView.getLocationOnScreen(coordinates);
        Utils.debugger.logDebug(TAG, "Get relative coordinates of raw point (" + xScreen + "," + yScreen + ") in image" + imageView.getContentDescription());
        int xImageView = coordinates[0];
        int yImageView = coordinates[1];
        Utils.debugger.logDebug(TAG, "Absolute coordinates of upper left corner of the imageview : (" + xImageView + "," + yImageView + ")");
        if (xImageView <= xScreen && xScreen <= (xImageView + imageView.getWidth()) && yImageView <= yScreen && yScreen <= (yImageView + imageView.getHeight())) {
            coordinates[0] = (int) (xScreen - xImageView);
            coordinates[1] = (int) (yScreen - yImageView);
            Utils.debugger.logDebug(TAG, "Relative coordinates of raw point in the imageview : (" + coordinates[0] + "," + coordinates[1] + ")");
            return coordinates;
        } else {
            throw new OutOfImageBoundsException();
        }
    }


    /**
     * Asks for all four permissions in one request under REQUEST_CODE_ASK_ALL; the answer arrives
     * in onRequestPermissionsResult.
     */
    private void askForPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.GET_ACCOUNTS, Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE_ASK_ALL);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The denied permissions are asked for once more, together, under REQUEST_CODE_ASK_AGAIN,
        // whose result does not pass back through this loop, so a second denial is final.
        // ACCESS_FINE_LOCATION has no branch and is never asked for again.
        if (requestCode == REQUEST_CODE_ASK_ALL) {
            List<String> denied = new ArrayList<String>();
            // permissions and grantResults are parallel arrays, and both are empty when the
            // request is interrupted, so in that case nothing is asked again.
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                int grantResult = grantResults[i];
                if (permission.equals(Manifest.permission.RECORD_AUDIO)) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        denied.add(Manifest.permission.RECORD_AUDIO);
                    }
                } else if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        denied.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                } else if (permission.equals(Manifest.permission.GET_ACCOUNTS)) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        denied.add(Manifest.permission.GET_ACCOUNTS);
                    }
                }
            }
            if (!denied.isEmpty()) {
                // denied lists each refused permission once, in the order returned; for example,
                // it holds RECORD_AUDIO and GET_ACCOUNTS when only storage was granted.
                requestPermissions(denied.toArray(new String[0]), REQUEST_CODE_ASK_AGAIN);
            }
        }
    }

    // Create a function to handle the UI thread
    private void callChildActivity(String word, final Class<? extends HomeSysBaseActivity> activityToStart) {
        Utils.debugger.logDebug(TAG, "Click on " + word);
        // Posting to the main looper delays the start until the current touch callback has
        // returned. The transition is overridden right after startActivity so the push_left pair
        // of animations replaces the default one.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                Intent myIntent = new Intent(HomeActivity.this, activityToStart);
                startActivity(myIntent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
    }

    /**
     * Starts the activity for the chosen id. An id that matches no button, such as -1 or the 0
     * left after a reset, starts nothing. Settings is started for a result with request code 5,
     * which onActivityResult checks.
     */
    private void performActions(int idImageClicked) {
        if (idImageClicked == alertsBtn.getId()) {
            callChildActivity("alerts", AlertActivity.class);
        } else if (idImageClicked == securityBtn.getId()) {
            callChildActivity("security", SecurityActivity.class);
        } else if (idImageClicked == automationBtn.getId()) {
            callChildActivity("automation", AutomationActivity.class);
        } else if (idImageClicked == videoBtn.getId()) {
            callChildActivity("video", VideosActivity.class);
        } else if (idImageClicked == systemBtn.getId()) {
            callChildActivity("system", SystemActivity.class);
        } else if (idImageClicked == liveBtn.getId()) {
            callChildActivity("live", LiveActivity.class);
        } else if (idImageClicked == logsBtn.getId()) {
            callChildActivity("logs", LogsActivity.class);
        } else if (idImageClicked == settingsBtn.getId()) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                public void run() {
                    Intent myIntent = new Intent(HomeActivity.this, SettingsActivity.class);
                    startActivityForResult(myIntent, 5);
                    HomeActivity.this.overridePendingTransition(R.anim.slide_up_out, R.anim.slide_up_in);
                }
            });
            Utils.debugger.logDebug(TAG, "Click on  logs");
        }
    }

    /**
     * Lights only the chosen button, and the UP branch of the listener turns every button off
     * again. The live button uses the green snapshot bitmap when one has been loaded, the
     * counterpart of the plain snapshot used when it is off.
     */
    private void onButtons(int idImageClicked) {
        if (idImageClicked == alertsBtn.getId()) {
            alertsBtn.setBackgroundResource(R.drawable.btn_bg_home_losange_on);
        } else if (idImageClicked == securityBtn.getId()) {
            securityBtn.setBackgroundResource(R.drawable.btn_bg_home_losange_on);
        } else if (idImageClicked == automationBtn.getId()) {
            automationBtn.setBackgroundResource(R.drawable.btn_bg_home_losange_on);
        } else if (idImageClicked == videoBtn.getId()) {
            videoBtn.setBackgroundResource(R.drawable.btn_bg_home_losange_on);
        } else if (idImageClicked == systemBtn.getId()) {
            systemBtn.setBackgroundResource(R.drawable.btn_bg_home_losange_on);
        } else if (idImageClicked == liveBtn.getId()) {
            if (mSnapshotGreen != null) {
                liveBtn.setBackground(new BitmapDrawable(getResources(), mSnapshotGreen));
            } else {
                liveBtn.setBackgroundResource(R.drawable.btn_bg_home_losange_on);
            }
        } else if (idImageClicked == logsBtn.getId()) {
            logsBtn.setBackgroundResource(R.drawable.btn_bg_home_losange_on);
            Utils.debugger.logDebug(TAG, "Click on  logs");
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Adds an empty 100 by 100 ImageView to the view's parent, with margins that put its top-left
     * at the horizontal centre of the view's bottom edge. Example: left 40, width 200 and bottom
     * 300 give margins of 140 and 300. A null view adds nothing.
     */
    public void positionAlertPicto(View v) {
        if (v == null) {
            return;
        }

        ViewGroup r = (ViewGroup) v.getParent();
        int posX = v.getLeft() + (v.getWidth() / 2);
        int posY = v.getBottom();
        Utils.debugger.logDebug("Test", "vH:" + v.getHeight() + " vW: " + v.getWidth() + " vY: " + v.getTop() + " vX: " + v.getLeft());
        Utils.debugger.logDebug("Test", "rH:" + r.getHeight() + " rW: " + r.getWidth() + " rY: " + r.getTop() + " rX: " + r.getLeft());
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(100, 100);
        mParams.leftMargin = posX;
        mParams.topMargin = posY;
        ImageView alertPicto = new ImageView(this);
        r.addView(alertPicto, mParams);
    }

    private void initAlertButton() {
        // Shows the stored count, so onResume redraws the previous value until onRequestSuccess
        // updates it.
        alertsBtn.showBadge(newAlerts);
    }

    @Override
    protected void onResume() {
        // The portrait lock is requested before the superclass resumes, and only on builds whose
        // resources set portrait_only.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onResume();
        // Each resume loads a fresh live snapshot into liveBtn and requests the gateway again,
        // allowing a cached answer.
        performSnapshotRequest(true, liveBtn);
        performRequestFromOutside(true);
        initAlertButton();
    }

    @Override
    protected void performRequestFromOutside(boolean useCache) {
        // gatewayId, read from settings in onCreate, becomes the request argument.
        performRequest(useCache, gatewayId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Utils.debugger.logDebug(TAG, "onDestroy");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the dialog when the screen leaves the foreground.
        mDialog1.dismiss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Result 5 from the settings screen, under request 5, makes this screen finish and hand
        // result 4 to its own caller; any other result leaves it open.
        if (requestCode == 5 && resultCode == 5) {
            setResult(4, null);
            finish();
        }

    }

    @Override
    public void onBackPressed() {
        boolean isChecked = HomeSysSettings.getRememberMe(this);
        String accountLogin = HomeSysSettings.getAccountLogin(this);
        String pwd = HomeSysSettings.getAccountPwd(this);
        // With remember-me on and both the stored login and password non-empty, result 3 is set
        // before finishing; super.onBackPressed still runs in every case.
        if (isChecked && !StringUtils.isEmpty(accountLogin) && !StringUtils.isEmpty(pwd)) {
            setResult(3, null);
            finish();
        }
        super.onBackPressed();
    }

    @Override
    protected void onRequestSuccess(Gateway result, Object... requestArgs) {
        // The gateway's new-alert count replaces the stored one and is shown on the badge at once,
        // and then the dialog is dismissed.
        newAlerts = result.getNewAlertsCount();

        initAlertButton();
        mDialog1.dismiss();
    }
}
