/*
 * Keeps one static background bitmap, which setBackgroundImage applies to any pay view it is
 * given.
 */
package com.lanveria.payment.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

/**
 * The background of the pay screens, which the caller may give with setBitmap; without one the
 * layouts keep their own.
 */
public class UIUtil {
	private static Bitmap background;

	public static void setBitmap(Bitmap bitmap) {
		background = bitmap;
	}

	public static Bitmap getBitmap() {
		return background;
	}

	@SuppressWarnings("deprecation")
	public static void setBackgroundImage(View view) {
		// With no bitmap or no view, nothing changes. Each call wraps the same bitmap in a new
		// drawable.
		if (background != null && view != null) {
			view.setBackgroundDrawable(new BitmapDrawable(background));
		}
	}
}
