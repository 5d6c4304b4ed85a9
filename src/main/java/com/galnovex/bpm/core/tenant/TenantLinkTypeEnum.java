package com.galnovex.bpm.core.tenant;

/**
 * 租户关联的类型
 */
public enum TenantLinkTypeEnum {

	/** 租户下的用户 */
	user

}
