/*
 * Lets a response type receive form responses one at a time.
 */
package com.galnovex.bpm.rest.service.api;

import com.galnovex.bpm.rest.service.api.form.BpmFormResponse;

/**
 * 带表单信息的响应（BpmRestResponseFactory.bindFormInfoResponse填入）
 */
public interface FormInfoResponse {

	void addForm(BpmFormResponse form);
}
