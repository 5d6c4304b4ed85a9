/*
 * Extends the shared identity filters with org and phone, both Strings that stay null when the
 * request omits them.
 */
package com.galnovex.bpm.rest.service.api.identity;

/**
 * GET identity/ext/users, POST query/ext/users 的分页及查询条件（按属性名复制到 UserQueryParam）
 */
public class BpmUserQueryRequest extends BpmIdentityQueryRequest {

	protected String org;

	protected String phone;

	public String getOrg() {
		return org;
	}

	public void setOrg(String org) {
		this.org = org;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

}
