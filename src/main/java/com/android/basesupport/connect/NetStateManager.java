/*
 * Reads the active connection from the system connectivity service and sorts it into wifi, mobile
 * or none. It stores the result in a static field that all callers share. Only a read that finds a
 * state different from the stored one notifies the listeners added through the static add method.
 */
package com.android.basesupport.connect;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpHost;

/**
 * Keeps the current network state, read again on every NetStateReceiver broadcast, and tells the
 * registered listeners when it changes.
 */
public class NetStateManager {

	public enum NetState {
		MOBILE, WIFI, NONE
	}

	/** Null until the state has been read once. */
	public static NetState CUR_NETSTATE;

	private static final List<OnNetStateChangedListener> sListeners = new ArrayList<OnNetStateChangedListener>();

	public static void addOnNetStateChangedListener(OnNetStateChangedListener listener) {
		sListeners.add(listener);
	}

	public static void removeOnNetStateChangedListener(OnNetStateChangedListener listener) {
		sListeners.remove(listener);
	}

	public static NetState getCurNetState(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		NetState state;
		if (info == null || !info.isConnected()) {
			state = NetState.NONE;
		} else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			state = NetState.WIFI;
		} else {
			state = NetState.MOBILE;
		}
		// CUR_NETSTATE starts null, so the first read always differs from it and always notifies.
		if (state != CUR_NETSTATE) {
			CUR_NETSTATE = state;
			// Iterating over a copy lets a listener add or remove listeners during its callback
			// without a ConcurrentModificationException.
			for (OnNetStateChangedListener listener : new ArrayList<OnNetStateChangedListener>(sListeners)) {
				listener.onNetStateChange(state);
			}
		}
		return state;
	}

	/** 移动网络的代理(APN)，没有则为null */
	@SuppressWarnings("deprecation")
	public static HttpHost getAPN() {
		String host = Proxy.getDefaultHost();
		// Null when the platform reports no default proxy host; the port comes from the same
		// deprecated Proxy API.
		return host == null ? null : new HttpHost(host, Proxy.getDefaultPort());
	}
}
