package com.galnovex.bpm.core.tenant;

import com.galnovex.bpm.core.base.Query;

/**
 * 租户关联查询
 */
public interface TenantLinkQuery extends Query<TenantLinkQuery, TenantLink>, TenantLimit<TenantLinkQuery> {

	/**
	 * 关联类型, 见 {@link TenantLinkTypeEnum}
	 */
	TenantLinkQuery type(String type);

	/**
	 * 关联对象的id
	 */
	TenantLinkQuery targetId(String targetId);

}
