package com.galnovex.bpm.engine.query;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Map;

/**
 * 列表查询：按查询条件取得一页数据，结果为 {"totalCount": n, "content": [...]}。
 * 引擎配置按QueryKey的名称登记各查询（BpmEngineConfiguration.getListQueries），通过ListQueryUtil取得新的实例。
 */
public interface IListQuery {

	/**
	 * 加载主键为pk的数据
	 * 
	 * @param pk
	 * @param queryConditions
	 * @return
	 */
	public ObjectNode loadData(String pk, Map<String, Object> queryConditions);

	/**
	 * 加载全部符合条件的数据（不分页）
	 * 
	 * @param searchText
	 *            搜索文本
	 * @param queryConditions
	 *            查询条件
	 * @return
	 */
	public ObjectNode loadDatas(String searchText, Map<String, Object> queryConditions);

	/**
	 * 加载符合条件的一页数据
	 * 
	 * @param start
	 *            起始位置
	 * @param count
	 *            条数，不大于0时不分页
	 * @param searchText
	 *            搜索文本
	 * @param queryConditions
	 *            查询条件
	 * @return
	 */
	public ObjectNode loadDatas(int start, int count, String searchText, Map<String, Object> queryConditions);
}
