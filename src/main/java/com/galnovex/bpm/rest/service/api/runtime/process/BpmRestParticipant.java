/*
 * Describes one participant by id, code, name and type Strings, plus an int priority.
 */
package com.galnovex.bpm.rest.service.api.runtime.process;

/**
 * 指派信息中的一个参与者
 */
public class BpmRestParticipant {

	protected String id;

	protected String code;

	protected String name;

	protected String type;

	/**
	 * A primitive int, so an omitted priority reads as 0 and cannot be told apart from an explicit
	 * 0.
	 */
	protected int priority;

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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

}
