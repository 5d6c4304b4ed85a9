package com.galnovex.bpm.core.org;

import com.galnovex.bpm.core.base.Query;

import java.util.List;

/**
 * 组织查询
 */
public interface OrgQuery extends Query<OrgQuery, Org> {

	OrgQuery orgId(String orgId);

	OrgQuery orgIds(List<String> orgIds);

	/**
	 * 查询这个组织的上级组织
	 */
	OrgQuery childId(String childId);

	/**
	 * 查询这些组织的上级组织
	 */
	OrgQuery childIds(List<String> childIds);

	/**
	 * 上级组织id
	 */
	OrgQuery parent(String parent);

	OrgQuery parents(List<String> parents);

	/**
	 * 用户所属（用户关联类型 org）的组织
	 */
	OrgQuery userId(String userId);

	OrgQuery creator(String creator);

}
