/*
 * Holds a tenant update request that records which properties the caller actually set, so a later
 * update can tell "set to empty" apart from "not sent". Each overridden setter first stores the
 * value through the entity and then raises its own flag. The flags have public getters and setters
 * so they can be read or reset. The request also carries a parent code and a `createOther` option
 * that starts as true.
 */
package com.galnovex.bpm.rest.service.api.identity.tenant;

import com.galnovex.bpm.core.entity.TenantEntity;

public class BpmTenantRequest extends TenantEntity {
	private static final long serialVersionUID = 1L;
	
//	这里认为用户将父租户的code传过来了
	private String parentCode;
	
//	创建非admin用户合租的uaer，默认为true
	protected Boolean createOther = true;
	
//  这个标志是为了表明属性是否修改，可以做原样覆盖，比如设置空了
	protected boolean codeChanged = false;
	/**
	 * The flags start false and only become true through the matching entity setter or an explicit
	 * flag setter. `setParentCode` raises none of them.
	 */
	protected boolean nameChanged = false;
	protected boolean parentChanged = false;
	protected boolean adminChanged = false;
	protected boolean addressChanged = false;
	protected boolean enableChanged = false;
	protected boolean curlChanged = false;
	
	/**
	 * The flag is raised on every call, even when the new code is null or equal to the current
	 * one, so "changed" means "was assigned".
	 */
	@Override
	public void setCode(String code) {
		// The value is stored before the flag is raised, so if the entity setter throws, the flag
		// stays false.
		super.setCode(code);
		this.codeChanged = true;
	}

	@Override
	public void setName(String name) {
		super.setName(name);
		this.nameChanged = true;
	}

	@Override
	public void setParent(String parent) {
		super.setParent(parent);
		this.parentChanged = true;
	}

	@Override
	public void setAdmin(String admin) {
		super.setAdmin(admin);
		this.adminChanged = true;
	}

	@Override
	public void setAddress(String address) {
		super.setAddress(address);
		this.addressChanged = true;
	}

	/**
	 * `enable` is primitive here, so a request cannot carry an absent value through this setter;
	 * any call counts as a change.
	 */
	@Override
	public void setEnable(boolean enable) {
		super.setEnable(enable);
		this.enableChanged = true;
	}

	@Override
	public void setCurl(String curl) {
		super.setCurl(curl);
		this.curlChanged = true;
	}

	/**
	 * Flag setters let a caller clear a flag after applying it, or mark a property as changed
	 * without touching its value.
	 */
	public boolean isAdminChanged() {
		return adminChanged;
	}

	public void setAdminChanged(boolean adminChanged) {
		this.adminChanged = adminChanged;
	}

	public boolean isNameChanged() {
		return nameChanged;
	}

	public void setNameChanged(boolean nameChanged) {
		this.nameChanged = nameChanged;
	}

	public boolean isCodeChanged() {
		return codeChanged;
	}

	public void setCodeChanged(boolean codeChanged) {
		this.codeChanged = codeChanged;
	}

	public boolean isAddressChanged() {
		return addressChanged;
	}
	public void setAddressChanged(boolean addressChanged) {
		this.addressChanged = addressChanged;
	}
	public boolean isEnableChanged() {
		return enableChanged;
	}

	public void setEnableChanged(boolean enableChanged) {
		this.enableChanged = enableChanged;
	}
	public boolean isCurlChanged() {
		return curlChanged;
	}

	public void setCurlChanged(boolean curlChanged) {
		this.curlChanged = curlChanged;
	}

	public Boolean getCreateOther() {
		return createOther;
	}

	public boolean isParentChanged() {
		return parentChanged;
	}

	public void setParentChanged(boolean parentChanged) {
		this.parentChanged = parentChanged;
	}
	
	/**
	 * Passing null replaces the default true, so callers that read this value must handle null.
	 */
	public void setCreateOther(Boolean createOther) {
		this.createOther = createOther;
	}

	public String getParentCode() {
		return parentCode;
	}

	public void setParentCode(String parentCode) {
		this.parentCode = parentCode;
	}


}
