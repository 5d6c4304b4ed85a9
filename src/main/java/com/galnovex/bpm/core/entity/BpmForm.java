/*
 * Holds one form row together with its loaded children: the field list, nested sub-forms and
 * process access entries. The tenant accessors required by TenantData read and write
 * organizationKey, so the tenant and the organization key are one value. Form content and buttons
 * are kept as raw JSON strings and are not parsed here.
 */
package com.galnovex.bpm.core.entity;

import com.galnovex.bpm.core.TenantData;
import com.galnovex.bpm.core.TimeTagData;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 表单（表 BPM_FORM）: 模型/流程的表单或其某个环节的表单; pId 不为空的是子表单. formId 即 id.
 */
public class BpmForm implements TenantData, TimeTagData, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Despite the class comment, id and formId are two separate fields, and setting one leaves the
	 * other unchanged.
	 */
	private String id;

	private String formId;

	private int revision;

	/** 父表单的 formId */
	private String pId;

	private String title;

	private String description;

	/** 组织（租户）key */
	private String organizationKey;

	/**
	 * modelId, processId and processKey are independent strings; nothing here keeps processKey in
	 * step with processId.
	 */
	private String modelId;

	/** 流程定义id */
	private String processId;

	private String processKey;

	/** 环节id, 为空表示整个流程的表单 */
	private String activityId;

	private String category;

	/** 业务表名 */
	private String tableName;

	/** 字段顺序: 逗号分隔的字段id */
	private String fieldsOrder;

	/**
	 * Defaults to false when a form is created.
	 */
	private boolean phoneEnabled;

	/** 表单内容(json) */
	private String formContent;

	/** 按钮(json) */
	private String buttons;

	private Date createTime;

	private Date modifyTime;

	/**
	 * Null until setFields is called. The list is stored and returned as the same reference, so
	 * adding to the returned list changes this form.
	 */
	private List<BpmFormField> fields;

	/**
	 * Sub-forms are full BpmForm objects, so the tree can nest to any depth. Nothing here sets or
	 * checks a child's pId against its parent.
	 */
	private List<BpmForm> subForms;

	/** 流程的访问权限 */
	private List<ProcessAccessEntity> accesses;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFormId() {
		return formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}

	public int getRevision() {
		return revision;
	}

	public void setRevision(int revision) {
		this.revision = revision;
	}

	/**
	 * The accessor name keeps the field's lower-case p, so the bean property is pId.
	 */
	public String getpId() {
		return pId;
	}

	public void setpId(String pId) {
		this.pId = pId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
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

	public String getProcessId() {
		return processId;
	}

	public void setProcessId(String processId) {
		this.processId = processId;
	}

	public String getProcessKey() {
		return processKey;
	}

	public void setProcessKey(String processKey) {
		this.processKey = processKey;
	}

	public String getActivityId() {
		return activityId;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getFieldsOrder() {
		return fieldsOrder;
	}

	public void setFieldsOrder(String fieldsOrder) {
		this.fieldsOrder = fieldsOrder;
	}

	public boolean isPhoneEnabled() {
		return phoneEnabled;
	}

	public void setPhoneEnabled(boolean phoneEnabled) {
		this.phoneEnabled = phoneEnabled;
	}

	public String getFormContent() {
		return formContent;
	}

	public void setFormContent(String formContent) {
		this.formContent = formContent;
	}

	public String getButtons() {
		return buttons;
	}

	public void setButtons(String buttons) {
		this.buttons = buttons;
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

	public List<BpmFormField> getFields() {
		return fields;
	}

	public void setFields(List<BpmFormField> fields) {
		this.fields = fields;
	}

	public List<BpmForm> getSubForms() {
		return subForms;
	}

	public void setSubForms(List<BpmForm> subForms) {
		this.subForms = subForms;
	}

	public List<ProcessAccessEntity> getAccesses() {
		return accesses;
	}

	public void setAccesses(List<ProcessAccessEntity> accesses) {
		this.accesses = accesses;
	}

	/**
	 * 租户即组织key
	 */
	public String getTenantId() {
		// Same value as getOrganizationKey; for example, after setOrganizationKey("a"),
		// getTenantId() returns "a".
		return organizationKey;
	}

	public void setTenantId(String tenantId) {
		// Overwrites organizationKey, so setTenantId("b") followed by getOrganizationKey() returns
		// "b".
		this.organizationKey = tenantId;
	}

}
