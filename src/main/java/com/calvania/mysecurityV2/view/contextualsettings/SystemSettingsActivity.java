/*
 * Shows and edits a gateway's name and its activation and alert delays. On each resume the gateway
 * is loaded, from cache when possible, and onRequestSuccess fills the name field and checks the
 * radio buttons that match the stored timers. A click on any delay button sends the whole form at
 * once, while a name edit only sets dataChanged and is sent when back is pressed. Once the server
 * accepts an update, the sent settings are merged into the cached gateway. Users at level 1 or 2
 * get the name field and all delay buttons disabled.
 */
package com.calvania.mysecurityV2.view.contextualsettings;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.calvania.mysecurityV2.HomeSysApplication;
import com.calvania.mysecurityV2.R;
import com.calvania.mysecurityV2.datav2.gateway.Gateway;
import com.calvania.mysecurityV2.datav2.gateway.GatewaySettings;
import com.calvania.mysecurityV2.datav2.gateway.GatewaySettingsData;
import com.calvania.mysecurityV2.datav2.response.GenericResponse;
import com.calvania.mysecurityV2.rest.GatewayGETRequest;
import com.calvania.mysecurityV2.rest.GatewayUPDATERequest;
import com.calvania.mysecurityV2.settings.HomeSysSettings;
import com.calvania.mysecurityV2.utils.ActionBarUtils;
import com.calvania.mysecurityV2.utils.BackgroundUtils;
import com.calvania.mysecurityV2.utils.Utils;
import com.calvania.mysecurityV2.view.HomeSysAbstractRequestActivity;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;

public class SystemSettingsActivity extends HomeSysAbstractRequestActivity<GatewayGETRequest, Gateway> {
    private static final String TAG = SystemSettingsActivity.class.getSimpleName();
    private EditText gatewayNameEdit;
    /**
     * Set only by a user edit of the name field; when true, back sends the form before leaving
     * instead of leaving at once.
     */
    private boolean dataChanged = false;
    private RadioGroup activationDelayRG;
    private RadioGroup alertDelayRG;
    /**
     * Read once in onCreate and compared as text in manageUserLevelDisplay.
     */
    private String userLevel;

    public SystemSettingsActivity() {
        super(GatewayGETRequest.class);
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        BackgroundUtils.displayBackground(getApplicationContext(), this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before any content view is set, so this call precedes
        // super.onCreate.
        this.getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        super.onCreate(savedInstanceState);
        gatewayId = HomeSysSettings.getGatewayId(this);
        userLevel =HomeSysSettings.getUserLevel(this);
        BackgroundUtils.displayBackground(getApplicationContext(), this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        ActionBarUtils.setActionBar(this, R.layout.action_bar, R.string.actionbar_settings_system);
        gatewayNameEdit = (EditText) findViewById(R.id.system_settings_gateway_name_edit);
        gatewayNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, final boolean hasFocus) {
                if (hasFocus) {
                    // got the focus
                    Utils.debugger.logDebug(TAG, "got the focus");
                }
                else {
                    Utils.debugger.logDebug(TAG, "lost the focus");

                }
            }
        });
        gatewayNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // afterTextChanged fires for every text change, whether the user or the program
                // made it; a null tag is what marks a user edit.
                if(gatewayNameEdit.getTag() == null) {
                    dataChanged = true;
                }
            }
        });
        activationDelayRG = (RadioGroup) findViewById(R.id.activation_delay_level_radiogroup);
        alertDelayRG = (RadioGroup) findViewById(R.id.alert_delay_level_radiogroup);
        // Runs only after both radio groups are found, since it disables their buttons.
        manageUserLevelDisplay();
        // Listeners go on each child button rather than on the group, so only a user tap sends an
        // update; the check() calls made when loading data fire no click.
        for(int i=0; i<activationDelayRG.getChildCount(); i++) {
            activationDelayRG.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the current name with both delays and stays on the screen (goBack
                    // false); if either group has no selection the call does nothing.
                    performGatewayUpdateRequest(gatewayNameEdit.getText().toString(), getSelectedValueForRadioGroup(activationDelayRG), getSelectedValueForRadioGroup(alertDelayRG), false);
                }
            });
        }

        for(int i=0; i<alertDelayRG.getChildCount(); i++) {
            alertDelayRG.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    performGatewayUpdateRequest(gatewayNameEdit.getText().toString(), getSelectedValueForRadioGroup(activationDelayRG), getSelectedValueForRadioGroup(alertDelayRG), false);
                }
            });
        }
    }

    @Override
    protected void onResume() {
        // Locks portrait on layouts flagged portrait_only before resuming.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        super.onResume();

        // Reloads the gateway on every resume and accepts a cached copy.
        performRequestFromOutside(true);
    }

    @Override
    protected void performRequestFromOutside(boolean fromCache) {
        performRequest(fromCache, gatewayId);
    }

    private int getSelectedValueForRadioGroup(RadioGroup rg) {
        // getCheckedRadioButtonId gives -1 when nothing is checked, and then no button is found.
        RadioButton radioButton = (RadioButton) rg.findViewById(rg.getCheckedRadioButtonId());
        if (radioButton == null) {
            // nothing selected yet
            return -1;
        }
        // The button label itself is the delay value, so a label "30" yields 30; a label that is
        // not a plain integer throws NumberFormatException.
        return Integer.valueOf(radioButton.getText().toString());
    }

    private void performGatewayUpdateRequest(String name, int activationDelay, int alertDelay, boolean goBack) {
        // -1 is the no-selection marker from getSelectedValueForRadioGroup, so the name is never
        // sent on its own.
        if(activationDelay == -1 || alertDelay == -1)  {
            // no delay selected => nothing to send
            if (goBack) {
                // super.onBackPressed skips this class's override, which would otherwise try to
                // send again.
                super.onBackPressed();
            }
            return;
        }

        setProgressBarIndeterminateVisibility(true);
        // Shown here and dismissed by GatewayUPDATERequestListener on both success and failure.
        mDialog1.show();

        GatewaySettingsData data = new GatewaySettingsData();
        GatewaySettings settings = new GatewaySettings();
        settings.setGatewayName(name);
        settings.setActivationTimer(activationDelay);
        settings.setAlertTimer(alertDelay);
        data.setGatewaySettings(settings);
        GatewayUPDATERequest request = new GatewayUPDATERequest(gatewayId, data);
        request.setPriority(SpiceRequest.PRIORITY_NORMAL);
        // ALWAYS_EXPIRED makes the request go to the server instead of being answered from cache;
        // the listener keeps the sent data so the cache can be patched afterwards.
        HomeSysApplication.spiceManager.execute(request, request.createCacheKey(), DurationInMillis.ALWAYS_EXPIRED, new GatewayUPDATERequestListener(gatewayId, data, goBack));

    }

    private void manageUserLevelDisplay() {
        // Levels compare as strings; only "1" and "2" lock the screen, and every other value,
        // including "0", leaves it editable.
        if(userLevel.equals("0")) {
            // full access, nothing to disable
        } else if(userLevel.equals("1") || userLevel.equals("2")) {
            gatewayNameEdit.setEnabled(false);
            // Disabling a group does not disable its children, so each button is disabled in the
            // loop below.
            activationDelayRG.setEnabled(false);
            for(int i=0; i<activationDelayRG.getChildCount(); i++) {
                View v = activationDelayRG.getChildAt(i);
                if(v instanceof RadioButton){
                    v.setEnabled(false);
                }
            }
            int childcount = alertDelayRG.getChildCount();
            alertDelayRG.setEnabled(false);
            for(int i=0; i<childcount; i++) {
                View v = alertDelayRG.getChildAt(i);
                if(v instanceof RadioButton){
                    v.setEnabled(false);
                }
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // Focus is read before dispatch because the touch itself may move it; the keyboard check
        // runs only if an EditText had focus beforehand.
        View v = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(event);

        if (v instanceof EditText) {
            View w = getCurrentFocus();
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            // Converts the screen touch point into the parent coordinates of the focused view: a
            // view at screen x 100 with left 20, tapped at raw x 50, gives x = 50 + 20 - 100 =
            // -30, which is left of 20 and therefore outside.
            float x = event.getRawX() + w.getLeft() - scrcoords[0];
            float y = event.getRawY() + w.getTop() - scrcoords[1];

            // The soft keyboard is hidden only when the finger lifts outside the focused view's
            // bounds; taps inside keep it open.
            if (event.getAction() == MotionEvent.ACTION_UP
                    && (x < w.getLeft() || x >= w.getRight()
                    || y < w.getTop() || y > w.getBottom()) ) {

                InputMethodManager imm = (InputMethodManager)getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
            }
        }
        // The result of normal dispatch is returned unchanged, so hiding the keyboard does not
        // consume the event.
        return ret;
    }

    /**
     * Keeps the gateway id and the exact settings sent, so the cache is updated with what the
     * server accepted.
     */
    private class GatewayUPDATERequestListener implements RequestListener<GenericResponse> {
        /**
         * Captured at send time, so the cache patch uses the gateway this request was sent for.
         */
        private Integer gatewayId;
        private GatewaySettingsData dataSent;
        private boolean goBack;

        GatewayUPDATERequestListener(Integer gatewayId, GatewaySettingsData dataSent, boolean goBack) {
            this.gatewayId = gatewayId;
            this.dataSent = dataSent;
            this.goBack = goBack;
        }

        @Override
        public void onRequestFailure(SpiceException e) {
            // On failure the cache stays as it was, and the user still leaves if the request came
            // from back.
            mDialog1.dismiss();
            displayErrorToaster(e);
            if (goBack) {
                SystemSettingsActivity.super.onBackPressed();
            }
        }

        @Override
        public void onRequestSuccess(GenericResponse response) {
            // A null response counts as success. An error id means the server refused the
            // settings, so they are not merged into the cache.
            if (response != null && response.getErrorId() != 0) {
                Toast.makeText(SystemSettingsActivity.this, response.getErrorDesc(), Toast.LENGTH_LONG).show();
            } else {
                // Merging only after acceptance keeps refused settings out of the cache.
                updateGatewayCache(gatewayId, dataSent);
            }
            mDialog1.dismiss();
            if (goBack) {
                SystemSettingsActivity.super.onBackPressed();
            }
        }
    }

    @Override
    protected void onRequestSuccess(Gateway gwAnswer, Object... mParams) {
        // Null settings leave every field as it is.
        GatewaySettings settings = gwAnswer.getGatewaySettings();
        if (settings != null) {
            String name = settings.getGatewayName();
            // A reload, as on resume, leaves a name edit not yet sent in the field.
            if (name != null && !dataChanged) {
                // Tagging around setText tells the TextWatcher the change is not the user's, so
                // dataChanged stays false.
                gatewayNameEdit.setTag("programmatically");
                gatewayNameEdit.setText(name);
                gatewayNameEdit.setTag(null);
            }
            int activationTimer = settings.getActivationTimer();
            // Timers map to buttons in steps of ten, so 10 checks level1 and 60 checks level6; any
            // other value leaves the group's current selection, and with no selection a later
            // update is skipped.
            switch(activationTimer) {
                case 10:
                    activationDelayRG.check(R.id.activation_delay_level1);
                    break;
                case 20:
                    activationDelayRG.check(R.id.activation_delay_level2);
                    break;
                case 30:
                    activationDelayRG.check(R.id.activation_delay_level3);
                    break;
                case 40:
                    activationDelayRG.check(R.id.activation_delay_level4);
                    break;
                case 50:
                    activationDelayRG.check(R.id.activation_delay_level5);
                    break;
                case 60:
                    activationDelayRG.check(R.id.activation_delay_level6);
                    break;
            }

            // Same 10-to-60 mapping as the activation timer, applied to the alert group.
            int alertTimer = settings.getAlertTimer();
            switch(alertTimer) {
                case 10:
                    alertDelayRG.check(R.id.alert_delay_level1);
                    break;
                case 20:
                    alertDelayRG.check(R.id.alert_delay_level2);
                    break;
                case 30:
                    alertDelayRG.check(R.id.alert_delay_level3);
                    break;
                case 40:
                    alertDelayRG.check(R.id.alert_delay_level4);
                    break;
                case 50:
                    alertDelayRG.check(R.id.alert_delay_level5);
                    break;
                case 60:
                    alertDelayRG.check(R.id.alert_delay_level6);
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // With a pending name edit the update runs and its listener completes the back navigation;
        // otherwise the screen closes at once.
        if (dataChanged) {
            performGatewayUpdateRequest(gatewayNameEdit.getText().toString(), getSelectedValueForRadioGroup(activationDelayRG), getSelectedValueForRadioGroup(alertDelayRG), true);
        }
        else {
            super.onBackPressed();
        }
    }

    private void updateGatewayCache(final Integer gatewayId, final GatewaySettingsData dataSent) {
        // ALWAYS_RETURNED reads the cached gateway whatever its age; the patched copy is written
        // back under the same key "gateway-<id>".
        HomeSysApplication.spiceManager.getFromCache(Gateway.class, "gateway-" + String.valueOf(gatewayId), DurationInMillis.ALWAYS_RETURNED, new RequestListener<Gateway>() {
            @Override
            public void onRequestFailure(SpiceException e) {
                Utils.debugger.logError(TAG, e.getMessage(), e);
            }

            @Override
            public void onRequestSuccess(Gateway gatewayAnswer) {
                // merge applies the sent settings onto the cached ones, and that modified cached
                // object is then stored again.
                gatewayAnswer.getGatewaySettings().merge(dataSent.getGatewaySettings());
                HomeSysApplication.spiceManager.putInCache("gateway-" + String.valueOf(gatewayId), gatewayAnswer);
            }
        });
    }

    @Override
    protected int getContentViewId() {
        return R.layout.system_settings;
    }

}
