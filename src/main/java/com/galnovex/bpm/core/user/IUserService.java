/*
 * Declares user and user-link operations: reads by id or code, insert-or-update, deletion together
 * with links, paged queries with counts, lookups of users by group, organisation, post or manager,
 * and batch inserts and updates. Two UserEntity types appear: the core entity for most calls, and
 * its database-read subclass for findUserById and the database-specific batch methods.
 */
package com.galnovex.bpm.core.user;

import com.galnovex.bpm.core.entity.UserEntity;
import com.galnovex.bpm.core.entity.UserLinkEntity;
import com.galnovex.bpm.core.impl.UserLinkQueryParam;
import com.galnovex.bpm.core.impl.UserQueryParam;

import java.util.List;

/**
 * 用户及用户关联的服务
 */
public interface IUserService {

	UserEntity getUserById(String id);

	/**
	 * 按编码（登录名）取用户
	 */
	UserEntity getUserByCode(String userCode);

	/**
	 * 按id取用户（海关插件用的名字）
	 */
	com.galnovex.bpm.core.user.entity.UserEntity findUserById(String id);

	/**
	 * 新增（revision 为 0 时, 编码或手机号已存在时抛 BpmException, 并建立租户关联）或修改用户
	 */
	int saveUser(UserEntity user);

	/**
	 * Update only, whereas saveUser can also insert.
	 */
	int updateUser(UserEntity user);

	/**
	 * 删除用户及其关联
	 */
	int deleteUser(UserEntity user);

	/**
	 * 按条件分页查询用户（元素为 UserEntity）
	 */
	@SuppressWarnings("rawtypes")
	List getUsers(UserQueryParam userQueryParam);

	/**
	 * getUsers with getUserCount and query with count take the same param type and are described
	 * the same way.
	 */
	long getUserCount(UserQueryParam userQueryParam);

	/**
	 * 按条件分页查询用户（元素为 UserEntity）
	 */
	@SuppressWarnings("rawtypes")
	List query(UserQueryParam userQueryParam);

	long count(UserQueryParam userQueryParam);

	/**
	 * 这些用户组的用户
	 */
	List<? extends User> getUsersByUserGroupIds(String... groupIds);

	/**
	 * 这些组织的用户
	 */
	List<? extends User> getUsersByUserOrgIds(String... orgIds);

	/**
	 * 组织的主管
	 */
	List<? extends User> getMgrUsersByOrgId(String orgId);

	/**
	 * 这些岗位的用户
	 */
	List<? extends User> getUsersByPosts(String... postIds);

	/**
	 * 用户所属组织的主管
	 */
	List<? extends User> getMgrUsersByUserId(String userId);

	/**
	 * 用户及其所属组织
	 */
	List<? extends User> getUseAndOrgById(String userId);

	/**
	 * 批量新增用户
	 */
	int insertUsers(List<UserEntity> users);

	/**
	 * 批量新增用户（SQL Server 库）
	 */
	int sqlserverBatchSaveUser(List<com.galnovex.bpm.core.user.entity.UserEntity> users);

	/**
	 * 批量新增用户（Oracle 库）
	 */
	int oracleBatchSaveUser(List<com.galnovex.bpm.core.user.entity.UserEntity> users);

	/**
	 * 批量修改用户（SQL Server 库）
	 */
	int sqlserverBatchUpdateUser(List<com.galnovex.bpm.core.user.entity.UserEntity> users);

	/**
	 * 批量修改用户（Oracle 库）
	 */
	int oracleBatchUpdateUser(List<com.galnovex.bpm.core.user.entity.UserEntity> users);

	/**
	 * 新增（revision 为 0 时）或修改用户关联
	 */
	int save(UserLink userLink);

	int delete(UserLink userLink);

	/**
	 * 删除用户（userLink 的 userId）的全部关联
	 */
	void deleteUserLinksByUserId(UserLink userLink);

	/**
	 * 按条件分页查询用户关联（元素为 UserLinkEntity）
	 */
	@SuppressWarnings("rawtypes")
	List query(UserLinkQueryParam queryParam);

	/**
	 * count is overloaded by param type: UserQueryParam counts users, and UserLinkQueryParam
	 * counts user links.
	 */
	long count(UserLinkQueryParam queryParam);

	UserLink getUserLinkById(String id);

	/**
	 * 批量新增用户关联
	 */
	int insertUserLinks(List<UserLinkEntity> userLinks);

}
