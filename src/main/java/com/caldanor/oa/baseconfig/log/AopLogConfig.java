/*
 * Logs start and end times for controller calls. For any thread that reaches a @LogTrace service
 * method, it also logs a numbered trace of service calls with their arguments and results. All
 * trace state sits in the injected ICache under keys built from the current thread's toString: the
 * RequestId header, a generated request id, a step counter, an ISCALL flag and the set of methods
 * in progress. The @TraceRequest advices open and close this state, and the service advices add
 * steps only while the flag is set.
 */
package com.caldanor.oa.baseconfig.log;

import com.caldanor.oa.baseconfig.log.cache.ICache;
import com.caldanor.oa.baseconfig.log.cache.IKeyGenerator;

import java.lang.reflect.Method;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.AfterThrowing;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Conditional;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Aspect
@Component
@Conditional(LogCondition.class)
public class AopLogConfig {
    private static final Logger log = LoggerFactory.getLogger(AopLogConfig.class);

    @Autowired
    private ICache map;

    @Autowired
    private IKeyGenerator keyGenerator;

    @Around("logRequest()")
    public Object callMethod(ProceedingJoinPoint pjp) throws Throwable {
        ServletRequestAttributes requestAttributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        // Outside a web request, for example a scheduled call, the label is the fixed text
        // followed by the method name.
        String requestUrl = "内部方法调用" + pjp.getSignature().getName();
        if (requestAttributes != null) {
            requestUrl = requestAttributes.getRequest().getRequestURI();
        }
        String startTime = Instant.now().atZone(
                ZoneId.of("Asia/Shanghai")).format(
                DateTimeFormatter.ofLocalizedDateTime(FormatStyle.LONG));
        // If the target throws, the exception propagates and no timing line is logged.
        Object o = pjp.proceed();
        String endTime = Instant.now().atZone(
                ZoneId.of("Asia/Shanghai")).format(
                DateTimeFormatter.ofLocalizedDateTime(FormatStyle.LONG));
        log.info(String.format("请求%s的开始时间：%s,结束时间%s", requestUrl, startTime, endTime));
        return o;
    }

    /**
     * Matches every public method in any package named controller below com.
     */
    @Pointcut("execution(public * com..*.controller..*(..))")
    public void logRequest() {
    }

    @Pointcut("execution(public * com..*.service.impl..*(..))")
    public void logDetail() {
    }

    @Before("logDetail()")
    public void callLogMethod(JoinPoint jp) throws Throwable {
        String threadName = Thread.currentThread().toString();
        // Methods are matched by name only, so if any public overload, including an inherited one,
        // carries @LogTrace, the thread is marked whichever overload ran.
        Class cl = Class.forName(jp.getSignature().getDeclaringTypeName());
        for (Method method : cl.getMethods()) {
            if (method.getName().equals(jp.getSignature().getName())) {
                if (method.isAnnotationPresent(LogTrace.class)) {
                    map.put("ISCALL" + threadName, threadName);
                    break;
                }
            }
        }
        // Once the flag is set, every later service.impl call on this thread is logged until
        // afterMethodCall removes the flag.
        if (!map.contains("ISCALL" + threadName)) {
            return;
        }
        Set<String> sets = new HashSet<>();
        if (map.contains(threadName + "METHODS")) {
            sets = (Set<String>) map.get(threadName + "METHODS");
        }
        // A method that is already in progress on this thread, for example in recursion, is not
        // logged again until it returns.
        if (sets.contains(jp.getSignature().getName())) {
            return;
        }
        sets.add(jp.getSignature().getName());
        map.put(threadName + "METHODS", sets);
        // The request id is created on the first logged step, and each later step raises the
        // counter: the third logged call shows step 3.
        if (map.contains(threadName)) {
            map.put(threadName + "NUMBER", Integer.valueOf(map.get(threadName + "NUMBER").toString()) + 1);
        } else {
            map.put(threadName, keyGenerator.next());
            map.put(threadName + "NUMBER", 1);
        }
        String logs = "TraceId=" + map.get("RequestId" + threadName) + " ,请求Id=" + map.get(threadName) + "的第" + map.get(threadName + "NUMBER") + "步," +
                "方法名称 " + jp.getSignature().getDeclaringTypeName() + "." + jp.getSignature().getName() + ",入参:";
        Object[] param = jp.getArgs();
        for (Object ob : param) {
            logs = logs + ob + ",";
        }
        // Drops the trailing comma; when there are no arguments, it drops the colon after the
        // label instead.
        log.info(logs.substring(0, logs.length() - 1));
    }

    @AfterReturning(returning = "rvt",
            pointcut = "execution(public * com..*.service.impl..*(..))")
    public void afterExecuteMethod(JoinPoint jp, Object rvt) {
        String threadName = Thread.currentThread().toString();
        Set<String> sets = (Set<String>) map.get(threadName + "METHODS");
        // 未被跟踪的线程没有方法记录
        if (sets == null || sets.isEmpty()) {
            return;
        }
        // Removing the name lets a later call of the same method be logged as a new step.
        sets.remove(jp.getSignature().getName());
        map.put(threadName + "METHODS", sets);
        // Void methods, null results and the exception path write no output line.
        if (rvt == null) {
            return;
        }
        String logs = "TraceId=" + map.get("RequestId" + threadName) + " ,请求Id=" + map.get(threadName) + "的第" + map.get(threadName + "NUMBER") + "步," +
                "方法名称 " + jp.getSignature().getDeclaringTypeName() + "." + jp.getSignature().getName() + ",出参:" + rvt;
        log.info(logs);
    }

    @AfterThrowing("logDetail()")
    public void afterThrowingMethod(JoinPoint jp) {
        // 方法抛出异常时同正常返回一样移出进行中的集合，之后再调用仍会被记录；没有返回值，不写出参日志
        afterExecuteMethod(jp, null);
    }

    @Before("@annotation(traceRequest)")
    public void beforeRequest(JoinPoint jp, TraceRequest traceRequest) {
        RequestAttributes requestAttributes = RequestContextHolder.getRequestAttributes();
        HttpServletRequest request = (HttpServletRequest) requestAttributes.resolveReference("request");
        String threadName = Thread.currentThread().toString();
        // This header value is printed as the TraceId on every step of the request.
        map.put("RequestId" + threadName, request.getHeader("RequestId"));
    }

    @After("@annotation(traceRequest)")
    public void afterMethodCall(JoinPoint jp, TraceRequest traceRequest) {
        String threadName = Thread.currentThread().toString();
        // @After runs whether the annotated method returns or throws, so all five keys for the
        // thread are cleared either way, and the next request served on this thread starts fresh.
        log.info("TraceId=" + map.get("RequestId" + threadName) + " ,请求Id=" + map.get(threadName) + "结束调用");
        map.remove(threadName);
        map.remove(threadName + "NUMBER");
        map.remove("ISCALL" + threadName);
        map.remove("RequestId" + threadName);
        map.remove(threadName + "METHODS");
    }
}
