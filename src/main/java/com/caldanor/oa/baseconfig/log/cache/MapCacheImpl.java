/*
 * Process-local ICache on a Hashtable, which synchronizes each call and stores under the string
 * form of the key given to put.
 */
package com.caldanor.oa.baseconfig.log.cache;

import java.util.Hashtable;

import org.springframework.stereotype.Component;

@Component
public class MapCacheImpl implements ICache{

	private Hashtable<String, Object> table = new Hashtable<String, Object>();

	/**
	 * 判断cache中是否存在该key
	 * @param key
	 * @return
	 */
	@Override
	public boolean contains(Object key) {
		return table.keySet().contains(key);
	}

    /**
     * 移除某个key
     * @param key
     */
	@Override
	public void remove(Object key) {
		table.remove(key);
	}

    /**
     * 向cache中存入值
     * @param key
     * @param value
     */
	@Override
	public void put(Object key, Object value) {
		// Null values are dropped before the key check, so put(null, null) returns quietly, while
		// a null key with a value throws.
		if (value == null) {
			return;
		}
		if (key == null) {
			throw new RuntimeException("key不能为空");
		}
		table.put(key.toString(), value);
	}

	/**
	 * 通过key获取值
	 * @param key
	 * @return
	 */
	@Override
	public Object get(Object key) {
		return table.get(key);
	}

}
