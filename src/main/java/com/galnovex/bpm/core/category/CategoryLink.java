package com.galnovex.bpm.core.category;

/**
 * 目录关系: 把目录授权给角色或用户.
 */
public interface CategoryLink {

	/**
	 * Not TenantData: a new link is told apart by an empty id, not by revision.
	 */
	String getId();

	void setId(String id);

	String getCategoryId();

	void setCategoryId(String categoryId);

	/**
	 * 关联对象的id（角色或用户的主键）
	 * 
	 * @return
	 */
	String getLinkId();

	void setLinkId(String linkId);

	/**
	 * 关联对象的名称（如 {"code":"..","name":".."}）
	 * 
	 * @param linkName
	 */
	void setLinkName(String linkName);

	/**
	 * 关联类型: user（用户）或 role（角色）
	 * 
	 * @param type
	 */
	void setType(String type);

}
