/*
 * Calls demo controllers through MockMvc in a full context to check the JSON error replies, the
 * version routing of ApiVersionCondition and the trace log lines, read from captured standard
 * output. The trace test relies on tracing being on, which TraceOffTest turns off by property.
 */
package com.caldanor.oa.baseconfig;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.test.web.servlet.MockMvc;

/**
 * 启动服务，经MockMvc调用测试控制器：错误返回、版本映射、跟踪日志
 */
@SpringBootTest
@AutoConfigureMockMvc
@ExtendWith(OutputCaptureExtension.class)
class WebJobsTest {

    @Autowired
    private MockMvc mockMvc;

    @Test
    void businessErrorsReplyCode500WithTheirMessage() throws Exception {
        mockMvc.perform(get("/errors/service"))
                .andExpect(jsonPath("$.code").value(500))
                .andExpect(jsonPath("$.message").value("java.lang.IllegalStateException: 字典服务不可用"));
        mockMvc.perform(get("/errors/api"))
                .andExpect(jsonPath("$.code").value(500))
                .andExpect(jsonPath("$.message").value("请求参数不合法"));
        // 没有Authorization头时取当前用户抛出ApiCommonException
        mockMvc.perform(get("/errors/user"))
                .andExpect(jsonPath("$.code").value(500))
                .andExpect(jsonPath("$.message").value("请求参数不合法"));
    }

    @Test
    void missingRequestParamRepliesCode501NamingIt() throws Exception {
        mockMvc.perform(get("/errors/param"))
                .andExpect(jsonPath("$.code").value(501))
                .andExpect(jsonPath("$.message").value(org.hamcrest.Matchers.containsString("'name'")));
    }

    @Test
    void versionRoutesToHighestVersionNotAboveTheRequested() throws Exception {
        // /v1/ is served by the handler answering v1 and /v5/ by the one answering v2, the highest
        // matching version; /v0/ matches none, giving 404.
        mockMvc.perform(get("/v1/greeting")).andExpect(content().string("v1"));
        mockMvc.perform(get("/v5/greeting")).andExpect(content().string("v2"));
        mockMvc.perform(get("/v0/greeting")).andExpect(status().isNotFound());
    }

    @Test
    void traceLogsTraceIdAndStepsOfLogTraceMethods(CapturedOutput output) throws Exception {
        mockMvc.perform(get("/trace").param("word", "公文").header("RequestId", "req-7"))
                .andExpect(content().string("echo:公文"));
        // Each traced step logs the RequestId header as TraceId with a generated 36-character
        // request id and a step number, then the method's input and later its output, then an
        // end-of-call line.
        assertThat(output.getOut())
                .containsPattern("TraceId=req-7 ,请求Id=[0-9a-f-]{36}的第1步,方法名称 .*DemoServiceImpl.echo,入参:公文")
                .contains("DemoServiceImpl.echo,出参:echo:公文")
                .containsPattern("TraceId=req-7 ,请求Id=[0-9a-f-]{36}结束调用");
    }
}
