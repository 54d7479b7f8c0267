/*
 * BizException subtype for failures that a result status in business logic signals. It inherits
 * isRecoverable() returning false.
 */
package com.android.basesupport.exception;

/**
 * 
 *         由业务逻辑中的结果状态引起的异常
 */
public class ResultException extends BizException
{
    private static final long serialVersionUID = 1091227368382644275L;

    public ResultException( String detailMessage, Exception e ) {
        super( detailMessage, e );
    }

    public ResultException( String detailMessage ) {
        super( detailMessage );
    }
}
