/*
 * Finds a request's client address, preferring the X-Forwarded-For header over the socket's remote
 * address.
 */
package com.caldanor.oa.baseconfig.util;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

/**
 * 获取请求的客户端ip
 */
public class IpUtils {

    /**
     * 经过代理时取X-Forwarded-For中的第一个地址，否则取远程地址；请求为空时返回null
     */
    public static String getIp(HttpServletRequest request) {
        if (request == null) {
            return null;
        }
        String forwarded = request.getHeader("X-Forwarded-For");
        if (StringUtils.isNotBlank(forwarded)) {
            // Only the leftmost entry is kept, so a header of "a, b" yields "a".
            return forwarded.split(",")[0].trim();
        }
        return request.getRemoteAddr();
    }
}
