/*
 * Mutable holder for one activity reached during process simulation: its id, name, type, a
 * property map and the participants who handle it. Every field starts null and is filled through
 * setters. Getters return the stored map and list themselves, so a caller's changes to them show
 * through.
 */
package com.galnovex.bpm.engine;

import com.galnovex.bpm.participant.Participant;

import java.util.List;
import java.util.Map;

/**
 * 流程仿真（VirtualExecuteProcessCmd）经过的一个环节：活动、其属性及办理的参与者
 */
public class ActivityInfo {

	private String id;

	private String name;

	private String type;

	private Map<String, Object> properties;

	private List<Participant> participants;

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

	public List<Participant> getParticipants() {
		return participants;
	}

	public void setParticipants(List<Participant> participants) {
		this.participants = participants;
	}

}
