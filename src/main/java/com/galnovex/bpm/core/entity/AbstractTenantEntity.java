/*
 * Base holder for the id, revision, tenant id and creation and modification times shared by the
 * entities that extend it. Subclasses add only their own columns and inherit these accessors.
 */
package com.galnovex.bpm.core.entity;

import com.galnovex.bpm.core.TenantData;
import com.galnovex.bpm.core.TimeTagData;

import java.io.Serializable;
import java.util.Date;

/**
 * 实体的共有属性：id、版本、租户、创建与修改时间
 */
public abstract class AbstractTenantEntity implements TenantData, TimeTagData, Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	/**
	 * A new object starts at revision 0, and only setRevision changes it.
	 */
	private int revision;

	private String tenantId;

	/**
	 * The Date objects are stored and returned as the same references, so changing a returned Date
	 * also changes this entity's value.
	 */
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
