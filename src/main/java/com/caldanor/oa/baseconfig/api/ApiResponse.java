/*
 * Builds the uniform error reply as a code plus a message, with Lombok @Data supplying accessors;
 * the one-argument fail fills in the server error code taken from SystemConstants.
 */
package com.caldanor.oa.baseconfig.api;

import com.caldanor.oa.baseconfig.system.SystemConstants;

import lombok.Data;

/**
 * 接口统一返回结果
 */
@Data
public class ApiResponse {

    //返回代码
    private Integer code;

    //返回信息
    private String message;

    /**
     * 服务器出错，代码为500
     */
    public static ApiResponse fail(String message) {
        return fail(SystemConstants.HTTP_CODE_SERVER_ERROR, message);
    }

    public static ApiResponse fail(Integer code, String message) {
        ApiResponse response = new ApiResponse();
        response.setCode(code);
        response.setMessage(message);
        return response;
    }
}
