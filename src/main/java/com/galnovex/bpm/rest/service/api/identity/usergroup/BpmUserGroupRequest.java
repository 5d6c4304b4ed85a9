/*
 * Carries a user group update request as a UserGroupEntity that records which fields were
 * assigned. Each overridden setter stores the value through the parent and then raises its own
 * flag. Flags start false and are raised even for null or unchanged values. They are cleared only
 * through their flag setters.
 */
package com.galnovex.bpm.rest.service.api.identity.usergroup;

import com.galnovex.bpm.core.entity.UserGroupEntity;

/**
 * 用户组请求参数，在UserGroupEntity上扩展
 *
 */
public class BpmUserGroupRequest extends UserGroupEntity {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Five fields are tracked: code, name, memo, enable and tenantId. A parent setter not
	 * overridden here changes its value without raising any flag.
	 */
	protected boolean codeChanged = false;

	protected boolean nameChanged = false;

	protected boolean memoChanged = false;

	protected boolean enableChanged = false;
	
	protected boolean tenantIdChanged = false;
	
	@Override
	public void setCode(String code) {
		super.setCode(code);
		codeChanged = true;
	}
	@Override
	public void setEnable(boolean enable) {
		super.setEnable(enable);
		enableChanged = true;
	}
	@Override
	public void setName(String name) {
		super.setName(name);
		nameChanged = true;
	}
	@Override
	public void setMemo(String memo) {
		super.setMemo(memo);
		memoChanged = true;
	}
	@Override
	public void setTenantId(String tenantId) {
		super.setTenantId(tenantId);
		tenantIdChanged = true;
	}
	public boolean isCodeChanged() {
		return codeChanged;
	}
	public void setCodeChanged(boolean codeChanged) {
		this.codeChanged = codeChanged;
	}
	public boolean isNameChanged() {
		return nameChanged;
	}
	public void setNameChanged(boolean nameChanged) {
		this.nameChanged = nameChanged;
	}
	public boolean isEnableChanged() {
		return enableChanged;
	}
	public void setEnableChanged(boolean enableChanged) {
		this.enableChanged = enableChanged;
	}
	public boolean isTenantIdChanged() {
		return tenantIdChanged;
	}
	public void setTenantIdChanged(boolean tenantIdChanged) {
		this.tenantIdChanged = tenantIdChanged;
	}
	public boolean isMemoChanged() {
		return memoChanged;
	}
	public void setMemoChanged(boolean memoChanged) {
		this.memoChanged = memoChanged;
	}
}
