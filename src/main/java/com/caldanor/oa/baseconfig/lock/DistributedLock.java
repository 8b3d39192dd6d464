package com.caldanor.oa.baseconfig.lock;

import com.caldanor.oa.baseconfig.util.SpringContextUtil;
import com.caldanor.oa.baseconfig.util.UUIDGenerator;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.springframework.data.redis.core.RedisOperations;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.SessionCallback;

/**
 * @功能描述: redis分布式锁
 */
public class DistributedLock {
	@SuppressWarnings("rawtypes")
	public String lockWithTimeout(String lockName, long acquireTimeout, long timeout) {
		RedisTemplate redisTemplate = (RedisTemplate) SpringContextUtil.getBean("redisTemplate");
		// The random 32-character identifier marks this caller as holder. releaseLock deletes the
		// key only when it still holds this value.
		String identifier = new UUIDGenerator().getNextSeqId(32);
		String lockKey = "lock:" + lockName;
		// timeout is in milliseconds, truncated to whole seconds: 2500 gives 2.
		int lockExpire = (int) (timeout / 1000);
		long end = System.currentTimeMillis() + acquireTimeout;
		while (System.currentTimeMillis() < end) {
			// 采用原子命令SETNX尝试获取锁，lockExpire为key的生存时间，防止死锁的发生
			// 即使Redis的SETNX命令执行失败或者获锁的进程执行任务后发生意外没有来得及释放锁，但由于
			// 锁本身有个超时时间存在，所以到时间后会自动释放锁。
			boolean acquired = redisTemplate.opsForValue().setIfAbsent(lockKey, identifier, lockExpire,
					TimeUnit.SECONDS);
			if (acquired) {
				return identifier;
			}

			// 超时时间检测机制，防止因进程奔溃而导致死锁的发生。
			if (redisTemplate.getExpire(lockKey) == -1) {
				redisTemplate.expire(lockKey, lockExpire, TimeUnit.SECONDS);
			}
			// 锁被占用时稍等后重试，直到acquireTimeout用完
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return null;
			}
		}
		return null;
	}

	@SuppressWarnings({"rawtypes", "unchecked"})
	public boolean releaseLock(String lockName, String identifier) {
		RedisTemplate redisTemplate = (RedisTemplate) SpringContextUtil.getBean("redisTemplate");
		String lockKey = "lock:" + lockName;
		// WATCH, GET, MULTI, DEL and EXEC must share one connection, so they run in one session.
		return (Boolean) redisTemplate.execute(new SessionCallback<Boolean>() {
			@Override
			public Boolean execute(RedisOperations operations) {
				boolean retFlag = false;
				while (true) {
					// WATCH makes exec return no results (an empty list here, null with some clients) if the
					// key changed before the delete ran. In that case the loop reads and compares again.
					operations.watch(lockKey);
					// A lock now held under another identifier is left alone and false is returned.
					if (identifier.equals(operations.opsForValue().get(lockKey))) {
						operations.multi();
						operations.delete(lockKey);
						List<Object> results = operations.exec();
						if (results == null || results.isEmpty()) {
							continue;
						}
						retFlag = true;
					}
					break;
				}
				operations.unwatch();
				return retFlag;
			}
		});
	}

}
