package com.caldanor.oa.baseconfig.exception;

/**
 * @功能描述: 提供异常枚举类的统一
 */
public interface ServiceExceptionEnum {

    /**
     * 获取异常代码
     */
    Integer getCode();

    /**
     * 获取异常信息
     */
    String getMessage();

}
