/*
 * Turns an Agent into a flat bean of Strings and one boolean for a REST reply. The Agent
 * constructor copies ten properties once, so later changes to the Agent do not show up here. That
 * constructor never fills url, which must be set through setUrl. The no-argument constructor
 * leaves every field at its default, for code that fills the bean through setters.
 */
package com.galnovex.bpm.rest.service.api.identity;

import com.galnovex.bpm.core.agent.Agent;

/**
 * 代理设置的REST响应（也是 BpmAgentRequest 的基类, 请求体按属性绑定）
 * 
 */
public class BpmAgentResponse {

	protected String id;
	protected String url;
	protected String name;
	protected String type;
	protected String userId;
	protected String agentUserId;
	protected boolean enable;
	protected String categoryId;
	protected String processDefinitionKey;
	protected String processDefinitionId;
	protected String processInstanceId;

	public BpmAgentResponse() {
	}

	/**
	 * Calls each getter on agent, so a null agent throws NullPointerException at the first call.
	 */
	public BpmAgentResponse(Agent agent) {
		this.id = agent.getId();
		this.name = agent.getName();
		this.type = agent.getType();
		this.userId = agent.getUserId();
		this.agentUserId = agent.getAgentUserId();
		this.enable = agent.isEnable();
		this.categoryId = agent.getCategoryId();
		this.processDefinitionKey = agent.getProcessDefinitionKey();
		this.processDefinitionId = agent.getProcessDefinitionId();
		this.processInstanceId = agent.getProcessInstanceId();
	}

	/**
	 * id has no setter in this class, so it only comes from the Agent constructor. A bean built
	 * with the no-argument constructor keeps a null id.
	 */
	public String getId() {
		return id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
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
