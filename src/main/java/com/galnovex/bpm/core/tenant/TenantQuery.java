/*
 * Declares a fluent tenant query: each method adds one condition and returns the query, so calls
 * can be chained. tenantId comes from TenantLimit.
 */
package com.galnovex.bpm.core.tenant;

import com.galnovex.bpm.core.base.Query;

import java.util.Date;
import java.util.List;

/**
 * 租户查询
 */
public interface TenantQuery extends Query<TenantQuery, Tenant>, TenantLimit<TenantQuery> {

	TenantQuery id(String id);

	TenantQuery ids(List<String> ids);

	/**
	 * 关键字（匹配编码或名称, 如 "%abc%"）
	 */
	TenantQuery keyWord(String keyWord);

	TenantQuery name(String name);

	TenantQuery nameLike(String nameLike);

	TenantQuery nameLikeIgnoreCase(String nameLikeIgnoreCase);

	TenantQuery code(String code);

	TenantQuery codeLike(String codeLike);

	TenantQuery codeLikeIgnoreCase(String codeLikeIgnoreCase);

	TenantQuery codes(List<String> codes);

	TenantQuery enable();

	TenantQuery unable();

	/**
	 * createBefore and createAfter can be combined to bound the creation time on both sides.
	 */
	TenantQuery createBefore(Date before);

	TenantQuery createAfter(Date after);

	/**
	 * 排序语句, 如 "CREATE_TIME_ DESC"
	 */
	TenantQuery orderBy(String orderBy);

	TenantQuery address(String address);

	TenantQuery addressLike(String addressLike);

	TenantQuery admin(String admin);

	/**
	 * 父租户id
	 */
	TenantQuery parent(String parent);

	TenantQuery curl(String curl);

	TenantQuery curlLike(String curlLike);

}
