/*
 * In-memory ICache whose put, get and remove come from LruCache; clear maps to evictAll. Since
 * sizeOf is not overridden, maxSize caps the number of entries.
 */
package com.android.basesupport.cache;

import android.support.v4.util.LruCache;

/**
 * 内存缓存,基于support-v4的LruCache
 */
@SuppressWarnings("hiding")
public class MemCache<K, V> extends LruCache<K, V> implements ICache<K, V> {
	
	private String mIdentifier;
	public MemCache(int maxSize,String identifier) {
		super(maxSize);
		mIdentifier=identifier;
	}

	@Override
	public void clear() {
		super.evictAll();
	}

	

	
}
