/*
 * Lombok data object for one audit record, tying the acting user to the request it made.
 */
package com.caldanor.oa.baseconfig.vo;

import lombok.Data;

@Data
public class AuditUserLog {

    private UserInfoVo userInfoVo;

    private String desc;

    private String logType;

    private String loginIp;

    //应用名称
    private String serviceName;

    //请求url
    private String requestUri;

}
