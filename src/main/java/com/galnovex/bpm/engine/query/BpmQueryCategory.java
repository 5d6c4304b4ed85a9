/*
 * Groups the enums used as list query conditions for the H4A queries. Each one starts with None.
 */
package com.galnovex.bpm.engine.query;

/**
 * 列表查询条件中的类别（海关H4A查询使用，HaiGuanListQuery把它们换成SDK的枚举）
 */
public class BpmQueryCategory {

	/** 授权值（应用、视图、角色）的给出方式 */
	public enum HGAccreditCategory {
		/**
		 * Whether an accredit value is given as a Guid, a Code or a Level.
		 */
		None, Guid, Code, Level
	}

	/** 角色授权方式：原始授权、委托授权或全部 */
	public enum HGDelegationCategory {
		None, Original, Delegated, All
	}

	/** 机构下列出的对象 */
	public enum HGListObjectCategory {
		/**
		 * Which kinds of object are listed under an organization, or All.
		 */
		None, Organizations, Users, Groups, Sideline, All
	}

	/** 对象状态 */
	public enum HGObjectStatusCategory {
		None, Common, DirectLogic, ConjunctOrgLogic, ConjunctUserLogic, All
	}

	/** 机构值的给出方式 */
	public enum HGOrganizationCategory {
		/**
		 * Which form an organization value is given in, for example its GUID or its customs code.
		 */
		None, OrgGuid, OrgOriginalSort, OrgAllPathName, OrgGlobalSort, OrgCustomsCode
	}

	/** 角色类别 */
	public enum HGRoleCategory {
		None, System, Application, All
	}

	/** 用户值的给出方式 */
	public enum HGUserCategory {
		/**
		 * Which form a user value is given in, from a GUID to a path name or an identity.
		 */
		None, UserGuid, UserOriginalSort, UserAllPathName, UserGlobalSort, UserIdentity
	}
}
