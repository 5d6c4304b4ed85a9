/*
 * Wraps a form entity for list results by passing it unchanged to the BpmFormResponse constructor,
 * adding no members.
 */
package com.galnovex.bpm.rest.service.api.form;

import com.galnovex.bpm.core.entity.BpmForm;

/**
 * 表单查询（列表）返回的数据
 */
public class BpmFormQueryResponse extends BpmFormResponse {

	private static final long serialVersionUID = 1L;

	public BpmFormQueryResponse(BpmForm entity) {
		super(entity);
	}
}
