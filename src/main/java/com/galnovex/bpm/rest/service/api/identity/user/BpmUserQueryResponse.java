/*
 * Wraps a UserEntity for user results by passing it unchanged to BpmUserResponse, adding no
 * members.
 */
package com.galnovex.bpm.rest.service.api.identity.user;

import com.galnovex.bpm.core.entity.UserEntity;

/**
 * 用户查询（GET 单个及列表）及新增返回的数据
 */
public class BpmUserQueryResponse extends BpmUserResponse {

	private static final long serialVersionUID = 1L;

	public BpmUserQueryResponse(UserEntity entity) {
		super(entity);
	}
}
