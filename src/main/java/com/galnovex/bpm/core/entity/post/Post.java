package com.galnovex.bpm.core.entity.post;

import java.util.Date;

/**
 * 职位
 *
 */
public interface Post  {
	/**
	 * id
	 * @return
	 */
	public String getId();
	
	/**
	 * id
	 * @param id
	 */
	public void setId(String id);

	/**
	 * 乐观锁
	 * @return
	 */
	public int getRevision();
	
	/**
	 * 编码
	 * @return
	 */
	public String getCode();
	
	/**
	 * 编码
	 * @param code
	 */
	public void setCode(String code);
	
	/**
	 * 名称
	 * @return
	 */
	public String getName();
	
	/**
	 * 名称
	 * @param name
	 */
	public void setName(String name);
	
	/**
	 * 所属组织
	 * @return
	 */
	public String getOrg();
	
	/**
	 * 所属组织
	 * @param org
	 */
	public void setOrg(String org);
	
	/**
	 * 创建时间
	 * @param createTime
	 */
	public void setCreateTime(Date createTime);
	
	/**
	 * 创建时间
	 * @return
	 */
	public Date getCreateTime();
	
	/**
	 * 修改时间
	 * @param modifyTime
	 */
	public void setModifyTime(Date modifyTime);
	
	/**
	 * 修改时间
	 * @return
	 */
	public Date getModifyTime();
	
	/**
	 * 是否可用
	 * @return
	 */
	public boolean isEnable();
	
	/**
	 * 是否可用
	 * @param enable
	 */
	public void setEnable(boolean enable);
	
	/**
	 * 租户id
	 * @param tenantId
	 */
	public void setTenantId(String tenantId);
	
	/**
	 * 租户id
	 * @return
	 */
	public String getTenantId();
	
	/**
	 * 数据源
	 * @return
	 */
	String getSource();
	
	/**
	 * 数据源
	 * @param source
	 */
	void setSource(String source);

	/**
	 * 父节点
	 * @return
	 */
	String getParent();
	
	/**
	 * 父节点
	 * @param parent
	 */
	void setParent(String parent);
}
