/*
 * Holds one document row with code, name, enabled flag, tenant, creator and creation time. It
 * keeps its own id and revision rather than inheriting AbstractTenantEntity.
 */
package com.galnovex.bpm.core.entity;

import com.galnovex.bpm.core.doc.Doc;

import java.io.Serializable;
import java.util.Date;

/**
 * 文档（表 BPM_DOC）
 */
public class DocEntity implements Doc, Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	private int revision;

	private String code;

	private String name;

	/**
	 * Defaults to true, so a new document is enabled.
	 */
	private boolean enable = true;

	private String tenantId;

	/** 创建人 */
	private String creator;

	/**
	 * Only the creation time is kept; there is no modification time field.
	 */
	private Date createTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getRevision() {
		return revision;
	}

	public void setRevision(int revision) {
		this.revision = revision;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

}
