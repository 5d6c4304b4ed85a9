/*
 * Computes which user tasks follow a starting activity and who would handle each, so an assignee
 * can be chosen. execute first picks the starting point from a task, an execution or a process
 * definition. collectNextUserTasks then walks outgoing transitions through non-user-task
 * activities. Next, getUserIds evaluates each target's collection or assignee expression against
 * the execution's variables, and getParticipants turns the resulting ids into Participant objects
 * through the user adapter. Only activities that AssignInfoUtils accepts as assignable are
 * reported.
 */
package com.galnovex.bpm.engine.cmd;

import com.galnovex.bpm.BpmException;
import com.galnovex.bpm.core.assign.AssignCheckResult;
import com.galnovex.bpm.core.assign.AssignInfo;
import com.galnovex.bpm.core.assign.AssignInfoItem;
import com.galnovex.bpm.engine.conf.BpmEngineConfiguration;
import com.galnovex.bpm.participant.Participant;
import com.galnovex.bpm.participant.ProcessParticipantDetail;
import com.galnovex.bpm.participant.ProcessParticipantItem;
import com.galnovex.bpm.utils.AssignInfoUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.activiti.engine.ActivitiObjectNotFoundException;
import org.activiti.engine.delegate.Expression;
import org.activiti.engine.delegate.VariableScope;
import org.activiti.engine.impl.bpmn.behavior.MultiInstanceActivityBehavior;
import org.activiti.engine.impl.el.NoExecutionVariableScope;
import org.activiti.engine.impl.interceptor.Command;
import org.activiti.engine.impl.interceptor.CommandContext;
import org.activiti.engine.impl.persistence.entity.ExecutionEntity;
import org.activiti.engine.impl.persistence.entity.ProcessDefinitionEntity;
import org.activiti.engine.impl.persistence.entity.TaskEntity;
import org.activiti.engine.impl.pvm.PvmTransition;
import org.activiti.engine.impl.pvm.process.ActivityImpl;
import org.activiti.engine.runtime.Execution;
import org.activiti.engine.task.Task;

/**
 * 指派检查：预览后续环节（从当前环节经网关等到达的下一批人工环节）及其参与者，供办理人指派。
 * <p>
 * 当前环节为任务的环节；或按流程定义（id，或key与租户）：有执行实例时为其当前环节，否则为流程的开始。
 * 参与者由环节的参与者表达式（多实例的集合，否则办理人）在本命令中求得，变量取自任务或执行实例；
 * bpmBean与参与者适配器以命令是AssignCheckCmd识别指派检查（不用运行时的指派信息）。
 */
public class AssignCheckCmd implements Command<AssignCheckResult>, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Set only by the one-argument constructor. When it is non-null, execute uses it and ignores
	 * every other field.
	 */
	protected String taskId;

	protected String processDefinitionKey;

	protected String processDefinitionId;

	protected String tenantId;

	protected String executionId;

	public AssignCheckCmd(String taskId) {
		this.taskId = taskId;
	}

	/**
	 * With no task id, execute uses executionId if it is given. Otherwise it looks the definition
	 * up by id, or by key and tenant.
	 */
	public AssignCheckCmd(String processDefinitionKey, String processDefinitionId, String tenantId, String executionId) {
		this.processDefinitionKey = processDefinitionKey;
		this.processDefinitionId = processDefinitionId;
		this.tenantId = tenantId;
		this.executionId = executionId;
	}

	@Override
	public AssignCheckResult execute(CommandContext commandContext) {
		ExecutionEntity execution = null;
		ProcessDefinitionEntity processDefinition;
		ActivityImpl activity;
		if (taskId != null) {
			TaskEntity task = commandContext.getTaskEntityManager().findTaskById(taskId);
			if (task == null) {
				throw new ActivitiObjectNotFoundException("找不到ID为'" + taskId + "'的任务！", Task.class);
			}
			// This execution supplies the variables for expression evaluation later, and its id
			// goes into the result.
			execution = task.getExecution();
			// Passing only the definition id makes GetProcessDefinitionCmd look it up by id and
			// return the parsed form, which findActivity can search.
			processDefinition = new GetProcessDefinitionCmd(null, task.getProcessDefinitionId(), null).execute(commandContext);
			// The task definition key is the activity id in the parsed definition. A null result
			// leaves nothing to collect.
			activity = processDefinition.findActivity(task.getTaskDefinitionKey());
		} else if (executionId != null) {
			execution = commandContext.getExecutionEntityManager().findExecutionById(executionId);
			if (execution == null) {
				throw new ActivitiObjectNotFoundException("找不到ID为'" + executionId + "'的执行实例！", Execution.class);
			}
			processDefinition = new GetProcessDefinitionCmd(null, execution.getProcessDefinitionId(), null).execute(commandContext);
			activity = execution.getActivity();
			// 多实例、子流程等作用域：当前环节在子执行实例上
			for (ExecutionEntity child = execution; activity == null && !child.getExecutions().isEmpty();) {
				child = child.getExecutions().get(0);
				activity = child.getActivity();
			}
		} else {
			processDefinition = new GetProcessDefinitionCmd(processDefinitionKey, processDefinitionId, tenantId)
					.execute(commandContext);
			if (processDefinition == null) {
				throw new BpmException("找不到流程定义");
			}
			// The initial activity of the definition, so the walk lists the user tasks reachable
			// first from the start.
			activity = processDefinition.getInitial();
		}

		List<ActivityImpl> nextUserTasks = new ArrayList<ActivityImpl>();
		if (activity != null) {
			collectNextUserTasks(activity, nextUserTasks, new LinkedHashSet<String>());
		}
		// Without an execution, which is the definition branch, expressions are evaluated against
		// Activiti's shared NoExecutionVariableScope, which holds no variables.
		VariableScope variableScope = execution != null ? execution : NoExecutionVariableScope.getSharedInstance();
		List<AssignInfoItem> assignInfoItems = new ArrayList<AssignInfoItem>();
		for (ActivityImpl nextUserTask : nextUserTasks) {
			// Skipped activities produce no item and do not count toward assignAble.
			if (!AssignInfoUtils.isAssignAble(nextUserTask)) {
				continue;
			}
			AssignInfoItem assignInfoItem = new AssignInfoItem();
			assignInfoItem.setActivityId(nextUserTask.getId());
			assignInfoItem.setActivityName((String) nextUserTask.getProperty("name"));
			List<Participant> participants = getParticipants(commandContext,
					getUserIds(processDefinition, nextUserTask, variableScope));
			// An empty participant list still yields an item, with an empty array.
			assignInfoItem.setParticipants(participants.toArray(new Participant[0]));
			assignInfoItems.add(assignInfoItem);
		}

		AssignInfo assignInfo = new AssignInfo();
		assignInfo.setTaskId(taskId);
		// executionId is null whenever no execution was resolved, and taskId is null outside the
		// task mode.
		assignInfo.setExecutionId(execution != null ? execution.getId() : null);
		assignInfo.setAssignInfoItems(assignInfoItems.toArray(new AssignInfoItem[0]));
		AssignCheckResult assignCheckResult = new AssignCheckResult();
		// Assignable means at least one item was built, even if every item has no participants.
		assignCheckResult.setAssignAble(!assignInfoItems.isEmpty());
		assignCheckResult.setAssignInfo(assignInfo);
		return assignCheckResult;
	}

	/**
	 * 活动之后的人工环节：经网关等非人工活动继续向后找
	 */
	protected void collectNextUserTasks(ActivityImpl activity, List<ActivityImpl> nextUserTasks, Set<String> visited) {
		// Depth-first over the outgoing transitions. visited is shared across the whole walk, so
		// an activity reached twice is handled once. For example, if A leads to gateway G and then
		// to user tasks B and C, and A also leads directly to B, then with the G transition first
		// the list is B, C and the direct edge is skipped.
		for (PvmTransition transition : activity.getOutgoingTransitions()) {
			ActivityImpl destination = (ActivityImpl) transition.getDestination();
			if (!visited.add(destination.getId())) {
				continue;
			}
			// Only type userTask stops the descent. Any other activity is expanded further, and
			// one with no outgoing transitions adds nothing.
			if ("userTask".equals(destination.getProperty("type"))) {
				nextUserTasks.add(destination);
			} else {
				collectNextUserTasks(destination, nextUserTasks, visited);
			}
		}
	}

	/**
	 * 环节参与者表达式的值：多实例环节为其集合，否则为办理人
	 */
	protected List<String> getUserIds(ProcessDefinitionEntity processDefinition, ActivityImpl userTask,
			VariableScope variableScope) {
		Object users = null;
		MultiInstanceActivityBehavior multiInstance = userTask.getActivityBehavior() instanceof MultiInstanceActivityBehavior
				? (MultiInstanceActivityBehavior) userTask.getActivityBehavior() : null;
		// The collection expression comes first, then the collection variable. A multi-instance
		// task with neither falls back to the assignee, like a plain task.
		if (multiInstance != null && multiInstance.getCollectionExpression() != null) {
			users = multiInstance.getCollectionExpression().getValue(variableScope);
		} else if (multiInstance != null && multiInstance.getCollectionVariable() != null) {
			users = variableScope.getVariable(multiInstance.getCollectionVariable());
		} else {
			Expression assignee = processDefinition.getTaskDefinitions().get(userTask.getId()).getAssigneeExpression();
			if (assignee != null) {
				users = assignee.getValue(variableScope);
			}
		}
		List<String> userIds = new ArrayList<String>();
		// Collection results are de-duplicated by their string form, in first-seen order, and null
		// elements are dropped. For example, u1, u2, u1, null gives u1, u2. Any other non-null
		// value, such as a single string, becomes one id, and null gives an empty list.
		if (users instanceof Collection) {
			for (Object user : (Collection<?>) users) {
				if (user != null && !userIds.contains(user.toString())) {
					userIds.add(user.toString());
				}
			}
		} else if (users != null) {
			userIds.add(users.toString());
		}
		return userIds;
	}

	/**
	 * 用户id换成参与者（参与者服务的用户适配器）
	 */
	protected List<Participant> getParticipants(CommandContext commandContext, List<String> userIds) {
		// Returns early, so the adapter is never called without details.
		if (userIds.isEmpty()) {
			return new ArrayList<Participant>(0);
		}
		List<ProcessParticipantDetail> details = new ArrayList<ProcessParticipantDetail>(userIds.size());
		// Each id becomes a detail with only its id set, and all the details go into one item.
		for (String userId : userIds) {
			ProcessParticipantDetail detail = new ProcessParticipantDetail();
			detail.setId(userId);
			details.add(detail);
		}
		ProcessParticipantItem processParticipantItem = new ProcessParticipantItem();
		processParticipantItem.setDetails(details.toArray(new ProcessParticipantDetail[0]));
		// The engine configuration must be a BpmEngineConfiguration, because the participant
		// service is held there. The adapter's find is called with null as its second argument.
		return ((BpmEngineConfiguration) commandContext.getProcessEngineConfiguration()).getParticipantService()
				.getUserAdapter().find(processParticipantItem, null);
	}

}
