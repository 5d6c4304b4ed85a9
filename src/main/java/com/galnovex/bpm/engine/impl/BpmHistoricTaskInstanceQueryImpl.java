/*
 * Historic task query with extra filters on assignees, task definition keys and process definition
 * categories, each stored as a query parameter that BpmQueryInterceptor turns into an "in"
 * condition. The tenant limit maps to the engine's task tenant filter.
 */
package com.galnovex.bpm.engine.impl;

import com.galnovex.bpm.core.category.CategoryLimit;
import com.galnovex.bpm.core.tenant.TenantLimit;

import java.util.Set;

import org.activiti.engine.history.HistoricTaskInstanceQuery;
import org.activiti.engine.impl.HistoricTaskInstanceQueryImpl;
import org.activiti.engine.impl.interceptor.CommandExecutor;

public class BpmHistoricTaskInstanceQueryImpl extends HistoricTaskInstanceQueryImpl implements CategoryLimit<BpmHistoricTaskInstanceQueryImpl>, TenantLimit<HistoricTaskInstanceQuery> {

	private static final long serialVersionUID = 1L;

	public BpmHistoricTaskInstanceQueryImpl() {
	}

	public BpmHistoricTaskInstanceQueryImpl(CommandExecutor commandExecutor, String databaseType) {
		super(commandExecutor, databaseType);
	}

	public BpmHistoricTaskInstanceQueryImpl taskAssignees(Set<String> taskAssignees) {
		// Becomes "RES.ASSIGNEE_ in (...)". An empty set adds nothing, so it does not mean "no
		// assignee".
		addParam("taskAssignees", taskAssignees);
		return this;
	}

	public BpmHistoricTaskInstanceQueryImpl taskDefinitionKeys(Set<String> taskDefinitionKeys) {
		// Only historic task statements accept this key. Putting it on another query would make
		// the interceptor fail.
		addParam("taskDefinitionKeys", taskDefinitionKeys);
		return this;
	}

	@Override
	public BpmHistoricTaskInstanceQueryImpl categoryIds(Set<String> categoryIds) {
		// Filters through the process definition's category with a subquery on the definition
		// table.
		addParam("categoryIds", categoryIds);
		return this;
	}

	@Override
	public HistoricTaskInstanceQuery tenantId(String tenantId) {
		// Used by TenantLimitInterceptor to apply the authenticated tenant.
		return this.taskTenantId(tenantId);
	}

}
