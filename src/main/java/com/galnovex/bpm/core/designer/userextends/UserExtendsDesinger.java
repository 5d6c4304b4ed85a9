package com.galnovex.bpm.core.designer.userextends;

/**
 * One extension entry as the designer sees it: code, name, insertable type, enable flag, tenant
 * and display order.
 */
public interface UserExtendsDesinger {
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
	 * 标号
	 * @return
	 */
	public String getCode();

	/**
	 * 标号
	 * @param code
	 */
	public void setCode(String code);

	/**
	 * 名字
	 * @return
	 */
	public String getName();

	/**
	 * 名字
	 * @param name
	 */
	public void setName(String name);

	/**
	 * 可插入类型
	 * @return
	 */
	public String getType();

	/**
	 * 可插入类型
	 * @param type
	 */
	public void setType(String type);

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
	 * @return
	 */
	public String getTenantId();

	/**
	 * 租户id
	 * @param tenantId
	 */
	public void setTenantId(String tenantId);
	
	/**
	 * 顺序
	 * @return
	 */
	public int getOrder();

	/**
	 * 顺序
	 * @param order
	 */
	public void setOrder(int order);

	/**
	 * Implementing class name, held only as a string, so nothing here checks that it names a
	 * loadable class.
	 */
	public String getImpClass();

	public void setImpClass(String impClass);
}
