/*
 * Keeps tenant ids and tokens in two static, thread-safe maps shared by the whole process. Nothing
 * expires, so entries stay until they are removed.
 */
package com.galnovex.bpm.core.tenant;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 进程内的租户缓存（没有 Redis 时使用）: 键为 "ID_..." 的租户 id 与键为 "TOKEN_..." 的租户令牌.
 */
public class TenantCache {

	private static final Map<String, String> IDS = new ConcurrentHashMap<String, String>();

	private static final Map<String, String> TOKENS = new ConcurrentHashMap<String, String>();

	private TenantCache() {
	}

	public static void putId(String key, String id) {
		// ConcurrentHashMap rejects null keys and values, so null input is skipped here instead of
		// throwing; the getters likewise return null for a null key.
		if (key != null && id != null) {
			IDS.put(key, id);
		}
	}

	public static String getId(String key) {
		return key == null ? null : IDS.get(key);
	}

	public static void removeId(String key) {
		if (key != null) {
			IDS.remove(key);
		}
	}

	public static void putToken(String key, String token) {
		if (key != null && token != null) {
			TOKENS.put(key, token);
		}
	}

	public static String getToken(String key) {
		return key == null ? null : TOKENS.get(key);
	}

	public static void removeToken(String key) {
		if (key != null) {
			TOKENS.remove(key);
		}
	}

}
