/*
 * Plain data holder for one designer user-extension row. It keeps its own id, revision and tenant
 * id instead of inheriting them, and it is filled and read only through its getters and setters.
 */
package com.galnovex.bpm.core.designer.userextends;

import com.galnovex.bpm.core.TenantData;

import java.io.Serializable;

/**
 * 设计器的用户扩展（表 BPM_USER_EXTENDS_DES）
 */
public class UserExtendsDesEntity implements UserExtendsDesinger, TenantData, Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	private int revision;

	private String code;

	private String name;

	/** 可插入类型 */
	private String type;

	/**
	 * Starts true, so a newly created object counts as enabled until setEnable(false) is called.
	 */
	private boolean enable = true;

	/**
	 * Kept in its own field, unlike the form classes, where the tenant id is an alias for
	 * organizationKey.
	 */
	private String tenantId;

	/** 顺序 */
	private int order;

	/** 实现类 */
	private String impClass;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getRevision() {
		return revision;
	}

	public void setRevision(int revision) {
		this.revision = revision;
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

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public String getImpClass() {
		return impClass;
	}

	/**
	 * Only the class name string is stored; nothing here loads it or checks that the class exists.
	 */
	public void setImpClass(String impClass) {
		this.impClass = impClass;
	}

}
