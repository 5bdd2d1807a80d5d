package com.calvania.mysecurityV2.utils;

import android.app.ActionBar;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvania.mysecurityV2.R;

public class ActionBarUtils {

	/**
	 * Shows the layout as the action bar's custom view, with the title string in its
	 * R.id.action_bar_title. Its back button, where the layout has one, calls onBackPressed. The
	 * window must have FEATURE_ACTION_BAR; this may run before the activity's super.onCreate.
	 */
	public static RelativeLayout setActionBar(final Activity activity, int layoutId, int titleId) {
		ActionBar actionBar = activity.getActionBar();
		RelativeLayout layout = (RelativeLayout) activity.getLayoutInflater().inflate(layoutId, null);
		((TextView) layout.findViewById(R.id.action_bar_title)).setText(titleId);
		View backBtn = layout.findViewById(R.id.action_bar_back_btn);
		if (backBtn != null) {
			backBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.onBackPressed();
				}
			});
		}
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(layout, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return layout;
	}
}
