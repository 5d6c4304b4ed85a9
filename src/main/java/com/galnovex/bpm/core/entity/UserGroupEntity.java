/*
 * Holds one user group row as a plain bean. Code and name are exposed through the UserGroup
 * interface, and the tenant fields come from AbstractTenantEntity.
 */
package com.galnovex.bpm.core.entity;

import com.galnovex.bpm.core.usergroup.UserGroup;

/**
 * 用户组（表 BPM_ID_USER_GROUP）
 */
public class UserGroupEntity extends AbstractTenantEntity implements UserGroup {

	private static final long serialVersionUID = 1L;

	private String code;

	private String name;

	/** 备注 */
	private String memo;

	/**
	 * false until set, so a new group is disabled unless setEnable(true) is called.
	 */
	private boolean enable;

	/**
	 * Who created and who last changed the group, as strings the caller sets; nothing in this
	 * class fills them.
	 */
	private String creator;

	private String modifier;

	@Override
	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public String getModifier() {
		return modifier;
	}

	public void setModifier(String modifier) {
		this.modifier = modifier;
	}

}
