/*
 * Adds category and tenant filters to the Activiti model query.
 */
package com.galnovex.bpm.engine.impl;

import com.galnovex.bpm.core.category.CategoryLimit;
import com.galnovex.bpm.core.tenant.TenantLimit;

import java.util.Set;

import org.activiti.engine.impl.ModelQueryImpl;
import org.activiti.engine.impl.interceptor.CommandContext;
import org.activiti.engine.impl.interceptor.CommandExecutor;
import org.activiti.engine.repository.ModelQuery;

public class BpmModelQueryImpl extends ModelQueryImpl implements CategoryLimit<BpmModelQueryImpl>,
		TenantLimit<ModelQuery> {

	private static final long serialVersionUID = 1L;

	public BpmModelQueryImpl() {
	}

	public BpmModelQueryImpl(CommandContext commandContext) {
		super(commandContext);
	}

	public BpmModelQueryImpl(CommandExecutor commandExecutor) {
		super(commandExecutor);
	}

	@Override
	public BpmModelQueryImpl categoryIds(Set<String> categoryIds) {
		// Hands the set to the inherited addParam under the key categoryIds and returns this, so
		// calls can be chained.
		addParam("categoryIds", categoryIds);
		return this;
	}

	@Override
	public ModelQuery tenantId(String tenantId) {
		// Tenant filtering reuses the inherited modelTenantId filter, so it returns the ModelQuery
		// interface rather than this subclass.
		return this.modelTenantId(tenantId);
	}

}
