/*
 * ResultException for data that unexpectedly came back empty. Constructors without a message
 * substitute ERROR_DATA_NULL, and the rest pass the caller's message on.
 */
package com.android.basesupport.exception;

public class NullDataException extends ResultException {

	private static final long serialVersionUID = -4847880780424066243L;
	private static final String ERROR_DATA_NULL = "意外地获取数据为空";

	public NullDataException() {
		super(ERROR_DATA_NULL);
	}

	public NullDataException(Exception e) {
		super(ERROR_DATA_NULL, e);
	}

	public NullDataException(String detailMessage) {
		super(detailMessage);
	}

	public NullDataException(String detailMessage, Exception e) {
		super(detailMessage, e);
	}

}
