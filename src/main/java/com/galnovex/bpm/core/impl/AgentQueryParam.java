/*
 * A mutable set of agent query filters: the setters and the chained enable, unable and order
 * methods fill fields that a query mapping reads as they stand, with no checks. The chained
 * methods return this so calls can be strung together, while the plain setters return nothing.
 * Paging starts at row 0 with no upper limit.
 */
package com.galnovex.bpm.core.impl;

import java.io.Serializable;
import java.util.Date;

/**
 * 代理设置查询条件（映射文件直接读取这些字段）.
 */
public class AgentQueryParam implements Serializable {

	private static final long serialVersionUID = 1L;

	protected String agentId;
	protected String name;
	protected String nameLike;
	protected String nameLikeIgnoreCase;
	protected String type;
	protected String userId;
	protected String agentUserId;
	protected String categoryId;
	protected String processDefinitionKey;
	protected String processDefinitionId;
	protected String processInstanceId;
	protected Date createBefore;
	protected Date createAfter;
	protected Date modifyBefore;
	protected Date modifyAfter;
	/**
	 * Both flags start false and can only be switched on, never back off, and nothing here stops
	 * both from being true at once.
	 */
	protected boolean enable;
	protected boolean unable;
	/**
	 * Null until an order method runs, then a column name and a direction held as one piece of
	 * text.
	 */
	protected String orderBy;
	protected int firstResult = 0;
	/**
	 * The default of Integer.MAX_VALUE leaves the row count effectively unbounded until
	 * setMaxResults lowers it.
	 */
	protected int maxResults = Integer.MAX_VALUE;

	/**
	 * 只查有效的
	 */
	public AgentQueryParam enable() {
		this.enable = true;
		return this;
	}

	/**
	 * 只查无效的
	 */
	public AgentQueryParam unable() {
		this.unable = true;
		return this;
	}

	public AgentQueryParam orderByCreateTimeAsc() {
		this.orderBy = "CREATE_TIME_ ASC";
		return this;
	}

	public AgentQueryParam orderByCreateTimeDesc() {
		// Each order method overwrites orderBy, so the last one called decides: Asc then Desc
		// gives "CREATE_TIME_ DESC".
		this.orderBy = "CREATE_TIME_ DESC";
		return this;
	}

	public void setAgentId(String agentId) {
		this.agentId = agentId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNameLike(String nameLike) {
		this.nameLike = nameLike;
	}

	public void setNameLikeIgnoreCase(String nameLikeIgnoreCase) {
		this.nameLikeIgnoreCase = nameLikeIgnoreCase;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setAgentUserId(String agentUserId) {
		this.agentUserId = agentUserId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public void setProcessDefinitionKey(String processDefinitionKey) {
		this.processDefinitionKey = processDefinitionKey;
	}

	public void setProcessDefinitionId(String processDefinitionId) {
		this.processDefinitionId = processDefinitionId;
	}

	public void setProcessInstanceId(String processInstanceId) {
		this.processInstanceId = processInstanceId;
	}

	public void setCreateBefore(Date createBefore) {
		this.createBefore = createBefore;
	}

	public void setCreateAfter(Date createAfter) {
		this.createAfter = createAfter;
	}

	public void setModifyBefore(Date modifyBefore) {
		this.modifyBefore = modifyBefore;
	}

	public void setModifyAfter(Date modifyAfter) {
		this.modifyAfter = modifyAfter;
	}

	public void setFirstResult(int firstResult) {
		this.firstResult = firstResult;
	}

	public void setMaxResults(int maxResults) {
		this.maxResults = maxResults;
	}

}
