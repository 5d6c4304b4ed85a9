/*
 * Adds filters to the Activiti historic process instance query for several starting users, a set
 * of categories and a tenant. The list and set filters are passed as named query parameters.
 */
package com.galnovex.bpm.engine.impl;

import com.galnovex.bpm.core.category.CategoryLimit;
import com.galnovex.bpm.core.tenant.TenantLimit;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.activiti.engine.history.HistoricProcessInstanceQuery;
import org.activiti.engine.impl.HistoricProcessInstanceQueryImpl;
import org.activiti.engine.impl.interceptor.CommandContext;
import org.activiti.engine.impl.interceptor.CommandExecutor;

public class BpmHistoricProcessInstanceQueryImpl extends HistoricProcessInstanceQueryImpl implements
		CategoryLimit<BpmHistoricProcessInstanceQueryImpl>, TenantLimit<HistoricProcessInstanceQuery> {

	private static final long serialVersionUID = 1L;

	public BpmHistoricProcessInstanceQueryImpl() {
		super();
	}

	public BpmHistoricProcessInstanceQueryImpl(CommandContext commandContext) {
		super(commandContext);
	}

	public BpmHistoricProcessInstanceQueryImpl(CommandExecutor commandExecutor) {
		super(commandExecutor);
	}

	/**
	 * Filters by several starting users at once; the list is passed under the key startedBys, and
	 * the method returns this for chaining.
	 */
	public BpmHistoricProcessInstanceQueryImpl startedBys(List<String>  startedBys) {
		// Creates the parameter map if it is still null before addParam is called; categoryIds
		// below does the same.
		if (queryParams == null) {
			queryParams = new HashMap<String, Object>();
		}
		addParam("startedBys", startedBys);
		return this;
	}

	@Override
	public BpmHistoricProcessInstanceQueryImpl categoryIds(Set<String> categoryIds) {
		if (queryParams == null) {
			queryParams = new HashMap<String, Object>();
		}
		addParam("categoryIds", categoryIds);
		return this;
	}

	@Override
	public HistoricProcessInstanceQuery tenantId(String tenantId) {
		// Delegates to the inherited processInstanceTenantId filter and returns the base query
		// interface rather than this subclass.
		return this.processInstanceTenantId(tenantId);
	}

}
