package com.caldanor.oa.baseconfig.vo;

import lombok.Data;

/**
 * 统计授权组织机构
 */
@Data
public class OrganInfoVo {

    //授权组织机构ID
    private String id;

    //组织机构编码
    private String organCode;

    //组织机构名称
    private String organName;

    //组织机构简称
    private String shortName;

    //组织机构类型
    private String organType;

    //组织机构类型名称
    private String organTypeName;

    //使用标志
    private String inUse;

    //授权天树ID
    private String struId;

    //授权机构所在天树结构
    private String organStru;
}
