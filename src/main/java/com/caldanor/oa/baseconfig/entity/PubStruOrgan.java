package com.caldanor.oa.baseconfig.entity;

import lombok.Data;

/**
 * 组织结构缓存（bsp:organ:struorgan）中的组织
 */
@Data
public class PubStruOrgan {

    //组织机构ID
    private String organId;

    //组织机构编码
    private String organCode;

    //组织机构名称
    private String organName;

    //组织机构简称
    private String shortName;

    //组织机构类型
    private String organType;

    //使用标志
    private String organUse;

    //组织树ID
    private String struId;

    //组织树名称
    private String struName;
}
