/*
 * Lombok data object linking a person to one data-permission grant and its data type.
 */
package com.caldanor.oa.baseconfig.vo;

import lombok.Data;

@Data
public class UserDataPermitVo {

    //人员ID
    private String userId;

    //授权对象ID
    private String objectValue;

    //授权数据类型编码
    private String dataTypeCode;

    //授权ID
    private String userDataPermitId;
}
