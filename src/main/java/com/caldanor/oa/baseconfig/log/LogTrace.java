package com.caldanor.oa.baseconfig.log;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @功能描述: 需要跟踪slf4j的注解
 */
@Target({ElementType.METHOD})//@Target注解: 表明该注解用于修饰成员方法
@Retention(RetentionPolicy.RUNTIME)//@Retention注解:类型作用:表明该注解定义的注解的生命周期，这里定义注解一直存活，在运行时有效
public @interface LogTrace {
}
