/*
 * Adds category and tenant filters to the Activiti execution query.
 */
package com.galnovex.bpm.engine.impl;

import com.galnovex.bpm.core.category.CategoryLimit;
import com.galnovex.bpm.core.tenant.TenantLimit;

import java.util.Set;

import org.activiti.engine.impl.ExecutionQueryImpl;
import org.activiti.engine.impl.interceptor.CommandContext;
import org.activiti.engine.impl.interceptor.CommandExecutor;

public class BpmExecutionQueryImpl extends ExecutionQueryImpl implements CategoryLimit<BpmExecutionQueryImpl>,
		TenantLimit<ExecutionQueryImpl> {

	private static final long serialVersionUID = 1L;

	public BpmExecutionQueryImpl() {
	}

	public BpmExecutionQueryImpl(CommandContext commandContext) {
		super(commandContext);
	}

	public BpmExecutionQueryImpl(CommandExecutor commandExecutor) {
		super(commandExecutor);
	}

	@Override
	public BpmExecutionQueryImpl categoryIds(Set<String> categoryIds) {
		// Hands the set to the inherited addParam under the key categoryIds and returns this, so
		// calls can be chained.
		addParam("categoryIds", categoryIds);
		return this;
	}

	@Override
	public ExecutionQueryImpl tenantId(String tenantId) {
		// Tenant filtering reuses the inherited executionTenantId filter, so it returns the base
		// query type rather than this subclass.
		return this.executionTenantId(tenantId);
	}

}
