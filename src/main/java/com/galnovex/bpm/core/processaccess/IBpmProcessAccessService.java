/*
 * Declares saving, updating, deleting and reading process access entries, and listing them by
 * query param.
 */
package com.galnovex.bpm.core.processaccess;

import com.galnovex.bpm.core.entity.ProcessAccessEntity;
import com.galnovex.bpm.core.impl.ProcessAccessQueryParam;

import java.util.List;

/**
 * 流程访问权限服务.
 */
public interface IBpmProcessAccessService {

	/**
	 * 新增（id 为空）或更新
	 * 
	 * @param processAccess
	 * @return
	 */
	int saveProcessAccess(ProcessAccessEntity processAccess);

	int updateprocessAccess(ProcessAccessEntity processAccess);

	int deleteprocessAccess(ProcessAccessEntity processAccess);

	ProcessAccessEntity findprocessAccessById(String id);

	/**
	 * Returns the entries through the ProcessesAccess view, while the single read by id returns
	 * ProcessAccessEntity.
	 */
	List<? extends ProcessesAccess> getList(ProcessAccessQueryParam processAccessQueryParam);

}
