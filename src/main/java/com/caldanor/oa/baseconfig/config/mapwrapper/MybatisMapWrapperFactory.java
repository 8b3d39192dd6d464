/*
 * Lets MyBatis wrap any result object that is a Map in a MybatisMapWrapper; objects of every other
 * type get no wrapper from this factory.
 */
package com.caldanor.oa.baseconfig.config.mapwrapper;

import java.util.Map;

import org.apache.ibatis.reflection.MetaObject;
import org.apache.ibatis.reflection.wrapper.ObjectWrapper;
import org.apache.ibatis.reflection.wrapper.ObjectWrapperFactory;

public class MybatisMapWrapperFactory implements ObjectWrapperFactory {
    @Override
    public boolean hasWrapperFor(Object object) {
        return object instanceof Map;
    }

    @Override
    public ObjectWrapper getWrapperFor(MetaObject metaObject, Object object) {
        // Reached only for objects that hasWrapperFor accepted, so the raw Map cast holds.
        return new MybatisMapWrapper(metaObject, (Map) object);
    }
}
