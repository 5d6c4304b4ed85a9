/*
 * Loads the cache settings as UTF-8 properties. A cache.properties file in the given directory is
 * used when it exists; otherwise the bundled classpath defaults are read.
 */
package com.galnovex.bpm.engine.cache;

import java.io.IOException;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.EncodedResource;
import org.springframework.core.io.support.PropertiesLoaderUtils;

public class CacheProperties {
	
	public static final String PROPERTIES_LOCATION ="defaults/cache.properties";
	private static final Logger logger = LoggerFactory.getLogger(CoherenceKnowledgeCache.class);
	
	public static Properties getProperties(String defaultDir) throws IOException {
		
		Resource resource = null;
		try{
			String path = null;

			// For defaultDir "conf" the path becomes "conf/cache.properties". A null or blank
			// directory leaves path null, so the classpath default is used.
			if(defaultDir != null && !((defaultDir.trim()).equals(""))){
				path = defaultDir + "/cache.properties";
			}
			
			if(path != null && !((path.trim()).equals(""))){
				resource = new FileSystemResource(path);
			}
		}catch (Exception e){
			logger.error(e.getMessage(), e);
		}
		
		// A missing file also falls back here. If the classpath default is absent too, loading
		// fails and the IOException reaches the caller.
		if(resource == null || !resource.exists()){
			resource = new ClassPathResource(PROPERTIES_LOCATION);
		}
		
		EncodedResource encRes = new EncodedResource(resource, "UTF-8");
		
		return PropertiesLoaderUtils.loadProperties(encRes);
	}
}
