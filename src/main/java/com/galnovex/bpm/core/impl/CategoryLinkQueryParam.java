/*
 * Carries the filters for category link queries: a category id to list that category's links, or a
 * user id and role ids to find the categories they may use.
 */
package com.galnovex.bpm.core.impl;

import java.io.Serializable;
import java.util.Map;

/**
 * 目录关系查询条件: 按目录查其关系; 按用户及其角色查有权限的目录.
 */
public class CategoryLinkQueryParam implements Serializable {

	private static final long serialVersionUID = 1L;

	protected String categoryId;
	protected String userId;
	protected String[] roleIds;
	/** 其他条件（扩展的目录服务用） */
	protected Map<String, String> others;

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String[] getRoleIds() {
		return roleIds;
	}

	public void setRoleIds(String[] roleIds) {
		this.roleIds = roleIds;
	}

	/**
	 * There is no setter for others, so it stays null unless a subclass assigns the protected
	 * field.
	 */
	public Map<String, String> getOthers() {
		return others;
	}

}
