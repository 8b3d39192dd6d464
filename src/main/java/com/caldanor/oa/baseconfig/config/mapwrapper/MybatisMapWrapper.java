/*
 * Converts underscored column names of map results to camelCase when MyBatis camel-case mapping is
 * on; other names pass through unchanged.
 */
package com.caldanor.oa.baseconfig.config.mapwrapper;

import java.util.Map;

import org.apache.ibatis.reflection.MetaObject;
import org.apache.ibatis.reflection.wrapper.MapWrapper;

/**
 * Map结果的包装：开启mapUnderscoreToCamelCase时把列名user_name转为userName
 */
public class MybatisMapWrapper extends MapWrapper {

    public MybatisMapWrapper(MetaObject metaObject, Map<String, Object> map) {
        super(metaObject, map);
    }

    @Override
    public String findProperty(String name, boolean useCamelCaseMapping) {
        // Names without an underscore are returned as they are, so NAME stays upper case.
        if (useCamelCaseMapping && name.contains("_")) {
            return underscoreToCamel(name);
        }
        return name;
    }

    private String underscoreToCamel(String name) {
        StringBuilder sb = new StringBuilder();
        boolean upper = false;
        for (char c : name.toLowerCase().toCharArray()) {
            if (c == '_') {
                // An underscore upper-cases the next letter only once output exists: _id gives id,
                // and DEPT_ORGAN_ID gives deptOrganId.
                upper = sb.length() > 0;
            } else {
                sb.append(upper ? Character.toUpperCase(c) : c);
                upper = false;
            }
        }
        return sb.toString();
    }
}
