/*
 * Unchecked exception that carries only the given enum's message, not its code.
 */
package com.caldanor.oa.baseconfig.exception;

/**
 * @功能描述: 接口通用异常，信息取自异常枚举
 */
public class ApiCommonException extends RuntimeException {

    public ApiCommonException(ServiceExceptionEnum serviceExceptionEnum) {
        super(serviceExceptionEnum.getMessage());
    }
}
