package com.android.basesupport.postq;

/**
 * Single-method interface that tests an Itrim value and returns a boolean.
 */
public interface TrimExecutor {
	public boolean test(Itrim t);
}
