/*
 * Adds chainable ordering options to the variable query. Each one writes a raw SQL ORDER BY
 * fragment into the inherited orderBy field, so a later call replaces an earlier one.
 */
package com.galnovex.bpm.core.impl;

import com.galnovex.bpm.core.cmdimpl.BpmVariableQueryImpl;

public class BpmVariableQueryParam extends BpmVariableQueryImpl {
	private static final long serialVersionUID = 1L;

	public BpmVariableQueryParam orderByCreateTime(){
		this.orderBy = " CREATE_TIME_ ";
		return this;
	}
	
	/**
	 * Only the trailing DESC differs from the ascending form.
	 */
	public BpmVariableQueryParam orderByCreateTimeDesc(){
		this.orderBy = " CREATE_TIME_ DESC ";
		return this;
	}
	
	public BpmVariableQueryParam orderByModifyTime(){
		this.orderBy = " MODIFY_TIME_ ";
		return this;
	}
	
	public BpmVariableQueryParam orderByModifyTimeDesc(){
		this.orderBy = " MODIFY_TIME_ DESC ";
		return this;
	}
}
