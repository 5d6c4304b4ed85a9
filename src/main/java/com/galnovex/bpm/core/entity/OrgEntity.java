/*
 * Holds one organization: code, name, parent id, numeric type, sort order, enabled flag, icon,
 * data source, and the creating and modifying users. Id, tenant, revision and timestamps come from
 * AbstractTenantEntity.
 */
package com.galnovex.bpm.core.entity;

import com.galnovex.bpm.core.org.Org;

/**
 * 组织（表 BPM_ID_ORG）
 */
public class OrgEntity extends AbstractTenantEntity implements Org {

	private static final long serialVersionUID = 1L;

	private String code;

	private String name;

	/**
	 * The parent is a plain id string, so the tree is followed through lookups, not through object
	 * references.
	 */
	private String parent;

	/**
	 * A plain int that defaults to 0; no values are defined or checked here.
	 */
	private int type;

	private int order;

	/**
	 * Defaults to false, so a new organization is disabled until setEnable(true) is called.
	 */
	private boolean enable;

	/** 图标 */
	private String pic;

	/** 数据来源 */
	private String source;

	private String creator;

	/**
	 * Holds whatever value the caller sets; calling setModifyTime does not update it.
	 */
	private String modifier;

	@Override
	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getParent() {
		return parent;
	}

	public void setParent(String parent) {
		this.parent = parent;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public String getModifier() {
		return modifier;
	}

	public void setModifier(String modifier) {
		this.modifier = modifier;
	}

}
