/*
 * SysException for failed network requests. The no-message and cause-only constructors fill in
 * ERROR_HTTP_REQUEST, a user-facing retry prompt. The others pass the given message through.
 */
package com.android.basesupport.exception;

public class NetworkException extends SysException {

	private static final long serialVersionUID = 8859392716761081640L;
	public static final String ERROR_HTTP_REQUEST = "网络出问题了，再点一下试试";

	public NetworkException() {
		super(ERROR_HTTP_REQUEST);
	}

	public NetworkException(Throwable throwable) {
		super(ERROR_HTTP_REQUEST, throwable);
	}

	public NetworkException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public NetworkException(String detailMessage) {
		super(detailMessage);
	}

}
