/*
 * Base for clients of a remote JSON API: subclasses get the loaded configuration, a shared
 * ObjectMapper and POST helpers. Each instance loads HsCloudsConfig when it is constructed.
 * Construction fails with IllegalStateException if the properties file is missing from the class
 * path. httpJsonPost wraps the named parameters into one JSON object, sends it, and parses the
 * reply body into a Map.
 */
package com.galnovex.bpm.web.ctrl.bpm.user.hsclouds;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.support.PropertiesLoaderUtils;

/**
 * 企业云api: 以 JSON 对象 POST 参数, 返回的 JSON 对象转为 Map.
 */
public class HsCloudsApi {

	private final Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * Loaded per instance, so a system property changed later is seen only by instances created
	 * afterwards.
	 */
	protected HsCloudsConfig hsCloudsConfig = HsCloudsConfig.load();

	protected ObjectMapper objectMapper = new ObjectMapper();

	/**
	 * 企业云api 的配置: 地址及两个接口的路径. 取自 defaults/hsclouds.properties, 同名的系统属性优先
	 */
	public static class HsCloudsConfig {

		public static final String PROPERTIES_LOCATION = "defaults/hsclouds.properties";

		private String domain;
		private String qustores;
		private String qsuserstores;

		static HsCloudsConfig load() {
			Properties properties;
			try {
				properties = PropertiesLoaderUtils.loadProperties(new ClassPathResource(PROPERTIES_LOCATION));
			} catch (IOException e) {
				throw new IllegalStateException("找不到企业云api的配置：" + PROPERTIES_LOCATION, e);
			}
			HsCloudsConfig config = new HsCloudsConfig();
			config.domain = setting(properties, "hsclouds.domain");
			config.qustores = setting(properties, "hsclouds.qustores");
			config.qsuserstores = setting(properties, "hsclouds.qsuserstores");
			return config;
		}

		private static String setting(Properties properties, String key) {
			// The system property comes first, then the file, then the empty string. For example,
			// -Dhsclouds.domain=... overrides the file's value.
			return System.getProperty(key, properties.getProperty(key, ""));
		}

		/** api 地址, 如 http://host:port */
		public String getDomain() {
			return domain;
		}

		/** 企业云用户的组织机构 */
		public String getQustores() {
			return qustores;
		}

		/** 公司或部门的下级（部门、用户） */
		public String getQsuserstores() {
			return qsuserstores;
		}
	}

	/**
	 * POST 一个参数
	 */
	protected Map<String, Object> httpJsonPost(String url, String name, JsonNode value) throws IOException {
		Map<String, JsonNode> params = new HashMap<String, JsonNode>();
		params.put(name, value);
		return httpJsonPost(url, params, false);
	}

	/**
	 * 以 JSON 对象 POST 参数
	 * 
	 * @param logResponse
	 *            是否记录返回的内容
	 * @return 返回的 JSON 对象, 没有返回内容时为 null
	 */
	protected Map<String, Object> httpJsonPost(String url, Map<String, JsonNode> params, boolean logResponse)
			throws IOException {
		ObjectNode body = objectMapper.createObjectNode();
		// Each map entry becomes a top-level field. The one-parameter overload therefore sends
		// {name: value}.
		body.setAll(params);
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setRequestMethod("POST");
			// setDoOutput must precede getOutputStream. The body is fully written and closed
			// before getInputStream completes the exchange and reads the reply.
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			try {
				objectMapper.writeValue(out, body);
			} finally {
				out.close();
			}
			// HttpURLConnection.getInputStream throws IOException for status codes of 400 and
			// above, so error replies reach the caller as exceptions rather than maps.
			InputStream in = connection.getInputStream();
			String response;
			try {
				// The reply is decoded as UTF-8 whatever charset the server declares.
				response = IOUtils.toString(in, "UTF-8");
			} finally {
				in.close();
			}
			if (logResponse) {
				logger.info("POST " + url + " " + body + " -> " + response);
			}
			if (response.trim().length() == 0) {
				return null;
			}
			// A reply that is not a JSON object, such as an array, cannot be read as a Map;
			// Jackson then throws a mapping exception, which is an IOException.
			return objectMapper.readValue(response, Map.class);
		} finally {
			// Runs whether or not writing or reading threw.
			connection.disconnect();
		}
	}

}
