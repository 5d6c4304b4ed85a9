/*
 * Stand-in for the China Customs H4A SDK's Coherence cache client (cn.gov.customs.casp.sdk.hmdg), written from its
 * callers in this project: named caches of string keys.
 */
package cn.gov.customs.casp.sdk.hmdg.client.service;

import java.util.Set;

public interface ICacheService {

	Object get(String cacheName, String key);

	void put(String cacheName, String key, String value);

	void remove(String cacheName, String key);

	void remove(String cacheName, Object key);

	Set<?> getAllKey(String cacheName);

	void lock(String cacheName, String key);

	void unlock(String cacheName, String key);
}
