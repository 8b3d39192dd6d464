/*
 * Feign client for the registry name auth-service. getAuthScope sends the authInfo JSON as the
 * body of a GET request and maps the reply to keys that each hold a set of strings.
 */
package com.caldanor.oa.baseconfig.feign;

import com.alibaba.fastjson.JSONObject;
import com.caldanor.oa.baseconfig.config.FeignConfiguration;

import java.util.Map;
import java.util.Set;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.stereotype.Component;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestBody;

@Component
@FeignClient(value = "auth-service", configuration = FeignConfiguration.class)
public interface IAuthService {
    /**
     * 获取权限范围
     *
     * @param authInfo
     * @return
     */
    @GetMapping("/auth-tools/api/v1/auth-scope")
    Map<String, Set<String>> getAuthScope(@RequestBody JSONObject authInfo);
}
