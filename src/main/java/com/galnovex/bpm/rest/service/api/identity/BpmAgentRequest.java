/*
 * Carries the writable agent fields for create and update, reusing the response type's properties
 * and adding a changed flag for each of nine fields. Each overridden setter stores the value
 * through the parent and then raises its flag. populateAgentFromRequest and updateAgent copy a
 * field onto the agent only when its flag is true. So a field whose setter never ran leaves the
 * agent's value untouched, even where copying it would write null.
 */
package com.galnovex.bpm.rest.service.api.identity;

/**
 * POST identity/ext/agents request
 * PUT identity/ext/agents/{agentId} request
 * 
 */
public class BpmAgentRequest extends BpmAgentResponse {

	/**
	 * Flags start false and are never reset. Setting a field to null still raises its flag, so an
	 * explicit null is copied onto the agent and clears that field.
	 */
	protected boolean nameChanged = false;
	protected boolean typeChanged = false;
	protected boolean userIdChanged = false;
	protected boolean agentUserIdChanged = false;
	protected boolean enableChanged = false;
	protected boolean categoryIdChanged = false;
	protected boolean processDefinitionKeyChanged = false;
	protected boolean processDefinitionIdChanged = false;
	protected boolean processInstanceIdChanged = false;

	public void setName(String name) {
		super.setName(name);
		this.nameChanged = true;
	}

	public void setType(String type) {
		super.setType(type);
		this.typeChanged = true;
	}

	public void setUserId(String userId) {
		super.setUserId(userId);
		this.userIdChanged = true;
	}

	public void setAgentUserId(String agentUserId) {
		super.setAgentUserId(agentUserId);
		this.agentUserIdChanged = true;
	}

	/**
	 * This setter takes a primitive boolean, so enable cannot be set to null through it.
	 */
	public void setEnable(boolean enable) {
		super.setEnable(enable);
		this.enableChanged = true;
	}

	public void setCategoryId(String categoryId) {
		super.setCategoryId(categoryId);
		this.categoryIdChanged = true;
	}

	public void setProcessDefinitionId(String processDefinitionId) {
		super.setProcessDefinitionId(processDefinitionId);
		this.processDefinitionIdChanged = true;
	}

	public void setProcessDefinitionKey(String processDefinitionKey) {
		super.setProcessDefinitionKey(processDefinitionKey);
		this.processDefinitionKeyChanged = true;
	}

	public void setProcessInstanceId(String processInstanceId) {
		super.setProcessInstanceId(processInstanceId);
		this.processInstanceIdChanged = true;

	}

	public boolean isNameChanged() {
		return nameChanged;
	}

	public boolean isTypeChanged() {
		return typeChanged;
	}

	public boolean isUserIdChanged() {
		return userIdChanged;
	}

	public boolean isAgentUserIdChanged() {
		return agentUserIdChanged;
	}

	public boolean isEnableChanged() {
		return enableChanged;
	}

	public boolean isCategoryIdChanged() {
		return categoryIdChanged;
	}

	public boolean isProcessDefinitionKeyChanged() {
		return processDefinitionKeyChanged;
	}

	public boolean isProcessDefinitionIdChanged() {
		return processDefinitionIdChanged;
	}

	public boolean isProcessInstanceIdChanged() {
		return processInstanceIdChanged;
	}

}
