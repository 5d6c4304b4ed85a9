/*
 * Adds a parent filter to the shared identity filters; it mirrors the parent field of
 * BpmOrgQueryRequest, which each class declares separately.
 */
package com.galnovex.bpm.rest.service.api.identity.tenant;

import com.galnovex.bpm.rest.service.api.identity.BpmIdentityQueryRequest;

/**
 * GET identity/ext/tenants, POST query/ext/tenants 的分页及查询条件（按属性名复制到 TenantQueryParam）
 */
public class BpmTenantQueryRequest extends BpmIdentityQueryRequest {

	protected String parent;

	public String getParent() {
		return parent;
	}

	public void setParent(String parent) {
		this.parent = parent;
	}

}
