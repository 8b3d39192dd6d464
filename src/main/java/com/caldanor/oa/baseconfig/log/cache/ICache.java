/*
 * Key-value cache contract: check, remove, store and look up entries by key.
 */
package com.caldanor.oa.baseconfig.log.cache;

public interface ICache {
	public boolean contains(Object key);
	public void remove(Object key);
	public void put(Object key, Object value);
	public Object get(Object key);
}
