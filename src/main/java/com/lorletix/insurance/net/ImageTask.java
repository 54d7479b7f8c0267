/*
 * Downloads one image URL on a worker thread, decodes it to a Drawable and posts it to the
 * caller's Handler. The message has what=0 and an ItemCache carrying the URL, drawable and view.
 * The static queue q tracks pending URLs so add can refuse duplicates, and doRequest's finally
 * removes the URL whatever the outcome. Failures set responseCode to 408 (timeout), 404 (unknown
 * host), 1 (protocol), 2 (other I/O) or 3 (anything else) and post nothing.
 */
package com.lorletix.insurance.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

public class ImageTask implements Runnable{
	
	public static final String TAG = "ImageTask";
	
	public static Map<String, String> cache = new HashMap<String, String>();
	
	/**
	 * Every access in this class synchronizes on q itself.
	 */
	public static Queue<String> q = new LinkedList<String>();

	private int connTimeout=10000;
	private int readTimeout=10000;
	private int bufferSize=1024;
	private int tryCount=0;
	
	private String imgUrl;
	private int responseCode=-1;
	private int contentLength;
	private String contentType;
	private String contentEncode;
	private String response;
	private Drawable drawable;
	private InputStream is=null;
	public SimpleDateFormat formatter=new SimpleDateFormat("yyyy\u5e74MM\u6708dd\u65e5 HH:mm:ss");
	private Handler handler;
	public View view;
	
	
	public ImageTask(Handler handler,String url){
		this.handler=handler;
		this.imgUrl=url;
	}
	public ImageTask(Handler handler,String url,View view){
		this.handler=handler;
		this.imgUrl=url;
		this.view=view;
	}
	
	public void run() {
		doRequest();
	}
	
	
	/**
	 * Returns true only when the URL was newly queued, and false when it is already pending.
	 */
	public static boolean add(String url){
		 synchronized(q){
			 boolean cont = q.contains(url);
			 if (!cont){
				 q.add(url);
			 }
			 return !cont;
		}
	}
	
	public static void remove(String url){
		synchronized(q){
			if(q.contains(url)){
				q.remove(url);
			}
		}
	}
	
	/**
	 * A null URL returns before the try, so no message is sent and nothing is removed from q.
	 */
	private void doRequest(){
		if(imgUrl==null){
			return;
		}
		
		Date d=new Date(System.currentTimeMillis());
		Log.e("img begin time:", ""+formatter.format(d));
		
		HttpURLConnection con=null;
		try{
			URL url=new URL(imgUrl);
			con=(HttpURLConnection) url.openConnection();
			con.setConnectTimeout(connTimeout);
			con.setReadTimeout(readTimeout);
			this.getResponse(con);
			d=new Date(System.currentTimeMillis());
		    Log.e("img end time:", " "+formatter.format(d));
		}catch(MalformedURLException e){
			e.printStackTrace();
		}catch(SocketTimeoutException e){
			responseCode=HttpURLConnection.HTTP_CLIENT_TIMEOUT;
			e.printStackTrace();
		}catch(UnknownHostException e){
			responseCode=HttpURLConnection.HTTP_NOT_FOUND;
			e.printStackTrace();
		}catch(ProtocolException e){
			responseCode=1;
			e.printStackTrace();
		}catch(java.io.IOException e){
			responseCode=2;
			e.printStackTrace();
		}catch(Exception e){
			responseCode=3;
			e.printStackTrace();
		}finally{
			// Done in finally so a failed URL leaves the queue and can be added again.
			remove(imgUrl);
			if(con!=null){
				con.disconnect();
			}
			sendMessage();
			Log.i("200", responseCode+":"+imgUrl);
		}
		
	}
	
	
	
	public static void recycle(){
		synchronized(q){
			q.clear();
		}
	}
	
	
	/**
	 * Removes and returns the head of the shared static queue, or null when it is empty.
	 */
	public  String poll(){
		synchronized(q){
			return q.poll();
		}
	}
	
	@SuppressWarnings("resource")
	private void getResponse(HttpURLConnection con) throws IOException{
		// For error statuses HttpURLConnection.getInputStream throws an IOException, so doRequest
		// overwrites this status with 2.
		responseCode=con.getResponseCode();
		is=con.getInputStream();
		is=new BufferedInputStream(is);
		drawable = Drawable.createFromStream(is, "src");
	}
	
	
	private void sendMessage(){

		// Only a successfully decoded image is posted; a failure is visible only in the log.
		if(drawable!=null){
			handler.sendMessage(handler.obtainMessage(0,new ItemCache(imgUrl,drawable,view)));
		}
	}
	private Drawable getThumbnail(InputStream is) throws IOException{
		
		Bitmap bitmap = null;
		BitmapDrawable drawable = null;
		BitmapFactory.Options o = new BitmapFactory.Options();
		try {
			o.inJustDecodeBounds = true;
			o.inJustDecodeBounds = false;
			
			int scale = (int) (o.outHeight / (float) 80);
			if (scale <= 0) {
				scale = 1;
			}

			o.inSampleSize = scale;
			drawable = new BitmapDrawable(bitmap);
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return drawable;
	}

}
