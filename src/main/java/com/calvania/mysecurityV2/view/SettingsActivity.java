/*
 * Settings hub that lists the settings areas as icon rows, with About and Logout buttons. onCreate
 * builds one map per row, keyed titre, description and img, and binds them through a
 * SimpleAdapter. The gateway-switch row is added only when more than one gateway is available. A
 * tap finds its row by the title string and opens that area; the account screen alone is opened
 * for a result. Logout goes through the inherited request; a successful logout and account result
 * code 10 both end this screen with result 5.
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
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.calvania.mysecurityV2.AboutActivity;
import com.calvania.mysecurityV2.R;
import com.calvania.mysecurityV2.datav2.login.LogoutResponse;
import com.calvania.mysecurityV2.rest.LogoutGETRequest;
import com.calvania.mysecurityV2.settings.HomeSysSettings;
import com.calvania.mysecurityV2.utils.ActionBarUtils;
import com.calvania.mysecurityV2.utils.BackgroundUtils;
import com.calvania.mysecurityV2.view.contextualsettings.AccountSettingsActivity;
import com.calvania.mysecurityV2.view.contextualsettings.AlertContextualSettingsActivity;
import com.calvania.mysecurityV2.view.contextualsettings.ApplicationSettingsActivity;
import com.calvania.mysecurityV2.view.contextualsettings.AutomationSettingsActivity;
import com.calvania.mysecurityV2.view.contextualsettings.SecuritySettingsActivity;
import com.calvania.mysecurityV2.view.contextualsettings.SystemSettingsActivity;
import com.calvania.mysecurityV2.view.contextualsettings.VideosSettingsActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class SettingsActivity extends HomeSysAbstractRequestActivity<LogoutGETRequest,LogoutResponse> {
	private ImageView bgImage;
	/**
	 * The item click listener reads rows back from this list as the HashMaps built in onCreate.
	 */
	private ListView listView;

    public SettingsActivity() {
        super(LogoutGETRequest.class);
    }

    /**
     * Called when the device configuration changes.
     */
    @Override
    public void onConfigurationChanged(Configuration conf) {
        super.onConfigurationChanged(conf);
        // The background is redrawn for the new configuration, just as onCreate draws it.
        BackgroundUtils.displayBackground(getApplicationContext(), this);
    }

    @Override
    protected void onResume() {
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features can't be requested once content is added, so this comes before
        // super.onCreate.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden when this screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        ActionBarUtils.setActionBar(this, R.layout.action_bar_login, R.string.settings);
        BackgroundUtils.displayBackground(getApplicationContext(), this);

        listView = (ListView) findViewById(R.id.listViewSettings);
        // Row data for SimpleAdapter; each map's keys match the from array given to the adapter.
        ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
 
        HashMap<String, String> titre1 = new HashMap<String, String>();
        titre1.put("titre", this.getResources().getString(R.string.titleaccount));
        titre1.put("description", this.getResources().getString(R.string.infoaccount));
        // The drawable id is stored as a string. SimpleAdapter, when binding a string to an
        // ImageView, parses it back into a resource id to set the icon.
        titre1.put("img", String.valueOf(R.drawable.picto_settings_account));
        list.add(titre1);
 
        HashMap<String, String> titre2 = new HashMap<String, String>();
        titre2.put("titre", this.getResources().getString(R.string.titleapp));
        titre2.put("description", this.getResources().getString(R.string.infoapp));
        titre2.put("img", String.valueOf(R.drawable.picto_settings_application));
        list.add(titre2);
        
        HashMap<String, String> titre3 = new HashMap<String, String>();
        titre3.put("titre", this.getResources().getString(R.string.titlealerts));
        titre3.put("description", this.getResources().getString(R.string.infoalerts));
        titre3.put("img", String.valueOf(R.drawable.picto_settings_alerts));
        list.add(titre3);
 
        HashMap<String, String> titre4 = new HashMap<String, String>();
        titre4.put("titre", this.getResources().getString(R.string.titlesecu));
        titre4.put("description", this.getResources().getString(R.string.infosecu));
        titre4.put("img", String.valueOf(R.drawable.picto_settings_security));
        list.add(titre4);

        HashMap<String, String> titre5 = new HashMap<String, String>();
        titre5.put("titre", this.getResources().getString(R.string.titlesystem));
        titre5.put("description", this.getResources().getString(R.string.infosystem));
        titre5.put("img", String.valueOf(R.drawable.picto_settings_system));
        list.add(titre5);

        HashMap<String, String> titre6 = new HashMap<String, String>();
        titre6.put("titre", this.getResources().getString(R.string.titlevideo));
        titre6.put("description", this.getResources().getString(R.string.infovideo));
        titre6.put("img", String.valueOf(R.drawable.picto_settings_live));
        list.add(titre6);

        HashMap<String, String> titre7 = new HashMap<String, String>();
        titre7.put("titre", this.getResources().getString(R.string.titleautom));
        titre7.put("description", this.getResources().getString(R.string.infoautom));
        titre7.put("img", String.valueOf(R.drawable.picto_settings_automation));
        list.add(titre7);

        // With a count of 1 the list has seven rows. With 2 or more, an eighth row for switching
        // gateway is appended last.
        int gatewaysAvailable = HomeSysSettings.getGatewaysAvailable(this);
        if (gatewaysAvailable > 1) {
            HashMap<String, String> titre8 = new HashMap<String, String>();
            titre8.put("titre", this.getResources().getString(R.string.titlegate));
            titre8.put("description", this.getResources().getString(R.string.infogate));
            titre8.put("img", String.valueOf(R.drawable.picto_settings_switch_gateway));
            list.add(titre8);
        }

        // The from keys map in order onto the icon, name and description views of each
        // list_settings_row.
        SimpleAdapter adapter = new SimpleAdapter (getBaseContext(), list, R.layout.list_settings_row,
                new String[] {"img", "titre", "description" }, new int[] {R.id.iconSetting, R.id.row_name_setting, R.id.row_description_setting});
        listView.setAdapter(adapter);
        // A null divider with zero height draws the rows without separators.
        listView.setDivider(null);
        listView.setDividerHeight(0);

        Button aboutButton = (Button)findViewById(R.id.btnRight);
        aboutButton.setText(R.string.about_button_txt);

        Button btnLeft = (Button)findViewById(R.id.btnLeft);
        btnLeft.setText(R.string.logout);

        aboutButton.setOnClickListener(new View.OnClickListener() {
            // The About intent is built once, when the listener is created, and is reused on every
            // tap.
            Intent goAbout = new Intent(SettingsActivity.this, AboutActivity.class);
            @Override
            public void onClick(View v) {
                startActivity(goAbout);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });

        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the logout with caching turned off; the outcome arrives in
                // onRequestSuccess.
                performRequest(false);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view,
                    int position, long arg3) {

                // The row is identified by its title value rather than its position, so the
                // optional gateway row never changes which screen a position opens.
                @SuppressWarnings("unchecked")
                HashMap<String, String> active= (HashMap<String, String>) listView.getItemAtPosition(position);
                // Scrolls the list back to its first row before the next screen opens.
                listView.setSelection(0);
                if (active.containsValue(SettingsActivity.this.getResources().getString(R.string.titleaccount))) {
                    // Only the account screen is started for a result, with request code 10, which
                    // onActivityResult checks.
                    goToSettingsActivity(AccountSettingsActivity.class, 10);
                }
                if (active.containsValue(SettingsActivity.this.getResources().getString(R.string.titleapp))) {
                    goToSettingsActivity(ApplicationSettingsActivity.class, null);
                }
                if (active.containsValue(SettingsActivity.this.getResources().getString(R.string.titlealerts))) {
                    goToSettingsActivity(AlertContextualSettingsActivity.class, null);
                }
                if (active.containsValue(SettingsActivity.this.getResources().getString(R.string.titlesecu))) {
                    goToSettingsActivity(SecuritySettingsActivity.class, null);
                }
                if (active.containsValue(SettingsActivity.this.getResources().getString(R.string.titlesystem))) {
                    goToSettingsActivity(SystemSettingsActivity.class, null);
                }
                if (active.containsValue(SettingsActivity.this.getResources().getString(R.string.titlevideo))) {
                    goToSettingsActivity(VideosSettingsActivity.class, null);
                }
                if (active.containsValue(SettingsActivity.this.getResources().getString(R.string.titleautom))) {
                    goToSettingsActivity(AutomationSettingsActivity.class, null);
                }
                if (active.containsValue(SettingsActivity.this.getResources().getString(R.string.titlegate))) {
                    goToSettingsActivity(GatewayActivity.class, null);
                }
            }
        });

        // The content root is made visible only after the list and buttons are set up.
        findViewById(android.R.id.content).setVisibility(View.VISIBLE);
    }

    /**
     * A null requestCode uses startActivity; a value uses startActivityForResult, so the result
     * comes back to onActivityResult. Both paths use the slide-left transition.
     */
    private void goToSettingsActivity(Class<?> intentClass, Integer requestCode) {
        Intent intent = new Intent(SettingsActivity.this, intentClass);
        if (requestCode != null) {
            startActivityForResult(intent, requestCode);
        } else {
            startActivity(intent);
        }
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * A non-zero errorId shows the bare number in a toast (errorId 3 shows "3") and keeps the user
     * on this screen. Zero clears the stored preferences, passing true, then returns result 5 and
     * closes.
     */
    @Override
    protected void onRequestSuccess(LogoutResponse result, Object... args) {
        int errorId = result.getErrorId();
        if (errorId != 0) {
            mDialog1.dismiss();
            Toast.makeText(SettingsActivity.this, String.valueOf(errorId), Toast.LENGTH_LONG).show();
            return;
        }
        HomeSysSettings.resetSharedPreferences(SettingsActivity.this, true);

        setResult(5, null);
        finish();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Both codes must be 10: the account screen returning 10 ends this screen with result 5,
        // the same result a logout gives. Any other request or result is ignored.
        if (requestCode == 10 && resultCode == 10) {
            setResult(5, null);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes without setting a result and uses the slide-bottom transition; the close
        // action routes here too.
        finish();
        overridePendingTransition(R.anim.slide_bottom_out, R.anim.slide_bottom_in);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.general_action_bar, menu);
        // The settings action is hidden on this screen and the close action shown instead; close
        // is handled in onOptionsItemSelected.
        MenuItem settingsItem = menu.findItem(R.id.action_settings);
        settingsItem.setVisible(false);
        MenuItem closeItem = menu.findItem(R.id.action_close);
        closeItem.setVisible(true);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_close:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Nothing is loaded on entry; the only request here is the logout sent from the button.
     */
    @Override
    protected void performRequestFromOutside(boolean isCacheRequested) {
        // Not needed
    }

    @Override
    protected int getContentViewId() {
        return R.layout.settings;
    }
}
