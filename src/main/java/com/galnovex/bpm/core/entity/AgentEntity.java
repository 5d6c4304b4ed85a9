/*
 * Holds one agent setting: the user being represented, the agent user, and fields for a category,
 * process definition key, process definition id and process instance. Id, tenant and timestamps
 * come from AbstractTenantEntity.
 */
package com.galnovex.bpm.core.entity;

import com.galnovex.bpm.core.agent.Agent;

/**
 * 代理设置（表 BPM_AGENT）
 */
public class AgentEntity extends AbstractTenantEntity implements Agent {

	private static final long serialVersionUID = 1L;

	private String name;

	/**
	 * Stored as free text; no values are checked here.
	 */
	private String type;

	/** 被代理的用户 */
	private String userId;

	/** 代理人 */
	private String agentUserId;

	/**
	 * Defaults to true, so a setting is enabled as soon as it is created unless set otherwise.
	 */
	private boolean enable = true;

	/** 限定的目录 */
	private String categoryId;

	/** 限定的流程 */
	private String processDefinitionKey;

	/**
	 * A plain string that stays null when unset; this class does not check that it matches
	 * processDefinitionKey.
	 */
	private String processDefinitionId;

	private String processInstanceId;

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

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getAgentUserId() {
		return agentUserId;
	}

	public void setAgentUserId(String agentUserId) {
		this.agentUserId = agentUserId;
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getProcessDefinitionKey() {
		return processDefinitionKey;
	}

	public void setProcessDefinitionKey(String processDefinitionKey) {
		this.processDefinitionKey = processDefinitionKey;
	}

	public String getProcessDefinitionId() {
		return processDefinitionId;
	}

	public void setProcessDefinitionId(String processDefinitionId) {
		this.processDefinitionId = processDefinitionId;
	}

	public String getProcessInstanceId() {
		return processInstanceId;
	}

	public void setProcessInstanceId(String processInstanceId) {
		this.processInstanceId = processInstanceId;
	}

}
