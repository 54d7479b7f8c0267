/*
 * Returns the device identifier the system TelephonyManager reports for this context, which the
 * platform gates behind phone-state permission.
 */
package com.lorletix.insurance.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public class ImeiUtil {

	/**
	 * 获得当前设备的手机IMEI
	 * 
	 * @param context
	 * @return
	 */
	public static String getImei(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}
}
