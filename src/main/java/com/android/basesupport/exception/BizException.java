/*
 * Unchecked exception for business-rule failures that the user can notice and should be told
 * about. It reports itself as not recoverable and carries a public numeric code.
 */
package com.android.basesupport.exception;

/**
 * 业务逻辑异常,由用户操作产生，比如没有填写登录密码，点击了登录按钮等等应该是用户觉察的到并且是需提示给用户的
 * 
 */
public class BizException extends RuntimeException implements Recoverable {
	private static final long serialVersionUID = 6901267447656540397L;
	public int code;

	@Override
	public boolean isRecoverable() {
		return false;
	}

	public BizException(String detailMessage) {
		super(detailMessage);
	}

	public BizException(String detailMessage, Exception e) {
		super(detailMessage, e);
	}

}
