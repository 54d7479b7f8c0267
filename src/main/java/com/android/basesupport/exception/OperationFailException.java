/*
 * ResultException that marks a failed operation. The no-argument and cause-only constructors use
 * the generic text in OperationFailMessage. The other two forward the caller's message, with or
 * without a cause.
 */
package com.android.basesupport.exception;

/**
 * 
 *         操作失败，用于表示操作失败
 * 
 */
public class OperationFailException extends ResultException {

	private static final long serialVersionUID = 6593355176041772114L;
	private static final String OperationFailMessage = "操作失败";

	public OperationFailException() {
		super(OperationFailMessage);
	}

	public OperationFailException(Exception e) {
		super(OperationFailMessage, e);
	}

	public OperationFailException(String detailMessage, Exception e) {
		super(detailMessage, e);
	}

	public OperationFailException(String detailMessage) {
		super(detailMessage);
	}

}
