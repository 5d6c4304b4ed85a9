/*
 * Wraps a form field entity for query results by handing it unchanged to the BpmFormFieldResponse
 * constructor, adding no members.
 */
package com.galnovex.bpm.rest.service.api.form.field;

import com.galnovex.bpm.core.entity.BpmFormField;

/**
 * 表单字段查询（GET 单个及列表）返回的数据
 */
public class BpmFormFieldQueryResponse extends BpmFormFieldResponse {

	private static final long serialVersionUID = 1L;

	public BpmFormFieldQueryResponse(BpmFormField entity) {
		super(entity);
	}
}
