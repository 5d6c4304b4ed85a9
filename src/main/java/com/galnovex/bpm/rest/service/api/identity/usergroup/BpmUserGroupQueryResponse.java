/*
 * Wraps a UserGroupEntity for group results by passing it unchanged to BpmUserGroupResponse;
 * nothing else is added.
 */
package com.galnovex.bpm.rest.service.api.identity.usergroup;

import com.galnovex.bpm.core.entity.UserGroupEntity;

/**
 * 用户组查询（GET 单个及列表）返回的数据
 */
public class BpmUserGroupQueryResponse extends BpmUserGroupResponse {

	private static final long serialVersionUID = 1L;

	public BpmUserGroupQueryResponse(UserGroupEntity entity) {
		super(entity);
	}
}
