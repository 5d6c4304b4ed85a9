/*
 * Holds the tenantId, type and targetId filters for tenant link queries, with paging from
 * Activiti's PaginateRequest. It has the same shape as BpmUserLinkQueryRequest but keys on a
 * tenant instead of a user.
 */
package com.galnovex.bpm.rest.service.api.identity.tenantlink;

import org.activiti.rest.common.api.PaginateRequest;

/**
 * POST query/ext/tenantlinks 的查询条件（按属性名复制到 TenantLinkQueryParam）; 未给出的分页参数取自URL参数
 */
public class BpmTenantLinkQueryRequest extends PaginateRequest {

	protected String tenantId;

	protected String type;

	protected String targetId;

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTargetId() {
		return targetId;
	}

	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}

}
