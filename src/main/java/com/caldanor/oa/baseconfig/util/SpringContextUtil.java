/*
 * Stores the ApplicationContext in a static field when Spring creates this component, so classes
 * outside the container can fetch beans by name.
 */
package com.caldanor.oa.baseconfig.util;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * 保存Spring上下文，供非Spring管理的类按名称获取Bean
 */
@Component
public class SpringContextUtil implements ApplicationContextAware {

    private static ApplicationContext applicationContext;

    @Override
    public void setApplicationContext(ApplicationContext context) throws BeansException {
        applicationContext = context;
    }

    public static Object getBean(String name) {
        // Callable only after Spring has initialized this component and set the field.
        return applicationContext.getBean(name);
    }
}
