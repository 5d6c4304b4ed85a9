/*
 * Holds one link from a tenant to a target id of a given type, with an enabled flag. Id, tenant,
 * revision and timestamps come from AbstractTenantEntity.
 */
package com.galnovex.bpm.core.entity;

import com.galnovex.bpm.core.tenant.TenantLink;

/**
 * 租户关联（表 BPM_ID_TENANT_LINK）
 */
public class TenantLinkEntity extends AbstractTenantEntity implements TenantLink {

	private static final long serialVersionUID = 1L;

	private String targetId;

	private String type;

	/**
	 * Defaults to false, so a new link is disabled until it is enabled.
	 */
	private boolean enable;

	public String getTargetId() {
		return targetId;
	}

	@Override
	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}

	public String getType() {
		return type;
	}

	@Override
	public void setType(String type) {
		this.type = type;
	}

	public boolean isEnable() {
		return enable;
	}

	@Override
	public void setEnable(boolean enable) {
		this.enable = enable;
	}

}
