package com.galnovex.bpm.core.designer.userextends;

import java.util.List;

/**
 * 环节属性的service 
 *
 */
public interface IUserExtendsService {
	/**
	 * 插入
	 * @param userExtendsEntity
	 * @return
	 */
	public int insertUserExtendsDesiger(UserExtendsDesEntity userExtendsEntity);
	
	/**
	 * 修改
	 * @param userExtendsEntity
	 * @return
	 */
	public int updateUserExtendsDesiger(UserExtendsDesEntity userExtendsEntity);
	
	/**
	 * 删除
	 * @param userExtendsEntity
	 * @return
	 */
	public int deleteUserExtendsDesiger(UserExtendsDesEntity userExtendsEntity);
	
	/**
	 * 根据id获取
	 * @param id
	 * @return
	 */
	public UserExtendsDesEntity getUserExtendsDesigerById(String id);
	
	/**
	 * Returns every entry stored for the given tenant id. The wildcard lets implementations return
	 * a list of any UserExtendsDesEntity subtype.
	 */
	public List<? extends UserExtendsDesEntity> getUserExtendsDesigerByTenantId(String tenant_id);	
}
