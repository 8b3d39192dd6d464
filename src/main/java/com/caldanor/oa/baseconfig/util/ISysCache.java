package com.caldanor.oa.baseconfig.util;

import java.util.List;
import java.util.Map;

/**
 * 数据接口统一
 *
 */
public interface ISysCache {

	void deleteKey(Object... key);

	void setKeyValue(Object key, Object value);
	
	/**
	 * In RedisSysCacheImpl, time counts seconds and a negative value stores without expiry. A null
	 * time throws on unboxing.
	 */
	void setKeyValue(Object key, Object value, Long time);

	Object getValueByKey(Object key);

	/**
	 * In RedisSysCacheImpl, the whole list is kept as a single list element, element 0 of a new
	 * Redis list when the key does not exist yet.
	 */
	void setValueList(Object key, List<?> list);
	
	void setValueList(Object key, List<?> list, Long time);

	void listAddValue(Object key, List<?> list);

	List<?> getListValueByKey(Object key);

	void setValueMap(Object key, Map<?,?> map);
	
	void setValueMap(Object key, Map<?,?> map, Long time);

	Map<?,?> getMapValueByKey(Object key);
}
