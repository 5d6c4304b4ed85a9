/*
 * Loads mq.properties as UTF-8, preferring a file in the given directory and otherwise falling
 * back to defaults/mq.properties on the classpath. If reading fails, the error is logged and null
 * is returned, so callers must handle a null result.
 */
package com.galnovex.bpm.message.defaultImpl;

import java.io.IOException;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.EncodedResource;
import org.springframework.core.io.support.PropertiesLoaderUtils;

public class MQProperties {
	/**
	 * 默认属性文件位置（类路径）
	 */
	public static final String PROPERTIES_LOCATION = "defaults/mq.properties";
	private static final Logger logger=LoggerFactory.getLogger(MQProperties.class);
	
	public static Properties getProperties(String defaultDir){
		Resource resource = null;
		try{
			String path=null;
			// A null or blank directory skips the file system; "/opt/conf" becomes
			// "/opt/conf/mq.properties".
			if(defaultDir!=null && !"".equals(defaultDir.trim())){
				path=defaultDir+"/mq.properties";
			}
			if(path!=null && !"".equals(path.trim()))
			resource = new FileSystemResource(path);
		}catch(Exception e){
			logger.error(e.getMessage(),e);
		}
		// A file path that does not exist also falls back to the classpath default.
		if(resource == null || !resource.exists())resource = new ClassPathResource(PROPERTIES_LOCATION);
		EncodedResource encRes = new EncodedResource(resource,"UTF-8");
		Properties properties=null;
		try {
			properties=PropertiesLoaderUtils.loadProperties(encRes);
		} catch (IOException e) {
			logger.error(e.getMessage(),e);
		}
		return properties;
	}

}
