/*
 * Historic activity query that can be limited to process definition categories and to a tenant.
 * The category set goes into the query parameters, which BpmQueryInterceptor turns into a subquery
 * condition, and the tenant goes through Activiti's own tenant filter.
 */
package com.galnovex.bpm.engine.impl;

import com.galnovex.bpm.core.category.CategoryLimit;
import com.galnovex.bpm.core.tenant.TenantLimit;

import java.util.Set;

import org.activiti.engine.impl.HistoricActivityInstanceQueryImpl;
import org.activiti.engine.impl.interceptor.CommandExecutor;
import org.activiti.engine.history.HistoricActivityInstanceQuery;

public class BpmHistoricActivityInstanceQueryImpl extends HistoricActivityInstanceQueryImpl implements CategoryLimit<BpmHistoricActivityInstanceQueryImpl>, TenantLimit<HistoricActivityInstanceQuery> {

	private static final long serialVersionUID = 1L;

	public BpmHistoricActivityInstanceQueryImpl() {
	}

	public BpmHistoricActivityInstanceQueryImpl(CommandExecutor commandExecutor) {
		super(commandExecutor);
	}

	@Override
	public BpmHistoricActivityInstanceQueryImpl categoryIds(Set<String> categoryIds) {
		// A null or empty set adds no condition once the interceptor reads the parameter.
		addParam("categoryIds", categoryIds);
		return this;
	}

	@Override
	public HistoricActivityInstanceQuery tenantId(String tenantId) {
		// Lets TenantLimitInterceptor apply the authenticated tenant through the engine's
		// activityTenantId filter.
		return this.activityTenantId(tenantId);
	}

}
