package com.galnovex.bpm.core.entity;

import com.galnovex.bpm.core.TenantData;
import com.galnovex.bpm.core.TimeTagData;
import com.galnovex.bpm.core.entity.post.Post;

import java.io.Serializable;
import java.util.Date;

/**
 * 岗位（表 BPM_ID_POST）
 */
public class PostEntity implements Post, TenantData, TimeTagData, Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	private int revision;

	private String code;

	private String name;

	private String org;

	private String parent;

	private boolean enable;

	private String source;

	private String tenantId;

	private Date createTime;

	private Date modifyTime;

	@Override
	public String getId() {
		return id;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	@Override
	public int getRevision() {
		return revision;
	}

	public void setRevision(int revision) {
		this.revision = revision;
	}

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

	@Override
	public String getTenantId() {
		return tenantId;
	}

	@Override
	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	@Override
	public Date getCreateTime() {
		return createTime;
	}

	@Override
	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	@Override
	public Date getModifyTime() {
		return modifyTime;
	}

	@Override
	public void setModifyTime(Date modifyTime) {
		this.modifyTime = modifyTime;
	}

}
