package com.calvania.mysecurityV2.view;

import android.os.Bundle;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calvania.mysecurityV2.HomeSysBaseActivity;
import com.calvania.mysecurityV2.R;
import com.calvania.mysecurityV2.settings.HomeSysSettings;
import com.calvania.mysecurityV2.utils.ActionBarUtils;

/**
 * Shows the cloud page of the "webViewURL" extra with the session cookie; the action bar shows the
 * string resource of the "acBarTitle" extra.
 */
public class WebViewActivity extends HomeSysBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		ActionBarUtils.setActionBar(this, R.layout.action_bar, getIntent().getIntExtra("acBarTitle", R.string.app_name));

		String url = getIntent().getStringExtra("webViewURL");
		CookieManager.getInstance().setCookie(url, "LKS=" + HomeSysSettings.getSessionCookieLKS(this));

		WebView webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// Links open inside this screen, not in a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(url);
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}
