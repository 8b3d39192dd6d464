/*
 * Runtime marker that the audit aspect intercepts on methods; desc supplies the recorded
 * description.
 */
package com.caldanor.oa.baseconfig.log.audit;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface AuditLog {

    String desc() default "系统功能审计";
}
