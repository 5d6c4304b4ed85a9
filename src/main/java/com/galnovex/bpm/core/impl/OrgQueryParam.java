/*
 * Adds chainable create-time ordering to the organization query by passing raw SQL ORDER BY
 * fragments to the inherited setOrderBy.
 */
package com.galnovex.bpm.core.impl;

import com.galnovex.bpm.core.cmdimpl.BpmOrgQueryImpl;

public class OrgQueryParam extends BpmOrgQueryImpl {
	private static final long serialVersionUID = 1L;

	public OrgQueryParam orderByCreateTimeDesc(){
		this.setOrderBy(" CREATE_TIME_ DESC ");
		return this;
	}
	public OrgQueryParam orderByCreateTime(){
		this.setOrderBy(" CREATE_TIME_ ");
		return this;
	}
	
}
