package com.galnovex.bpm.rest.service.api.identity;

import com.galnovex.bpm.rest.common.api.PaginateRequest;

/**
 * GET identity/ext/usergroups, POST query/ext/usergroups 的分页及查询条件（按属性名复制到 UserGroupQueryParam）
 */
public class BpmUserGroupQueryRequest extends PaginateRequest {

	protected String id;

	protected String code;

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
