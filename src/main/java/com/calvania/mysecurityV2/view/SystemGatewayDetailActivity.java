/*
 * Shows the gateway's detailed state: overall status, network link, battery, cellular modem and
 * two USB ports. It loads the gateway for the id stored in settings through the base class's
 * performRequest, both when created and on each resume. onRequestSuccess maps each part of the
 * result onto a text view and a bottom compound drawable of a button. Tapping the status area at
 * the top goes back to the previous screen.
 */
package com.calvania.mysecurityV2.view;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvania.mysecurityV2.R;
import com.calvania.mysecurityV2.datav2.gateway.Battery;
import com.calvania.mysecurityV2.datav2.gateway.Gateway;
import com.calvania.mysecurityV2.datav2.gateway.Modem;
import com.calvania.mysecurityV2.datav2.gateway.UsbPort;
import com.calvania.mysecurityV2.rest.GatewayGETRequest;
import com.calvania.mysecurityV2.settings.HomeSysSettings;
import com.calvania.mysecurityV2.utils.ActionBarUtils;
import com.calvania.mysecurityV2.utils.BackgroundUtils;

/**
 * The base class receives the request class from the constructor and passes the loaded gateway to
 * onRequestSuccess.
 */
public class SystemGatewayDetailActivity extends HomeSysAbstractRequestActivity<GatewayGETRequest, Gateway> implements SwipeRefreshLayout.OnRefreshListener {

    private TextView gatewayShortStatus, netStatus, batteryStatus, usb1status, signalStatus, usb2Status;
    private ImageView drawableLeft, drawableRight;
    private RelativeLayout actionCentraleSettings;
    private Button netButton, batteryButton, signalButton, usbButton, usb2Button;

    private RelativeLayout mInternetLayout;

    public SystemGatewayDetailActivity() {
        super(GatewayGETRequest.class);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        BackgroundUtils.displayBackground(getApplicationContext(), this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.getWindow().requestFeature(Window.FEATURE_ACTION_BAR);

        super.onCreate(savedInstanceState);

        // Set actionbanr content and style!
        ActionBarUtils.setActionBar(this, R.layout.action_bar, R.string.actionbar_system);
        BackgroundUtils.displayBackground(getApplicationContext(), this);

        gatewayId = HomeSysSettings.getGatewayId(this);

        actionCentraleSettings = (RelativeLayout) findViewById(R.id.system_btn_gateway);
        mInternetLayout = (RelativeLayout) findViewById(R.id.gateway_network_layout);
        // The network block is shifted right and down by half the pixel height of the central
        // background bitmap; a 200 px bitmap moves it 100 px each way, and integer division turns
        // 201 into 100 as well.
        int centraleImgHeight = ((BitmapDrawable) getResources().getDrawable(R.drawable.background_centrale_losange)).getBitmap().getHeight();
        mInternetLayout.setX(mInternetLayout.getX() + centraleImgHeight / 2);
        mInternetLayout.setY(mInternetLayout.getY() + centraleImgHeight / 2);

        gatewayShortStatus = (TextView) findViewById(R.id.system_gateway_shortdesc);
        netStatus = (TextView) findViewById(R.id.gateway_network_status);
        batteryStatus = (TextView) findViewById(R.id.gateway_battery_status);
        usb1status = (TextView) findViewById(R.id.gateway_usb1_status);
        signalStatus = (TextView) findViewById(R.id.gateway_signal_status);
        usb2Status = (TextView) findViewById(R.id.gateway_usb2_status);

        drawableLeft = (ImageView) findViewById(R.id.system_btn_gateway_drawable_g);
        drawableRight = (ImageView) findViewById(R.id.system_btn_gateway_drawable_d);

        netButton = (Button) findViewById(R.id.system_gateway_btn_gateway_network);
        batteryButton = (Button) findViewById(R.id.system_gateway_btn_battery);
        usbButton = (Button) findViewById(R.id.system_gateway_btn_usb);
        signalButton = (Button) findViewById(R.id.system_gateway_btn_signal);
        usb2Button = (Button) findViewById(R.id.system_gateway_btn_usb2);

        // The status area here acts as a back button instead of opening a new screen.
        actionCentraleSettings.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SystemGatewayDetailActivity.this.onBackPressed();
            }
        });
        // On first start both this call and the one in onResume run, since the platform calls
        // onResume right after onCreate; both allow the cache.
        performRequestFromOutside(true);
    }

    @Override
    protected void onResume() {
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onResume();
        // Reloads whenever the screen comes back into view.
        performRequestFromOutside(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mDialog1.dismiss();
    }

    @Override
    protected void performRequestFromOutside(boolean useCache) {
        // The flag is passed straight through; only the gateway id is sent.
        performRequest(useCache, gatewayId);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.system_gateway_detail;
    }

    @Override
    protected void onRequestSuccess(Gateway gatewayDetail, Object... params) {
        // Uses the same status-to-icon mapping as the system list: 1, 0 and -2; other codes leave
        // the right icon unchanged.
        Integer status = gatewayDetail.getGatewayStatus();

        drawableLeft.setImageResource(R.drawable.picto_centrale);
        if (status == 1) {
            drawableRight.setImageResource(R.drawable.picto_gateway_ok);
        } else if (status == 0) {
            drawableRight.setImageResource(R.drawable.picto_gateway_minor_issue);
        } else if (status == -2) {
            drawableRight.setImageResource(R.drawable.picto_gateway_major_issue);
        }

        gatewayShortStatus.setText(gatewayDetail.getGatewayStatusDesc());

        Integer netconnection = gatewayDetail.getNetConnection();

        // Any value other than 1 shows the network off, with no status text.
        if (netconnection == 1) {
            netStatus.setText(getString(R.string.system_gateway_ok));
            netButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.picto_gateway_network_on);
        } else {
            netStatus.setText("");
            netButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.picto_gateway_network_off);
        }
        // For 12 hours of autonomy the text is "Bat life: 12H", and a charging value of 1 appends
        // a new line reading " Charging".
        Battery batt = gatewayDetail.getBattery();
        batteryButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, batt.getBatteryIconResId());
        String batteryInfo = "Bat life: " + batt.getHoursAutonomy() + "H";
        if (batt.getCharging() == 1) {
            batteryInfo += "\n Charging";
        }
        batteryStatus.setText(batteryInfo);

        Modem modem = gatewayDetail.getModem();
        // A value of 0 shows "not used"; 1 shows the signal icon and "bearer - operator". Any
        // other value leaves the signal views as they were. With bearer "4G" and no operator the
        // text is "4G - "; with no bearer it is just the operator name.
        if (modem.getIsModem() == 0) {
            signalButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.picto_not_used);
            signalStatus.setText(getString(R.string.system_gateway_btn_not_used));
        }
        if (modem.getIsModem() == 1) {
            signalButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, modem.getSignal().getSignalIconResId());
            String operatorName, bearerType;
            bearerType = modem.getDataNetworkBearer();
            operatorName = modem.getNetworkOperator();
            signalStatus.setText(((bearerType != null) ? bearerType + " - " : "") + ((operatorName != null) ? operatorName : ""));
        }

        // A state of -1 means the USB port is not used
        UsbPort blue = gatewayDetail.getUsbPorts().get(0);

        // The first port is at index 0, and index 1 is read below, so the list must hold at least
        // two ports; any state other than -1 shows the port type with the USB icon.
        if (blue.getState() == -1) {
            usb1status.setText(getString(R.string.system_gateway_btn_not_used));
            usbButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.picto_not_used);
        } else {
            usb1status.setText(blue.getType());
            usbButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.picto_legrand_usb);
        }
        // The second port follows the same rule as the first.
        UsbPort green = gatewayDetail.getUsbPorts().get(1);
        if (green.getState() == -1) {
            usb2Status.setText(getString(R.string.system_gateway_btn_not_used));
            usb2Button.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.picto_not_used);
        } else {
            usb2Status.setText(green.getType());
            usb2Button.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.picto_legrand_usb);
        }
    }
}
