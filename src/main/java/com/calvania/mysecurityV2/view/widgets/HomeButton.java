package com.calvania.mysecurityV2.view.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A diamond of the home screen. Its background is a diamond on a transparent ground; the home
 * screen sends touches on the transparent part to the diamond underneath.
 */
public class HomeButton extends Button {

	public HomeButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
