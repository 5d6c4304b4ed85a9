/*
 * Describes one submitted form row: a form id or a table name, the row's columns as
 * BpmFormSubmitData, and the rows of its sub-forms. The type is recursive, because each subFormMap
 * entry holds a list of further BpmFormSubmitRequest objects. A tree of any depth can therefore be
 * sent, and each nested request carries its own formData and possibly its own subFormMap.
 */
package com.galnovex.bpm.rest.service.api.form;

import java.util.List;
import java.util.Map;

/**
 * POST form/ext/formsubmit: 表单（formId，或直接给业务表名 tableName）的一行数据；subFormMap 是子表单id到其各行数据的映射
 */
public class BpmFormSubmitRequest {

	protected String formId;

	protected String tableName;

	protected List<BpmFormSubmitData> formData;

	protected Map<String, List<BpmFormSubmitRequest>> subFormMap;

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

	public List<BpmFormSubmitData> getFormData() {
		return formData;
	}

	public void setFormData(List<BpmFormSubmitData> formData) {
		this.formData = formData;
	}

	public Map<String, List<BpmFormSubmitRequest>> getSubFormMap() {
		return subFormMap;
	}

	public void setSubFormMap(Map<String, List<BpmFormSubmitRequest>> subFormMap) {
		this.subFormMap = subFormMap;
	}

}
