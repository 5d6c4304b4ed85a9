/*
 * Request bean holding the single category-id filter of a category query, bound from the JSON
 * body.
 */
package com.galnovex.bpm.rest.service.api.category;

/**
 * POST category/ext/query/categories 的查询条件：分类id（为空时查全部）
 */
public class BpmRestCategoryQueryRequest {

	protected String categoryId;

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

}
