package com.galnovex.bpm.core.entity;

import com.galnovex.bpm.core.TenantData;
import com.galnovex.bpm.core.TimeTagData;
import com.galnovex.bpm.core.tenant.TenantLink;

import java.io.Serializable;
import java.util.Date;

/**
 * 租户关联（表 BPM_ID_TENANT_LINK）
 */
public class TenantLinkEntity implements TenantLink, TenantData, TimeTagData, Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	private int revision;

	private String tenantId;

	private String targetId;

	private String type;

	private boolean enable;

	private Date createTime;

	private Date modifyTime;

	@Override
	public String getId() {
		return id;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	@Override
	public int getRevision() {
		return revision;
	}

	public void setRevision(int revision) {
		this.revision = revision;
	}

	@Override
	public String getTenantId() {
		return tenantId;
	}

	@Override
	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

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

	@Override
	public Date getCreateTime() {
		return createTime;
	}

	@Override
	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	@Override
	public Date getModifyTime() {
		return modifyTime;
	}

	@Override
	public void setModifyTime(Date modifyTime) {
		this.modifyTime = modifyTime;
	}

}
