/*
 * Collects the filters for an agent query, with paging fields from Activiti's own PaginateRequest
 * rather than the project's PaginateRequest used by the form and identity requests. The filters
 * fall into three groups. The first is whose setting it is: agentId, type, the names, userId and
 * agentUserId. The second is when it was created or modified, through four Date bounds. The third
 * is what it covers: category, process definition key or id, and process instance id. Every
 * accessor reads or writes a single field with no conversion.
 */
package com.galnovex.bpm.rest.service.api.identity;

import java.util.Date;

import org.activiti.rest.common.api.PaginateRequest;

/**
 * GET identity/ext/agents, POST query/ext/agents 的查询条件; 未给出的分页参数取自URL参数
 * 
 */
public class BpmAgentQueryRequest extends PaginateRequest {

	protected String agentId;
	protected String type;
	protected String name;
	/**
	 * The exact name, nameLike and nameLikeIgnoreCase are three separate fields, so a request can
	 * fill any combination of them.
	 */
	protected String nameLike;
	protected String nameLikeIgnoreCase;
	protected String userId;
	protected String agentUserId;
	/**
	 * The four date bounds are independent, nullable java.util.Date fields, and any of them may be
	 * set without the others.
	 */
	protected Date createBefore;
	protected Date createAfter;
	protected Date modifyBefore;
	protected Date modifyAfter;
	/**
	 * Boxed Boolean, so the filter can be absent as well as true or false. In BpmAgentResponse the
	 * same property is a primitive boolean.
	 */
	protected Boolean enable;
	protected String categoryId;
	protected String processDefinitionKey;
	protected String processDefinitionId;
	protected String processInstanceId;

	public String getAgentId() {
		return agentId;
	}

	public void setAgentId(String agentId) {
		this.agentId = agentId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNameLike() {
		return nameLike;
	}

	public void setNameLike(String nameLike) {
		this.nameLike = nameLike;
	}

	public String getNameLikeIgnoreCase() {
		return nameLikeIgnoreCase;
	}

	public void setNameLikeIgnoreCase(String nameLikeIgnoreCase) {
		this.nameLikeIgnoreCase = nameLikeIgnoreCase;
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

	public Date getCreateBefore() {
		return createBefore;
	}

	public void setCreateBefore(Date createBefore) {
		this.createBefore = createBefore;
	}

	public Date getCreateAfter() {
		return createAfter;
	}

	public void setCreateAfter(Date createAfter) {
		this.createAfter = createAfter;
	}

	public Date getModifyBefore() {
		return modifyBefore;
	}

	public void setModifyBefore(Date modifyBefore) {
		this.modifyBefore = modifyBefore;
	}

	public Date getModifyAfter() {
		return modifyAfter;
	}

	public void setModifyAfter(Date modifyAfter) {
		this.modifyAfter = modifyAfter;
	}

	/**
	 * 只查有效（true）或无效（false）的; null 不限
	 */
	public Boolean isEnable() {
		return enable;
	}

	public void setEnable(Boolean enable) {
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
