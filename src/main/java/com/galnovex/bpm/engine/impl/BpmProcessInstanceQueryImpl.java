/*
 * Process instance query that can be limited to process definition categories through a query
 * parameter that BpmQueryInterceptor turns into a subquery condition, and to a tenant through
 * Activiti's tenant filter.
 */
package com.galnovex.bpm.engine.impl;

import com.galnovex.bpm.core.category.CategoryLimit;
import com.galnovex.bpm.core.tenant.TenantLimit;

import java.util.Set;

import org.activiti.engine.impl.ProcessInstanceQueryImpl;
import org.activiti.engine.impl.interceptor.CommandExecutor;
import org.activiti.engine.runtime.ProcessInstanceQuery;

public class BpmProcessInstanceQueryImpl extends ProcessInstanceQueryImpl implements CategoryLimit<BpmProcessInstanceQueryImpl>, TenantLimit<ProcessInstanceQuery> {

	private static final long serialVersionUID = 1L;

	public BpmProcessInstanceQueryImpl() {
	}

	public BpmProcessInstanceQueryImpl(CommandExecutor commandExecutor) {
		super(commandExecutor);
	}

	@Override
	public BpmProcessInstanceQueryImpl categoryIds(Set<String> categoryIds) {
		// The same key is accepted by the execution and process instance statements, including the
		// variant that returns variables.
		addParam("categoryIds", categoryIds);
		return this;
	}

	@Override
	public ProcessInstanceQuery tenantId(String tenantId) {
		// Called by TenantLimitInterceptor with the authenticated tenant.
		return this.processInstanceTenantId(tenantId);
	}

}
