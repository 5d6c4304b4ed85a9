/*
 * Fluent query parameter for users that ties an org or group id filter to its link type and adds
 * paging and create-time ordering.
 */
package com.galnovex.bpm.core.impl;

import com.galnovex.bpm.core.cmdimpl.BpmUserQueryImpl;

import java.util.List;

public class UserQueryParam extends BpmUserQueryImpl {

	private static final long serialVersionUID = 1L;
	
	
	/**
	 * 功能描述：根据组织id查询人员
	 * @param orgIds
	 * @return
	 */
	@Override
	public  UserQueryParam orgIds(List<String> orgIds){
		this.orgIds = orgIds;
		// targetType follows whichever of orgIds or groupIds was called last, while both id lists
		// stay as set.
		this.targetType=UserLinkQueryParam.TYPE_ORG;
		return this;
	}
	
	/**
	 * 功能描述：根据分组id查询人员
	 * @param groupIds
	 * @return
	 */
	@Override
	public  UserQueryParam groupIds(List<String> groupIds){
		this.groupIds = groupIds;
		this.targetType=UserLinkQueryParam.TYPE_USERGROUP;
		return this;
	}
	
	public UserQueryParam firstResult(int firstResult){
		this.firstResult=firstResult;
		return this;
	}
	public UserQueryParam maxResults(int maxResults){
		this.maxResults=maxResults;
		return this;
	}
	public UserQueryParam orderByCreateTimeDesc(){
		// Each order method replaces orderBy, so only the last one called applies.
		this.orderBy="  CREATE_TIME_ DESC";
		return this;
	}
	public UserQueryParam orderByCreateTime(){
		this.orderBy="  CREATE_TIME_ ";
		return this;
	}
}
