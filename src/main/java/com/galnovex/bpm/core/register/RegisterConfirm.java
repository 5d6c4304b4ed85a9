/*
 * Declares a confirmation record that ties a user to a code within a tenant. createTime has only a
 * getter, so each implementation sets it itself.
 */
package com.galnovex.bpm.core.register;

import java.util.Date;

/**
 * 注册确认: 用户注册后待确认的确认码.
 */
public interface RegisterConfirm {

	String getId();

	void setId(String id);

	String getUserId();

	void setUserId(String userId);

	/**
	 * 确认码
	 * 
	 * @return
	 */
	String getCode();

	void setCode(String code);

	String getTenantId();

	void setTenantId(String tenantId);

	Date getCreateTime();

}
