/*
 * Base for deployment caches kept in a remote named cache service. The constructor loads the
 * client config from a URL and gets a service in JOIN or EXTEND mode for one user. Subclasses
 * store values under string ids in the cache named cache_name. This class adds removal and a codec
 * that turns Java-serialized objects into strings, so stored values must go in through serialize
 * and come back through unSerialize.
 */
package com.galnovex.bpm.engine.cache;

import cn.gov.customs.casp.sdk.hmdg.client.config.ConfigEnv;
import cn.gov.customs.casp.sdk.hmdg.client.service.CacheServiceFactory;
import cn.gov.customs.casp.sdk.hmdg.client.service.ICacheService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Properties;
import java.util.Set;

import org.activiti.engine.impl.persistence.deploy.DeploymentCache;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class CoherenceBaseCache<T> implements DeploymentCache<T> {
	protected static final Logger logger = LoggerFactory.getLogger(CoherenceKnowledgeCache.class);
	
	protected ICacheService cacheService;
	protected Properties properties;
	/**
	 * Every entry this instance touches lives in this one named cache, and instances built with
	 * the same name share entries.
	 */
	protected String cache_name; 

	public CoherenceBaseCache(String url, String cache_name, String lmodel, String user) {
		this.cache_name = cache_name; 

		try {
			// A failed config load is only logged; construction continues and the service factory
			// is still called.
			ConfigEnv.loadDefualtConfig(url);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}

		// Null or blank gives JOIN, "extend" in any letter case gives EXTEND, and any other text,
		// such as "replicate", falls back to JOIN.
		if(lmodel == null || "".equals(lmodel.trim())){
			lmodel = "JOIN";
		}else if(lmodel.equalsIgnoreCase("EXTEND")){
			lmodel = "EXTEND";
		}else {
			lmodel = "JOIN";
		} 
		
		cacheService = (CacheServiceFactory.getCacheServiceInstance(lmodel, new String[] { user }));
	}

	public abstract T get(String id);
	public abstract void add(String id, T object);

	public void remove(String id) {
		cacheService.remove(cache_name, id);
	}

	public void clear() {
		
		// Keys are removed one at a time, so with a shared cache name this also drops entries
		// written by any other cache on that name.
		Set<?> set = cacheService.getAllKey(cache_name);
		if(set == null || set.size() <= 0){
			return;
		}
		
		for (Object object : set) {
			if(object != null){
				cacheService.remove(cache_name, object);
			}
		}
	}

	
	protected String serialize(Object obj) {
		String serStr = null;
		
		ByteArrayOutputStream byteArrayOutputStream = null;
		ObjectOutputStream objectOutputStream = null;
		
		try {
			byteArrayOutputStream = new ByteArrayOutputStream();
			objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
			objectOutputStream.writeObject(obj);
			// ISO-8859-1 maps each byte to exactly one char, so the bytes come back unchanged in
			// unSerialize. URL encoding then turns them into ASCII text.
			serStr = byteArrayOutputStream.toString("ISO-8859-1");
			
			serStr = URLEncoder.encode(serStr, "UTF-8");
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}finally {
			try {
				objectOutputStream.close();
				byteArrayOutputStream.close();
			} catch (Exception e1) {
				logger.error(e1.getMessage(), e1);
			}
		}
		// Null when writing fails, for example for an object that is not Serializable.
		return serStr;
	}
	
	protected Object unSerialize(String serStr) {
		Object obj = null;

		ByteArrayInputStream byteArrayInputStream = null;
		ObjectInputStream objectInputStream = null;
		try {
			// Reverses serialize by URL-decoding and then turning the text back into the original
			// ISO-8859-1 bytes. A null or malformed string ends in the catch and yields null.
			String redStr = URLDecoder.decode(serStr, "UTF-8");

			byteArrayInputStream = new ByteArrayInputStream(redStr.getBytes("ISO-8859-1"));
			objectInputStream = new ObjectInputStream(byteArrayInputStream);
			obj = objectInputStream.readObject();
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		} finally {
			try {
				if (objectInputStream != null) {
					objectInputStream.close();
				}
				if (byteArrayInputStream != null) {
					byteArrayInputStream.close();
				}
			} catch (IOException e) {
				logger.error(e.getMessage(), e);
			}
		}
		return obj;
	}
}
