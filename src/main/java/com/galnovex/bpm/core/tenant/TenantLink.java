package com.galnovex.bpm.core.tenant;

/**
 * 租户与对象（如用户）的关联
 */
public interface TenantLink {

	/**
	 * 乐观锁版本, 0 表示新数据
	 */
	int getRevision();

	/**
	 * Tenant side of the link; setTargetId gives the other side.
	 */
	void setTenantId(String tenantId);

	/**
	 * 关联对象的id
	 */
	void setTargetId(String targetId);

	/**
	 * 关联类型, 见 {@link TenantLinkTypeEnum}
	 */
	void setType(String type);

	void setEnable(boolean enable);

}
