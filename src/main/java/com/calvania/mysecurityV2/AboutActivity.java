/*
 * Shows the app's about screen: a title built from the app name and the installed version name,
 * plus two rows that each open a web page in WebViewActivity. onCreate sets up the window, action
 * bar, background and click handlers, and each handler passes a fixed path to openWebView. That
 * method joins the path to HomeSysApplication.baseUri, picks an action bar title by matching the
 * path, and starts the web view with a slide-left animation. Back navigation plays the reverse
 * slide.
 */
package com.calvania.mysecurityV2;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvania.mysecurityV2.utils.ActionBarUtils;
import com.calvania.mysecurityV2.utils.BackgroundUtils;
import com.calvania.mysecurityV2.utils.Utils;
import com.calvania.mysecurityV2.view.WebViewActivity;

public class AboutActivity extends HomeSysBaseActivity {
	
	private RelativeLayout licenceLayout;
	private RelativeLayout securityLayout;
	private TextView appNameVersion;
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
		// Re-applies the background after a configuration change such as a rotation, using the new
		// configuration's resources.
		super.onConfigurationChanged(newConfig);     
        // BACKGROUND-IMAGE
        BackgroundUtils.displayBackground(getApplicationContext(), this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is added, so this has to precede
		// setContentView below.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		super.onCreate(savedInstanceState);

		getWindow().setSoftInputMode(
			WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.about);
		
		ActionBarUtils.setActionBar(this,
			R.layout.action_bar, R.string.about);
		// BACKGROUND-IMAGE
        BackgroundUtils.displayBackground(
        	getApplicationContext(), this);
		
		appNameVersion = (TextView) findViewById(R.id.about_appNameVersion);
		// For example, app name "X" and version "2.1" give "X v2.1"; if the version lookup fails
		// the title reads "X v".
		appNameVersion.setText(
			getResources().getString(R.string.app_name)
			+ " v" + getAppVersionName(this));
		
		licenceLayout = (RelativeLayout) findViewById(R.id.about_licences);
		securityLayout = (RelativeLayout) findViewById(R.id.about_sec_priv_layout);
		
		licenceLayout.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				openWebView("/mobile/about_licences");
			}	
		});
		
		securityLayout.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				openWebView("/mobile/about_privacy");
			}	
		});
	}
	
	@Override
	protected void onResume() {
		
		// The portrait lock is re-applied on every resume, before super.onResume, and only when
		// the resource flag is true.
		if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
		super.onResume();
	}
	
	private void openWebView(String path){	
		Intent i = new Intent(this, WebViewActivity.class);
		
		// Plain concatenation, so each path carries its own leading slash.
		i.putExtra("webViewURL", HomeSysApplication.baseUri + path);
		// The title extra is chosen by exact path match; a path matching neither branch gets no
		// title extra.
		if(path.equals("/mobile/about_licences")){
			i.putExtra("acBarTitle", R.string.actionbar_webview_licences);
		}
		if(path.equals("/mobile/about_privacy")){
			i.putExtra("acBarTitle", R.string.actionbar_webview_privacy);
		}
		startActivity(i); 
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	@Override
	public void onBackPressed() { 
		super.onBackPressed();
		// Mirrors the push-left animation used when opening a web page.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	/**
	 * Get app version name.
	 */
	public static String getAppVersionName(Context context) {
		// Stays empty when the package cannot be found, so callers always get a non-null fallback.
		String versionName = "";
		try {
			versionName = 
				context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Utils.debugger.logDebug(AboutActivity.class.getSimpleName(), e.getMessage(),e);
		}
		return versionName;
	}

}
