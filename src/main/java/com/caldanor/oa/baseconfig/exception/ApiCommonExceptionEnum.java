/*
 * Lists interface errors as code and message pairs exposed through ServiceExceptionEnum; its
 * single constant pairs the missing-parameter code from SystemConstants with an invalid-parameter
 * message.
 */
package com.caldanor.oa.baseconfig.exception;

import com.caldanor.oa.baseconfig.system.SystemConstants;

/**
 * @功能描述: 接口通用异常枚举
 */
public enum ApiCommonExceptionEnum implements ServiceExceptionEnum {

    //请求参数不合法
    INVLIDE_PARAM_STRING(SystemConstants.HTTP_CODE_MISSING_PARAM, "请求参数不合法");

    private final Integer code;

    private final String message;

    ApiCommonExceptionEnum(Integer code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public Integer getCode() {
        return code;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
