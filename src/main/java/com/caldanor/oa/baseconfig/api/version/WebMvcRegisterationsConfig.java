/*
 * Puts ApiVersioningRequestMappingHandlerMapping in place of Spring MVC's default request-mapping
 * handler mapping, through the WebMvcRegistrations hook that Spring Boot reads when it sets up
 * MVC.
 */
package com.caldanor.oa.baseconfig.api.version;

import org.springframework.boot.autoconfigure.web.servlet.WebMvcRegistrations;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

/***
 *
 * 注册自定义的RequestMappingHandlerMapping
 */
@Configuration
public class WebMvcRegisterationsConfig implements WebMvcRegistrations {

    /**
     * Set which {@link RequestMappingHandlerMapping} to use
     * 使用自定义的RequestMappingHandlerMapping
     */
    @Override
    public RequestMappingHandlerMapping getRequestMappingHandlerMapping() {
        // A new instance each call; it replaces the default mapping, so it must keep
        // RequestMappingHandlerMapping's behaviour.
        return new ApiVersioningRequestMappingHandlerMapping();
    }
}
