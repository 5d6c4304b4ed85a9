/*
 * Tenant entity with one extra field holding its parent tenant, so a page can receive both in a
 * single object.
 */
package com.galnovex.bpm.web.ctrl.bpm.tenant;

import com.galnovex.bpm.core.entity.TenantEntity;

/**
 * 编辑/新建租户（应用）时交给页面的租户, 带上其上级租户
 */
public class TenantEntityWithParentInfo extends TenantEntity {

	private static final long serialVersionUID = 1L;

	/** 上级租户（应用包）, 没有时为 null */
	private TenantEntity parentTenant;

	public TenantEntity getParentTenant() {
		return parentTenant;
	}

	public void setParentTenant(TenantEntity parentTenant) {
		this.parentTenant = parentTenant;
	}

}
