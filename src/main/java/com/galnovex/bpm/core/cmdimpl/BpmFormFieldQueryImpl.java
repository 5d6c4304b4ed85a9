/*
 * Form field query whose fluent methods fill single-value and array filters on form, field,
 * variable, organization key, model, process and activity, returning this for chaining. Count and
 * list hand the whole object to the MyBatis statements as their parameter, with paging applied
 * through RowBounds. Single result instead passes only getId(), so of all the filters only the id
 * set through id(...) matters there.
 */
package com.galnovex.bpm.core.cmdimpl;

import com.galnovex.bpm.core.entity.BpmFormField;
import com.galnovex.bpm.core.form.FormFieldQuery;

import java.util.List;

import org.activiti.engine.impl.Page;
import org.activiti.engine.impl.interceptor.CommandContext;

/**
 * 表单字段查询: 语句在 com/galnovex/bpm/db/mapping/BpmForm.xml.
 */
public class BpmFormFieldQueryImpl extends AbstractQueryImpl<FormFieldQuery, BpmFormField> implements FormFieldQuery {

	private static final long serialVersionUID = 1L;

	/**
	 * Each filter comes as a single value and an array; the array forms keep the caller's array as
	 * is, without copying.
	 */
	protected String formId;

	protected String[] formIds;

	protected String fieldId;

	protected String[] fieldIds;

	protected String variableId;

	protected String[] variableIds;

	protected String organizationKey;

	protected String[] organizationKeys;

	protected String modelId;

	protected String[] modelIds;

	protected String processId;

	protected String[] processIds;

	protected String activityId;

	protected String[] activityIds;

	/** 是否包含已（逻辑）删除的字段 */
	protected boolean includeFalseDeletedData = false;

	/**
	 * Returns this typed as FormFieldQuery, so a chain stays on the interface methods.
	 */
	public FormFieldQuery formId(String formId) {
		this.formId = formId;
		return this;
	}

	public FormFieldQuery formIds(String[] formIds) {
		this.formIds = formIds;
		return this;
	}

	public FormFieldQuery fieldId(String fieldId) {
		this.fieldId = fieldId;
		return this;
	}

	public FormFieldQuery fieldIds(String[] fieldIds) {
		this.fieldIds = fieldIds;
		return this;
	}

	public FormFieldQuery variableId(String variableId) {
		this.variableId = variableId;
		return this;
	}

	public FormFieldQuery variableIds(String[] variableIds) {
		this.variableIds = variableIds;
		return this;
	}

	public FormFieldQuery organizationKey(String organizationKey) {
		this.organizationKey = organizationKey;
		return this;
	}

	public FormFieldQuery organizationKeys(String[] organizationKeys) {
		this.organizationKeys = organizationKeys;
		return this;
	}

	public FormFieldQuery modelId(String modelId) {
		this.modelId = modelId;
		return this;
	}

	public FormFieldQuery modelIds(String[] modelIds) {
		this.modelIds = modelIds;
		return this;
	}

	public FormFieldQuery processId(String processId) {
		this.processId = processId;
		return this;
	}

	public FormFieldQuery processIds(String[] processIds) {
		this.processIds = processIds;
		return this;
	}

	public FormFieldQuery activityId(String activityId) {
		this.activityId = activityId;
		return this;
	}

	public FormFieldQuery activityIds(String[] activityIds) {
		this.activityIds = activityIds;
		return this;
	}

	/**
	 * The fluent form and setIncludeFalseDeletedData write the same field, which starts false.
	 */
	public FormFieldQuery includeFalseDeletedData(boolean includeFalseDeletedData) {
		this.includeFalseDeletedData = includeFalseDeletedData;
		return this;
	}

	public boolean isIncludeFalseDeletedData() {
		return includeFalseDeletedData;
	}

	public void setIncludeFalseDeletedData(boolean includeFalseDeletedData) {
		this.includeFalseDeletedData = includeFalseDeletedData;
	}

	@Override
	public long executeCount(CommandContext commandContext) {
		// The statement result is cast to Long and unboxed, so queryFieldCountByParam must return
		// a Long.
		return (Long) commandContext.getProcessEngineConfiguration().getSqlSessionFactory().openSession()
				.selectOne("queryFieldCountByParam", this);
	}

	@Override
	public List<BpmFormField> executeList(CommandContext commandContext, Page page) {
		// Paging is done through MyBatis RowBounds, from the engine Page when given or else from
		// this query's first result and max results.
		return commandContext.getProcessEngineConfiguration().getSqlSessionFactory().openSession()
				.<BpmFormField> selectList("queryFieldsByParam", this, getRowBounds(page));
	}

	@Override
	public BpmFormField executeSingleResult(CommandContext commandContext) {
		// Only the id from id(...) is sent, so all other filters are ignored; MyBatis selectOne
		// yields null for no row and throws for more than one.
		return (BpmFormField) commandContext.getProcessEngineConfiguration().getSqlSessionFactory().openSession()
				.selectOne("queryFieldById", getId());
	}

	/**
	 * The getters expose the filters to MyBatis, which reads parameter properties through them.
	 */
	public String getFormId() {
		return formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}

	/**
	 * Arrays are returned as stored, so changes made by the caller show up in the query.
	 */
	public String[] getFormIds() {
		return formIds;
	}

	public void setFormIds(String[] formIds) {
		this.formIds = formIds;
	}

	public String getFieldId() {
		return fieldId;
	}

	public void setFieldId(String fieldId) {
		this.fieldId = fieldId;
	}

	public String[] getFieldIds() {
		return fieldIds;
	}

	public void setFieldIds(String[] fieldIds) {
		this.fieldIds = fieldIds;
	}

	public String getVariableId() {
		return variableId;
	}

	public void setVariableId(String variableId) {
		this.variableId = variableId;
	}

	public String[] getVariableIds() {
		return variableIds;
	}

	public void setVariableIds(String[] variableIds) {
		this.variableIds = variableIds;
	}

	public String getOrganizationKey() {
		return organizationKey;
	}

	public void setOrganizationKey(String organizationKey) {
		this.organizationKey = organizationKey;
	}

	public String[] getOrganizationKeys() {
		return organizationKeys;
	}

	public void setOrganizationKeys(String[] organizationKeys) {
		this.organizationKeys = organizationKeys;
	}

	public String getModelId() {
		return modelId;
	}

	public void setModelId(String modelId) {
		this.modelId = modelId;
	}

	public String[] getModelIds() {
		return modelIds;
	}

	public void setModelIds(String[] modelIds) {
		this.modelIds = modelIds;
	}

	public String getProcessId() {
		return processId;
	}

	public void setProcessId(String processId) {
		this.processId = processId;
	}

	public String[] getProcessIds() {
		return processIds;
	}

	public void setProcessIds(String[] processIds) {
		this.processIds = processIds;
	}

	public String getActivityId() {
		return activityId;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public String[] getActivityIds() {
		return activityIds;
	}

	public void setActivityIds(String[] activityIds) {
		this.activityIds = activityIds;
	}

}
