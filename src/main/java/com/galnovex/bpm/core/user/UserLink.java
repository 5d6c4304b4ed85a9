/*
 * Ties a user id to a target id under a type string. Id and revision are read-only here, while
 * user, target, type and tenant can be set.
 */
package com.galnovex.bpm.core.user;

/**
 * 用户与组织、用户组、岗位等的关联
 */
public interface UserLink {

	String getId();

	/**
	 * 乐观锁版本, 0 表示新数据
	 */
	int getRevision();

	String getUserId();

	void setUserId(String userId);

	/**
	 * 关联对象的id（组织、用户组、岗位等）
	 */
	String getTargetId();

	void setTargetId(String targetId);

	/**
	 * 关联类型, 见 {@link UserLinkTypeEnum}
	 */
	String getType();

	void setType(String type);

	void setTenantId(String tenantId);

}
