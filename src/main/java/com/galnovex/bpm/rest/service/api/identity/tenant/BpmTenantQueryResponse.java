/*
 * Wraps a Tenant for query results by passing it unchanged to BpmTenantResponse, so a null tenant
 * is rejected there.
 */
package com.galnovex.bpm.rest.service.api.identity.tenant;

import com.galnovex.bpm.core.tenant.Tenant;

/**
 * 租户查询（GET 单个及列表）返回的数据
 */
public class BpmTenantQueryResponse extends BpmTenantResponse {

	private static final long serialVersionUID = 1L;

	public BpmTenantQueryResponse(Tenant entity) {
		super(entity);
	}
}
