/*
 * Adds fluent paging setters to the tenant link query; each writes the inherited field and returns
 * this for chaining.
 */
package com.galnovex.bpm.core.impl;

import com.galnovex.bpm.core.cmdimpl.BpmTenantLinkQueryImpl;

public class TenantLinkQueryParam extends BpmTenantLinkQueryImpl {

	private static final long serialVersionUID = 1L;
	
	public TenantLinkQueryParam firstResult(int firstResult) {
		this.firstResult = firstResult;
		return this;
	}
	
	
	public TenantLinkQueryParam maxResults(int maxResults) {
		this.maxResults = maxResults;
		return this;
	}
}
