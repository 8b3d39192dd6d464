/*
 * Sends audit records to the audit-log service from static methods that can be called anywhere in
 * request-handling code. The Spring-managed instance stores itself in a static field at init, and
 * the static methods reach the injected IAuditLogService through that field, so they only work
 * after the bean has been initialised. A JSON string is turned into an AduitLog, which the other
 * overload fills with defaults, the logged-in user, the client IP and the request URI before
 * forwarding it. Login records and login-counter resets go to the service directly.
 */
package com.caldanor.oa.baseconfig.bussinessutils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.caldanor.oa.baseconfig.feign.IAuditLogService;
import com.caldanor.oa.baseconfig.util.IpUtils;
import com.caldanor.oa.baseconfig.vo.AuditUserLog;
import com.caldanor.oa.baseconfig.vo.UserInfoVo;

import javax.annotation.PostConstruct;
import javax.servlet.http.HttpServletRequest;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Component
public class AuditUtils {

    @Autowired
    private IAuditLogService auditLogService;

    public static AuditUtils auditUtils;

    @PostConstruct
    public void init() {
        auditUtils = this;
        auditUtils.auditLogService = this.auditLogService;
    }


    /**
     * Reads only the desc, logType and serviceName keys from a JSON object string and ignores any
     * others; missing keys stay null and get defaults in the overload.
     */
    public static void createAuditLogInfo(String aduitLogInfo) {
        //AduitLog 的属性值 转成JsonObj
        JSONObject params = JSON.parseObject(aduitLogInfo);
        String desc = params.getString("desc");
        String logType = params.getString("logType");
        String serviceName = params.getString("serviceName");
        //组装参数
        AuditUtils.AduitLog aduitLog = new AuditUtils.AduitLog();
        aduitLog.setDesc(desc);
        aduitLog.setLogType(logType);
        aduitLog.setServiceName(serviceName);
        createAuditLogInfo(aduitLog);
    }


    /**
     * @param aduitLog 需要新增的业务日志
     */
    public static void createAuditLogInfo(AuditUtils.AduitLog aduitLog) {
        // Changes the caller's object: a null or empty logType becomes "业务日志", desc becomes "" and
        // serviceName becomes "未知服务".
        if (StringUtils.isEmpty(aduitLog.getLogType())) {
            //默认日志类型
            aduitLog.setLogType("业务日志");
        }
        if (StringUtils.isEmpty(aduitLog.getDesc())) {
            aduitLog.setDesc("");//操作内容
        }
        if (StringUtils.isEmpty(aduitLog.getServiceName())) {
            aduitLog.setServiceName("未知服务");//被操作服务名称
        }
        // 获取登录用户信息
        UserInfoVo userInfoVo = BspUtils.getInstance().getLoginUserInfo();
        // 组装参数
        AuditUserLog log = new AuditUserLog();
        log.setUserInfoVo(userInfoVo);
        log.setLogType(aduitLog.getLogType());
        log.setDesc(aduitLog.getDesc());
        // 这个请求获取请求ip
        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder
                .getRequestAttributes()).getRequest();
        // The request above comes from RequestContextHolder, so this must run on a thread bound to
        // an HTTP request; otherwise getRequestAttributes returns null and the cast chain throws.
        log.setLoginIp(IpUtils.getIp(request));
        log.setServiceName(aduitLog.getServiceName());
        // 设置实际请求的地址
        log.setRequestUri(request.getRequestURI());
        //调用feign接口
        auditUtils.auditLogService.addAuditLog(log);
    }

    /**
     * 登录成功的日志单独记录一下
     */
    public static void createAudiLogin() {
        // 获取登录用户信息
        UserInfoVo userInfoVo = BspUtils.getInstance().getLoginUserInfo();
        // Sends the whole user info object, without the IP or URI that business logs carry.
        auditUtils.auditLogService.addAuditLogin(userInfoVo);
    }

    /**
     * 清空登录计数
     *
     * @param userIdJson 包含userId的JSON字符串
     */
    public static void resetLoginTimes(String userIdJson) {
        // For {"userId":"u1"} the service resets u1's counter; a missing or empty userId throws
        // before any remote call.
        String userId = JSON.parseObject(userIdJson).getString("userId");
        if (StringUtils.isEmpty(userId)) {
            throw new RuntimeException("userId不能为空!");
        }
        auditUtils.auditLogService.resetUserLoginTimes(userId);
    }

    /**
     * 业务日志对象
     */
    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    public static class AduitLog {
        private String desc;//操作内容
        private String logType;//日志类型
        private String serviceName;//服务名称
    }
}
