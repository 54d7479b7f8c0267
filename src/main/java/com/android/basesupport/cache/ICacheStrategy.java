/*
 * Policy for spreading put, get, remove and clear across an ordered list of ICache levels, as
 * DefaultL2CacheStrategy does for two.
 */
package com.android.basesupport.cache;

import java.util.List;

/**
 * 
 * @param <K> 
 * @param <V>
 */
public interface ICacheStrategy<K, V> {
	public V doPut(List<ICache<K, V>> caches, K key,  V value);
	
	public V doGet(List<ICache<K, V>> caches, K key);
	
	public V doRemove(List<ICache<K, V>> caches, K key);
	
	public void doClear(List<ICache<K, V>> caches);
}
