/*
 * Hands an active task back to the process starter without leaving the current activity. It checks
 * that the instance is not suspended and finds the start user. It refuses tasks that are
 * counter-signing or already handed back. It then creates a new task for the start user on a child
 * execution and suspends the original task. NeedsActiveTaskCmd loads the TaskEntity from taskId
 * before execute runs.
 */
package com.galnovex.bpm.engine.cmd;

import com.galnovex.bpm.BpmException;
import com.galnovex.bpm.utils.TaskUtils;

import org.activiti.engine.ActivitiException;
import org.activiti.engine.history.HistoricProcessInstance;
import org.activiti.engine.impl.cmd.NeedsActiveTaskCmd;
import org.activiti.engine.impl.interceptor.CommandContext;
import org.activiti.engine.impl.persistence.entity.ExecutionEntity;
import org.activiti.engine.impl.persistence.entity.SuspensionState;
import org.activiti.engine.impl.persistence.entity.TaskEntity;
import org.activiti.engine.runtime.ProcessInstance;

/**
 * 驳回给流程发起人
 */
public class RejectToStartUser extends NeedsActiveTaskCmd<Void> {

    private static final long serialVersionUID = 1L;
    /**
     * Name of the task-local flag on the original task and also the createType value on the new
     * task.
     */
    public static final String REJECT_STARTUSER = "reject2StartUser";
    /**
     * Set to the start user id in execute and read by addInstance, so addInstance relies on
     * execute having run first.
     */
    protected String assignee;

    public RejectToStartUser(String taskId) {
        super(taskId);
    }

    @Override
    protected Void execute(CommandContext commandContext, TaskEntity task) {
        String processInstanceId = task.getProcessInstanceId();
        ProcessInstance processInstance = commandContext.getExecutionEntityManager()
                .findExecutionById(processInstanceId);
        // A missing execution passes this check; only a suspended one is refused.
        if (processInstance != null && processInstance.isSuspended()) {
            throw new ActivitiException("流程实例已挂起！");
        }

        HistoricProcessInstance historicProcessInstance = commandContext.getProcessEngineConfiguration()
                .getHistoryService().createHistoricProcessInstanceQuery().processInstanceId(processInstanceId)
                .singleResult();

        String startUserId = historicProcessInstance.getStartUserId();
        if (startUserId == null || "".equals(startUserId.trim())) {
            throw new ActivitiException("找不到流程实例发起人！");
        }
        Boolean counterSigning = (Boolean) task.getVariableLocal("counterSigning");
        if (counterSigning != null && counterSigning) {
            throw new BpmException("任务：" + taskId + "已经是加签中！");
        }
        Boolean reject2Startuser = (Boolean) task.getVariableLocal(REJECT_STARTUSER);
        // Stops a second hand-back on the same task, because addInstance sets this flag.
        if (reject2Startuser != null && reject2Startuser) {
            throw new BpmException("任务：" + taskId + "已经驳回给发起人！");
        }
        assignee = startUserId;
        addInstance(task);
        return null;
    }

    protected void addInstance(TaskEntity task) {
        // The flag is set first so a repeated call on this task hits the guard in execute.
        task.setVariableLocal(REJECT_STARTUSER, Boolean.TRUE);
        ExecutionEntity pExecution = task.getExecution();
        // The new task lives on a child execution while the parent is deactivated, so the token
        // stays at the current activity.
        ExecutionEntity execution = pExecution.createExecution();
        pExecution.setActive(false);
        TaskEntity taskEntityTemp = TaskUtils.createAndInsert(execution, task, assignee);
        taskEntityTemp.setVariableLocal("createType", REJECT_STARTUSER);
        // The original task is suspended rather than completed, so it remains but cannot be worked
        // on while the start user holds the new task.
        SuspensionState.SuspensionStateUtil.setSuspensionState(task, SuspensionState.SUSPENDED);
    }
}
