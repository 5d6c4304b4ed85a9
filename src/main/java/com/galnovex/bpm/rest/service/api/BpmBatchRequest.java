/*
 * Generic wrapper that binds a JSON array to a list of requests; the array's key must be written
 * exactly as reuqestBody for it to bind.
 */
package com.galnovex.bpm.rest.service.api;

import java.util.List;

/**
 * 批量请求：{"reuqestBody": [请求, ...]}
 */
public class BpmBatchRequest<T> {

	private List<T> reuqestBody;

	public List<T> getReuqestBody() {
		return reuqestBody;
	}

	public void setReuqestBody(List<T> reuqestBody) {
		this.reuqestBody = reuqestBody;
	}
}
