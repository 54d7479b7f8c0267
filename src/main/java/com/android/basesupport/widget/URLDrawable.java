/*
 * Drawable placeholder that passes drawing, size, alpha, color filter and opacity on to an inner
 * drawable set later. It does nothing while none is set. Setting the inner drawable invalidates
 * this one, so its host redraws with the new content.
 */
package com.android.basesupport.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * Placeholder that draws, and has the size of, the drawable loaded into it; empty until then.
 */
public class URLDrawable extends Drawable {
	private Drawable mDrawable;

	public void setDrawable(Drawable drawable) {
		mDrawable = drawable;
		invalidateSelf();
	}

	@Override
	public void draw(Canvas canvas) {
		if (mDrawable != null) {
			mDrawable.draw(canvas);
		}
	}

	@Override
	public int getIntrinsicWidth() {
		// -1 is the platform's value for no intrinsic size and is returned until an image is set.
		return mDrawable == null ? -1 : mDrawable.getIntrinsicWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return mDrawable == null ? -1 : mDrawable.getIntrinsicHeight();
	}

	@Override
	public void setAlpha(int alpha) {
		if (mDrawable != null) {
			mDrawable.setAlpha(alpha);
		}
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		if (mDrawable != null) {
			mDrawable.setColorFilter(cf);
		}
	}

	@Override
	public int getOpacity() {
		return mDrawable == null ? PixelFormat.TRANSPARENT : mDrawable.getOpacity();
	}
}
