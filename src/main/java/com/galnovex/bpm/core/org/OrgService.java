/*
 * Declares saving, deleting, reading, paging and counting organisations. save and insertOrgs take
 * OrgEntity, while delete and getOrgById work with the Org view.
 */
package com.galnovex.bpm.core.org;

import com.galnovex.bpm.core.entity.OrgEntity;
import com.galnovex.bpm.core.impl.OrgQueryParam;

import java.util.List;

/**
 * 组织服务
 */
public interface OrgService {

	/**
	 * 新增（revision 为 0 时）或修改组织
	 */
	int save(OrgEntity org);

	int delete(Org org);

	Org getOrgById(String id);

	/**
	 * 按条件分页查询组织（元素为 OrgEntity）
	 */
	@SuppressWarnings("rawtypes")
	List query(OrgQueryParam orgQueryParam);

	/**
	 * Takes the same query param type as query, so the same filters drive both the list and the
	 * count.
	 */
	long count(OrgQueryParam orgQueryParam);

	/**
	 * 批量新增组织
	 */
	int insertOrgs(List<OrgEntity> orgs);

}
