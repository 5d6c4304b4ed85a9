/*
 * Command interceptor that gives every TenantLimit command or query the tenant of the current
 * authentication before passing it down the chain. Other commands pass through unchanged.
 */
package com.galnovex.bpm.engine.impl;

import com.galnovex.bpm.core.tenant.TenantLimit;

import org.activiti.engine.impl.interceptor.AbstractCommandInterceptor;
import org.activiti.engine.impl.interceptor.Command;
import org.activiti.engine.impl.interceptor.CommandConfig;

/**
 * 租户限定：上下文中有租户（{@link BpmAuthentication#getAuthenticatedTenantId()}）时，
 * 引擎执行的可按租户限定的命令或查询（{@link TenantLimit}）都限定到该租户。
 */
public class TenantLimitInterceptor extends AbstractCommandInterceptor {

	@Override
	public <T> T execute(CommandConfig config, Command<T> command) {
		String tenantId = BpmAuthentication.getAuthenticatedTenantId();
		// A null or empty tenant leaves the command untouched, so a call without a tenant is not
		// limited.
		if (command instanceof TenantLimit && tenantId != null && !"".equals(tenantId)) {
			((TenantLimit<?>) command).tenantId(tenantId);
		}
		// The tenant is set before the next interceptor runs, so it is already in place when the
		// query executes.
		return next.execute(config, command);
	}

}
