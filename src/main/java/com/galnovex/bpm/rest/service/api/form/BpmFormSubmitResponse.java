/*
 * Reports the result of a submit: it echoes the form id and table name and adds formKey. All three
 * are plain Strings, set through the setters by whoever builds the response.
 */
package com.galnovex.bpm.rest.service.api.form;

/**
 * 表单提交的结果：formKey 是写入的业务表行的主键（BPM_ID_）
 */
public class BpmFormSubmitResponse {

	protected String formId;

	protected String tableName;

	protected String formKey;

	public String getFormId() {
		return formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getFormKey() {
		return formKey;
	}

	public void setFormKey(String formKey) {
		this.formKey = formKey;
	}

}
