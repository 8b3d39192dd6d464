/*
 * Gives a controller class or handler method its minimum path version; runtime retention lets the
 * versioning handler mapping read it by reflection.
 */
package com.caldanor.oa.baseconfig.api.version;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 接口版本号，用于控制器类或处理方法上，请求路径以/v{版本号}/开头
 */
@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface ApiVersion {

    int value();
}
