package com.galnovex.bpm.core.tenant;

/**
 * 可按租户限定的查询或命令.
 * 
 * @param <T>
 *            tenantId(...) 的返回类型
 */
public interface TenantLimit<T> {

	/**
	 * 限定租户
	 * 
	 * @param tenantId
	 *            租户id
	 * @return
	 */
	T tenantId(String tenantId);

}
