/*
 * Turns exceptions thrown from REST controllers into ApiResponse failure bodies. Business
 * exceptions carry only their message, while a missing request parameter also carries the
 * dedicated missing-parameter status code.
 */
package com.caldanor.oa.baseconfig.exception.handler;

import com.caldanor.oa.baseconfig.api.ApiResponse;
import com.caldanor.oa.baseconfig.exception.ApiCommonException;
import com.caldanor.oa.baseconfig.exception.ServiceException;
import com.caldanor.oa.baseconfig.system.SystemConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.MissingServletRequestParameterException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;

/**
 * @功能描述:业务异常捕获
 */
@RestControllerAdvice
public class BusinessExceptionHandler {
    private static final Logger log = LoggerFactory.getLogger(BusinessExceptionHandler.class);


    /**
     * Both exception types share one handler, so a RuntimeException parameter is used to accept
     * either of them.
     */
    @ExceptionHandler({ServiceException.class, ApiCommonException.class})
    public ApiResponse processBusinessException(RuntimeException e) {
        // The one-argument fail is used, so no specific code is set here.
        return ApiResponse.fail(e.getMessage());
    }

    @ExceptionHandler(MissingServletRequestParameterException.class)
    public ApiResponse processRequestParamException(MissingServletRequestParameterException e) {
        return ApiResponse.fail(SystemConstants.HTTP_CODE_MISSING_PARAM, e.getMessage());
    }

}
