/*
 * @LoadBalanced makes this restTemplate resolve a service name given as the host to an instance
 * through the Spring Cloud load balancer.
 */
package com.caldanor.oa.baseconfig.config;

import org.springframework.cloud.client.loadbalancer.LoadBalanced;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.client.RestTemplate;

/**
 * BspUtils、DictUtil按名称获取的restTemplate，按服务名（如http://bsp/）负载均衡调用
 */
@Configuration
public class RestTemplateConfig {

    @Bean
    @LoadBalanced
    public RestTemplate restTemplate() {
        return new RestTemplate();
    }
}
