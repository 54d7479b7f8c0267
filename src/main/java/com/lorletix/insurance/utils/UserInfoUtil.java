/*
 * Saves a User's profile fields in the private SharedPreferences file "userInfo", each value
 * Base64-encoded, and reads them back into a new User. setUserInfo writes all its keys in one
 * editor commit. getUserInfo decodes each key, and a key that was never stored is looked up with
 * the default "". LogoutUser removes keys one commit at a time.
 */
package com.lorletix.insurance.utils;

import android.content.Context;
import android.content.SharedPreferences;

import it.sauronsoftware.base64.Base64;

/**
 * 用户
 *
 */
public class UserInfoUtil  {

	
	/**
	 * Same name as UserUtil.USERINFOKEY.
	 */
	private static final String FILE_NAME = "userInfo";// sharedpreferences的文件名
	
	public static void setUserInfo(Context context, User userInfo){
		// Each field but the password is stored Base64-encoded under the key names defined in
		// UserUtil; the password is not kept, and one an earlier save kept is removed.
		SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		
		// A null userInfo throws inside this try; the exception is printed and nothing is
		// committed.
		try {

			SharedPreferences.Editor editor = sharedPreferences.edit();
			// formatString turns null into "", so every other key is always written.
			editor.putString("account", Base64.encode(formatString(userInfo.getAccount())));
			editor.putString("niceName", Base64.encode(formatString(userInfo.getNiceName())));
			editor.putString("imei", Base64.encode(formatString(userInfo.getImei())));
			editor.putString("companyID", Base64.encode(formatString(userInfo.getCompanyID())));
			editor.putString("companyName", Base64.encode(formatString(userInfo.getCompanyName())));
			editor.putString("SalesID", Base64.encode(formatString(userInfo.getSalesID())));
			editor.remove("password");
			editor.putString("photo", Base64.encode(formatString(userInfo.getPhoto())));
			editor.putString("lastupdatetime", Base64.encode(formatString(userInfo.getLastupdatetime())));

			// commit applies all the puts and the password removal together and synchronously; its
			// boolean result is ignored.
			editor.commit();

		} catch (Exception e) {

			e.printStackTrace();

		}
	}
	/**
	 * 
	 * 获取用户信息
	 * @param context
	 * @return
	 */
		public static User getUserInfo(Context context) {
			
			SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
			
			User user = new User();
			
			try {
				
				// If a decode throws, the setters after it are skipped and a partly filled User is
				// still returned.
				user.setAccount(Base64.decode(preferences.getString("account", "")));
				user.setImei(Base64.decode(preferences.getString("imei", "")));
				// setUserInfo removes this key, so a value appears here only if other code stored
				// it.
				user.setPassword(Base64.decode(preferences.getString("password", "")));
				user.setNiceName(Base64.decode(preferences.getString("niceName", "")));
				user.setLastupdatetime(Base64.decode(preferences.getString("lastupdatetime", "")));
				user.setCompanyID(Base64.decode(preferences.getString("companyID", "")));
				user.setCompanyName(Base64.decode(preferences.getString("companyName", "")));
				user.setSalesID(Base64.decode(preferences.getString("SalesID", "")));
				user.setPhoto(Base64.decode(preferences.getString("photo", "")));
				
			} catch (Exception e) {
				
				e.printStackTrace();
				
			}
			
			return user;
			
		}

		
	/**
	 * 退出登录后，清除用户信息
	 * @param mContext
	 */
	public static void LogoutUser(Context mContext) {

		// Removes seven keys, each in its own commit; companyID and companyName stay in the file.
		SharedPreferences sp = mContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		sp.edit().remove("account").commit();
		sp.edit().remove("niceName").commit();
		sp.edit().remove("password").commit();
		sp.edit().remove("imei").commit();
		sp.edit().remove("SalesID").commit();
		sp.edit().remove("photo").commit();
		sp.edit().remove("lastupdatetime").commit();
	
	}

	/**
	 * 存储前处理
	 * 
	 * @param value
	 * @return
	 */
	private static String formatString(String value) {
		// Turns null into "" so Base64.encode never receives null.
		if (value == null) {
			return "";
		}
		return value;
	}

}
