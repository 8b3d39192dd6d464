/*
 * Carries one user's details as plain fields: the user's id and name; the department, employee and
 * company organizations, each by id, name and code; the linked employee's id and name; and string
 * arrays of function permission codes, operation permission codes and roles.
 */
package com.caldanor.oa.baseconfig.vo;

import lombok.Data;

/**
 * Lombok generates getters, setters, equals, hashCode and toString over every field, including the
 * three arrays.
 */
@Data
public class UserInfoVo {
    /**
     * 用户Id
     */
    private String id;
    /**
     * 用户名
     */
    private String name;
    /**
     * 用户部门ID
     */
    private String departmentOrganId;
    /**
     * 用户部门名称
     */
    private String departmentOrganName;
    /**
     * 用户部门编码
     */
    private String departmentOrganCode;
    /**
     * 用户所属员工OrganId
     */
    private String employeeOrganId;
    /**
     * 用户所属员工部门名称
     */
    private String employeeOrganName;
    /**
     * 用户所属员工部门编码
     */
    private String employeeOrganCode;
    /**
     * 用户所属公司组织ID
     */
    private String corporationOrganId;
    /**
     * 用户所属公司组织名
     */
    private String corporationOrganName;
    /**
     * 用户所属公司组织code
     */
    private String corporationOrganCode;

    /**
     * 用户所属员工ID
     */
    private String employeeId;
    /**
     * 用户所属员工名称
     */
    private String employeeName;
    /**
     * 功能权限code
     */
    private String[] functionsPermissionCodes;
    /**
     * 操作权限code
     */
    private String[] operationPermissionCodes;

    /**
     * 具备的角色
     */
    private String[] authorities;
}
