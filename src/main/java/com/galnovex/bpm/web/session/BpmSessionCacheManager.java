/*
 * Wraps a RedisCacheManager for console login sessions. Credentials are stored under a prefixed
 * token key with the configured timeout. findSeed and the plain get, put and remove methods use
 * their keys exactly as given. cacheManager must be set before any other method is called.
 */
package com.galnovex.bpm.web.session;

import com.galnovex.web.cache.redis.RedisCacheManager;
import com.galnovex.web.cache.session.BpmLoginCredentials;

import java.io.Serializable;
import java.util.UUID;

/**
 * 控制台的登录会话缓存
 * 
 * <pre>
 * 登录token -> 登录凭据（用户名、登录时间），在timeout秒后失效；
 * 用户缓存（ShiroUser）、生成token的种子及其它键值直接存取。
 * </pre>
 */
public class BpmSessionCacheManager {

	/**
	 * The prefix keeps token keys apart from the seed and user cache keys; for example, token abc
	 * is stored as BPM_LOGIN_TOKEN_abc.
	 */
	private static final String LOGIN_TOKEN_ = "BPM_LOGIN_TOKEN_";

	private static final String SEED_KEY = "BPM_LOGIN_TOKEN_SEED";

	private RedisCacheManager cacheManager;

	/** 登录凭据的有效时间（秒），不大于0时不失效 */
	private int timeout = 0;

	public RedisCacheManager getCacheManager() {
		return cacheManager;
	}

	public void setCacheManager(RedisCacheManager cacheManager) {
		this.cacheManager = cacheManager;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	/**
	 * 生成登录token的种子，首次取用时生成并缓存
	 */
	public synchronized String findSeed() {
		String seed = cacheManager.get(SEED_KEY);
		if (seed == null) {
			seed = UUID.randomUUID().toString();
			cacheManager.set(SEED_KEY, seed);
		}
		return seed;
	}

	public void cacheUser(String token, BpmLoginCredentials cred) {
		cacheManager.putTimedCache(LOGIN_TOKEN_ + token, cred, timeout);
	}

	public Object getUser(String token) {
		// A null token returns null instead of looking up the key BPM_LOGIN_TOKEN_null.
		if (token == null) {
			return null;
		}
		return cacheManager.get(LOGIN_TOKEN_ + token);
	}

	public void disCacheUser(String token) {
		// Unlike getUser, a null token is not checked, so the key BPM_LOGIN_TOKEN_null is removed.
		cacheManager.removeCache(LOGIN_TOKEN_ + token);
	}

	public <T extends Serializable> void putUserCache(String key, T user) {
		// Stored without the token prefix or timeout, so the caller's key must not clash with
		// token or seed keys.
		cacheManager.set(key, user);
	}

	public Object getUserCache(String key) {
		return cacheManager.get(key);
	}

	public Object get(String key) {
		return cacheManager.get(key);
	}

	public void removeCache(String key) {
		cacheManager.removeCache(key);
	}
}
