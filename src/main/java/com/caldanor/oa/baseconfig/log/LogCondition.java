/*
 * Enables beans guarded by this condition only when the property logTrace.isOpen is exactly "1"; a
 * missing property yields false.
 */
package com.caldanor.oa.baseconfig.log;

import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;

public class LogCondition implements Condition {
    @Override
    public boolean matches(ConditionContext conditionContext, AnnotatedTypeMetadata annotatedTypeMetadata) {
        return "1".equals(conditionContext.getEnvironment().getProperty("logTrace.isOpen"));
    }
}
