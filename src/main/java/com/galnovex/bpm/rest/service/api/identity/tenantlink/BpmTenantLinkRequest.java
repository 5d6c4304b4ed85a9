/*
 * A tenant link request that remembers which fields the caller supplied. Each overridden or local
 * setter stores its value and raises a matching flag, so a flag is true once its setter has run,
 * even when the value is null or false. The flags have their own getters and setters, so callers
 * can read or reset them apart from the values.
 */
package com.galnovex.bpm.rest.service.api.identity.tenantlink;

import com.galnovex.bpm.core.entity.TenantLinkEntity;

public class BpmTenantLinkRequest extends TenantLinkEntity {

	private static final long serialVersionUID = 1L;

	/** 标识，代表传递数据中是否含有 type 数据 **/
	private boolean typeChanged;

	/** 标识，代表传递数据中是否含有 enable 数据 **/
	private boolean enableChanged;

	/** 标识，代表传递数据中是否含有 tenantId 数据 **/
	private boolean tenantIdChanged;

	/** 标识，代表传递数据中是否含有 userId 数据 **/
	private boolean userIdChanged;

	/** 标识,  代表传递数据中是否含有 userCode数据 **/
	private boolean userCodeChanged;

	/** 标识，代表传递数据中是否含有 targetId 数据 **/
	private boolean targetIdChanged;

	/** 标识,  代表传递数据中是否含有 targetCode数据 **/
	private boolean targetCodeChanged;

	/**
	 * Held here rather than on the entity; both codes sit beside the inherited fields.
	 */
	private String userCode;

	private String targetCode;

	/**
	 * Calling setType(null) still marks type as supplied; the flag records the call, not the
	 * value.
	 */
	@Override
	public void setType(String type) {
		super.setType(type);
		typeChanged = true;
	}

	@Override
	public void setEnable(boolean enable) {
		super.setEnable(enable);
		enableChanged = true;
	}

	@Override
	public void setTenantId(String tenantId) {
		super.setTenantId(tenantId);
		this.tenantIdChanged = true;
	}

	@Override
	public void setTargetId(String targetId) {
		super.setTargetId(targetId);
		targetIdChanged = true;
	}

	public String getUserCode() {
		return userCode;
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode;
		this.userCodeChanged = true;
	}

	public String getTargetCode() {
		return targetCode;
	}

	public void setTargetCode(String targetCode) {
		this.targetCode = targetCode;
		this.targetCodeChanged = true;
	}

	/**
	 * The org code and user group code accessors are aliases of targetCode: each reads or writes
	 * that one field, so the last setter called wins and each of them raises targetCodeChanged.
	 */
	public String getTargetOrgCode() {
		return targetCode;
	}

	public void setTargetOrgCode(String targetOrgCode) {
		this.targetCode = targetOrgCode;
		this.targetCodeChanged = true;
	}

	public String getTargetUserGroupCode() {
		return targetCode;
	}

	public void setTargetUserGroupCode(String targetUserGroupCode) {
		this.targetCode = targetUserGroupCode;
		this.targetCodeChanged = true;
	}

	public boolean isTypeChanged() {
		return typeChanged;
	}

	/**
	 * Flag setters change only the flag and leave the stored value untouched.
	 */
	public void setTypeChanged(boolean typeChanged) {
		this.typeChanged = typeChanged;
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

	public boolean isUserIdChanged() {
		return userIdChanged;
	}

	public void setUserIdChanged(boolean userIdChanged) {
		this.userIdChanged = userIdChanged;
	}

	public boolean isTargetIdChanged() {
		return targetIdChanged;
	}

	public void setTargetIdChanged(boolean targetIdChanged) {
		this.targetIdChanged = targetIdChanged;
	}

	public boolean isUserCodeChanged() {
		return userCodeChanged;
	}

	public void setUserCodeChanged(boolean userCodeChanged) {
		this.userCodeChanged = userCodeChanged;
	}

	public boolean isTargetCodeChanged() {
		return targetCodeChanged;
	}

	public void setTargetCodeChanged(boolean targetCodeChanged) {
		this.targetCodeChanged = targetCodeChanged;
	}
}
