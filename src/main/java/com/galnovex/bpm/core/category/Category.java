package com.galnovex.bpm.core.category;

import com.galnovex.bpm.core.TenantData;

/**
 * 流程目录（分类）.
 * <p>
 * 模型、部署、流程定义按目录归类; 目录经目录关系（{@link CategoryLink}）授权给角色或用户.
 */
public interface Category extends TenantData {

	/**
	 * The id comes from TenantData; Category adds only name and application.
	 */
	String getName();

	/**
	 * 目录所属的应用
	 * 
	 * @return
	 */
	String getApplication();

}
