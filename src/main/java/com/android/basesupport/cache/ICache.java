package com.android.basesupport.cache;

/**
 * 以key来索引，类似于HashMap
 * 
 * @param <K>
 * @param <V>
 */
public interface ICache<K, V> {
	/**
	 * Returns the previous value, as with a map; implementations may differ.
	 */
	public V put(K key, V value);

	public V get(K id);

	public V remove(K id);

	public void clear();
}
