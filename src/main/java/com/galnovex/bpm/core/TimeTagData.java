/*
 * Creation and modification times of an entity; BpmBatchSaveCmd stamps the creation time.
 */
package com.galnovex.bpm.core;

import java.util.Date;

/**
 * 带创建时间、修改时间的数据.
 */
public interface TimeTagData {

	Date getCreateTime();

	void setCreateTime(Date createTime);

	Date getModifyTime();

	void setModifyTime(Date modifyTime);

}
