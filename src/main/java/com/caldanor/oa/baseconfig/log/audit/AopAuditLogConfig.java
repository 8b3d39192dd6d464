/*
 * Around advice for methods marked with AuditLog. Before the method runs, it records the request
 * URI, the logged-in user, the annotation's description and the client IP. Without a bound servlet
 * request, the text for internal call plus the method name stands in for the URI. The advice then
 * proceeds and returns the method's result.
 */
package com.caldanor.oa.baseconfig.log.audit;

import com.caldanor.oa.baseconfig.bussinessutils.BspUtils;
import com.caldanor.oa.baseconfig.feign.IAuditLogService;
import com.caldanor.oa.baseconfig.util.IpUtils;

import javax.servlet.http.HttpServletRequest;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Aspect //声明切面
@Component
public class AopAuditLogConfig {

    private static final Logger log = LoggerFactory.getLogger(AopAuditLogConfig.class);

    @Autowired
    private IAuditLogService auditLogService;

    @Around(value = "@annotation(auditLog)")
    public Object callMethod(ProceedingJoinPoint pjp, AuditLog auditLog) throws Throwable {
        ServletRequestAttributes requestAttributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        String requestUrl = "内部方法调用"+pjp.getSignature().getName();
        HttpServletRequest request = null;
        if (requestAttributes != null) {
            requestUrl = requestAttributes.getRequest().getRequestURI();
            request = requestAttributes.getRequest();
        }
        String desc = auditLog.desc();
        // The entry is written before proceed, so it is recorded even when the method later
        // throws. An exception from this call stops the method from running at all.
        auditLogService.addAuditLogInfo(requestUrl, BspUtils.getInstance().getLoginUserInfo(), desc, IpUtils.getIp(request));
        return pjp.proceed();
    }

}
