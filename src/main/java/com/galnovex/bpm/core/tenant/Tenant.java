/*
 * Declares a tenant. Id and revision are read-only; code, name and parent can be read and written;
 * admin, address, callback address, enable flag and creation time can only be written through this
 * view.
 */
package com.galnovex.bpm.core.tenant;

import java.util.Date;

/**
 * 租户
 */
public interface Tenant {

	String getId();

	/**
	 * 乐观锁版本, 0 表示新数据
	 */
	int getRevision();

	String getCode();

	void setCode(String code);

	String getName();

	void setName(String name);

	/**
	 * 父租户id
	 */
	String getParent();

	void setParent(String parent);

	/**
	 * 管理员
	 */
	void setAdmin(String admin);

	/**
	 * 地址
	 */
	void setAddress(String address);

	/**
	 * 回调地址
	 */
	void setCurl(String curl);

	void setEnable(boolean enable);

	void setCreateTime(Date createTime);

}
