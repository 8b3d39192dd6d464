/*
 * Registers a Feign interceptor that copies the Authorization header from the servlet request
 * bound to the current thread onto each outgoing Feign call.
 */
package com.caldanor.oa.baseconfig.config;

import feign.RequestInterceptor;

import org.springframework.context.annotation.Bean;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Feign客户端配置：把当前请求的Authorization头传给被调用的服务。
 * 不加@Configuration，只在各@FeignClient的子上下文中生效，不进入全局上下文。
 */
public class FeignConfiguration {

    @Bean
    public RequestInterceptor authorizationRequestInterceptor() {
        return template -> {
            ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
            // 没有绑定请求时不传
            if (attributes == null) {
                return;
            }
            // The header value is forwarded as received, Bearer prefix included; a request without
            // the header adds nothing to the call.
            String token = attributes.getRequest().getHeader("Authorization");
            if (token != null) {
                template.header("Authorization", token);
            }
        };
    }
}
