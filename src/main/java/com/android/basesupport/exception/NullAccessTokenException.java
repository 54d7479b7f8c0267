/*
 * ResultException for a missing or expired login session. Constructors without a message use MSG,
 * which asks the user to log in again; the others keep the caller's text.
 */
package com.android.basesupport.exception;

public class NullAccessTokenException extends ResultException {

	private static final long serialVersionUID = 24304664293608609L;
	private static final String MSG = "未登录或身份已过期，请重新登录";

	public NullAccessTokenException() {
		super(MSG);
	}

	public NullAccessTokenException(String detailMessage, Exception e) {
		super(detailMessage, e);
	}

	public NullAccessTokenException(String detailMessage) {
		super(detailMessage);
	}

	public NullAccessTokenException(Exception e) {
		super(MSG, e);
	}

}
