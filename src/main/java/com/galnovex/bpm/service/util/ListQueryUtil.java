/*
 * Looks up a registered list query by the QueryKey constant's name and returns a fresh object of
 * the same class.
 */
package com.galnovex.bpm.service.util;

import com.galnovex.bpm.engine.query.IListQuery;
import com.galnovex.bpm.engine.query.util.QueryKey;
import com.galnovex.bpm.server.BpmServiceUtils;
import com.galnovex.bpm.utils.ClassUtils;

/**
 * 取得引擎登记的列表查询（BpmEngineConfiguration.getListQueries，键为QueryKey的名称）。
 * 查询会保存查询条件，所以每次返回登记的查询类的新实例。
 */
public class ListQueryUtil {

	/**
	 * 
	 * @param key
	 * @return 新的查询实例，未登记时为null
	 */
	public static IListQuery getQuery(QueryKey key) {
		if (key == null) {
			return null;
		}
		IListQuery query = BpmServiceUtils.getBpmEngineConfiguration().getListQueries().get(key.name());
		if (query == null) {
			return null;
		}
		// The registered object only supplies its class. ClassUtils.newInstance needs an
		// accessible no-arg constructor, and it logs and returns null when creation fails.
		return ClassUtils.newInstance(query.getClass());
	}
}
