/*
 * Runtime exception for failures not caused by the user. isRecoverable always returns true, so
 * callers that check Recoverable may retry.
 */
package com.android.basesupport.exception;

/**
 * 系统异常，例如网络出错，不是由用户操作产生的；可恢复，即可以重试
 */
public class SysException extends RuntimeException implements Recoverable {

	private static final long serialVersionUID = -3562512823371851932L;

	public SysException(String detailMessage) {
		super(detailMessage);
	}

	public SysException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	@Override
	public boolean isRecoverable() {
		return true;
	}
}
