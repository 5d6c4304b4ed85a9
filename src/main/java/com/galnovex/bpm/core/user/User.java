/*
 * Read-only view of a user record: id, lock revision, login code, name, contact details,
 * organization id and timestamps.
 */
package com.galnovex.bpm.core.user;

import java.util.Date;

/**
 * 用户
 */
public interface User {

	String getId();

	/**
	 * 乐观锁版本, 0 表示新数据
	 */
	int getRevision();

	/**
	 * 编码（登录名）
	 */
	String getCode();

	String getName();

	String getMail();

	String getPhone();

	/**
	 * 所属组织id
	 */
	String getOrg();

	Date getCreateTime();

	Date getModifyTime();

}
