package com.android.basesupport.widget;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.URL;

/**
 * Downloads an image into a URLDrawable; the callback runs on the UI thread, and only when the
 * image was loaded.
 */
public class ImageGetterAsyncTask extends AsyncTask<String, Void, Drawable> {
	private URLDrawable mUrlDrawable;
	private OnDrawableLoadedCallBack mCallBack;

	public ImageGetterAsyncTask(URLDrawable urlDrawable) {
		mUrlDrawable = urlDrawable;
	}

	public void setOnDrawableLoaded(OnDrawableLoadedCallBack callBack) {
		mCallBack = callBack;
	}

	@Override
	protected Drawable doInBackground(String... params) {
		try {
			InputStream in = new URL(params[0]).openStream();
			try {
				Drawable drawable = Drawable.createFromStream(in, params[0]);
				if (drawable != null) {
					// Streams decode with empty bounds. Setting them to the intrinsic size lets
					// the placeholder copy them.
					drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				}
				return drawable;
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(Drawable drawable) {
		if (drawable == null) {
			return;
		}
		// The span sizes itself by the placeholder's bounds, so they follow the loaded image.
		mUrlDrawable.setBounds(drawable.getBounds());
		// Set after the bounds, so the invalidate it triggers redraws at the new size.
		mUrlDrawable.setDrawable(drawable);
		if (mCallBack != null) {
			mCallBack.onDrawableLoaded(drawable);
		}
	}

	public interface OnDrawableLoadedCallBack {
		void onDrawableLoaded(Drawable d);
	}
}
