/*
 * Holds one grant of a category to a user or role, identified by linkId with its name kept
 * alongside. Unlike most entities here, it carries no tenant id, revision or timestamps.
 */
package com.galnovex.bpm.core.entity;

import com.galnovex.bpm.core.category.CategoryLink;

import java.io.Serializable;

/**
 * 目录关系（表 BPM_CATEGORY_LINK）: 目录授权给的角色或用户
 */
public class CategoryLinkEntity implements CategoryLink, Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	private String categoryId;

	private String linkId;

	/**
	 * Stored beside linkId, not derived from it.
	 */
	private String linkName;

	/** user 或 role */
	private String type;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getLinkId() {
		return linkId;
	}

	public void setLinkId(String linkId) {
		this.linkId = linkId;
	}

	public String getLinkName() {
		return linkName;
	}

	public void setLinkName(String linkName) {
		this.linkName = linkName;
	}

	public String getType() {
		return type;
	}

	/**
	 * Stored as given; nothing here limits the value to user or role.
	 */
	public void setType(String type) {
		this.type = type;
	}

}
