/*
 * Holds one registration confirmation: the registered user, a confirmation code, the tenant and
 * the creation time, with no revision or modification time.
 */
package com.galnovex.bpm.core.entity;

import com.galnovex.bpm.core.register.RegisterConfirm;

import java.io.Serializable;
import java.util.Date;

/**
 * 注册确认（表 BPM_REGISTER_CONFIRM）
 */
public class RegisterConfirmEntity implements RegisterConfirm, Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	/** 注册的用户 */
	private String userId;

	/** 确认码 */
	private String code;

	private String tenantId;

	/**
	 * The only time field; it is stored as given and not filled in when the object is created.
	 */
	private Date createTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * Returned as set; this class neither generates nor compares codes.
	 */
	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

}
