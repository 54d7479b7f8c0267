/*
 * Wraps one named, app-private SharedPreferences file. Each write, remove or clear opens a fresh
 * editor, applies that single change and commits it synchronously, and commit's result is
 * discarded. Reads return fixed defaults for missing keys (false, null or 0), so contains is the
 * only way to tell an absent key from a stored default.
 */
package com.android.basesupport.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 共享首选项的轻松使用
 */
public class SPrefHelper {

  
		private SharedPreferences mSPref;
		private SharedPreferences.Editor mEditor;

		/**
		 * 创建一个共享首选项工具类
		 * 
		 * @param context
		 *            执行该操作的Context
		 * @param name
		 *            该共享首选项的名称
		 */
		public SPrefHelper(Context context, String name) {
			mSPref = context.getSharedPreferences(name, Context.MODE_PRIVATE);
			// This editor is never used as it is here; every writing method replaces mEditor
			// before touching it.
			mEditor = mSPref.edit();
		}

		public void put(String key, boolean value) {
			mEditor = mSPref.edit();
			mEditor.putBoolean(key, value);
			mEditor.commit();
		}

		public void put(String key, String value) {
			mEditor = mSPref.edit();
			mEditor.putString(key, value);
			mEditor.commit();
		}

		public void put(String key, int value) {
			mEditor = mSPref.edit();
			mEditor.putInt(key, value);
			mEditor.commit();
		}

		public void put(String key, long value) {
			mEditor = mSPref.edit();
			mEditor.putLong(key, value);
			mEditor.commit();
		}

		public void put(String key, float value) {
			mEditor = mSPref.edit();
			mEditor.putFloat(key, value);
			mEditor.commit();
		}

		public boolean getBoolean(String key) {
			return mSPref.getBoolean(key, false);
		}

		public String getString(String key) {
			return mSPref.getString(key, null);
		}

		public int getInt(String key) {
			return mSPref.getInt(key, 0);
		}

		public long getLong(String key) {
			return mSPref.getLong(key, 0);
		}

		public float getFloat(String key) {
			return mSPref.getFloat(key, 0);
		}

		public boolean contains(String key) {
			return mSPref.contains(key);
		}

		public void remove(String key) {
			mEditor = mSPref.edit();
			mEditor.remove(key);
			mEditor.commit();
		}

		public void clear() {
			mEditor = mSPref.edit();
			mEditor.clear();
			mEditor.commit();
		}
}
