/*
 * Bean describing one category for REST output, filled either through setters or by copying an
 * entity in the constructor.
 */
package com.galnovex.bpm.rest.service.api.category;

import com.galnovex.bpm.core.entity.CategoryEntity;

/**
 * 分类（流程目录）的REST响应；BpmCategoryRequest以它的属性接收新增、更新的数据
 */
public class BpmRestCategoryResponse {

	protected String id;

	protected String code;

	protected String name;

	/** 0: 根目录, 1: 子目录 */
	protected String type;

	/** 上级目录id */
	protected String parent;

	protected String tenantId;

	/**
	 * Not copied from the entity; it stays null until the caller formats the resource link and
	 * sets it.
	 */
	protected String url;

	/**
	 * No-argument constructor for building instances through setters, for example when JSON is
	 * bound to this class.
	 */
	public BpmRestCategoryResponse() {
	}

	/**
	 * Copies every field except url from the entity; a null entity throws NullPointerException.
	 */
	public BpmRestCategoryResponse(CategoryEntity categoryEntity) {
		this.id = categoryEntity.getId();
		this.code = categoryEntity.getCode();
		this.name = categoryEntity.getName();
		this.type = categoryEntity.getType();
		this.parent = categoryEntity.getParent();
		this.tenantId = categoryEntity.getTenantId();
	}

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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getParent() {
		return parent;
	}

	public void setParent(String parent) {
		this.parent = parent;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
