/*
 * Feign client for the bsp service. It fetches a user's roles by placing userId into the path, and
 * each role comes back as a map of string fields.
 */
package com.caldanor.oa.baseconfig.feign;

import com.caldanor.oa.baseconfig.config.FeignConfiguration;

import java.util.List;
import java.util.Map;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.stereotype.Component;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;

@Component
@FeignClient(value = "bsp", configuration = FeignConfiguration.class)
public interface IBspUserService {
    /**
     * 获取用户拥有的角色
     *
     * @param userId
     * @return
     */
    @GetMapping("/bsp/users/{userId}/has-roles")
    List<Map<String, String>> getUserHasRole(@PathVariable("userId") String userId);
}
