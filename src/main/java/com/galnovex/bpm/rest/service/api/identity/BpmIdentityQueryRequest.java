/*
 * Holds the id, code and name filters shared by the org, user, user group, post and tenant query
 * requests shown here, which subclass it, with paging from PaginateRequest.
 */
package com.galnovex.bpm.rest.service.api.identity;

import com.galnovex.bpm.rest.common.api.PaginateRequest;

/**
 * 身份查询请求共有的条件（按属性名复制到各查询参数）
 */
public class BpmIdentityQueryRequest extends PaginateRequest {

	protected String id;

	protected String code;

	/**
	 * Code and name each come in an exact form and a Like form, held as separate fields, so both
	 * forms can be set together.
	 */
	protected String codeLike;

	protected String name;

	protected String nameLike;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getCodeLike() {
		return codeLike;
	}

	public void setCodeLike(String codeLike) {
		this.codeLike = codeLike;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNameLike() {
		return nameLike;
	}

	public void setNameLike(String nameLike) {
		this.nameLike = nameLike;
	}

}
