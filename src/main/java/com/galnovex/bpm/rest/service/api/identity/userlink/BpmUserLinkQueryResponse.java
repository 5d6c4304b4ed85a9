/*
 * Wraps a UserLinkEntity for link results by passing it unchanged to BpmUserLinkResponse, adding
 * no members.
 */
package com.galnovex.bpm.rest.service.api.identity.userlink;

import com.galnovex.bpm.core.entity.UserLinkEntity;

/**
 * 用户关联关系查询返回的数据
 */
public class BpmUserLinkQueryResponse extends BpmUserLinkResponse {

	private static final long serialVersionUID = 1L;

	public BpmUserLinkQueryResponse(UserLinkEntity entity) {
		super(entity);
	}
}
