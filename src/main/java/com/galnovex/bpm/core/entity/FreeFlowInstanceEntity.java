/*
 * Holds one binding between a form, a user, and a free-flow process definition and instance, with
 * its own id, revision, tenant, and creation and modification times. The class only stores these
 * values; it does not start, look up or check the process it names.
 */
package com.galnovex.bpm.core.entity;

import com.galnovex.bpm.core.freeflow.FreeFlowInstance;

import java.io.Serializable;
import java.util.Date;

/**
 * 自由流流转实例（表 BPM_FREEFLOW_INSTANCE）: 表单实例与自由流流程实例的绑定
 */
public class FreeFlowInstanceEntity implements FreeFlowInstance, Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	/**
	 * Starts at 0 for a new object and changes only through setRevision.
	 */
	private int revision;

	private String modelId;

	/**
	 * modelId and formId are stored side by side; nothing here checks that the form belongs to the
	 * model.
	 */
	private String formId;

	/** 绑定的用户 */
	private String userId;

	private String processDefinitionId;

	/**
	 * Kept alongside processDefinitionId, and each is set on its own.
	 */
	private String processInstanceId;

	private String tenantId;

	private Date createTime;

	/**
	 * Unlike DocEntity, this class holds both a creation and a modification time. The Date values
	 * are stored and returned as the same references.
	 */
	private Date modifyTime;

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

	public String getModelId() {
		return modelId;
	}

	public void setModelId(String modelId) {
		this.modelId = modelId;
	}

	public String getFormId() {
		return formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getProcessDefinitionId() {
		return processDefinitionId;
	}

	public void setProcessDefinitionId(String processDefinitionId) {
		this.processDefinitionId = processDefinitionId;
	}

	public String getProcessInstanceId() {
		return processInstanceId;
	}

	public void setProcessInstanceId(String processInstanceId) {
		this.processInstanceId = processInstanceId;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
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

}
