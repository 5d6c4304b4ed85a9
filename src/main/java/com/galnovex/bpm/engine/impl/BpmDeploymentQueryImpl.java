/*
 * Adds category and tenant filters to the Activiti deployment query.
 */
package com.galnovex.bpm.engine.impl;

import com.galnovex.bpm.core.category.CategoryLimit;
import com.galnovex.bpm.core.tenant.TenantLimit;

import java.util.Set;

import org.activiti.engine.impl.DeploymentQueryImpl;
import org.activiti.engine.impl.interceptor.CommandContext;
import org.activiti.engine.impl.interceptor.CommandExecutor;

public class BpmDeploymentQueryImpl extends DeploymentQueryImpl implements CategoryLimit<BpmDeploymentQueryImpl>,
		TenantLimit<DeploymentQueryImpl> {

	private static final long serialVersionUID = 1L;

	public BpmDeploymentQueryImpl() {
	}

	public BpmDeploymentQueryImpl(CommandContext commandContext) {
		super(commandContext);
	}

	public BpmDeploymentQueryImpl(CommandExecutor commandExecutor) {
		super(commandExecutor);
	}

	@Override
	public BpmDeploymentQueryImpl categoryIds(Set<String> categoryIds) {
		// Hands the set to the inherited addParam under the key categoryIds and returns this, so
		// calls can be chained.
		addParam("categoryIds", categoryIds);
		return this;
	}

	@Override
	public DeploymentQueryImpl tenantId(String tenantId) {
		// Tenant filtering reuses the inherited deploymentTenantId filter, so it returns the base
		// query type rather than this subclass.
		return this.deploymentTenantId(tenantId);
	}

}
