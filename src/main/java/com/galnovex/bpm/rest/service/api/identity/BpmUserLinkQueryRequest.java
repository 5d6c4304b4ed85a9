/*
 * Holds the userId, type and targetId filters for user link queries, with paging from Activiti's
 * PaginateRequest rather than the project's base. It does not reuse BpmIdentityQueryRequest's id,
 * code and name fields.
 */
package com.galnovex.bpm.rest.service.api.identity;

import org.activiti.rest.common.api.PaginateRequest;

/**
 * GET identity/ext/userlinks, POST query/ext/userlinks[/{type}] 的查询条件（按属性名复制到 UserLinkQueryParam）; 未给出的分页参数取自URL参数
 */
public class BpmUserLinkQueryRequest extends PaginateRequest {

	protected String userId;

	protected String type;

	protected String targetId;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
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
