/*
 * Sets the window background to a landscape or a portrait drawable, chosen from the activity's
 * current configuration. Activities call it at creation and again on each configuration change, so
 * the background follows rotation.
 */
package com.calvania.mysecurityV2.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

import com.calvania.mysecurityV2.R;

public class BackgroundUtils {

	/**
	 * Sets the window background drawn for the activity's current orientation.
	 */
	public static void displayBackground(Context context, Activity activity) {
		boolean landscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		activity.getWindow().setBackgroundDrawable(context.getResources().getDrawable(
				landscape ? R.drawable.background_landscape : R.drawable.background_portrait));
	}
}
