/*
 * Unchecked wrapper for a cause; RuntimeException makes a non-null cause's toString its message.
 */
package com.caldanor.oa.baseconfig.exception;

/**
 * @功能描述: 业务服务调用异常
 */
public class ServiceException extends RuntimeException {

    public ServiceException(Throwable cause) {
        super(cause);
    }
}
