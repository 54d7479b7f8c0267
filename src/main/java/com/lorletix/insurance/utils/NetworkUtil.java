/*
 * Answers connectivity questions from the active network that ConnectivityManager reports.
 * checkNet and checkNetType look once and return at once. isNetWorkAvailable and isWIFIAvailable
 * poll up to four times and sleep one second after each poll that finds no active network, so they
 * can block the calling thread for about four seconds.
 */
package com.lorletix.insurance.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

	/**
	 * 网络判断
	 * 
	 * @param context
	 * @return
	 */
	public static boolean checkNet(Context context) {
		boolean mHasNetwork = false;
		ConnectivityManager connectManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectManager != null) {
			NetworkInfo activeNetworkInfo = connectManager.getActiveNetworkInfo();
			// True only when an active network exists, reports connected and is in the CONNECTED
			// state; no active network gives false.
			if (activeNetworkInfo != null && activeNetworkInfo.isConnected() && activeNetworkInfo.getState() == NetworkInfo.State.CONNECTED) {
				mHasNetwork = true;
			}
		}
		return mHasNetwork;
	}
	
	/**
	 * 网络判断
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isNetWorkAvailable(Context context){
		NetworkInfo netInfo = null;
		for (int i = 0; i < 4; i++) {
			ConnectivityManager manager = (ConnectivityManager) context
			.getSystemService(Context.CONNECTIVITY_SERVICE);
			netInfo = manager.getActiveNetworkInfo();
			if (netInfo == null) {
				try {
					// Sleeps only when there is no active network; an active but unavailable one
					// is polled again at once. An interrupt is logged and polling goes on.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else if (netInfo.isAvailable()) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 网络判断
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isWIFIAvailable(Context context){
		boolean result = true;
		NetworkInfo wifiInfo = null;
		for (int i = 0; i < 4; i++) {
			ConnectivityManager manager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			wifiInfo = manager.getActiveNetworkInfo();
			if (wifiInfo == null) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else if (wifiInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				// result never changes, so this returns true as soon as the active network is
				// WiFi; any other type is polled again without sleeping.
				return result;
			}
		}
		return false;
	}
	
	/**网络情况判断
	 * @param context
	 * @return
	 */
	public static String checkNetType(Context context){
		 ConnectivityManager connectMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

	        if(connectMgr != null){

	            android.net.NetworkInfo info = connectMgr.getActiveNetworkInfo();

	            // Returns "wifi" or "mobile" for a connected network of that type; any other type,
	            // no connection or no service falls through to the empty string.
	            if(info!=null&&info.isConnected()){
	                if(info.getType() == ConnectivityManager.TYPE_WIFI) {

	                    return "wifi";

	                }else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {

	                    return "mobile";

	                }
	            }
	        }

	        return "";
	    }
}
