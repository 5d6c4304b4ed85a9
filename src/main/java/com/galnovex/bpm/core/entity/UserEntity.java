/*
 * Holds one user row as a plain bean. The getters marked @Override fill the User interface (code,
 * name, mail, phone, org), and the tenant fields come from AbstractTenantEntity. No setter checks
 * its input, so nulls and any strings are stored exactly as given.
 */
package com.galnovex.bpm.core.entity;

import com.galnovex.bpm.core.user.User;

/**
 * 用户（表 BPM_ID_USER）. 从库中读出的用户是它的子类 {@link com.galnovex.bpm.core.user.entity.UserEntity}.
 */
public class UserEntity extends AbstractTenantEntity implements User {

	private static final long serialVersionUID = 1L;

	private String code;

	private String name;

	/** 加盐散列后的密码（十六进制） */
	private String password;

	/** 密码的盐（十六进制） */
	private String salt;

	private String mail;

	private String phone;

	/** 备注 */
	private String msg;

	private String org;

	/**
	 * Sort position of the user; it is 0 when never set, because it is an int field.
	 */
	private int order;

	/**
	 * false until set, so a new UserEntity counts as disabled unless setEnable(true) is called.
	 */
	private boolean enable;

	/** 系统管理员 */
	private boolean sysadmin;

	/** 数据来源 */
	private String source;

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

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getSalt() {
		return salt;
	}

	/**
	 * The salt is stored apart from the hash, and checking a password needs both of them together.
	 */
	public void setSalt(String salt) {
		this.salt = salt;
	}

	@Override
	public String getMail() {
		return mail;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	@Override
	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	@Override
	public String getOrg() {
		return org;
	}

	public void setOrg(String org) {
		this.org = org;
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

	/**
	 * false unless set, so a user is never a system administrator by default.
	 */
	public boolean isSysadmin() {
		return sysadmin;
	}

	public void setSysadmin(boolean sysadmin) {
		this.sysadmin = sysadmin;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

}
