/*
 * Adds a parent filter, a single String, to the shared identity query fields.
 */
package com.galnovex.bpm.rest.service.api.identity;

/**
 * GET identity/ext/orgs, POST query/ext/orgs 的分页及查询条件（按属性名复制到 OrgQueryParam）
 */
public class BpmOrgQueryRequest extends BpmIdentityQueryRequest {

	protected String parent;

	public String getParent() {
		return parent;
	}

	public void setParent(String parent) {
		this.parent = parent;
	}

}
