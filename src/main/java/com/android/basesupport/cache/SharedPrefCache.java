/*
 * Persistent ICache that stores each value as a Gson JSON string, serialized as cls, in a private
 * SharedPreferences file named by identifier. Each entry is keyed by key.toString(), and every
 * write commits synchronously.
 */
package com.android.basesupport.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * SharedPrefrence 存储实现，提供默认Gson的实现，使用该缓存需要替换{@link ICache#put(Object, Object)}等方法。
 */
public class SharedPrefCache<K, V> implements ICache<K, V> {

	SharedPreferences mSharedPref;
	
	Class<? extends V> cls;

	public SharedPrefCache(Context context,String identifier,Class<? extends V> cls) {
		mSharedPref = context.getSharedPreferences(identifier,
				Context.MODE_PRIVATE);
		this.cls=cls;
	}


	@Override
	public V put(K key, V value) {
		SharedPreferences.Editor editor = getEditor();
		editor.putString(key.toString(), new Gson().toJson(value, cls));
		editor.commit();
		return value;
	}

	@Override
	public V get(K key) {
		String value = mSharedPref.getString(key.toString(), null);
		// A missing key yields a null string, which fromJson turns into null.
		return new Gson().fromJson(value, cls);
	}

	@Override
	public V remove(K key) {

		// The old value is read before deletion so that remove can return it, as HashMap does.
		V v = get(key);
		SharedPreferences.Editor editor = getEditor();
		editor.remove(key.toString());
		editor.commit();
		return v;
	}

	@Override
	public void clear() {
		SharedPreferences.Editor editor = getEditor();
		editor.clear();
		editor.commit();
	}
	
	private SharedPreferences.Editor getEditor() {

		return mSharedPref.edit();
	}



}
