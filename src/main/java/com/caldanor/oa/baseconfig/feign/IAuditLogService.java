package com.caldanor.oa.baseconfig.feign;

import com.caldanor.oa.baseconfig.config.FeignConfiguration;
import com.caldanor.oa.baseconfig.vo.AuditUserLog;
import com.caldanor.oa.baseconfig.vo.UserInfoVo;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * @功能描述: 审计日志远程调用Service
 */
@FeignClient(value = "bsp-extend-service", configuration = FeignConfiguration.class)
public interface IAuditLogService {

    /**
     * 1.接口说明：添加审计日志信息
     *
     * @param requestUrl 请求地址
     * @param user 当前用户信息
     * @param desc 操作描述
     * @param loginIp 登录ip
     */
    @PostMapping("audit/add")
    void addAuditLogInfo(@RequestParam("requestUrl") String requestUrl,
                         @RequestBody UserInfoVo user,
                         @RequestParam("desc") String desc,
                         @RequestParam("loginIp") String loginIp);

    /**
     * 2.接口说明：添加审计日志对象信息
     *
     * @param auditUserLog 审计日志信息的对象
     * @return void 无返回
     */
    @PostMapping("audit/log/add")
    void addAuditLog(@RequestBody AuditUserLog auditUserLog);

    /**
     * 3.接口说明：查询用户登录登出时间并更新，登录次数
     *
     * @param user 当前用户信息
     * @return void 无返回
     */
    @PostMapping("audit/login/add")
    void addAuditLogin(@RequestBody UserInfoVo user);

    /**
     * 4. 接口说明：重置所有用户登录敏感信息次数
     *
     * @return void 返回值
     */
    @PostMapping("audit/login/times/reset")
    void resetUserLoginTimes(@RequestBody String userId);

}
