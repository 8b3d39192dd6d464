/*
 * Runs DistributedLock, the ISysCache bean and the in-memory and Redis ICache implementations
 * against Redis in a Spring Boot context. The cleanup before each test deletes every key the tests
 * write, so no test sees values left by another. getExpire reads expiries in seconds, where -1
 * means the key has none.
 */
package com.caldanor.oa.baseconfig;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.caldanor.oa.baseconfig.lock.DistributedLock;
import com.caldanor.oa.baseconfig.log.cache.ICache;
import com.caldanor.oa.baseconfig.log.cache.MapCacheImpl;
import com.caldanor.oa.baseconfig.log.cache.RedisCacheImpl;
import com.caldanor.oa.baseconfig.util.ISysCache;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.StringRedisTemplate;

/**
 * 经Redis运行：分布式锁、系统缓存、键值缓存
 */
@SpringBootTest
class RedisJobsTest {

    @Autowired
    private RedisTemplate<Object, Object> redisTemplate;

    @Autowired
    private StringRedisTemplate stringRedisTemplate;

    @Autowired
    private ISysCache sysCache;

    @Autowired
    private AutowireCapableBeanFactory beanFactory;

    @BeforeEach
    void clean() {
        redisTemplate.delete(List.of("lock:公文编号", "cache:k", "cache:ttl", "cache:list", "cache:map"));
        // trace:k is deleted through the string template because RedisCacheImpl's value reads back
        // through it as plain text.
        stringRedisTemplate.delete("trace:k");
    }

    @Test
    void lockIsHeldUntilItsHolderReleasesIt() {
        DistributedLock lock = new DistributedLock();
        // Going by the retry case below, the second argument bounds waiting and the third gives
        // the key a 2500 ms life, read back as 1 or 2 seconds; the holder is a 32-character id
        // kept under lock:<name>.
        String holder = lock.lockWithTimeout("公文编号", 1000, 2500);
        assertThat(holder).hasSize(32);
        assertThat(redisTemplate.getExpire("lock:公文编号")).isBetween(1L, 2L);
        // A second attempt while the lock is held waits out its 1000 ms and returns null.
        assertThat(lock.lockWithTimeout("公文编号", 1000, 2500)).isNull();

        // Release deletes the key only when the stored value equals the given holder; otherwise it
        // returns false and the lock stays.
        assertThat(lock.releaseLock("公文编号", "another-holder")).isFalse();
        assertThat(redisTemplate.opsForValue().get("lock:公文编号")).isEqualTo(holder);
        assertThat(lock.releaseLock("公文编号", holder)).isTrue();
        assertThat(redisTemplate.hasKey("lock:公文编号")).isFalse();
        assertThat(lock.lockWithTimeout("公文编号", 1000, 2500)).isNotNull().isNotEqualTo(holder);
        // 锁被占用时在acquireTimeout内重试，占用者的锁过期后即可获得
        assertThat(lock.lockWithTimeout("公文编号", 4000, 2500)).hasSize(32);
    }

    @Test
    void keyValuesWithAndWithoutTtl() {
        sysCache.setKeyValue("cache:k", "值");
        // A TTL argument in seconds sets an expiry; the one-argument form leaves the key without
        // one.
        sysCache.setKeyValue("cache:ttl", 42, 60L);
        assertThat(sysCache.getValueByKey("cache:k")).isEqualTo("值");
        assertThat(redisTemplate.getExpire("cache:k")).isEqualTo(-1L);
        assertThat(sysCache.getValueByKey("cache:ttl")).isEqualTo(42);
        assertThat(redisTemplate.getExpire("cache:ttl")).isBetween(1L, 60L);
        // Writing again with -1 replaces the value and drops the earlier expiry.
        sysCache.setKeyValue("cache:ttl", 43, -1L);
        assertThat(redisTemplate.getExpire("cache:ttl")).isEqualTo(-1L);

        sysCache.deleteKey("cache:k", "cache:ttl");
        assertThat(redisTemplate.hasKey("cache:k")).isFalse();
        assertThat(redisTemplate.hasKey("cache:ttl")).isFalse();
    }

    @Test
    void listIsStoredWholeOnNewAndExistingKeys() {
        sysCache.setValueList("cache:list", new ArrayList<>(List.of("a", "b")), 60L);
        assertThat(sysCache.getListValueByKey("cache:list")).isEqualTo(List.of("a", "b"));
        assertThat(redisTemplate.getExpire("cache:list")).isBetween(1L, 60L);
        sysCache.listAddValue("cache:list", List.of("c"));
        sysCache.setValueList("cache:k", new ArrayList<>(List.of("x")));
        sysCache.listAddValue("cache:k", List.of("y"));
        assertThat(sysCache.getListValueByKey("cache:list")).isEqualTo(List.of("a", "b", "c"));
        assertThat(sysCache.getListValueByKey("cache:k")).isEqualTo(List.of("x", "y"));
        // One element means the whole list is stored as a single Redis list entry, and appending
        // keeps it a single entry.
        assertThat(redisTemplate.opsForList().size("cache:list")).isEqualTo(1L);

        redisTemplate.delete("cache:list");
        // On a missing key, listAddValue starts a new list holding only the added items.
        sysCache.listAddValue("cache:list", List.of("d"));
        assertThat(sysCache.getListValueByKey("cache:list")).isEqualTo(List.of("d"));
    }

    @Test
    void mapMergesIntoTheHash() {
        sysCache.setValueMap("cache:map", Map.of("a", "1", "b", "2"));
        // The second write merges into the hash: b is overwritten, a is kept, c is added, and its
        // 60 second TTL applies to the key.
        sysCache.setValueMap("cache:map", Map.of("b", "3", "c", "4"), 60L);
        assertThat(sysCache.getMapValueByKey("cache:map")).isEqualTo(Map.of("a", "1", "b", "3", "c", "4"));
        assertThat(redisTemplate.getExpire("cache:map")).isBetween(1L, 60L);
    }

    @Test
    void keyValueCachesInMemoryAndInRedis() {
        ICache map = new MapCacheImpl();
        map.put("k", 1);
        // A null value leaves the earlier value in place, so k still maps to 1.
        map.put("k", null);
        assertThat(map.get("k")).isEqualTo(1);
        assertThatThrownBy(() -> map.put(null, 1)).hasMessage("key不能为空");
        map.remove("k");
        assertThat(map.contains("k")).isFalse();

        ICache redis = beanFactory.createBean(RedisCacheImpl.class);
        redis.put("trace:k", 7);
        assertThat(redis.contains("trace:k")).isTrue();
        // The Redis cache stores values as text, so 7 comes back as the string "7".
        assertThat(redis.get("trace:k")).isEqualTo("7");
        assertThat(stringRedisTemplate.opsForValue().get("trace:k")).isEqualTo("7");
        redis.remove("trace:k");
        assertThat(redis.contains("trace:k")).isFalse();
    }
}
