package com.galnovex.bpm.core.category;

import com.galnovex.bpm.core.impl.CategoryLinkQueryParam;
import com.galnovex.bpm.core.impl.CategoryQueryParam;

import java.util.List;

/**
 * 目录服务: 目录及目录关系（授权）的维护与查询.
 */
@SuppressWarnings("rawtypes")
public interface CategoryService {

	/**
	 * 新增（revision 为 0）或更新目录
	 * 
	 * @param category
	 * @return 保存的行数, 更新时数据已被他人修改则为 0
	 */
	int save(Category category);

	/**
	 * 删除目录及其目录关系
	 * 
	 * @param category
	 * @return 删除的目录行数
	 */
	int delete(Category category);

	Category getCategoryById(String id);

	/**
	 * 按条件查询目录
	 * 
	 * @param categoryQueryParam
	 * @return 目录（Category）列表
	 */
	List getList(CategoryQueryParam categoryQueryParam);

	/**
	 * 全部目录
	 * 
	 * @return 目录（Category）列表
	 */
	List findAllCategory();

	/**
	 * 用户有权限的目录: 授权给该用户或其角色的目录
	 * 
	 * @param categoryLinkQueryParam
	 *            userId 和 roleIds
	 * @return 目录（Category）列表
	 */
	List findAuthorizedCategoriesByUserId(CategoryLinkQueryParam categoryLinkQueryParam);

	/**
	 * 新增（id 为空）或更新目录关系
	 * 
	 * @param categoryLink
	 * @return
	 */
	int save(CategoryLink categoryLink);

	/**
	 * Batch form of save(CategoryLink), for several links at once.
	 */
	int save(List<CategoryLink> categoryLinks);

	/**
	 * Removes the given links; delete(Category) already removes a category's own links.
	 */
	int delete(List<CategoryLink> categoryLinks);

	/**
	 * 按条件查询目录关系
	 * 
	 * @param categoryLinkQueryParam
	 * @return 目录关系（CategoryLink）列表
	 */
	List getList(CategoryLinkQueryParam categoryLinkQueryParam);

}
