/*
 * Stand-in for the maker's web library (com.galnovex.web), written from its callers in this project.
 * There is no Redis here: entries are kept in this process, and getJedisTemplate() reports no Jedis pool,
 * which tells callers (com.galnovex.bpm.cache.CacheManager) to use their own local cache.
 */
package com.galnovex.web.cache.redis;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RedisCacheManager {

	private final JedisTemplate jedisTemplate = new JedisTemplate();

	private final Map<String, Entry> cache = new ConcurrentHashMap<String, Entry>();

	private static class Entry {
		final Serializable value;
		/** when the entry expires (System.currentTimeMillis()), or 0 for never */
		final long expiresAt;

		Entry(Serializable value, long expiresAt) {
			this.value = value;
			this.expiresAt = expiresAt;
		}

		boolean isExpired() {
			return expiresAt > 0 && System.currentTimeMillis() >= expiresAt;
		}
	}

	public JedisTemplate getJedisTemplate() {
		return jedisTemplate;
	}

	/**
	 * Keeps the value under the key until it is removed.
	 */
	public <T extends Serializable> void set(String key, T value) {
		put(key, value, 0L);
	}

	/**
	 * Keeps the value under the key for the given number of seconds.
	 */
	public <T extends Serializable> void putTimedCache(String key, T value, int timeout) {
		put(key, value, timeout > 0 ? System.currentTimeMillis() + timeout * 1000L : 0L);
	}

	@SuppressWarnings("unchecked")
	public <T extends Serializable> T get(String key) {
		if (key == null) {
			return null;
		}
		Entry entry = cache.get(key);
		if (entry == null) {
			return null;
		}
		if (entry.isExpired()) {
			cache.remove(key, entry);
			return null;
		}
		return (T) entry.value;
	}

	public void removeCache(String key) {
		if (key != null) {
			cache.remove(key);
		}
	}

	private void put(String key, Serializable value, long expiresAt) {
		if (key == null) {
			return;
		}
		if (value == null) {
			cache.remove(key);
			return;
		}
		cache.put(key, new Entry(value, expiresAt));
	}
}
