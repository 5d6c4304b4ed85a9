/*
 * Carries the filters for a form list query on top of the paging fields inherited from the
 * project's PaginateRequest. The form, title, model, process, process key and category filters are
 * Strings and stay null when not set. Each getter and setter only reads or writes its one field,
 * so whoever fills the request and whoever reads it see the same values.
 */
package com.galnovex.bpm.rest.service.api.form;

import com.galnovex.bpm.rest.common.api.PaginateRequest;

/**
 * GET form/ext/forms, POST query/ext/forms 的分页及查询条件（按属性名复制到 BpmFormQueryParam; 只查主表单中
 * 不属于某个环节的）
 */
public class BpmFormQueryRequest extends PaginateRequest {

	protected String formId;

	protected String title;

	/**
	 * titleLike is kept apart from the exact title, so a request may carry both, one or neither.
	 */
	protected String titleLike;

	protected String modelId;

	protected String processId;

	protected String processKey;

	protected String category;

	/**
	 * A primitive, so a request that omits it reads as false rather than null; unlike the String
	 * filters, it has no unset state.
	 */
	protected boolean includeFields;

	public String getFormId() {
		return formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitleLike() {
		return titleLike;
	}

	public void setTitleLike(String titleLike) {
		this.titleLike = titleLike;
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

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public boolean isIncludeFields() {
		return includeFields;
	}

	public void setIncludeFields(boolean includeFields) {
		this.includeFields = includeFields;
	}

}
