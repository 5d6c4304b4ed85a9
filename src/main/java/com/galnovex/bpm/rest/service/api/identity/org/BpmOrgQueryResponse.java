/*
 * Wraps an OrgEntity for query results by handing it unchanged to BpmOrgResponse, adding no
 * members.
 */
package com.galnovex.bpm.rest.service.api.identity.org;

import com.galnovex.bpm.core.entity.OrgEntity;

/**
 * 组织查询（GET 单个及列表）返回的数据
 */
public class BpmOrgQueryResponse extends BpmOrgResponse {

	private static final long serialVersionUID = 1L;

	public BpmOrgQueryResponse(OrgEntity entity) {
		super(entity);
	}
}
