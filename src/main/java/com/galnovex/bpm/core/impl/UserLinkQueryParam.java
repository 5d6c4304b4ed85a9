/*
 * Query parameter for user links that adds link-type name constants taken from UserLinkTypeEnum,
 * plus setters that fix the link type and the target together in one call.
 */
package com.galnovex.bpm.core.impl;

import com.galnovex.bpm.core.cmdimpl.BpmUserLinkQueryImpl;
import com.galnovex.bpm.core.user.UserLinkTypeEnum;

import java.util.List;

public class UserLinkQueryParam extends BpmUserLinkQueryImpl {
	private static final long serialVersionUID = 1L;
	public static final String TYPE_USERGROUP = UserLinkTypeEnum.usergroup.name();
	public static final String TYPE_ORG = UserLinkTypeEnum.org.name();
	public static final String TYPE_ORG_MGR = UserLinkTypeEnum.orgmgr.name();
	public static final String TYPE_WEIXIN = UserLinkTypeEnum.weixin.name();
	public static final String TYPE_POST = UserLinkTypeEnum.post.name();

	public UserLinkTemp newUserLinkTemp(){
		return new UserLinkTemp();
	}
	
	/**
	 * set groupId
	 * @param groupId
	 */
	public void setGroupId(String groupId) {
		// Each of these setters overwrites the type, so the last one called decides it:
		// setGroupId("g1") followed by setOrgId("o1") leaves type org with target o1.
		type(TYPE_USERGROUP).targetId(groupId);
	}
	
	public void setGroupIds(List<String> groupIds){
		type(TYPE_USERGROUP).targetIds(groupIds);
	}
	
	/**
	 * set orgId
	 * @param orgId
	 */
	public void setOrgId(String orgId) {
		type(TYPE_ORG).targetId(orgId);
	}
	
	public void setOrgIds(List<String> orgIds){
		type(TYPE_ORG).targetIds(orgIds);
	}

}
