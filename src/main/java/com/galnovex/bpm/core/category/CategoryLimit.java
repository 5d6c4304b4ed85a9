package com.galnovex.bpm.core.category;

import java.util.Set;

/**
 * 可按分类限定的查询.
 * 
 * @param <T>
 *            categoryIds(...) 的返回类型
 */
public interface CategoryLimit<T> {

	/**
	 * 限定分类
	 * 
	 * @param categoryIds
	 *            分类id集合
	 * @return
	 */
	T categoryIds(Set<String> categoryIds);

}
