/*
 * Service bean whose annotated methods give a traced success and an audited failure.
 */
package com.caldanor.oa.baseconfig.demo.service.impl;

import com.caldanor.oa.baseconfig.log.LogTrace;
import com.caldanor.oa.baseconfig.log.audit.AuditLog;

import org.springframework.stereotype.Service;

/**
 * 测试用：代表使用方服务的业务实现
 */
@Service
public class DemoServiceImpl {

    @LogTrace
    public String echo(String word) {
        // echo("hi") returns "echo:hi".
        return "echo:" + word;
    }

    @AuditLog(desc = "删除公文")
    public void deleteDocument(String desc) {
        // Always throws, with desc as the message.
        throw new IllegalStateException(desc);
    }
}
