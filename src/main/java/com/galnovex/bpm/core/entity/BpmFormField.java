/*
 * Holds one form field row: the form and variable it belongs to, the business-table column it maps
 * to, its JSON content and a numeric status. As in BpmForm, the tenant accessors alias
 * organizationKey. The status is kept as an ordinal of the nested Status enum, not as the enum
 * itself.
 */
package com.galnovex.bpm.core.entity;

import com.galnovex.bpm.core.TenantData;
import com.galnovex.bpm.core.TimeTagData;

import java.io.Serializable;
import java.util.Date;

/**
 * 表单字段（表 BPM_FORM_FIELD）: 绑定一个变量（BpmVariable）, 对应业务表的一列. fieldId 即 id.
 */
public class BpmFormField implements TenantData, TimeTagData, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * id and fieldId are separate fields; setting one does not update the other.
	 */
	private String id;

	private String fieldId;

	private int revision;

	private String formId;

	/**
	 * Links the field to a BpmVariable. variableContent is a separate string and is not looked up
	 * through this id by this class.
	 */
	private String variableId;

	/** 组织（租户）key */
	private String organizationKey;

	private String modelId;

	private String processId;

	private String activityId;

	/** 业务表的列名 */
	private String tableFieldName;

	/** 字段内容(json) */
	private String fieldContent;

	/** 所绑定变量的内容(json), 查询时带出 */
	private String variableContent;

	/** Status 的序号 */
	private int status;

	private Date createTime;

	private Date modifyTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFieldId() {
		return fieldId;
	}

	public void setFieldId(String fieldId) {
		this.fieldId = fieldId;
	}

	public int getRevision() {
		return revision;
	}

	public void setRevision(int revision) {
		this.revision = revision;
	}

	public String getFormId() {
		return formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}

	public String getVariableId() {
		return variableId;
	}

	public void setVariableId(String variableId) {
		this.variableId = variableId;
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

	public String getActivityId() {
		return activityId;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public String getTableFieldName() {
		return tableFieldName;
	}

	public void setTableFieldName(String tableFieldName) {
		this.tableFieldName = tableFieldName;
	}

	public String getFieldContent() {
		return fieldContent;
	}

	public void setFieldContent(String fieldContent) {
		this.fieldContent = fieldContent;
	}

	public String getVariableContent() {
		return variableContent;
	}

	public void setVariableContent(String variableContent) {
		this.variableContent = variableContent;
	}

	/**
	 * Returns the raw ordinal, so compare it with ordinal() of a Status constant; for example,
	 * Status.Modify.ordinal() is 3.
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * There is no range check: any int is stored, including values such as 9 that match no Status
	 * constant.
	 */
	public void setStatus(int status) {
		this.status = status;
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
		// Same field as organizationKey; the two accessor pairs read and write one value.
		return organizationKey;
	}

	public void setTenantId(String tenantId) {
		this.organizationKey = tenantId;
	}

	/**
	 * 字段状态: Delete 为已（逻辑）删除; 业务表建好后新增、修改、删除的字段据此调整业务表的列.
	 * 映射文件按序号比较（Normal 0, Delete 1）
	 */
	public enum Status {
		/**
		 * Ordinals follow declaration order, so Add is 2 and Modify is 3. Inserting or reordering
		 * constants changes the meaning of numbers already stored in status.
		 */
		Normal, Delete, Add, Modify
	}

}
