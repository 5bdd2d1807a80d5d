package com.calvania.mysecurityV2.view.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

public class ImageUtils {

	/**
	 * Reads the pixel under the view point (x, y) in the view's background bitmap, scaled to the
	 * view: -1 when the point is outside the view or the background is no bitmap, 0 when the pixel
	 * is opaque, 1 when it is fully transparent.
	 */
	public static int isPixelTransparent(View view, int x, int y) {
		if (x < 0 || y < 0 || x >= view.getWidth() || y >= view.getHeight() || view.getBackground() == null) {
			return -1;
		}
		Drawable background = view.getBackground().getCurrent();
		if (!(background instanceof BitmapDrawable)) {
			return -1;
		}
		Bitmap bitmap = ((BitmapDrawable) background).getBitmap();
		int pixel = bitmap.getPixel(x * bitmap.getWidth() / view.getWidth(), y * bitmap.getHeight() / view.getHeight());
		return Color.alpha(pixel) == 0 ? 1 : 0;
	}
}
