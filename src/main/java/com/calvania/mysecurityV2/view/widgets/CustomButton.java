package com.calvania.mysecurityV2.view.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * The alerts diamond of the home screen, with a red badge holding the count of new alerts.
 */
public class CustomButton extends HomeButton {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int badgeCount;

	public CustomButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * Shows count in the badge; 0 or less hides it.
	 */
	public void showBadge(int count) {
		badgeCount = count;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (badgeCount <= 0) {
			return;
		}
		float radius = getHeight() / 10f;
		float cx = getWidth() / 2f;
		float cy = radius * 2;
		paint.setColor(Color.RED);
		canvas.drawCircle(cx, cy, radius, paint);
		paint.setColor(Color.WHITE);
		paint.setTextSize(radius);
		canvas.drawText(String.valueOf(badgeCount), cx, cy + radius / 3, paint);
	}
}
