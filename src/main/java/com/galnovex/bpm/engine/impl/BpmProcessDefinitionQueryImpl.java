/*
 * Extends the Activiti process definition query with several filters: lists of deployment, process
 * definition, application and category ids, a single application id, a key word, and the tenant.
 * Each extra filter is passed to the inherited addParam under its own key and returns this, so
 * calls can be chained.
 */
package com.galnovex.bpm.engine.impl;

import com.galnovex.bpm.core.category.CategoryLimit;
import com.galnovex.bpm.core.tenant.TenantLimit;

import java.util.List;
import java.util.Set;

import org.activiti.engine.impl.ProcessDefinitionQueryImpl;
import org.activiti.engine.impl.interceptor.CommandContext;
import org.activiti.engine.impl.interceptor.CommandExecutor;
import org.activiti.engine.repository.ProcessDefinitionQuery;

public class BpmProcessDefinitionQueryImpl extends ProcessDefinitionQueryImpl implements
		CategoryLimit<BpmProcessDefinitionQueryImpl>, TenantLimit<ProcessDefinitionQuery> {

	private static final long serialVersionUID = 1L;

	public BpmProcessDefinitionQueryImpl() {
	}

	public BpmProcessDefinitionQueryImpl(CommandContext commandContext) {
		super(commandContext);
	}

	public BpmProcessDefinitionQueryImpl(CommandExecutor commandExecutor) {
		super(commandExecutor);
	}

	/**
	 * Deployment ids come as a List, while the other id filters take a Set.
	 */
	public BpmProcessDefinitionQueryImpl deploymentIds(List<String> deploymentIds) {
		addParam("deploymentIds", deploymentIds);
		return this;
	}

	@Override
	public BpmProcessDefinitionQueryImpl categoryIds(Set<String> categoryIds) {
		addParam("categoryIds", categoryIds);
		return this;
	}

	public BpmProcessDefinitionQueryImpl processDefinitionIds(Set<String> processDefinitionIds) {
		addParam("processDefinitionIds", processDefinitionIds);
		return this;
	}

	public BpmProcessDefinitionQueryImpl applicationIds(Set<String> applicationIds) {
		addParam("applicationIds", applicationIds);
		return this;
	}

	/**
	 * Single-value counterpart to applicationIds, stored under the separate key applicationId.
	 */
	public BpmProcessDefinitionQueryImpl applicationId(String applicationId) {
		addParam("applicationId", applicationId);
		return this;
	}

	/**
	 * The key word is passed on as given, under the key keyWord.
	 */
	public BpmProcessDefinitionQueryImpl keyWord(String keyWord) {
		addParam("keyWord", keyWord);
		return this;
	}

	@Override
	public ProcessDefinitionQuery tenantId(String tenantId) {
		// Delegates to processDefinitionTenantId and returns the ProcessDefinitionQuery interface,
		// not this subclass, which ends a chain of the extra filters.
		return this.processDefinitionTenantId(tenantId);
	}

}
