/*
 * Starts the application with logTrace.isOpen set to true and sends the traced demo request
 * through MockMvc. It captures standard output to show that no trace lines are written.
 */
package com.caldanor.oa.baseconfig;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.test.web.servlet.MockMvc;

/**
 * logTrace.isOpen不为"1"时不注册跟踪日志切面
 */
@SpringBootTest(properties = "logTrace.isOpen=true")
@AutoConfigureMockMvc
@ExtendWith(OutputCaptureExtension.class)
class TraceOffTest {

    @Autowired
    private MockMvc mockMvc;

    @Test
    void noTraceLinesWhenTracingIsNotOpen(CapturedOutput output) throws Exception {
        // This is the same request as WebJobsTest's tracing test apart from the RequestId, so only
        // the property setting differs between the two.
        mockMvc.perform(get("/trace").param("word", "公文").header("RequestId", "req-8"))
                .andExpect(content().string("echo:公文"));
        // The step and end lines checked in WebJobsTest contain TraceId=, so its absence here
        // shows they were not logged.
        assertThat(output.getOut()).doesNotContain("TraceId=");
    }
}
