/*
 * Turns each @ApiVersion found on a controller class or handler method into an ApiVersionCondition
 * that Spring MVC adds to that mapping; when both carry one, ApiVersionCondition.combine keeps the
 * method's version.
 */
package com.caldanor.oa.baseconfig.api.version;

import java.lang.reflect.Method;

import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.web.servlet.mvc.condition.RequestCondition;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

/**
 * 按@ApiVersion注解为控制器类和处理方法加上版本条件；没有注解的不加条件
 */
public class ApiVersioningRequestMappingHandlerMapping extends RequestMappingHandlerMapping {

    @Override
    protected RequestCondition<?> getCustomTypeCondition(Class<?> handlerType) {
        return createCondition(AnnotationUtils.findAnnotation(handlerType, ApiVersion.class));
    }

    @Override
    protected RequestCondition<?> getCustomMethodCondition(Method method) {
        return createCondition(AnnotationUtils.findAnnotation(method, ApiVersion.class));
    }

    private RequestCondition<ApiVersionCondition> createCondition(ApiVersion apiVersion) {
        // A null condition leaves the mapping with no version check, so the /v<n>/ prefix plays no
        // part in matching it.
        return apiVersion == null ? null : new ApiVersionCondition(apiVersion.value());
    }
}
