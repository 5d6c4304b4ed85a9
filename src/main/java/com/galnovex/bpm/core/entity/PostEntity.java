/*
 * Holds one post: code, name, owning org id, parent post id, enabled flag and data source. Id,
 * tenant, revision and timestamps are inherited from AbstractTenantEntity.
 */
package com.galnovex.bpm.core.entity;

import com.galnovex.bpm.core.entity.post.Post;

/**
 * 岗位（表 BPM_ID_POST）
 */
public class PostEntity extends AbstractTenantEntity implements Post {

	private static final long serialVersionUID = 1L;

	private String code;

	private String name;

	private String org;

	/**
	 * A plain id string; posts form a tree only through this value.
	 */
	private String parent;

	/**
	 * Defaults to false, so a new post stays disabled until it is enabled explicitly.
	 */
	private boolean enable;

	private String source;

	@Override
	public String getCode() {
		return code;
	}

	@Override
	public void setCode(String code) {
		this.code = code;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getOrg() {
		return org;
	}

	@Override
	public void setOrg(String org) {
		this.org = org;
	}

	@Override
	public String getParent() {
		return parent;
	}

	@Override
	public void setParent(String parent) {
		this.parent = parent;
	}

	@Override
	public boolean isEnable() {
		return enable;
	}

	@Override
	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	@Override
	public String getSource() {
		return source;
	}

	@Override
	public void setSource(String source) {
		this.source = source;
	}

}
