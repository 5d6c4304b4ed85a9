/*
 * Carries the filters for category queries as protected fields that the mapping reads directly.
 * The fluent methods return this for chaining, and plain setters cover the remaining fields.
 * tenantId can be set by either tenantId(...) or setTenantId.
 */
package com.galnovex.bpm.core.impl;

import java.io.Serializable;

/**
 * 目录查询条件（映射文件直接读取这些字段）.
 */
public class CategoryQueryParam implements Serializable {

	private static final long serialVersionUID = 1L;

	protected String categoryId;
	protected String code;
	protected String codeLike;
	protected String name;
	protected String nameLike;
	protected String tenantId;
	/**
	 * Only enable() sets this, and only to true; no method turns it back off.
	 */
	protected boolean enable;
	/**
	 * Raw ORDER BY fragment, set only by orderByCreateTimeAsc.
	 */
	protected String orderBy;

	public CategoryQueryParam codeLike(String codeLike) {
		this.codeLike = codeLike;
		return this;
	}

	public CategoryQueryParam nameLike(String nameLike) {
		this.nameLike = nameLike;
		return this;
	}

	public CategoryQueryParam tenantId(String tenantId) {
		this.tenantId = tenantId;
		return this;
	}

	/**
	 * 只查有效的目录
	 */
	public CategoryQueryParam enable() {
		this.enable = true;
		return this;
	}

	public CategoryQueryParam orderByCreateTimeAsc() {
		this.orderBy = "CREATE_TIME_ ASC";
		return this;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

}
