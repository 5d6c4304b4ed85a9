package com.galnovex.bpm.core.doc;

import java.util.Date;

/**
 * 文档类
 *
 */
public interface Doc {

	/**
	 * Identifier of the document. DocItem links back to it through getDocId.
	 */
	public String getId();

	public void setId(String id);
	
	/**
	 * Read-only on this interface. No setter is declared, so only an implementation can assign the
	 * revision.
	 */
	public int getRevision();

	public String getCode();

	public void setCode(String code);

	public String getName();

	public void setName(String name);
	
	/**
	 * 是否有效
	 * @return
	 */
	public boolean isEnable();
	
	/**
	 * 是否有效
	 * @param enable
	 */
	public void setEnable(boolean enable);
	
	/**
	 * 租户id
	 * @param tenantId
	 */
	void setTenantId(String tenantId);
	
	/**
	 * 返回租户id
	 * @return
	 */
	String getTenantId();
	
	/**
	 * 创建人
	 * @param creator
	 */
	void setCreator(String creator);
	
	/**
	 * 返回创建人
	 * @return
	 */
	String getCreator();
	
	/**
	 * 创建时间
	 * @param createTime
	 */
	void setCreateTime(Date createTime);
	
	/**
	 * 返回创建时间
	 * @return
	 */
	Date getCreateTime();
	
}
