/*
 * Declares storing, reading, paging and counting for tenants, and the same operations for tenant
 * links.
 */
package com.galnovex.bpm.core.tenant;

import com.galnovex.bpm.core.impl.TenantQueryParam;

import java.util.List;

/**
 * 租户及租户关联的服务
 */
public interface TenantService {

	/**
	 * 新增（revision 为 0 时）或修改租户
	 * 
	 * @return 影响的行数（修改时版本不符为 0）
	 */
	int save(Tenant tenant);

	int delete(Tenant tenant);

	Tenant getTenantById(String id);

	/**
	 * 按条件分页查询租户（元素为 TenantEntity）
	 */
	@SuppressWarnings("rawtypes")
	List query(TenantQueryParam tenantQueryParam);

	long count(TenantQueryParam tenantQueryParam);

	/**
	 * 新增（revision 为 0 时）或修改租户关联
	 */
	int insertLink(TenantLink link);

	/**
	 * 批量新增租户关联
	 */
	int insertLinks(List<TenantLink> links);

	int updateLink(TenantLink link);

	int deleteLink(String id);

	TenantLink queryLinkById(String id);

	List<TenantLink> queryLinks(TenantLinkQuery query);

	/**
	 * count is overloaded by argument type: TenantQueryParam counts tenants, and TenantLinkQuery
	 * counts links.
	 */
	long count(TenantLinkQuery query);

}
