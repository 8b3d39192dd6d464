/*
 * IKeyGenerator that returns a fresh random version 4 UUID string, 36 characters long, per call.
 */
package com.caldanor.oa.baseconfig.log.cache;

import java.util.UUID;

import org.springframework.stereotype.Component;

@Component
public class UuidKeyGeneratorImpl implements IKeyGenerator {
	@Override
    public String next() {
        return UUID.randomUUID().toString();
    }
}
