package com.galnovex.freeflow;

import java.util.List;

/**
 * 自由流：流程在运行中按需添加审批环节
 */
public interface FreeFlowService {

	/**
	 * 在流程定义的结束节点之前加上由userIds审批的环节（审批任务）：会签（counterSign）时是所有用户同时审批的一个
	 * 多实例环节，否则每个用户一个环节，依次审批。部署为该流程的新版本（其模型随之指向新的部署）。
	 *
	 * @return 新版本的流程定义id
	 */
	String addActivity(String processDefinitionId, List<String> userIds, Boolean counterSign);
}
