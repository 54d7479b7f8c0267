/*
 * Checks the two-level cache strategy over a memory cache and a SharedPreferences-backed cache. A
 * value put through one set of cache objects must be found through a freshly built set, copied
 * into that set's first level, and then removed for good.
 */
package com.android.basesupport;

import com.android.basesupport.cache.DefaultL2CacheStrategy;
import com.android.basesupport.cache.ICache;
import com.android.basesupport.cache.MemCache;
import com.android.basesupport.cache.SharedPrefCache;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class CachesTest {

	/**
	 * Builds new cache instances on each call, so only what reached the shared preferences store
	 * "l2" can carry over between calls.
	 */
	private List<ICache<String, String>> levels() {
		return Arrays.<ICache<String, String>>asList(new MemCache<String, String>(4, "mem"),
				new SharedPrefCache<String, String>(RuntimeEnvironment.getApplication(), "l2", String.class));
	}

	@Test
	public void twoLevelCacheKeepsValuesOnDiskAndCopiesHitsUp() {
		DefaultL2CacheStrategy<String, String> l2 = new DefaultL2CacheStrategy<String, String>();
		l2.doPut(levels(), "k", "v");
		List<ICache<String, String>> fresh = levels();
		assertEquals("v", l2.doGet(fresh, "k"));
		// The hit was also written into the fresh memory level.
		assertEquals("v", fresh.get(0).get("k"));
		assertEquals("v", l2.doRemove(fresh, "k"));
		assertNull(l2.doGet(levels(), "k"));
	}
}
