package com.android.basesupport.exception;

/**
 * 异常可恢复
 *
 */
public interface Recoverable {

    /**
     * 是否可以恢复
     *
     * @return true 可恢复
     */
    boolean isRecoverable();
}
