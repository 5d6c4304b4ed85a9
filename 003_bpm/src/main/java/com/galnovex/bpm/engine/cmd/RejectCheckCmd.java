/*
 * Decides whether the current task can be rejected back to an earlier user task, and if so which
 * activities are eligible and who handled them. execute first resolves the task, process
 * definition and current activity in initParam. It then walks incoming transitions backwards to
 * collect every upstream userTask id. Next it keeps only those with a finished, non-cancelled
 * historic task in this process instance. Finally bindParticipants attaches the assignees of those
 * finished tasks. The fields filled by initParam are state shared by execute and bindParticipants,
 * so initParam must run first.
 */
package com.galnovex.bpm.engine.cmd;

import com.galnovex.bpm.BpmException;
import com.galnovex.bpm.core.reject.RejectCheckResult;
import com.galnovex.bpm.core.reject.RejectInfo;
import com.galnovex.bpm.core.reject.RejectInfoItem;
import com.galnovex.bpm.core.tenant.TenantLimit;
import com.galnovex.bpm.engine.conf.BpmEngineConfiguration;
import com.galnovex.bpm.engine.impl.BpmHistoricTaskInstanceQueryImpl;
import com.galnovex.bpm.engine.service.BpmRepositoryServiceImpl;
import com.galnovex.bpm.participant.Participant;
import com.galnovex.bpm.participant.ProcessParticipantDetail;
import com.galnovex.bpm.participant.ProcessParticipantItem;
import com.galnovex.bpm.utils.RejectInfoUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.activiti.engine.ActivitiException;
import org.activiti.engine.history.HistoricActivityInstance;
import org.activiti.engine.history.HistoricTaskInstance;
import org.activiti.engine.impl.interceptor.Command;
import org.activiti.engine.impl.interceptor.CommandContext;
import org.activiti.engine.impl.persistence.entity.ProcessDefinitionEntity;
import org.activiti.engine.impl.pvm.PvmActivity;
import org.activiti.engine.impl.pvm.PvmTransition;
import org.activiti.engine.impl.pvm.process.ActivityImpl;
import org.activiti.engine.task.Task;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 是否可以驳回
 */
public class RejectCheckCmd implements Command<RejectCheckResult>, TenantLimit<Void> {
    private static Logger logger = LoggerFactory.getLogger(RejectCheckCmd.class);
    private static final long serialVersionUID = 1L;
    private String taskId;
    private String processDefinitionKey;
    private String processDefinitionId;
    /**
     * Set through tenantId(String) and used only when loading the process definition, so it must
     * be set before execute to take effect.
     */
    private String tenantId;
    private String activityId;
    /**
     * Current activity in the deployed definition, resolved by initParam; the rejectability check
     * and the upstream walk both start from it.
     */
    private ActivityImpl activityImpl;
    /**
     * Either given to the second constructor or looked up from taskId in initParam; its process
     * instance id scopes every history query below.
     */
    private Task task;

    /**
     * 流程实例流程定义
     */
    private ProcessDefinitionEntity processDefinitionEntity;

    /**
     * The task is looked up by this id when execute runs; an id with no matching task fails there
     * with an ActivitiException.
     */
    public RejectCheckCmd(String taskId) {
        this.taskId = taskId;
    }

    /**
     * Uses the given task as is, so initParam skips the task query.
     */
    public RejectCheckCmd(Task task) {
        this.task = task;
    }

    @SuppressWarnings("unchecked")
    @Override
    public RejectCheckResult execute(CommandContext commandContext) {
        // Must run first: it fills task, processDefinitionEntity and activityImpl, all read below.
        initParam(commandContext);
        RejectCheckResult rejectCheckResult = new RejectCheckResult();

        // 当前节点不可驳回
        if (!RejectInfoUtils.isRejectAble(activityImpl)) {
            // The result is returned as constructed, with no reject flag or reject info set by
            // this command.
            return rejectCheckResult;
        }

        HashSet<String> rejeableActivityList = new HashSet<String>();
        @SuppressWarnings("rawtypes")
        List<PvmTransition> incomingTransitions = activityImpl.getIncomingTransitions();
        if (incomingTransitions != null && incomingTransitions.size() > 0) {
            for (int i = 0; i < incomingTransitions.size(); i++) {
                PvmTransition incoming = incomingTransitions.get(i);
                PvmActivity activity = incoming.getSource();
                String type = (String) activity.getProperty("type");
                if ("userTask".equalsIgnoreCase(type)) {
                    rejeableActivityList.add(activity.getId());
                }
                // Direct sources that are user tasks are added above; this call then adds every
                // user task further upstream, so gateways and other non-user nodes are passed
                // through rather than ending the walk. Example: userTask A -> exclusiveGateway G
                // -> current task yields {A} even though the direct source is G.
                getSourceAcitivities(rejeableActivityList, activity);
            }
        }
        // 上游没有人工任务，不可驳回
        if (rejeableActivityList.size() == 0) {
            return rejectCheckResult;
        }
        // From here the result says rejection is possible even if no history entry below
        // qualifies, so rejectAble can be true with an empty item array.
        rejectCheckResult.setRejectAble(true);

        // All activity instances of this process instance, finished or not; the query sets no
        // order, so item order follows what the history store returns.
        List<HistoricActivityInstance> list = commandContext.getProcessEngineConfiguration()
                .getHistoryService().createHistoricActivityInstanceQuery()
                .processInstanceId(task.getProcessInstanceId()).list();

        Set<String> unfinishedActivityId = new HashSet<>();
        if (list != null && list.size() > 0) {
            for (HistoricActivityInstance historicActivityInstance : list) {
                // An activity with any still-open instance is excluded entirely, including its
                // earlier finished runs; this also keeps the current task's own activity out if a
                // loop made it reachable upstream. Example: if A finished and then started again
                // and is still open, A is not offered.
                if (historicActivityInstance.getEndTime() == null) {
                    String activityId = historicActivityInstance.getActivityId();
                    unfinishedActivityId.add(activityId);
                }
            }
            RejectInfo rejectInfo = new RejectInfo();

            List<RejectInfoItem> rejectInfoItemList = new ArrayList<>(list.size());
            for (HistoricActivityInstance historicActivityInstance : list) {
                String activityId = historicActivityInstance.getActivityId();
                if (unfinishedActivityId.contains(activityId)) {
                    continue;
                }
                String activityName = historicActivityInstance.getActivityName();
                // Only the first qualifying instance per activity id adds an item, so activities
                // run several times appear once.
                if (!isContains(rejectInfoItemList, activityId)) {
                    // Non-user activities such as gateways and events are dropped by the type
                    // stored in the deployed definition.
                    String type = (String) processDefinitionEntity.findActivity(activityId)
                            .getProperty("type");
                    if (!"userTask".equalsIgnoreCase(type)) {
                        continue;
                    }
                    // Loads the historic task behind this activity instance to read its delete
                    // reason.
                    HistoricTaskInstance taskInst = commandContext.getProcessEngineConfiguration()
                            .getHistoryService()//
                            .createHistoricTaskInstanceQuery().taskId(historicActivityInstance.getTaskId())
                            .singleResult();

                    // A null delete reason or "completed" counts as finished; any other reason
                    // skips this instance, and a later instance of the same activity can still be
                    // added because nothing was recorded for it.
                    if (taskInst.getDeleteReason() != null && !"completed".equals(taskInst.getDeleteReason())) {
                        continue;
                    }
                    // Only activities found by the upstream walk are offered, even if other user
                    // tasks ran in this instance.
                    if (rejeableActivityList.contains(activityId)) {
                        RejectInfoItem rejectInfoItem = new RejectInfoItem(activityId, activityName);
                        rejectInfoItemList.add(rejectInfoItem);
                    }
                }
            }
            // The array is empty when history has entries but none qualify.
            rejectInfo.setAssignInfoItems(rejectInfoItemList.toArray(new RejectInfoItem[]{}));
            rejectCheckResult.setRejectInfo(rejectInfo);
        }
        // 给参与者赋值
        bindParticipants(rejectCheckResult, commandContext);
        return rejectCheckResult;
    }

    /**
     * Starts a fresh visited set for each direct source, so one source's walk cannot block
     * another's; within one walk each activity is expanded once.
     */
    private void getSourceAcitivities(HashSet rejeableActivityList, PvmActivity activity) {
        collectSourceActivities(rejeableActivityList, activity, new HashSet<String>());
    }

    @SuppressWarnings("unchecked")
    private void collectSourceActivities(HashSet rejeableActivityList, PvmActivity activity, Set<String> visited) {
        // Set.add returns false for an id already seen, which stops recursion on loops in the
        // process graph; without it a cycle would recurse until the stack overflows.
        if (!visited.add(activity.getId())) {
            return;
        }
        List<PvmTransition> incomingTransitions = activity.getIncomingTransitions();
        if (incomingTransitions != null && incomingTransitions.size() > 0) {
            for (int i = 0; i < incomingTransitions.size(); i++) {
                PvmTransition incoming = incomingTransitions.get(i);
                PvmActivity inactivity = incoming.getSource();
                String type = (String) inactivity.getProperty("type");
                if ("userTask".equalsIgnoreCase(type)) {
                    rejeableActivityList.add(inactivity.getId());
                }
                collectSourceActivities(rejeableActivityList, inactivity, visited);
            }
        }
    }

    /**
     * Attaches to each reject item the participants who were assignees of finished tasks of that
     * activity in this process instance, resolving all user ids through the configured user
     * adapter in one batch call.
     */
    private void bindParticipants(RejectCheckResult rejectCheckResult, CommandContext commandContext) {
        RejectInfo rejectInfo = rejectCheckResult.getRejectInfo();
        RejectInfoItem[] rejectInfoItems = rejectInfo.getAssignInfoItems();

        if (rejectInfoItems == null || rejectInfoItems.length == 0) {
            return;
        }
        // Activity ids double as task definition keys for the history query.
        Set<String> taskDefinitionKeys = new HashSet<>();
        for (RejectInfoItem rejectInfoItem : rejectInfoItems) {
            taskDefinitionKeys.add(rejectInfoItem.getActivityId());
        }
        // 查找这些数据所用户
        BpmHistoricTaskInstanceQueryImpl historicTaskInstanceQuery = (BpmHistoricTaskInstanceQueryImpl) commandContext
                .getProcessEngineConfiguration().getHistoryService().createHistoricTaskInstanceQuery();
        // The cast requires the engine's history service to produce this custom query type, which
        // offers the multi-key filter used here.
        List<HistoricTaskInstance> historicTaskInstances = historicTaskInstanceQuery
                .taskDefinitionKeys(taskDefinitionKeys).processInstanceId(task.getProcessInstanceId()).finished().list();
        List<String> assigneeList = null;
        if (historicTaskInstances != null && historicTaskInstances.size() > 0) {
            assigneeList = new ArrayList<String>();
            for (HistoricTaskInstance historicTaskInstance : historicTaskInstances) {
                String assignee = historicTaskInstance.getAssignee();
                // Keeps each assignee once so the adapter is asked about each user id a single
                // time.
                if (!assigneeList.contains(assignee)) {
                    assigneeList.add(assignee);
                }
            }
        }
        long startTime = System.nanoTime();
        // Without any finished tasks for these activities, nothing is set on the items.
        if (assigneeList == null || assigneeList.size() == 0) {
            return;
        }
        // Casting to the custom configuration gives access to the participant service; a plain
        // engine configuration would fail here with a ClassCastException.
        BpmEngineConfiguration bpmEngineConfiguration = (BpmEngineConfiguration) commandContext.getProcessEngineConfiguration();
        ProcessParticipantItem processParticipantItem = new ProcessParticipantItem();
        List<ProcessParticipantDetail> processParticipantDetailList = new ArrayList<>(assigneeList.size());
        for (String userId : assigneeList) {
            ProcessParticipantDetail processParticipantDetail = new ProcessParticipantDetail();
            processParticipantDetail.setId(userId);
            processParticipantDetailList.add(processParticipantDetail);
        }
        processParticipantItem.setDetails(processParticipantDetailList.toArray(new ProcessParticipantDetail[]{}));

        // 只针对用户（人工节点）进行查找
        List<Participant> participantList = bpmEngineConfiguration.getParticipantService().getUserAdapter()
                .find(processParticipantItem, null);
        long userTime = System.nanoTime() - startTime;
        logger.info("指派检查：将用户ID转换为用户消耗时间：" + userTime);
        // An empty answer for a non-empty id list is treated as a faulty user lookup and aborts
        // the whole check with a BpmException.
        if (participantList == null || participantList.size() == 0) {
            throw new BpmException("参与者服务配置的用户查找借口出错了！");
        }

        // Matching is per item: a participant is attached only if its id equals the assignee of a
        // finished task with the item's activity id. Example: item A with finished tasks assigned
        // u1 and u2, where the adapter returns only u1, gets [u1].
        for (RejectInfoItem rejectInfoItem : rejectInfoItems) {
            List<Participant> rejectInfoItemParticipant = new ArrayList<Participant>();
            String activityId = rejectInfoItem.getActivityId();
            for (HistoricTaskInstance historicTaskInstance : historicTaskInstances) {
                if (!activityId.equals(historicTaskInstance.getTaskDefinitionKey())) {
                    continue;
                }
                String assigneeTemp = historicTaskInstance.getAssignee();
                for (Participant participant : participantList) {
                    if (assigneeTemp != null && assigneeTemp.equals(participant.getId())
                            && !rejectInfoItemParticipant.contains(participant)) {
                        rejectInfoItemParticipant.add(participant);
                    }
                }
            }
            rejectInfoItem.setParticipants(rejectInfoItemParticipant.toArray(new Participant[]{}));
        }
    }

    /**
     * Linear scan over the items built so far; a null or blank id counts as absent.
     */
    private boolean isContains(List<RejectInfoItem> rejectInfoItemList, String activityId) {
        if (rejectInfoItemList == null || rejectInfoItemList.size() == 0) {
            return false;
        }
        if ((activityId == null) || ("".equals(activityId.trim()))) {
            return false;
        }
        Iterator<RejectInfoItem> iterator = rejectInfoItemList.iterator();
        while (iterator.hasNext()) {
            RejectInfoItem rejectInfoItem = iterator.next();
            if (activityId.equals(rejectInfoItem.getActivityId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Resolves state in a fixed order: task, then definition id and activity id from it, then the
     * definition entity, then the activity itself.
     */
    private void initParam(CommandContext commandContext) {

        // A task passed to the constructor wins; taskId is queried only when no task was given.
        if (task == null && taskId != null && !"".equals(taskId.trim())) {
            task = commandContext.getProcessEngineConfiguration().getTaskService().createTaskQuery()
                    .taskId(taskId).singleResult();
            if (task == null) {
                throw new ActivitiException("找不到ID为'" + taskId + "'的任务！");
            }
        }

        if (task != null) {
            processDefinitionId = task.getProcessDefinitionId();
            activityId = task.getTaskDefinitionKey();
        }
        BpmRepositoryServiceImpl bpmRepositoryServiceImpl = (BpmRepositoryServiceImpl) commandContext
                .getProcessEngineConfiguration().getRepositoryService();
        // Loaded once per command object; repeated execute calls reuse the first definition.
        if (processDefinitionEntity == null) {
            processDefinitionEntity = bpmRepositoryServiceImpl.getProcessDefinition(processDefinitionKey,
                    processDefinitionId, tenantId, true);
        }
        if (processDefinitionEntity == null) {
            throw new BpmException("找不到流程定义");
        }
        // Re-read from the entity so processDefinitionId matches the definition actually loaded.
        processDefinitionId = processDefinitionEntity.getId();
        // Without a task there is no current activity, so the definition's initial activity is
        // used.
        if (activityId == null) {
            activityId = processDefinitionEntity.getInitial().getId();
        }
        activityImpl = processDefinitionEntity.findActivity(activityId);
    }

    @Override
    public Void tenantId(String tenantId) {
        // Part of TenantLimit; the Void return carries nothing.
        this.tenantId = tenantId;
        return null;
    }
}
