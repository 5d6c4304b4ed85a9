/*
 * Tenant query criteria with fluent paging and creation-time ordering. TenantServiceImpl copies
 * these properties onto a fresh BpmTenantQueryImpl before running it.
 */
package com.galnovex.bpm.core.impl;

import com.galnovex.bpm.core.cmdimpl.BpmTenantQueryImpl;

public class TenantQueryParam extends BpmTenantQueryImpl {

	private static final long serialVersionUID = 1L;
	
	public TenantQueryParam firstResult(int firstResult) {
		this.firstResult = firstResult;
		return this;
	}
	
	
	public TenantQueryParam maxResults(int maxResults) {
		this.maxResults = maxResults;
		return this;
	}
	
	
	public TenantQueryParam orderByCreateTimeDesc() {
		// The text is passed to setOrderBy as a column fragment; DESC puts the newest tenants
		// first.
		this.setOrderBy(" CREATE_TIME_ DESC ");
		return this;
	}
	
	public TenantQueryParam orderByCreateTime() {
		this.setOrderBy(" CREATE_TIME_ ");
		return this;
	}
	

	
	
	
}
