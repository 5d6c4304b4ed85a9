/*
 * Holds one activity's id, name and type, plus a free-form property map.
 */
package com.galnovex.bpm.rest.service.api.repository;

import java.util.Map;

/**
 * 流程定义中的一个环节：id、名称、类型及其属性（BpmRestResponseFactory.createActivityResponse填入）
 */
public class BpmActivityResponse {

	protected String id;

	protected String name;

	protected String type;

	/**
	 * Values are typed as Object, so what a key holds depends on who fills the map. The getter
	 * returns the stored map itself, which stays null until set.
	 */
	protected Map<String, Object> properties;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Map<String, Object> getProperties() {
		return properties;
	}

	public void setProperties(Map<String, Object> properties) {
		this.properties = properties;
	}

}
