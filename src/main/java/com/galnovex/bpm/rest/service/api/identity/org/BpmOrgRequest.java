/*
 * Adds change tracking to the org entity so a caller can tell which fields were explicitly
 * assigned, as opposed to fields left at their defaults. Each overridden setter stores the value
 * through the superclass and then raises its own flag. parentCode is the one tracked field kept
 * only in this class. The public flag accessors let a caller read, force or clear any flag without
 * touching the value it guards.
 */
package com.galnovex.bpm.rest.service.api.identity.org;

import com.galnovex.bpm.core.entity.OrgEntity;

public class BpmOrgRequest extends OrgEntity {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Each flag starts false and becomes true once its setter runs, even if the value passed is
	 * null or equal to the current one. Only the matching setXxxChanged method lowers a flag
	 * again.
	 */
	protected boolean codeChanged = false;
	protected boolean nameChanged = false;
	protected boolean typeChanged = false;
	protected boolean orderChanged = false;
	protected boolean enableChanged = false;
	protected boolean parentChanged = false;
	protected boolean parentCodeChanged = false;
	protected boolean tenantIdChanged = false;
	protected boolean sourceChanged = false;
	protected boolean picChanged = false;
	
	/**
	 * The superclass setter runs first, so the stored value is already updated when the flag is
	 * raised. The other tracked setters below follow the same two steps.
	 */
	@Override
	public void setCode(String code) {
		super.setCode(code);
		this.codeChanged = true;
	}
	
	@Override
	public void setName(String name) {
		super.setName(name);
		this.nameChanged = true;
	}

	@Override
	public void setType(int type) {
		super.setType(type);
		this.typeChanged = true;
	}

	@Override
	public void setOrder(int order) {
		super.setOrder(order);
		this.orderChanged = true;
	}

	@Override
	public void setEnable(boolean enable) {
		super.setEnable(enable);
		this.enableChanged = true;
	}

	@Override
	public void setParent(String parent) {
		super.setParent(parent);
		this.parentChanged = true;
	}

	@Override
	public void setTenantId(String tenantId) {
		super.setTenantId(tenantId);
		this.tenantIdChanged = true;
	}

	@Override
	public void setSource(String source) {
		super.setSource(source);
		this.sourceChanged = true;
	}

	@Override
	public void setPic(String pic) {
		super.setPic(pic);
		this.picChanged = true;
	}
	
	/**
	 * parentCode has no superclass counterpart, so its setter writes the field directly before
	 * raising parentCodeChanged.
	 */
	private String parentCode;
	
	public String getParentCode() {
		return parentCode;
	}
	
	public void setParentCode(String parentCode) {
		this.parentCode = parentCode;
		this.parentCodeChanged = true;
	}
	
	/**
	 * These flag accessors are plain field reads and writes. For example, calling
	 * setCodeChanged(false) after applying an update clears the mark while the code value stays as
	 * it is.
	 */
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

	public boolean isTypeChanged() {
		return typeChanged;
	}

	public void setTypeChanged(boolean typeChanged) {
		this.typeChanged = typeChanged;
	}

	public boolean isOrderChanged() {
		return orderChanged;
	}

	public void setOrderChanged(boolean orderChanged) {
		this.orderChanged = orderChanged;
	}

	public boolean isEnableChanged() {
		return enableChanged;
	}

	public void setEnableChanged(boolean enableChanged) {
		this.enableChanged = enableChanged;
	}

	public boolean isParentChanged() {
		return parentChanged;
	}

	public void setParentChanged(boolean parentChanged) {
		this.parentChanged = parentChanged;
	}

	public boolean isTenantIdChanged() {
		return tenantIdChanged;
	}

	public void setTenantIdChanged(boolean tenantIdChanged) {
		this.tenantIdChanged = tenantIdChanged;
	}

	public boolean isSourceChanged() {
		return sourceChanged;
	}

	public void setSourceChanged(boolean sourceChanged) {
		this.sourceChanged = sourceChanged;
	}

	public boolean isPicChanged() {
		return picChanged;
	}

	public void setPicChanged(boolean picChanged) {
		this.picChanged = picChanged;
	}

	public boolean isParentCodeChanged() {
		return parentCodeChanged;
	}

	public void setParentCodeChanged(boolean parentCodeChanged) {
		this.parentCodeChanged = parentCodeChanged;
	}
	
}
