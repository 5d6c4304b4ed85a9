/*
 * Adds an org filter to the shared identity filters; it is a single String, declared again here
 * just as BpmUserQueryRequest declares its own.
 */
package com.galnovex.bpm.rest.service.api.identity.post;

import com.galnovex.bpm.rest.service.api.identity.BpmIdentityQueryRequest;

/**
 * GET identity/ext/posts 的分页及查询条件（按属性名复制到 PostQueryImpl）
 */
public class BpmPostQueryRequest extends BpmIdentityQueryRequest {

	protected String org;

	public String getOrg() {
		return org;
	}

	public void setOrg(String org) {
		this.org = org;
	}

}
