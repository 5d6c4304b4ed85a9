/*
 * Wraps a PostEntity for query results by passing it unchanged to BpmPostResponse, adding no
 * members.
 */
package com.galnovex.bpm.rest.service.api.identity.post;

import com.galnovex.bpm.core.entity.PostEntity;

/**
 * 岗位查询（GET 单个及列表）返回的数据
 */
public class BpmPostQueryResponse extends BpmPostResponse {

	private static final long serialVersionUID = 1L;

	public BpmPostQueryResponse(PostEntity entity) {
		super(entity);
	}
}
