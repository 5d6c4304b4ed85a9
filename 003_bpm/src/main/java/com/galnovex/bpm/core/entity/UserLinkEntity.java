package com.galnovex.bpm.core.entity;

import com.galnovex.bpm.core.TenantData;
import com.galnovex.bpm.core.TimeTagData;
import com.galnovex.bpm.core.user.UserLink;

import java.io.Serializable;
import java.util.Date;

/**
 * 用户关联（表 BPM_ID_USER_LINK）
 */
public class UserLinkEntity implements UserLink, TenantData, TimeTagData, Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	private int revision;

	private String tenantId;

	private String userId;

	private String targetId;

	private String type;

	private boolean enable;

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
	public String getTenantId() {
		return tenantId;
	}

	@Override
	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	@Override
	public String getUserId() {
		return userId;
	}

	@Override
	public void setUserId(String userId) {
		this.userId = userId;
	}

	@Override
	public String getTargetId() {
		return targetId;
	}

	@Override
	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}

	@Override
	public String getType() {
		return type;
	}

	@Override
	public void setType(String type) {
		this.type = type;
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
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
