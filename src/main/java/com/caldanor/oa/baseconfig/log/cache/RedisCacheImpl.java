/*
 * ICache over Redis through StringRedisTemplate, with keys turned into strings by toString and
 * values stored as their toString form.
 */
package com.caldanor.oa.baseconfig.log.cache;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;

/**
 * 值统一以字符串形式存入redis
 * 
 */
public class RedisCacheImpl implements ICache{
	@Autowired
	private StringRedisTemplate stringRedisTemplate;

	/**
	 * 判断cache中是否存在该key
	 * @param key
	 * @return
	 */
	@Override
	public boolean contains(Object key) {
		if (key == null) {
			throw new RuntimeException("key不能为空");
		}
		return stringRedisTemplate.hasKey(key.toString());
	}

    /**
     * 移除某个key
     * @param key
     */
	@Override
	public void remove(Object key) {
		stringRedisTemplate.delete(key.toString());
	}

    /**
     * 向cache中存入值
     * @param key
     * @param value
     */
	@Override
	public void put(Object key, Object value) {
		// A null value is skipped, leaving any existing entry under the key as it was.
		if (value == null) {
			return;
		}
		// Example: put("n", 5) stores the string "5", so get("n") returns "5" rather than an
		// Integer.
		stringRedisTemplate.opsForValue().set(key.toString(), value.toString());
	}

    /**
     * 通过key获取值
     * @param key
     * @return
     */
	@Override
	public Object get(Object key) {
		return stringRedisTemplate.opsForValue().get(key);
	}
}
