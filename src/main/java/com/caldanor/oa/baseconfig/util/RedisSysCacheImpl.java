/*
 * ISysCache over a raw RedisTemplate, so keys and values go through whatever serializers that
 * template uses. Plain values use string operations and maps go into Redis hashes. A list is
 * stored whole as element 0 of a Redis list, and listAddValue reads that element, appends to it
 * and writes it back. The timed variants treat a negative time as no expiry and otherwise set a
 * TTL in seconds.
 */
package com.caldanor.oa.baseconfig.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Component;

/**
 * For redisTemplate
 *
 */
@Component
public class RedisSysCacheImpl implements ISysCache {

	@Autowired
	private RedisTemplate redisTemplate;

	@Override
	public void deleteKey(Object... key) {
		for(Object k : key) {
			redisTemplate.delete(k);
		}
	}

	@Override
	public void setKeyValue(Object key, Object value) {
		redisTemplate.opsForValue().set(key,value);
	}

	@Override
	public void setKeyValue(Object key, Object value, Long time) {
		// A negative time means no expiry, and a null time fails with a NullPointerException when
		// it is unboxed.
		if(time < 0) {
			setKeyValue(key, value);
			return;
		}
		redisTemplate.opsForValue().set(key,value,time,TimeUnit.SECONDS);
	}

	@Override
	public Object getValueByKey(Object key) {
		return redisTemplate.opsForValue().get(key);
	}

	@Override
	public void setValueList(Object key, List<?> list) {
		// The whole list becomes one element: LSET on index 0 where the Redis list exists, else a
		// new Redis list holding it as element 0.
		if (redisTemplate.hasKey(key)) {
			redisTemplate.opsForList().set(key, 0, list);
		} else {
			redisTemplate.opsForList().rightPush(key, list);
		}
	}

	@Override
	public void setValueList(Object key, List<?> list, Long time) {
		setValueList(key, list);
		if(time < 0) {
			return;
		}
		redisTemplate.expire(key, time, TimeUnit.SECONDS);
	}

	@Override
	public void listAddValue(Object key, List<?> list) {
		// Example: a stored [a] plus a list of [b, c] is written back as [a, b, c] in element 0. A
		// missing key starts from an empty list.
		List storedList = (List) redisTemplate.opsForList().index(key, 0);
		if(storedList == null) {
			storedList = new ArrayList();
		}
		storedList.addAll(list);
		setValueList(key, storedList);
	}

	@Override
	public List<?> getListValueByKey(Object key) {
		return (List<?>) redisTemplate.opsForList().index(key, 0);
	}

	@Override
	public void setValueMap(Object key, Map<?, ?> map) {
		// putAll merges into any existing hash, so fields absent from map keep their earlier
		// values.
		redisTemplate.opsForHash().putAll(key, map);
	}

	@Override
	public void setValueMap(Object key, Map<?, ?> map, Long time) {
		setValueMap(key, map);
		if(time < 0) {
			return;
		}
		redisTemplate.expire(key, time, TimeUnit.SECONDS);
	}

	@Override
	public Map<?, ?> getMapValueByKey(Object key) {
		return redisTemplate.opsForHash().entries(key);
	}
}
