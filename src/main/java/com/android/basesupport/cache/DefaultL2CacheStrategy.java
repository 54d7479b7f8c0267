/*
 * Two-level cache policy over a list whose first entry is the fast level and whose second is the
 * backing level. Reads fall back to the second level and copy any hit into the first.
 */
package com.android.basesupport.cache;

import java.util.List;

public class DefaultL2CacheStrategy<K, V> implements ICacheStrategy<K, V> {

	public V doPut(List<ICache<K, V>> caches, K key,  V value) {
		V pre = null;
		if (value != null) {
			caches.get(0).put(key, value);
			// The returned previous value comes only from the second level, and a null value is
			// never stored.
			pre = caches.get(1).put(key, value);
		}
		return pre;
	}

	public V doGet(List<ICache<K, V>> caches, K key) {
		V value = null;
		value = caches.get(0).get(key);
		if (value == null) {
			value = caches.get(1).get(key);
			if (value != null) {
				caches.get(0).put(key, value);
			}
		}
		return value;
	}

	public V doRemove(List<ICache<K, V>> caches, K key) {
		V value = null;
		for (ICache<K, V> cache : caches) {
			V v = cache.remove(key);
			if (value == null) {
				value = v;
			}
		}
		return value;
	}

	public void doClear(List<ICache<K, V>> caches) {
		for (ICache<K, V> cache : caches) {
			cache.clear();
		}
	}

}
