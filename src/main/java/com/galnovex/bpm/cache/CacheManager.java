/*
 * Stores, reads and removes serializable values in Redis through the injected RedisCacheManager
 * or, when that manager's Jedis pool is null, in the static TenantCache id and token maps. Every
 * public operation calls useCache first, which dereferences the manager, so setCacheManager must
 * run before any put, get or remove.
 */
package com.galnovex.bpm.cache;

import com.galnovex.bpm.core.tenant.TenantCache;
import com.galnovex.web.cache.redis.RedisCacheManager;

import java.io.Serializable;

public class CacheManager {

    public static final String REST_CACHE_ = "REST_CACHE_";
    public static final String ID_ = "ID_";
    public static final String TOKEN_ = "TOKEN_";

    private RedisCacheManager cacheManager;
    /**
     * Values above zero are passed to putTimedCache; zero or below makes put store Redis entries
     * with plain set, without a timeout.
     */
    private int timeout = 0;

    public CacheManager() {
        super();
    }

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

    public <T extends Serializable> void put(String key, T value) {
        if (useCache()) {
            // Redis keys get the REST_CACHE_ prefix at most once, so ID_abc is stored as
            // REST_CACHE_ID_abc while REST_CACHE_x is kept as it is.
            if (!key.startsWith(REST_CACHE_))
                key = REST_CACHE_ + key;
            if (timeout > 0)
                cacheManager.putTimedCache(key, value, timeout);
            else
                cacheManager.set(key, value);
        } else {
            // Local mode keeps only ID_ and TOKEN_ keys, without the prefix, and casts the value
            // to String; any other key is silently dropped, and get then returns null for it.
            if (key.startsWith(ID_))
                TenantCache.putId(key, (String) value);
            else if (key.startsWith(TOKEN_))
                TenantCache.putToken(key, (String) value);
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends Serializable> T get(String key) {
        if (useCache()) {
            if (!key.startsWith(REST_CACHE_))
                key = REST_CACHE_ + key;
            return (T) cacheManager.get(key);
        } else {
            if (key.startsWith(ID_))
                return (T) TenantCache.getId(key);
            else if (key.startsWith(TOKEN_))
                return (T) TenantCache.getToken(key);
        }

        return null;
    }

    public void remove(String key) {
        if (useCache()) {
            if (!key.startsWith(REST_CACHE_))
                key = REST_CACHE_ + key;
            cacheManager.removeCache(key);
        } else {
            if (key.startsWith(ID_))
                TenantCache.removeId(key);
            else if (key.startsWith(TOKEN_))
                TenantCache.removeToken(key);
        }
    }

    private boolean useCache() {
        // jedisPool为null时沿用本地缓存
        return cacheManager.getJedisTemplate().getJedisPool() != null;
    }
}
