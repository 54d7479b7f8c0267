/*
 * Reads the logged-in user's sales and company IDs from the record returned by UserInfoUtil.
 */
package com.lorletix.insurance.utils;

import android.content.Context;

/**
 * 当前用户的业务员ID与公司ID, 未登录时为""
 */
public class SalesUtil {

	public static String getSalesId(Context context) {
		return UserInfoUtil.getUserInfo(context).getSalesID();
	}

	public static String getCompanyId(Context context) {
		return UserInfoUtil.getUserInfo(context).getCompanyID();
	}
}
