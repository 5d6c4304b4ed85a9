package com.galnovex.bpm.core;

/**
 * 属于某个租户的数据（可保存的实体）.
 * <p>
 * revision 为 0 表示新数据（尚未保存过）.
 */
public interface TenantData {

	/**
	 * Null or empty ids are filled in by BpmSaveCmd and BpmBatchSaveCmd.
	 */
	String getId();

	void setId(String id);

	String getTenantId();

	void setTenantId(String tenantId);

	/**
	 * 乐观锁版本, 0 表示新数据
	 * 
	 * @return
	 */
	int getRevision();

}
