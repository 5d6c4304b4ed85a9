/*
 * Job query that can be limited to deployments and categories, both stored as query parameters
 * that BpmQueryInterceptor resolves through the process definition table, and to a tenant through
 * the engine's job tenant filter.
 */
package com.galnovex.bpm.engine.impl;

import com.galnovex.bpm.core.category.CategoryLimit;
import com.galnovex.bpm.core.tenant.TenantLimit;

import java.util.List;
import java.util.Set;

import org.activiti.engine.impl.JobQueryImpl;
import org.activiti.engine.impl.interceptor.CommandExecutor;
import org.activiti.engine.runtime.JobQuery;

public class BpmJobQueryImpl extends JobQueryImpl implements CategoryLimit<BpmJobQueryImpl>, TenantLimit<JobQuery> {

	private static final long serialVersionUID = 1L;

	public BpmJobQueryImpl() {
	}

	public BpmJobQueryImpl(CommandExecutor commandExecutor) {
		super(commandExecutor);
	}

	public BpmJobQueryImpl deploymentIds(List<String> deploymentIds) {
		// Jobs are matched through their process definition's deployment, because the condition is
		// a subquery on the definition table.
		addParam("deploymentIds", deploymentIds);
		return this;
	}

	@Override
	public BpmJobQueryImpl categoryIds(Set<String> categoryIds) {
		// An empty or null set adds no restriction.
		addParam("categoryIds", categoryIds);
		return this;
	}

	@Override
	public JobQuery tenantId(String tenantId) {
		// Called by TenantLimitInterceptor when a tenant is authenticated.
		return this.jobTenantId(tenantId);
	}

}
