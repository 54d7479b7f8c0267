/*
 * Lets Html load image tags asynchronously: getDrawable returns a URLDrawable at once while an
 * ImageGetterAsyncTask fetches the source and calls onDrawableLoaded.
 */
package com.android.basesupport.widget;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.widget.TextView;

public class URLImageParser implements Html.ImageGetter, ImageGetterAsyncTask.OnDrawableLoadedCallBack {
	private TextView mContainer;
	
	public URLImageParser(TextView t) {
		this.mContainer = t;
	}

	@Override
	public Drawable getDrawable(String source) {
		final URLDrawable urlDrawable = new URLDrawable();
		ImageGetterAsyncTask asyncTask = new ImageGetterAsyncTask(urlDrawable);
		asyncTask.setOnDrawableLoaded(this);
		asyncTask.execute(source);
		
		return urlDrawable;
	}

	@Override
	public void onDrawableLoaded(Drawable drawable) {
		mContainer.invalidate();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// On API 14 and above the text view's maximum height is raised by the loaded image's
			// height so it can grow to show it; older versions only clear the ellipsize setting.
			mContainer.setMaxHeight(mContainer.getMeasuredHeight() + drawable.getIntrinsicHeight());
		} else {
			mContainer.setEllipsize(null);
		}
		mContainer.invalidate();
	}
}
