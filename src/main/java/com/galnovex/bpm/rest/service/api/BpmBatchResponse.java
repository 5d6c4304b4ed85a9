/*
 * Generic wrapper serialized as a JSON object whose responseBody array holds the batch's
 * responses.
 */
package com.galnovex.bpm.rest.service.api;

import java.util.List;

/**
 * 批量响应：{"responseBody": [响应, ...]}
 */
public class BpmBatchResponse<T> {

	private List<T> responseBody;

	public List<T> getResponseBody() {
		return responseBody;
	}

	public void setResponseBody(List<T> responseBody) {
		this.responseBody = responseBody;
	}
}
