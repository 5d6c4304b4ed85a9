/*
 * Caches arbitrary serializable values. add stores the serialized string under a per-id lock, and
 * get deserializes it back, returning null for absent or non-string entries.
 */
package com.galnovex.bpm.engine.cache;

public class CoherenceKnowledgeCache extends CoherenceBaseCache<Object> {

	public CoherenceKnowledgeCache(String url, String cache_name, String lmodel, String user) {
		super(url, cache_name, lmodel, user);
	}
	@Override
	public Object get(String id) {
		Object object = null;
		Object cached = cacheService.get(cache_name,id);
        if (cached != null && cached instanceof String) {
        	object = unSerialize((String)cached);
        }
		return object;
	}

	@Override
	public void add(String id, Object object) {
		logger.info("cache_name====>;;;;"+cache_name+"id===>"+id);
        // Exceptions from serialize or put are caught, so unlock below still runs; an exception
        // thrown by lock itself propagates.
        cacheService.lock(cache_name, id);
        try {
			String serialize = serialize(object);
			cacheService.put(cache_name, id, serialize);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
        cacheService.unlock(cache_name,id);

	}

}
