/*
 * Service that saves free-flow instances, loads one by id and lists them by a
 * FreeFlowInstanceQueryParam. Its Activiti CommandExecutor is supplied through setCommandExecutor.
 */
package com.galnovex.bpm.core.freeflow;

import com.galnovex.bpm.core.impl.FreeFlowInstanceQueryParam;

import java.util.List;

import org.activiti.engine.impl.interceptor.CommandExecutor;

/**
 * @ClassName FreeFlowInstanceService.java
 * @Description 自由流流转实例维护
 */
public interface FreeFlowInstanceService {

	int save(FreeFlowInstance freeFlowInstance);
	FreeFlowInstance getFreeFlowInstanceById(String id);
	List<FreeFlowInstance> query(FreeFlowInstanceQueryParam freeFlowInstance);
	void setCommandExecutor(CommandExecutor commandExecutor) ;
	
}
