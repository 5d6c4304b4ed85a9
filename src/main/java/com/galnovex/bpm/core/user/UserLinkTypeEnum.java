package com.galnovex.bpm.core.user;

/**
 * 用户关联的类型
 */
public enum UserLinkTypeEnum {

	/** 用户所属的组织 */
	org,

	/** 用户主管的组织 */
	orgmgr,

	/** 用户所在的用户组 */
	usergroup,

	/** 用户的岗位 */
	post,

	/** 用户的微信账号 */
	weixin

}
