/*
 * Test controller standing in for a consuming service; each GET endpoint triggers one base-config
 * behavior: a wrapped service error, an API error code, a login-user lookup, a required parameter,
 * version routing, or request tracing through DemoServiceImpl.
 */
package com.caldanor.oa.baseconfig.demo.controller;

import com.caldanor.oa.baseconfig.api.version.ApiVersion;
import com.caldanor.oa.baseconfig.bussinessutils.BspUtils;
import com.caldanor.oa.baseconfig.demo.service.impl.DemoServiceImpl;
import com.caldanor.oa.baseconfig.exception.ApiCommonException;
import com.caldanor.oa.baseconfig.exception.ApiCommonExceptionEnum;
import com.caldanor.oa.baseconfig.exception.ServiceException;
import com.caldanor.oa.baseconfig.log.TraceRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 测试用：代表使用方服务的控制器
 */
@RestController
public class DemoController {

    @Autowired
    private DemoServiceImpl demoService;

    @GetMapping("/errors/service")
    public String serviceError() {
        // The IllegalStateException is kept as the cause of the ServiceException.
        throw new ServiceException(new IllegalStateException("字典服务不可用"));
    }

    @GetMapping("/errors/api")
    public String apiError() {
        throw new ApiCommonException(ApiCommonExceptionEnum.INVLIDE_PARAM_STRING);
    }

    @GetMapping("/errors/user")
    public String currentUser() {
        return BspUtils.getInstance().getLoginUserInfo().getName();
    }

    /**
     * name is required, so a request without it is rejected before this method runs.
     */
    @GetMapping("/errors/param")
    public String param(@RequestParam("name") String name) {
        return name;
    }

    @ApiVersion(1)
    @GetMapping("/{version}/greeting")
    public String greetingV1() {
        return "v1";
    }

    @ApiVersion(2)
    @GetMapping("/{version}/greeting")
    public String greetingV2() {
        return "v2";
    }

    @TraceRequest
    @GetMapping("/trace")
    public String trace(@RequestParam("word") String word) {
        return demoService.echo(word);
    }
}
