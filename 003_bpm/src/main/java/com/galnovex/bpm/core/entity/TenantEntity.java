package com.galnovex.bpm.core.entity;

import com.galnovex.bpm.core.TenantData;
import com.galnovex.bpm.core.TimeTagData;
import com.galnovex.bpm.core.tenant.Tenant;

import java.io.Serializable;
import java.util.Date;

/**
 * 租户（表 BPM_ID_TENANT）
 */
public class TenantEntity implements Tenant, TenantData, TimeTagData, Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	private int revision;

	private String code;

	private String name;

	private String parent;

	private String admin;

	private String address;

	private String curl;

	private boolean enable;

	/** 给客户端的令牌 */
	private String token;

	/** 服务端校验令牌用的凭据 */
	private String credential;

	/** 创建它的租户 */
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

	/**
	 * 修改后的版本
	 */
	public int getRevisionNext() {
		return revision + 1;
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
	public String getParent() {
		return parent;
	}

	@Override
	public void setParent(String parent) {
		this.parent = parent;
	}

	public String getAdmin() {
		return admin;
	}

	@Override
	public void setAdmin(String admin) {
		this.admin = admin;
	}

	public String getAddress() {
		return address;
	}

	@Override
	public void setAddress(String address) {
		this.address = address;
	}

	public String getCurl() {
		return curl;
	}

	@Override
	public void setCurl(String curl) {
		this.curl = curl;
	}

	public boolean isEnable() {
		return enable;
	}

	@Override
	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getCredential() {
		return credential;
	}

	public void setCredential(String credential) {
		this.credential = credential;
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
