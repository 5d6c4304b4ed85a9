/*
 * Runtime task query with extra filters on several assignees, several task ids and process
 * definition categories. Each is stored as a query parameter that BpmQueryInterceptor adds as an
 * "in" condition next to the engine's own conditions. The tenant goes through the engine's task
 * tenant filter.
 */
package com.galnovex.bpm.engine.impl;

import com.galnovex.bpm.core.category.CategoryLimit;
import com.galnovex.bpm.core.tenant.TenantLimit;

import java.util.Set;

import org.activiti.engine.impl.TaskQueryImpl;
import org.activiti.engine.impl.interceptor.CommandExecutor;
import org.activiti.engine.task.TaskQuery;

public class BpmTaskQueryImpl extends TaskQueryImpl implements CategoryLimit<BpmTaskQueryImpl>, TenantLimit<TaskQuery> {

	private static final long serialVersionUID = 1L;

	public BpmTaskQueryImpl() {
	}

	public BpmTaskQueryImpl(CommandExecutor commandExecutor, String databaseType) {
		super(commandExecutor, databaseType);
	}

	public BpmTaskQueryImpl taskAssignees(Set<String> taskAssignees) {
		// Several assignees are matched with one condition. An empty set adds no condition at all.
		addParam("taskAssignees", taskAssignees);
		return this;
	}

	public BpmTaskQueryImpl taskIds(Set<String> taskIds) {
		// Restricts the result to these task ids. A null or empty set leaves the query
		// unrestricted.
		addParam("taskIds", taskIds);
		return this;
	}

	@Override
	public BpmTaskQueryImpl categoryIds(Set<String> categoryIds) {
		// Categories are matched through the task's process definition.
		addParam("categoryIds", categoryIds);
		return this;
	}

	@Override
	public TaskQuery tenantId(String tenantId) {
		// Called by TenantLimitInterceptor with the authenticated tenant.
		return this.taskTenantId(tenantId);
	}

}
