/*
 * Extends the category service with a lookup of authorized categories by user, role and view
 * GUIDs, plus queries that return role filter info and application department lists.
 */
package com.galnovex.bpm.engine.service;

import com.galnovex.bpm.core.category.Category;
import com.galnovex.bpm.core.category.CategoryService;
import com.galnovex.bpm.filter.role.entity.HGAppDept;
import com.galnovex.bpm.filter.role.entity.HGRoleInfo;

import java.util.List;
import java.util.Map;

public interface IHaiGuanCategoryService extends CategoryService {
	
	List<? extends Category> findAuthorizedCategoriesByUserId(String userGuid, String[] roleGuids, String viewGuid, Map<String, String> params);
	
	public List<HGRoleInfo> hgRoleFilterInfo(HGRoleInfo roleInfo);
	
	/*
	 * 查询部门列表
	 */
	public List<HGAppDept> hgAppDeptList(HGAppDept hGAppDept);
}
