/*
 * Shows the gateway's alarm mode as four mutually exclusive toggles (arm, two partial arms,
 * disarm) and lets the user change it. onCreate wires the toggles and starts a gateway load
 * through the inherited request machinery. onRequestSuccess stores the gateway and highlights its
 * current mode. A toggle tap sends an update that carries only the new mode.
 * SecurityUPDATERequestListener, on a zero error id, highlights that mode and writes it into the
 * stored gateway and the cache. The progress dialog shown for each update is closed in every
 * listener outcome, and again on pause.
 */
package com.calvania.mysecurityV2.view;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.calvania.mysecurityV2.HomeSysApplication;
import com.calvania.mysecurityV2.R;
import com.calvania.mysecurityV2.datav2.gateway.Gateway;
import com.calvania.mysecurityV2.datav2.gateway.GatewaySettings;
import com.calvania.mysecurityV2.datav2.gateway.GatewaySettings.ALARM_MODE_ENUM;
import com.calvania.mysecurityV2.datav2.gateway.GatewaySettingsData;
import com.calvania.mysecurityV2.datav2.response.GenericResponse;
import com.calvania.mysecurityV2.rest.GatewayGETRequest;
import com.calvania.mysecurityV2.rest.GatewayUPDATERequest;
import com.calvania.mysecurityV2.settings.HomeSysSettings;
import com.calvania.mysecurityV2.utils.ActionBarUtils;
import com.calvania.mysecurityV2.utils.BackgroundUtils;
import com.calvania.mysecurityV2.utils.Utils;
import com.calvania.mysecurityV2.view.contextualsettings.SecuritySettingsActivity;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

public class SecurityActivity extends HomeSysAbstractRequestActivity<GatewayGETRequest, Gateway> {

    /**
     * Label beside the full-arm toggle; its text colour, together with the toggle's selected
     * state, marks whether this mode is the current one.
     */
    private TextView tvArm;
    private ToggleButton toggle_security_arm;
    private TextView tvArm1;
    private ToggleButton toggle_security_partial_1;
    private TextView tvArm2;
    private ToggleButton toggle_security_partial_2;
    private TextView tvDisarm;
    private ToggleButton toggle_security_disarm;

    /**
     * Read from settings in onCreate; the exact value "2" makes the screen read-only.
     */
    private String userLevel;
    /**
     * Last gateway loaded; null until the first load succeeds, then patched in place after a
     * successful mode change so the cached copy matches the display.
     */
    private Gateway gateway;

    public SecurityActivity() {
        super(GatewayGETRequest.class);
    }

    @Override
    public void onConfigurationChanged(Configuration conf) {
        super.onConfigurationChanged(conf);
        BackgroundUtils.displayBackground(getApplicationContext(), this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before any content is added, so these calls come
        // before super.onCreate.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        super.onCreate(savedInstanceState);

        ActionBarUtils.setActionBar(this, R.layout.action_bar_home, R.string.actionbar_security);
        BackgroundUtils.displayBackground(getApplicationContext(), this);

        // gatewayId is inherited and must be set before performRequestFromOutside and any update
        // request, since both address the gateway by it.
        gatewayId = HomeSysSettings.getGatewayId(this);
        userLevel = HomeSysSettings.getUserLevel(this);

        tvArm = (TextView)findViewById(R.id.TextView_security_arm);
        tvArm1 = (TextView)findViewById(R.id.TextView_security_partial_arm_1);
        tvArm2 = (TextView)findViewById(R.id.TextView_security_partial_arm_2);
        tvDisarm = (TextView)findViewById(R.id.TextView_Disarm);

        toggle_security_arm = (ToggleButton) findViewById(R.id.toggle_security_arm);
        toggle_security_disarm = (ToggleButton) findViewById(R.id.toggle_security_disarm);
        toggle_security_partial_1 = (ToggleButton) findViewById(R.id.toggle_security_partial_1);
        toggle_security_partial_2 = (ToggleButton) findViewById(R.id.toggle_security_partial_2);

        // The tap only sends the request; selectMode applies the selected look once the server
        // accepts it, so a failed update leaves the previous mode highlighted. Focus then moves to
        // the arm layout.
        toggle_security_arm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performUpdateRequest(ALARM_MODE_ENUM.ARM);
                findViewById(R.id.layout_security_arm).requestFocus();
            }
        });

        toggle_security_disarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performUpdateRequest(ALARM_MODE_ENUM.DISARM);
                findViewById(R.id.layout_security_arm).requestFocus();
            }
        });

        toggle_security_partial_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performUpdateRequest(ALARM_MODE_ENUM.PARTARM1);
                findViewById(R.id.layout_security_arm).requestFocus();
            }
        });

        toggle_security_partial_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performUpdateRequest(ALARM_MODE_ENUM.PARTARM2);
                findViewById(R.id.layout_security_arm).requestFocus();
            }
        });

        // Must run after all four toggles are found, since it disables them.
        manageUserLevelDisplay();

        // Passes isCacheRequested as true, so a mode written to the cache by the update listener
        // is what a later load shows.
        performRequestFromOutside(true);
    }

    @Override
    protected void onResume() {
        // Portrait is forced only when the resource flag is true; otherwise the screen keeps free
        // rotation.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // An update may still be in flight with its dialog showing; closing it here keeps it from
        // staying up while the activity is paused.
        mDialog1.dismiss();
    }

    @Override
    protected void performRequestFromOutside(boolean isCacheRequested) {
        // The stored gatewayId is the only request argument.
        performRequest(isCacheRequested, gatewayId);
    }

    /**
     * Only the exact string "2" disables the toggles; any other level leaves all four usable. For
     * example, level "1" can switch modes, while level "2" sees the current mode but cannot change
     * it.
     */
    private void manageUserLevelDisplay() {
        if (userLevel.equals("2")) {
            toggle_security_arm.setEnabled(false);
            toggle_security_disarm.setEnabled(false);
            toggle_security_partial_1.setEnabled(false);
            toggle_security_partial_2.setEnabled(false);
        }
    }

    /**
     * Builds a settings body with only the alarm mode set, taken from the enum's getValue, and
     * sends it through the shared spice manager. The listener keeps the requested mode so the
     * success callback knows which toggle to select.
     */
    private void performUpdateRequest(ALARM_MODE_ENUM alarmMode) {
        setProgressBarIndeterminateVisibility(true);
        mDialog1.show();
        GatewaySettingsData gatewaySettingsData = new GatewaySettingsData();
        GatewaySettings gatewaysettings = new GatewaySettings();
        gatewaysettings.setAlarmMode(alarmMode.getValue());
        gatewaySettingsData.setGatewaySettings(gatewaysettings);
        GatewayUPDATERequest gatewayUPDATERequest = new GatewayUPDATERequest(gatewayId, gatewaySettingsData);
        HomeSysApplication.spiceManager.execute(gatewayUPDATERequest, new SecurityUPDATERequestListener(alarmMode));
    }

    /**
     * Each of the four handled cases calls a helper that selects one toggle and clears the other
     * three.
     */
    private void selectMode(ALARM_MODE_ENUM mode) {
        switch (mode) {
            case ARM:
                selectArm();
                break;
            case PARTARM1:
                selectPartArm1();
                break;
            case PARTARM2:
                selectPartArm2();
                break;
            case DISARM:
                selectDisarm();
                break;
        }
    }

    /**
     * Each select helper marks its own toggle selected with the highlight colour and resets the
     * other three to hsTextColor, so exactly one mode is marked after any call.
     */
    private void selectArm() {
        toggle_security_arm.setSelected(true);
        tvArm.setTextColor(getResources().getColor(R.color.security_alarm_type_selected));
        toggle_security_partial_1.setSelected(false);
        tvArm1.setTextColor(getResources().getColor(R.color.hsTextColor));
        toggle_security_partial_2.setSelected(false);
        tvArm2.setTextColor(getResources().getColor(R.color.hsTextColor));
        toggle_security_disarm.setSelected(false);
        tvDisarm.setTextColor(getResources().getColor(R.color.hsTextColor));
    }

    private void selectPartArm2() {
        toggle_security_partial_2.setSelected(true);
        tvArm2.setTextColor(getResources().getColor(R.color.security_alarm_type_selected));
        toggle_security_partial_1.setSelected(false);
        tvArm1.setTextColor(getResources().getColor(R.color.hsTextColor));
        toggle_security_arm.setSelected(false);
        tvArm.setTextColor(getResources().getColor(R.color.hsTextColor));
        toggle_security_disarm.setSelected(false);
        tvDisarm.setTextColor(getResources().getColor(R.color.hsTextColor));
    }

    private void selectPartArm1() {
        toggle_security_partial_1.setSelected(true);
        tvArm1.setTextColor(getResources().getColor(R.color.security_alarm_type_selected));
        toggle_security_partial_2.setSelected(false);
        tvArm2.setTextColor(getResources().getColor(R.color.hsTextColor));
        toggle_security_arm.setSelected(false);
        tvArm.setTextColor(getResources().getColor(R.color.hsTextColor));
        toggle_security_disarm.setSelected(false);
        tvDisarm.setTextColor(getResources().getColor(R.color.hsTextColor));
    }

    private void selectDisarm() {
        toggle_security_disarm.setSelected(true);
        tvDisarm.setTextColor(getResources().getColor(R.color.security_alarm_type_selected));
        toggle_security_partial_2.setSelected(false);
        tvArm2.setTextColor(getResources().getColor(R.color.hsTextColor));
        toggle_security_arm.setSelected(false);
        tvArm.setTextColor(getResources().getColor(R.color.hsTextColor));
        toggle_security_partial_1.setSelected(false);
        tvArm1.setTextColor(getResources().getColor(R.color.hsTextColor));
    }

    /**
     * The mode string is matched by valueOf against the enum constant names. If the settings
     * object or the mode is null, the toggles stay as they were, though the gateway is still
     * stored.
     */
    @Override
    protected void onRequestSuccess(Gateway result, Object... args) {
        gateway = result;
        GatewaySettings gatewaySettings = result.getGatewaySettings();
        if (gatewaySettings != null) {
            String alarmMode = gatewaySettings.getAlarmMode();
            if (alarmMode != null) {
                Utils.debugger.logDebug("Security", "alarm mode : " + alarmMode);
                selectMode(GatewaySettings.ALARM_MODE_ENUM.valueOf(alarmMode));
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.general_action_bar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings action opens the security settings screen with a slide-left transition;
        // other items go to the base class.
        switch (item.getItemId()) {
            case R.id.action_settings:
                Intent goSettings = new Intent(this, SecuritySettingsActivity.class);
                this.startActivity(goSettings);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.security;
    }

    /**
     * One instance is created per tap, so each response is paired with the mode that tap asked
     * for.
     */
    private class SecurityUPDATERequestListener implements RequestListener<GenericResponse> {

        ALARM_MODE_ENUM desiredAlarmMode;

        SecurityUPDATERequestListener(ALARM_MODE_ENUM alarmMode) {
            this.desiredAlarmMode = alarmMode;
        }

        @Override
        public void onRequestFailure(SpiceException ex) {
            // On failure the dialog closes and the exception goes to the inherited error toast;
            // the highlighted mode is unchanged.
            mDialog1.dismiss();
            displayErrorToaster(ex);
        }

        @Override
        public void onRequestSuccess(GenericResponse result) {
            if (result == null) {
                mDialog1.dismiss();
                return;
            }
            // A non-zero error id means the update was refused; its description is shown and the
            // display keeps the old mode.
            if (result.getErrorId() != 0) {
                Toast.makeText(SecurityActivity.this, result.getErrorDesc(), Toast.LENGTH_LONG).show();
                mDialog1.dismiss();
            } else {
                // Highlights the accepted mode, then overwrites the cache entry keyed "gateway-"
                // plus the id (for id 42, "gateway-42") so a cached reload shows the new mode.
                selectMode(desiredAlarmMode);
                // Before the gateway is loaded, or when it has no settings, there is nothing to
                // update: the next load brings the new mode.
                if (gateway != null && gateway.getGatewaySettings() != null) {
                    //update gateway with new settings
                    gateway.getGatewaySettings().setAlarmMode(desiredAlarmMode.getValue());

                    //update cache
                    HomeSysApplication.spiceManager.putInCache(Gateway.class, "gateway-" + String.valueOf(gatewayId), gateway);
                }

                // Dismissed only after the display and the cache are both updated.
                mDialog1.dismiss();
            }
        }
    }
}
