package com.galnovex.bpm.core.entity.post;

import com.galnovex.bpm.core.base.Query;

import java.util.List;

/**
 * Fluent filter for posts. Every setter returns the query, so conditions can be chained before it
 * is executed.
 */
public interface PostQuery extends Query<PostQuery, Post> {

	/**
	 * id
	 * 
	 * @param id
	 *            岗位id
	 * @return
	 */
	PostQuery id(String id);

	/**
	 * code
	 * 
	 * @param code
	 *            岗位编号
	 * @return
	 */
	PostQuery code(String code);

	/**
	 * name
	 * 
	 * @param name
	 *            岗位名称
	 * @return
	 */
	PostQuery name(String name);

	/**
	 * enable
	 * 
	 * @return 有效性，1有效
	 */
	PostQuery enable();

	/**
	 * enable
	 * 
	 * @return 有效性，0除去
	 */
	PostQuery unable();

	/**
	 * set org
	 * 
	 * @param org
	 *            岗位所属的组织
	 * @return
	 */
	PostQuery org(String org);

	/**
	 * 设置组织的过滤条件
	 * 
	 * @param orgIds
	 * @return
	 */
	PostQuery orgIds(List<String> orgIds);

	/**
	 * ordering
	 * 
	 * @param orderBy
	 *            排序语句
	 * @return
	 */
	PostQuery orderBy(String orderBy);

	/**
	 * 设置源
	 * 
	 * @param source
	 * @return
	 */
	PostQuery source(String source);

	/**
	 * set tenant id
	 * 
	 * @param tenantId
	 * @return
	 */
	PostQuery tenantId(String tenantId);
}
