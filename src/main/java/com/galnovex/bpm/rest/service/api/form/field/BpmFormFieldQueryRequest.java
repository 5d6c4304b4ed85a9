/*
 * Carries the filters for a form field query on top of the project's PaginateRequest paging
 * fields. They are form, field, variable, model, process and activity ids, and each is a String
 * that stays null when not set. The accessors do nothing beyond reading or writing their field.
 */
package com.galnovex.bpm.rest.service.api.form.field;

import com.galnovex.bpm.rest.common.api.PaginateRequest;

/**
 * GET form/ext/formfields, POST query/ext/formfields 的分页及查询条件（按属性名复制到 BpmFormFieldQueryParam）
 */
public class BpmFormFieldQueryRequest extends PaginateRequest {

	protected String formId;

	protected String fieldId;

	protected String variableId;

	protected String modelId;

	protected String processId;

	protected String activityId;

	public String getFormId() {
		return formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}

	public String getFieldId() {
		return fieldId;
	}

	public void setFieldId(String fieldId) {
		this.fieldId = fieldId;
	}

	public String getVariableId() {
		return variableId;
	}

	public void setVariableId(String variableId) {
		this.variableId = variableId;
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

}
