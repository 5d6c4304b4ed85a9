/*
 * Holds one form variable row whose type and settings live in the variableContent JSON string,
 * which is kept unparsed. The tenant accessors alias organizationKey, so both views always show
 * the same value.
 */
package com.galnovex.bpm.core.entity;

import com.galnovex.bpm.core.TenantData;
import com.galnovex.bpm.core.TimeTagData;

import java.io.Serializable;
import java.util.Date;

/**
 * 表单变量（表 BPM_VARIABLE）: 表单字段绑定的变量. variableId 即 id.
 */
public class BpmVariable implements TenantData, TimeTagData, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * id and variableId are separate fields, and each must be set on its own.
	 */
	private String id;

	private String variableId;

	private int revision;

	/** 组织（租户）key */
	private String organizationKey;

	/**
	 * The only link this class holds; it keeps no reference to the form fields bound to the
	 * variable.
	 */
	private String modelId;

	/** 变量内容(json), 如 {"type":{"name":"string"}} */
	private String variableContent;

	private Date createTime;

	private Date modifyTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getVariableId() {
		return variableId;
	}

	public void setVariableId(String variableId) {
		this.variableId = variableId;
	}

	public int getRevision() {
		return revision;
	}

	public void setRevision(int revision) {
		this.revision = revision;
	}

	public String getOrganizationKey() {
		return organizationKey;
	}

	public void setOrganizationKey(String organizationKey) {
		this.organizationKey = organizationKey;
	}

	public String getModelId() {
		return modelId;
	}

	public void setModelId(String modelId) {
		this.modelId = modelId;
	}

	public String getVariableContent() {
		return variableContent;
	}

	public void setVariableContent(String variableContent) {
		this.variableContent = variableContent;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public Date getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(Date modifyTime) {
		this.modifyTime = modifyTime;
	}

	/**
	 * 租户即组织key
	 */
	public String getTenantId() {
		// Returns organizationKey; for example, after setOrganizationKey("a"), this returns "a".
		return organizationKey;
	}

	public void setTenantId(String tenantId) {
		this.organizationKey = tenantId;
	}

}
