/*
 * Loads bitmaps by URL into image views behind a two-level memory cache. Up to ten strong entries
 * sit in an access-ordered map, and the eldest one pushed out moves to a map of soft references
 * that the garbage collector may clear. A miss starts an ImageLoadTask, which asks PhotoUtil for
 * the last path segment of the URL and downloads over HTTP if that yields nothing. On the UI
 * thread the task then shows the result and caches it. Each loadImage call restarts a ten-second
 * timer that empties both caches.
 */
package com.lorletix.insurance.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import com.lorletix.insurance.view.adapter.IndustryAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class ImageLoader {

	private static final String TAG = "ImageLoader";
	
	/**
	 * Strong entries allowed before demotion, so the eleventh put pushes the eldest into the soft
	 * cache.
	 */
	private static final int MAX_CAPACITY = 10;
	/**
	 * Milliseconds after the latest loadImage call before both caches are emptied.
	 */
	private static final long DELAY_BEFORE_PURGE = 10000;
	
	/**
	 * The third constructor argument true orders entries by access, so the eldest entry is the
	 * least recently used one.
	 */
	private HashMap<String, Bitmap> mFirstLevelCache = new LinkedHashMap<String, Bitmap>(5, 0.75f, true) {
		
		private static final long serialVersionUID = 1L;

		@Override
		protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
			if(size() > MAX_CAPACITY) {
				// Once demoted, a bitmap is held only softly, so memory pressure can reclaim it.
				mSecondLevelCache.put(eldest.getKey(), new SoftReference<Bitmap>(eldest.getValue()));
				return true;
			}
			return false;
		}
	};
	
	private ConcurrentHashMap<String, SoftReference<Bitmap>> mSecondLevelCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>(5);
	private Runnable mClearCache = new Runnable() {
		
		public void run() {
			clear();
		}
	};
	
	/**
	 * Created on the thread that builds the loader, so that thread needs a Looper and the purge
	 * runs there.
	 */
	private Handler mPurgeHandler = new Handler();
	
	private void resetPurgeTimer() {
		// Removing the pending purge first means only the most recent call's countdown is in
		// effect.
		mPurgeHandler.removeCallbacks(mClearCache);
		mPurgeHandler.postDelayed(mClearCache, DELAY_BEFORE_PURGE);
	}
	
	private void clear() {
		mFirstLevelCache.clear();
		mSecondLevelCache.clear();
	}
	
	
	/**
	 * @param url
	 * @return 如果没有，返回为null
	 */
	public Bitmap getBitmapFromCache(String url) {
		Bitmap bmp = getFromFirstLevelCache(url);
		if(bmp == null)
			bmp = getFromSecondLevelCache(url);
		return bmp;
	}

	private Bitmap getFromSecondLevelCache(String url) {
		Bitmap result = null;
		SoftReference<Bitmap> softRef = mSecondLevelCache.get(url);
		if(softRef != null) {
			result = softRef.get();
			// A cleared reference is dropped so the map does not keep dead keys.
			if (result == null)
				mSecondLevelCache.remove(url);
		}
		return result;
	}

	private Bitmap getFromFirstLevelCache(String url) {
		synchronized (mFirstLevelCache) {
			Bitmap bmp = mFirstLevelCache.get(url);
			if(bmp != null) {
				// Removing and re-putting moves the entry to the most recent end of the order.
				mFirstLevelCache.remove(url);
				mFirstLevelCache.put(url, bmp);
			}
			return bmp;
		}
	}
	
	public void loadImage(String url, IndustryAdapter adapter, IndustryAdapter.ViewHolder holder) {
		resetPurgeTimer();
		Bitmap bmp = getBitmapFromCache(url);
		if(bmp == null) {
			ImageLoadTask task = new ImageLoadTask();
			// The holder is passed along but the task never reads it.
			task.execute(url, adapter, holder);
		}
		else {
			holder.imageview.setImageBitmap(bmp);
		}
	}
	
	public void loadImage(String url, ImageView iv) {
		resetPurgeTimer();
		Bitmap bmp = getBitmapFromCache(url);
		if(bmp == null) {
			ImageLoadTask task = new ImageLoadTask();
			task.execute(url, iv);
		}
		else {
			iv.setImageBitmap(bmp);
		}
	}
	
	class ImageLoadTask extends AsyncTask<Object, Void, Bitmap> {

		IndustryAdapter adapter;
		Object[] par;
		ImageView iv;
		String url;
		String locationUrl;
		@Override
		protected Bitmap doInBackground(Object... params) {
			par = params;
			Bitmap bmp = null;
			// Three arguments select the adapter form; any other count is treated as the ImageView
			// form.
			if(par.length == 3) {
				url = (String) params[0];
				adapter = (IndustryAdapter) params[1];
				locationUrl = url.substring(url.lastIndexOf("/")+1);
				bmp = PhotoUtil.getIndustryBitmap(locationUrl);
				if (bmp == null) {
					bmp = loadImageFromInternet(url);
					if(bmp != null) {
						PhotoUtil.saveIndustryBitmap(bmp, locationUrl);
					}
				}
			} else {
				url = (String) params[0];
				iv = (ImageView) params[1];
				locationUrl = url.substring(url.lastIndexOf("/")+1);
				bmp = PhotoUtil.getIndustryBitmap(locationUrl);
				if (bmp == null) {
					bmp = loadImageFromInternet(url);
					if(bmp != null) {
						PhotoUtil.saveIndustryBitmap(bmp, locationUrl);
					}
				}
			}
			return bmp;
		}
		
		@Override
		protected void onPostExecute(Bitmap result) {
			if(result != null) {
				// In the adapter form no view is set here; the adapter is only told to redraw.
				if(par.length == 3) {
					adapter.notifyDataSetChanged();
				} else {
					iv.setImageBitmap(result);
				}
				
				// A null result is not cached, so a later loadImage for the same URL tries again.
				addImage2Cache(url, result);
			}
		}
	}

	public void addImage2Cache(String url, Bitmap value) {
		if (value == null || url == null) {
			return;
		}
		// The first-level map is not thread-safe and reorders itself on reads, so every access to
		// it takes this lock.
		synchronized (mFirstLevelCache) {
			mFirstLevelCache.put(url, value);
		}
	}

	public Bitmap loadImageFromInternet(String requestUrl) {
		Bitmap bmp = null;
		// A new client per call, closed in the finally block whatever the outcome.
		HttpClient httpClient = AndroidHttpClient.newInstance("Android");
		HttpParams connPara = httpClient.getParams();
		// 3000 ms to connect; the next setting is a socket buffer size in bytes, not a timeout.
		HttpConnectionParams.setConnectionTimeout(connPara, 3000);
		HttpConnectionParams.setSocketBufferSize(connPara, 3000);
		HttpGet httpGet = null;
		HttpEntity entity = null;
		InputStream in = null;
		try {
			httpGet = new HttpGet(requestUrl);
			HttpResponse response = httpClient.execute(httpGet);
			int stateCode = response.getStatusLine().getStatusCode();
			// Any status other than 200 yields null without reading the body.
			if (stateCode != HttpStatus.SC_OK) {
				Log.d(TAG, "func [loadImage] stateCode=" + stateCode);
				return bmp;
			}
			entity = response.getEntity();
			
			if (entity != null) {
				try {
					in = entity.getContent();
					bmp = BitmapFactory.decodeStream(in);
				} finally {
					if(in != null) {
						in.close();
					}
					// Consuming the entity releases the connection even when decoding throws.
					entity.consumeContent();
				}
			}
			
		} catch (ClientProtocolException e) {
			// Aborting releases the request, and the method then returns null.
			httpGet.abort();
			e.printStackTrace();
		} catch (IOException e) {
			httpGet.abort();
			e.printStackTrace();
		} finally {
			((AndroidHttpClient)httpClient).close();
		}
		return bmp;
	}
	
}
