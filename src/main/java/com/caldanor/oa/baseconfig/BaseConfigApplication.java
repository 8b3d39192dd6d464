/*
 * Starts the Spring Boot application with Feign client scanning turned on; main hands its
 * command-line arguments straight to SpringApplication.run.
 */
package com.caldanor.oa.baseconfig;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cloud.openfeign.EnableFeignClients;

@EnableFeignClients
@SpringBootApplication
public class BaseConfigApplication {

    public static void main(String[] args) {

        SpringApplication.run(BaseConfigApplication.class, args);
    }
}
