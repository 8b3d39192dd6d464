/*
 * Supplies a new string key on each call to next.
 */
package com.caldanor.oa.baseconfig.log.cache;

public interface IKeyGenerator {
	public String next();
}
