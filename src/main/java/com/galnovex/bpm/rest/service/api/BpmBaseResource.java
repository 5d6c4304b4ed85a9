/*
 * Base class for REST resources. It gives subclasses the injected response factory, a logger for
 * each class, and static fastjson helpers that convert objects and read typed request values.
 */
package com.galnovex.bpm.rest.service.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.activiti.rest.service.api.RestResponseFactory;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * REST资源的基类：响应工厂，及请求JSON的读取
 */
public class BpmBaseResource {

	/**
	 * Created with getClass(), so log lines show the name of the concrete subclass.
	 */
	protected Logger logger = Logger.getLogger(getClass());

	@Autowired
	protected RestResponseFactory restResponseFactory;

	/**
	 * Java对象转为JSON（对象为JSONObject，集合为JSONArray）
	 */
	protected static Object toJSON(Object javaObject) {
		return JSON.toJSON(javaObject);
	}

	protected static <T> T toJavaObject(JSONObject json, Class<T> clazz) {
		return JSON.toJavaObject(json, clazz);
	}

	/**
	 * 键的字符串值；没有该键时为null
	 */
	protected static String getStringValue(JSONObject json, String key) {
		return json.getString(key);
	}

	/**
	 * The Boolean and Integer wrappers are null for absent keys, so callers must check for null
	 * before unboxing.
	 */
	protected static Boolean getBooleanValue(JSONObject json, String key) {
		return json.getBoolean(key);
	}

	protected static Integer getIntegerValue(JSONObject json, String key) {
		return json.getInteger(key);
	}
}
