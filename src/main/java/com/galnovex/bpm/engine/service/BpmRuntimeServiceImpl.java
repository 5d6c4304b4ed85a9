/*
 * Extends Activiti's runtime service so that process instance and execution queries come from this
 * project's classes, while jumps and assignment checks are sent as commands through the command
 * executor. Both assignCheck methods build the same four-argument AssignCheckCmd. One fills only
 * the definition id and the other only the key and tenant, leaving the remaining slots null.
 */
package com.galnovex.bpm.engine.service;

import com.galnovex.bpm.core.assign.AssignCheckResult;
import com.galnovex.bpm.engine.cmd.AssignCheckCmd;
import com.galnovex.bpm.engine.cmd.BaseJumpToActivityCmd;
import com.galnovex.bpm.engine.impl.BpmExecutionQueryImpl;
import com.galnovex.bpm.engine.impl.BpmProcessInstanceQueryImpl;

import org.activiti.engine.impl.EventSubscriptionQueryImpl;
import org.activiti.engine.impl.RuntimeServiceImpl;
import org.activiti.engine.runtime.ExecutionQuery;
import org.activiti.engine.runtime.ProcessInstanceQuery;

public class BpmRuntimeServiceImpl extends RuntimeServiceImpl {

	public ProcessInstanceQuery createProcessInstanceQuery() {
		return new BpmProcessInstanceQueryImpl(commandExecutor);
	}

	public ExecutionQuery createExecutionQuery() {
		return new BpmExecutionQueryImpl(commandExecutor);
	}

	/**
	 * Returns the concrete EventSubscriptionQueryImpl type rather than an interface.
	 */
	public EventSubscriptionQueryImpl createEventSubscriptionQueryImpl() {
		return new EventSubscriptionQueryImpl(commandExecutor);
	}

	/**
	 * 流程实例跳转到指定活动（调整）
	 * 
	 * @param comment
	 *            记在被结束任务上的意见，可为null
	 */
	public void jumpToActivity(String processInstanceId, String activityId, String comment) {
		// The comment is passed through unchanged, including null.
		commandExecutor.execute(new BaseJumpToActivityCmd(processInstanceId, activityId, comment));
	}

	/**
	 * 指派检查：流程（有执行实例时为其当前环节之后，否则为发起之后）的环节及其参与者
	 * 
	 * @param executionId
	 *            可为null
	 */
	public AssignCheckResult assignCheckById(String processDefinitionId, String executionId) {
		// AssignCheckCmd takes arguments in the order key, definition id, tenant, execution id.
		// Here key and tenant are null.
		return commandExecutor.execute(new AssignCheckCmd(null, processDefinitionId, null, executionId));
	}

	/**
	 * 指派检查：按流程定义key（及租户）取最新版本，同assignCheckById
	 */
	public AssignCheckResult assignCheckBykey(String processDefinitionKey, String tenantId, String executionId) {
		// The definition id is null here, so the command has to find the definition from key and
		// tenant.
		return commandExecutor.execute(new AssignCheckCmd(processDefinitionKey, null, tenantId, executionId));
	}

}
