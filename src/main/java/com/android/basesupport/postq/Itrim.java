package com.android.basesupport.postq;

/**
 * Empty marker interface; TrimExecutor.test takes values of this type.
 */
public interface Itrim {

}
