/*
 * Bean for one entry of a description item, holding an id, code, name and a free-form map of
 * further string attributes.
 */
package com.galnovex.bpm.participant;

import java.util.HashMap;
import java.util.Map;

/**
 * 参与者描述项的明细：一个用户、用户组、组织、岗位...（id），及扩展属性
 */
public class ProcessParticipantDetail {

	private String id;

	private String code;

	private String name;

	private Map<String, String> others = new HashMap<String, String>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Map<String, String> getOthers() {
		return others;
	}

	public void setOthers(Map<String, String> others) {
		this.others = others;
	}

	/**
	 * Recreates the map if a setter replaced it with null, so adding does not fail for that
	 * reason; an existing key's value is overwritten.
	 */
	public void addOthers(String key, String value) {
		if (others == null) {
			others = new HashMap<String, String>();
		}
		others.put(key, value);
	}

	/**
	 * Gives null both when the map was set to null and when the key is absent.
	 */
	public String getFromOthers(String key) {
		return others == null ? null : others.get(key);
	}

}
