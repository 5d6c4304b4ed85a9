/*
 * Stand-in for the maker's web library (com.galnovex.web), written from its callers in this project.
 * This program runs without Redis, so there is no Jedis pool behind it.
 */
package com.galnovex.web.cache.redis;

public class JedisTemplate {

	/**
	 * Always null: no Redis pool is set up, so callers fall back to their local cache.
	 */
	public Object getJedisPool() {
		return null;
	}
}
