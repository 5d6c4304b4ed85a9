/*
 * Caches process definitions as serialized strings in the named cache. On read it deserializes the
 * definition and gives it a new event support via reflection before returning it; on write it
 * stores non-null definitions under a per-id lock.
 */
package com.galnovex.bpm.engine.cache;

import java.lang.reflect.Field;

import org.activiti.engine.delegate.event.impl.ActivitiEventSupport;
import org.activiti.engine.impl.persistence.entity.ProcessDefinitionEntity;
import org.springframework.util.ReflectionUtils;

public class CoherenceProcessEntityCache extends CoherenceBaseCache<ProcessDefinitionEntity> {
	
	public CoherenceProcessEntityCache(String url, String cache_name, String lmodel, String user) {
		super(url, cache_name, lmodel, user);
	}
	
	@Override
	public ProcessDefinitionEntity get(String id) {
		Object object = null;
		try{
			// Any failure while reading or deserializing is logged by message only and gives the
			// same null result as an absent entry.
			Object cached = cacheService.get(cache_name,id);
	        if (cached != null && cached instanceof String) {
	        	object = unSerialize((String)cached);
	        }
		}catch(Exception e){
			logger.error(e.getMessage());
		}
		if(object == null)
			return null;
		ProcessDefinitionEntity processDefinitionEntity = null;
		// A deserialized value of any other type is dropped and null is returned.
		if (object instanceof ProcessDefinitionEntity) {
			processDefinitionEntity = (ProcessDefinitionEntity) object;
			// eventSupport is transient: a deserialized definition needs a new one to start instances
			Field eventSupport = ReflectionUtils.findField(ProcessDefinitionEntity.class, "eventSupport");
			ReflectionUtils.makeAccessible(eventSupport);
			ReflectionUtils.setField(eventSupport, processDefinitionEntity, new ActivitiEventSupport());
        }
		return processDefinitionEntity;
	}

	@Override
	public void add(String id, ProcessDefinitionEntity object) {
        // Given the parameter's declared type, this test only rejects null, so a null definition
        // is never stored.
        if (object instanceof ProcessDefinitionEntity) {
        	logger.info("cache_name====>;;;;"+cache_name+"id===>"+id);
	        // Same lock, put, unlock sequence as the knowledge cache: serialize and put failures
	        // are logged and the unlock still runs.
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

}
