package com.galnovex.bpm.engine.cache;

import org.activiti.engine.impl.persistence.entity.ProcessDefinitionEntity;

public class CoherenceProcessEntityCache extends CoherenceBaseCache<ProcessDefinitionEntity> {
	
	public CoherenceProcessEntityCache(String url, String cache_name, String lmodel, String user) {
		super(url, cache_name, lmodel, user);
	}
	
	@Override
	public ProcessDefinitionEntity get(String id) {
		Object object = null;
		try{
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
		if (object instanceof ProcessDefinitionEntity) {
			processDefinitionEntity = (ProcessDefinitionEntity) object;
        }
		return processDefinitionEntity;
	}

	@Override
	public void add(String id, ProcessDefinitionEntity object) {
        if (object instanceof ProcessDefinitionEntity) {
        	logger.info("cache_name====>;;;;"+cache_name+"id===>"+id);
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
