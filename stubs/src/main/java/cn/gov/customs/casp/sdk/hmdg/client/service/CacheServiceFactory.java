/*
 * Stand-in for the China Customs H4A SDK's Coherence cache client (cn.gov.customs.casp.sdk.hmdg), written from its
 * callers in this project. There is no Coherence grid here: the named caches live in this process and every
 * cache service (whatever its join model and user) shares them.
 */
package cn.gov.customs.casp.sdk.hmdg.client.service;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

public class CacheServiceFactory {

	private static final Map<String, Map<Object, String>> CACHES = new ConcurrentHashMap<String, Map<Object, String>>();

	private static final Map<String, ReentrantLock> LOCKS = new ConcurrentHashMap<String, ReentrantLock>();

	private static final ICacheService SERVICE = new LocalCacheService();

	private CacheServiceFactory() {
	}

	public static ICacheService getCacheServiceInstance(String model, String[] users) {
		return SERVICE;
	}

	private static class LocalCacheService implements ICacheService {

		private Map<Object, String> cache(String cacheName) {
			Map<Object, String> cache = CACHES.get(cacheName);
			if (cache == null) {
				CACHES.putIfAbsent(cacheName, new ConcurrentHashMap<Object, String>());
				cache = CACHES.get(cacheName);
			}
			return cache;
		}

		private ReentrantLock lock(String cacheName, String key, boolean create) {
			String name = cacheName + '\0' + key;
			ReentrantLock lock = LOCKS.get(name);
			if (lock == null && create) {
				LOCKS.putIfAbsent(name, new ReentrantLock());
				lock = LOCKS.get(name);
			}
			return lock;
		}

		@Override
		public Object get(String cacheName, String key) {
			return key == null ? null : cache(cacheName).get(key);
		}

		@Override
		public void put(String cacheName, String key, String value) {
			if (key != null && value != null) {
				cache(cacheName).put(key, value);
			} else if (key != null) {
				cache(cacheName).remove(key);
			}
		}

		@Override
		public void remove(String cacheName, String key) {
			remove(cacheName, (Object) key);
		}

		@Override
		public void remove(String cacheName, Object key) {
			if (key != null) {
				cache(cacheName).remove(key);
			}
		}

		@Override
		public Set<?> getAllKey(String cacheName) {
			return cache(cacheName).keySet();
		}

		@Override
		public void lock(String cacheName, String key) {
			lock(cacheName, key, true).lock();
		}

		@Override
		public void unlock(String cacheName, String key) {
			ReentrantLock lock = lock(cacheName, key, false);
			if (lock != null && lock.isHeldByCurrentThread()) {
				lock.unlock();
			}
		}
	}
}
