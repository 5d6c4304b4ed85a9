/*
 * Saves, deletes and queries user groups, and removes their links to users. Save takes the entity
 * class but delete takes the interface. Query returns a raw List, so callers cast its elements.
 * The two delete-by methods accept any number of ids.
 */
package com.galnovex.bpm.core.usergroup;

import com.galnovex.bpm.core.entity.UserGroupEntity;
import com.galnovex.bpm.core.impl.UserGroupQueryParam;

import java.util.List;

/**
 * 用户组服务
 */
public interface UserGroupService {

	/**
	 * 新增（revision 为 0 时）或修改用户组
	 */
	int save(UserGroupEntity userGroup);

	int delete(UserGroup userGroup);

	UserGroup getUserGroupById(String id);

	UserGroup getUserGroupByCode(String code);

	long count(UserGroupQueryParam queryParam);

	/**
	 * 按条件分页查询用户组（元素为 UserGroupEntity）
	 */
	@SuppressWarnings("rawtypes")
	List query(UserGroupQueryParam queryParam);

	/**
	 * 删除这些用户与用户组的关联
	 */
	void deleteByUserId(String... userIds);

	/**
	 * 删除这些用户组与用户的关联
	 */
	void deleteByUserGroupId(String... userGroupIds);

	/**
	 * 批量新增用户组
	 */
	int insertUserGroups(List<UserGroupEntity> userGroups);

}
