/*
 * User group query criteria with two shortcuts that order by creation time, ascending or
 * descending, and return this for chaining.
 */
package com.galnovex.bpm.core.impl;

import com.galnovex.bpm.core.cmdimpl.BpmUserGroupQueryImpl;

public class UserGroupQueryParam extends BpmUserGroupQueryImpl {

	private static final long serialVersionUID = 1L;

	public UserGroupQueryParam orderByCreateTime() {
		orderBy("  CREATE_TIME_ ");
		return this;
	}

	public UserGroupQueryParam orderByCreateTimeDesc() {
		orderBy("  CREATE_TIME_ DESC ");
		return this;
	}
}
