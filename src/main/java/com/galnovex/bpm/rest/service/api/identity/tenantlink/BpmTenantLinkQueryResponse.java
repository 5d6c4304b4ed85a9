/*
 * Builds on BpmTenantLinkResponse and reads and writes that response's entries by String key.
 */
package com.galnovex.bpm.rest.service.api.identity.tenantlink;

import com.galnovex.bpm.core.entity.TenantLinkEntity;
import com.galnovex.bpm.rest.service.api.identity.tenant.BpmTenantResponse;

/**
 * 租户关联关系查询返回的数据, 带上所属租户（tenantResponse）
 */
public class BpmTenantLinkQueryResponse extends BpmTenantLinkResponse {

	private static final long serialVersionUID = 1L;

	public BpmTenantLinkQueryResponse(TenantLinkEntity entity) {
		super(entity);
	}

	/**
	 * Reads the tenantId entry and casts it, so a non-String value there throws
	 * ClassCastException; an absent key gives null.
	 */
	public String getTenantId() {
		return (String) get("tenantId");
	}

	/**
	 * Puts the tenant under the tenantResponse key, beside the link's own entries.
	 */
	public void setTenantResponse(BpmTenantResponse tenantResponse) {
		put("tenantResponse", tenantResponse);
	}
}
