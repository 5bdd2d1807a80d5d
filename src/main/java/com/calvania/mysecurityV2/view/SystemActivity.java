/*
 * Shows the system screen: a list of the devices on the gateway stored in settings, with a status
 * button for the gateway itself above it. Each resume starts the device-list request through the
 * base class's performRequest, which may use the cache. It also starts a gateway request that
 * always goes to the network. When the device list succeeds, onPostRequestSuccess asks for the
 * gateway again, this time accepting a cached value up to a day old, so GatewayRequestListener can
 * fill the status views more than once. The status button, device rows and action bar items open
 * the gateway detail, device detail, settings or add-device web page.
 */
package com.calvania.mysecurityV2.view;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvania.mysecurityV2.HomeSysApplication;
import com.calvania.mysecurityV2.R;
import com.calvania.mysecurityV2.datav2.devices.Device;
import com.calvania.mysecurityV2.datav2.devices.Devices;
import com.calvania.mysecurityV2.datav2.gateway.Gateway;
import com.calvania.mysecurityV2.rest.DevicesGETRequest;
import com.calvania.mysecurityV2.rest.GatewayGETRequest;
import com.calvania.mysecurityV2.settings.HomeSysSettings;
import com.calvania.mysecurityV2.utils.ActionBarUtils;
import com.calvania.mysecurityV2.utils.BackgroundUtils;
import com.calvania.mysecurityV2.utils.Utils;
import com.calvania.mysecurityV2.view.adapters.SystemDevicesListAdapter;
import com.calvania.mysecurityV2.view.contextualsettings.SystemSettingsActivity;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.List;

/**
 * The base class gets the request class from the constructor, builds rows through initListAdapter,
 * and passes the whole Devices result to onPostRequestSuccess; listItems, read in the row click
 * handler, is inherited from it.
 */
public class SystemActivity extends HomeSysAbstractListActivity<DevicesGETRequest, Device, Devices> {
	private static final String TAG = SystemActivity.class.getSimpleName();

	/**
	 * Assigned in initListView and read again inside its click handler to scroll the list back to
	 * the top.
	 */
	private ListView devicesListView;

    private RelativeLayout gatebutton;

    /**
     * Read from settings in onCreate, which runs before the platform calls onCreateOptionsMenu,
     * where this value decides whether the add action is shown.
     */
    private String userLevel;

    /**
     * The two status texts are written only by GatewayRequestListener; the empty-list message is
     * shown or hidden by onPostRequestSuccess.
     */
    private TextView shortStatus, longStatus, noSystemDevices;
    /**
     * The left image is always the central picto; the right one reflects the gateway status code.
     */
    private ImageView drawableLeft, drawableRight;

    public SystemActivity() {
		super(DevicesGETRequest.class);
	}

    /**
     * Redraws the background after a configuration change the activity handles itself, since no
     * recreate happens to redraw it.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        BackgroundUtils.displayBackground(getApplicationContext(), this);
    }

    /**
     * Called when the activity is created.
     * Used to define content view and attach listeners.
     *
     * @param savedInstanceState Bundle contenant les données enregistrées par onSaveInstanceState()
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // A window feature must be requested before any content is added, so this comes ahead of
        // super.onCreate; the findViewById calls below rely on the layout being in place once
        // super.onCreate returns.
        this.getWindow().requestFeature(Window.FEATURE_ACTION_BAR);

        super.onCreate(savedInstanceState);

        // Set actionbanr content and style!
        ActionBarUtils.setActionBar(this, R.layout.action_bar_home, R.string.actionbar_system);
        BackgroundUtils.displayBackground(getApplicationContext(), this);

		// Get gateway id from parameters
        gatewayId = HomeSysSettings.getGatewayId(this);
        userLevel = HomeSysSettings.getUserLevel(this);

        shortStatus = (TextView) findViewById(R.id.system_gateway_shortdesc);
        longStatus = (TextView) findViewById(R.id.system_gateway_longdesc);

        drawableLeft = (ImageView) findViewById(R.id.system_btn_gateway_drawable_g);
        drawableRight = (ImageView) findViewById(R.id.system_btn_gateway_drawable_d);

        noSystemDevices = (TextView) findViewById(R.id.nosystemdevices);

        // Let's attach some listeners to the central status button
        gatebutton = (RelativeLayout) findViewById(R.id.system_btn_gateway);
        // The gateway detail screen reads the gateway id from settings itself, so no extra is
        // passed.
        gatebutton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(SystemActivity.this, SystemGatewayDetailActivity.class));
                SystemActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });

    }

    /**
     * Dismisses the progress dialog when the activity goes to the background.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mDialog1.dismiss();
    }

    @Override
    protected void onResume() {
        // The orientation lock is read from a boolean resource and reapplied on every resume,
        // before super.onResume.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onResume();
        // Reloads on each return to the screen, allowing a cached device list.
        performRequestFromOutside(true);
    }


    @Override
    protected void performRequestFromOutside(boolean useCache) {
        // useCache only affects the device list; the gateway call here always bypasses the cache,
        // and a cached gateway call follows once the devices arrive.
        performRequest(useCache, gatewayId);
        performGatewayRequest(false);
    }

    private void openWebView() {
        Intent i = new Intent(this, WebViewActivity.class);
        // The id is substituted into the path; for example, gatewayId "42" gives baseUri +
        // "/mobile/add_device/42".
        String url = String.format(HomeSysApplication.baseUri + "/mobile/add_device/%s", gatewayId);
        i.putExtra("webViewURL",url);
        // The title extra is a string resource id passed as an int, not the text itself.
        i.putExtra("acBarTitle", R.string.actionbar_webview_addDevice);
        startActivity(i);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    protected void performGatewayRequest(boolean useCache) {

		// By default, let's set the priority of a request to 50.
        GatewayGETRequest gatewayGETRequest = new GatewayGETRequest(gatewayId);
        gatewayGETRequest.setPriority(SpiceRequest.PRIORITY_NORMAL);
		
		// ONE_DAY is 86400000 ms = 24 × 60 × 60 × 1000.
		if (useCache){
			// Cached result stays valid for one day
			HomeSysApplication.spiceManager.getFromCacheAndLoadFromNetworkIfExpired(gatewayGETRequest, gatewayGETRequest.createCacheKey(), DurationInMillis.ONE_DAY, new GatewayRequestListener());
		}
		else {
			// ALWAYS_EXPIRED treats any cached value as expired, so this fetches from the
			// network. The result is stored under the same key that the cached branch reads.
			HomeSysApplication.spiceManager.execute(gatewayGETRequest, gatewayGETRequest.createCacheKey(), DurationInMillis.ALWAYS_EXPIRED,
					new GatewayRequestListener());
		}
	}

    @Override
    protected int getContentViewId() {
        return R.layout.system;
    }

    @Override
    protected ArrayAdapter<Device> initListAdapter(List<Device> devices) {
        return new SystemDevicesListAdapter(this, devices);
    }

    @Override
	protected ListView initListView() {
		// Dividers are removed by clearing both the drawable and its height.
		devicesListView = (ListView) findViewById(R.id.devices_list);
        devicesListView.setDivider(null);
        devicesListView.setDividerHeight(0);

		// Let's set the onclick listener
        devicesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view, final int position, final long id) {

                Device selectedItem;
                Intent i;

                // Scrolls the list back to the first row before leaving, so it is at the top on
                // return.
                devicesListView.setSelection(0);

                // The row position is used directly as an index into listItems, so it relies on
                // the adapter showing items in the same order.
                selectedItem = listItems.get(position);

                i = new Intent(SystemActivity.this, DeviceDetailsActivity.class);
                // Only the device id is passed; the detail screen has to load the device itself.
                i.putExtra("deviceId", selectedItem.getDeviceId());

                startActivity(i);
                SystemActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

            }
        });

		return devicesListView;
	}

    @Override
    protected void onPostRequestSuccess(Devices devices) {
        // Runs after every successful device load and accepts a cached gateway up to one day old.
        performGatewayRequest(true);
        // An empty device list shows the no-devices message; any non-empty list hides it again.
        if (devices.getDevices().size() == 0) {
            noSystemDevices.setVisibility(View.VISIBLE);
        } else {
            noSystemDevices.setVisibility(View.GONE);
        }
    }

    /**
     * Shared by both gateway request paths; failures go to the base class's error toaster.
     */
    private class GatewayRequestListener implements RequestListener<Gateway> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            displayErrorToaster(spiceException);
        }

        @Override
        public void onRequestSuccess(Gateway gateway) {
            Utils.debugger.logDebug(TAG,"Gateway get request succeded");
            // A null result leaves the previously shown status untouched.
            if (gateway == null) return;
            shortStatus.setText(gateway.getGatewayStatusDesc());
            longStatus.setText(gateway.getGatewayStatusLongDesc());
            Integer status = gateway.getGatewayStatus();
            drawableLeft.setImageResource(R.drawable.picto_centrale);
            // Codes 1, 0 and -2 choose the ok, minor and major icons; any other value leaves the
            // right icon as it was.
            if (status == 1) {
                drawableRight.setImageResource(R.drawable.picto_gateway_ok);
            } else if (status == 0) {
                drawableRight.setImageResource(R.drawable.picto_gateway_minor_issue);
            } else if (status == -2) {
                drawableRight.setImageResource(R.drawable.picto_gateway_major_issue);
            }
        }

    }

    /**
     * Actionbar management
     */

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.general_action_bar, menu);
        // The add action is made visible for every level except "1" and "2"; for example "3" shows
        // it.
        if (!userLevel.equals("1") && !userLevel.equals("2")) {
            MenuItem actionItem = menu.findItem(R.id.action_add);
            actionItem.setVisible(true);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on action bar
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            Intent i = new Intent(SystemActivity.this, SystemSettingsActivity.class);
            startActivity(i);
            SystemActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            return true;
        }
        // Add opens the web page built in openWebView; unhandled items fall through to the base
        // class.
        if (id == R.id.action_add) {
            openWebView();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
