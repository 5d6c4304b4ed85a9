/*
 * Works out which earlier user tasks a given task may be sent back to, and who handled them. The
 * command resolves the task, its process definition and its definition node, then walks the graph
 * backwards through incoming transitions to collect user-task node ids. When the instance runs as
 * a child of another instance, it also collects them from the node the parent execution sits on.
 * It keeps only nodes whose history shows a finished task completed normally, building one item
 * per node, and then `bindParticipants` attaches the assignees of those tasks as participants.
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
import java.util.List;
import java.util.Set;

import org.activiti.engine.ActivitiException;
import org.activiti.engine.history.HistoricActivityInstance;
import org.activiti.engine.history.HistoricTaskInstance;
import org.activiti.engine.impl.interceptor.Command;
import org.activiti.engine.impl.interceptor.CommandContext;
import org.activiti.engine.impl.persistence.entity.HistoricProcessInstanceEntity;
import org.activiti.engine.impl.persistence.entity.ProcessDefinitionEntity;
import org.activiti.engine.impl.pvm.PvmActivity;
import org.activiti.engine.impl.pvm.PvmTransition;
import org.activiti.engine.impl.pvm.process.ActivityImpl;
import org.activiti.engine.task.Task;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fields are working state. The constructors set only `taskId` or `task`, `tenantId` arrives
 * through `tenantId()`, and `initParam` derives the rest at the start of `execute`.
 */
public class RejectCheckCmd implements Command<RejectCheckResult>, TenantLimit<Void> {

    private static Logger logger = LoggerFactory.getLogger(RejectCheckCmd.class);

    private static final long serialVersionUID = 1L;

    /**
     * Read only when no `Task` object was passed in.
     */
    private String taskId;

    private String processDefinitionKey;

    private String processDefinitionId;

    private String tenantId;

    /**
     * Definition key of the task, or the definition's initial activity id when the task has none.
     */
    private String activityId;

    /**
     * The task's node in the definition; the backward walk starts here.
     */
    private ActivityImpl activityImpl;

    /**
     * Node of the parent process where the parent execution currently sits; set only when
     * `parentInstanceId` is non-null.
     */
    private ActivityImpl currentActivity;

    /**
     * Super process instance id from history; null for a top-level instance.
     */
    private String parentInstanceId;

    private Task task;

    /**
     * Resolved once in `initParam`; if already set, no new lookup is made.
     */
    private ProcessDefinitionEntity processDefinitionEntity;

    public RejectCheckCmd(String taskId) {
        this.taskId = taskId;
    }

    public RejectCheckCmd(Task task) {
        this.task = task;
    }

    @SuppressWarnings("unchecked")
    @Override
    public RejectCheckResult execute(CommandContext commandContext) {
        // Must run first, because every later step reads the fields it fills, such as `task`,
        // `activityImpl` and `parentInstanceId`.
        initParam(commandContext);
        RejectCheckResult rejectCheckResult = new RejectCheckResult();
        // A node that is not rejectable yields the bare result, with no graph walk and no history
        // queries.
        if (!RejectInfoUtils.isRejectAble(this.activityImpl)) {
            return rejectCheckResult;
        }
        // A set, so a node reachable along several paths is listed once.
        HashSet<String> rejectableActivityIds = new HashSet<>();
        List<PvmTransition> incomingTransitions = this.activityImpl.getIncomingTransitions();
        if (incomingTransitions != null && incomingTransitions.size() > 0) {
            for (int i = 0; i < incomingTransitions.size(); i++) {
                PvmTransition incoming = incomingTransitions.get(i);
                PvmActivity activity = incoming.getSource();
                String type = (String) activity.getProperty("type");
                // A user task directly before this node is a target, and so is every user task
                // further upstream.
                if ("userTask".equalsIgnoreCase(type)) {
                    rejectableActivityIds.add(activity.getId());
                    getSourceAcitivities(rejectableActivityIds, activity.getIncomingTransitions());
                } else if ("inclusiveGateway".equalsIgnoreCase(type)) {
                    List<PvmTransition> incomings = activity.getIncomingTransitions();
                    for (int j = 0; j < incomings.size(); j++) {
                        PvmTransition incomActi = incomings.get(j);
                        PvmActivity inacti = incomActi.getSource();
                        String intyp = (String) inacti.getProperty("type");
                        if ("userTask".equalsIgnoreCase(intyp)) {
                            rejectableActivityIds.add(inacti.getId());
                            getSourceAcitivities(rejectableActivityIds, inacti.getIncomingTransitions());
                        } else {
                            getSourceAcitivities(rejectableActivityIds, inacti.getIncomingTransitions());
                        }
                    }
                }
            }
        }

        // For a child instance, the same walk runs from the parent's current node when that node
        // is a call activity, and its ids join the same set. Example: parent A (user task) → call
        // activity C, child start → T; rejecting from T can then offer A.
        if (currentActivity != null && currentActivity.getProperty("type").equals("callActivity")) {
            List<PvmTransition> callActivityIncomingTransitions = currentActivity.getIncomingTransitions();
            if (incomingTransitions != null && incomingTransitions.size() > 0) {
                for (int i = 0; i < callActivityIncomingTransitions.size(); i++) {
                    PvmTransition incoming = callActivityIncomingTransitions.get(i);
                    PvmActivity activity = incoming.getSource();
                    String type = (String) activity.getProperty("type");
                    if ("userTask".equalsIgnoreCase(type)) {
                        rejectableActivityIds.add(activity.getId());
                        getSourceAcitivities(rejectableActivityIds, activity.getIncomingTransitions());
                    } else if ("inclusiveGateway".equalsIgnoreCase(type)) {
                        List<PvmTransition> incomings = activity.getIncomingTransitions();
                        for (int j = 0; j < incomings.size(); j++) {
                            PvmTransition incomActi = incomings.get(j);
                            PvmActivity inacti = incomActi.getSource();
                            String intyp = (String) inacti.getProperty("type");
                            if ("userTask".equalsIgnoreCase(intyp)) {
                                rejectableActivityIds.add(inacti.getId());
                                getSourceAcitivities(rejectableActivityIds, inacti.getIncomingTransitions());
                            } else {
                                getSourceAcitivities(rejectableActivityIds, inacti.getIncomingTransitions());
                            }
                        }
                    }
                }
            }
        }


        // No candidate nodes: the result is returned without a reject-info object.
        if (rejectableActivityIds.size() == 0) {
            return rejectCheckResult;
        }

        rejectCheckResult.setRejectAble(true);
        // All activity instances of the task's own process instance, both open and ended.
        List<HistoricActivityInstance> list = commandContext.getProcessEngineConfiguration()
                .getHistoryService().createHistoricActivityInstanceQuery()
                .processInstanceId(this.task.getProcessInstanceId())
                .list();
        // Parent rows are kept only when they carry a task id, so the parent's gateways, events
        // and call activities never enter the list.
        if (this.parentInstanceId != null) {
            List<HistoricActivityInstance> parentList = commandContext
                    .getProcessEngineConfiguration().getHistoryService()
                    .createHistoricActivityInstanceQuery()
                    .processInstanceId(this.parentInstanceId).list();
            for (int i = 0; i < parentList.size(); i++) {
                if (parentList.get(i).getTaskId() != null) {
                    list.add(parentList.get(i));
                }
            }
        }
        // A node with any open instance is excluded entirely, even if it also has older finished
        // runs; the current task's own node is excluded this way.
        Set<String> unfinishedActivityId = new HashSet<String>();
        if (list != null && list.size() > 0) {
            for (HistoricActivityInstance historicActivityInstance : list) {
                if (historicActivityInstance.getEndTime() == null) {
                    String activityId = historicActivityInstance.getActivityId();
                    unfinishedActivityId.add(activityId);
                }
            }
            RejectInfo rejectInfo = new RejectInfo();
            List<RejectInfoItem> rejectInfoItemList = new ArrayList<RejectInfoItem>(list.size());
            for (HistoricActivityInstance historicActivityInstance : list) {
                String activityId = historicActivityInstance.getActivityId();
                if (unfinishedActivityId.contains(activityId)) {
                    continue;
                }
                String activityName = historicActivityInstance.getActivityName();

                // The first qualifying row per node id produces the item; later rows with the same
                // id are skipped. Rows without a task id are ignored.
                if (!isContains(rejectInfoItemList, activityId) && historicActivityInstance.getTaskId() != null) {
                    HistoricTaskInstance taskInst = commandContext.getProcessEngineConfiguration()
                            .getHistoryService().createHistoricTaskInstanceQuery()
                            .taskId(historicActivityInstance.getTaskId()).singleResult();
                    // Tasks that ended with a delete reason other than "completed" do not count.
                    // Another finished run of the same node can still qualify, because no item was
                    // added for that id.
                    if (taskInst.getDeleteReason() != null && !"completed".equals(taskInst.getDeleteReason())) {
                        continue;
                    }
                    if (rejectableActivityIds.contains(activityId)) {
                        RejectInfoItem rejectInfoItem = new RejectInfoItem(activityId, activityName);



                        // Rows from the parent instance are tagged "main_workflow" and carry the
                        // parent id, so the caller can tell that the target is in the parent
                        // process.
                        if (parentInstanceId != null && taskInst.getProcessInstanceId().equals(parentInstanceId)) {
                            rejectInfoItem.setActivityType("main_workflow");
                            rejectInfoItem.setProcessInstanceId(parentInstanceId);
                        } else {
                            rejectInfoItem.setProcessInstanceId(historicActivityInstance.getProcessInstanceId());
                        }

                        rejectInfoItemList.add(rejectInfoItem);
                    }
                }
            }
            rejectInfo.setAssignInfoItems(rejectInfoItemList.toArray(new RejectInfoItem[0]));
            rejectCheckResult.setRejectInfo(rejectInfo);
        }
        // Runs even when the history list was empty.
        bindParticipants(rejectCheckResult, commandContext);
        return rejectCheckResult;
    }

    // Collects every user task reachable upstream through the incoming transitions.
    private void getSourceAcitivities(HashSet rejectableActivityIds, List<PvmTransition> incomingTransitions) {
        // Starts each top-level search with a fresh visited set; the shared id set still removes
        // duplicates across searches.
        getSourceAcitivities(rejectableActivityIds, incomingTransitions, new HashSet<String>());
    }

    /**
     * Depth-first backward search. Nodes that are not user tasks, such as gateways and events, are
     * passed through without being added. Recursion depth grows with the length of the upstream
     * path.
     */
    private void getSourceAcitivities(HashSet rejectableActivityIds, List<PvmTransition> incomingTransitions,
                                      Set<String> visited) {
        if (incomingTransitions != null && incomingTransitions.size() > 0) {
            for (int i = 0; i < incomingTransitions.size(); i++) {
                PvmTransition incoming = incomingTransitions.get(i);
                PvmActivity inactivity = incoming.getSource();
                // `Set.add` returns false for an id already seen, which stops loops in the graph
                // from recursing forever.
                if (!visited.add(inactivity.getId())) {
                    continue;
                }
                String type = (String) inactivity.getProperty("type");
                List<PvmTransition> sourceIncomings = inactivity.getIncomingTransitions();
                if ("userTask".equalsIgnoreCase(type)) {
                    rejectableActivityIds.add(inactivity.getId());
                }
                getSourceAcitivities(rejectableActivityIds, sourceIncomings, visited);
            }
        } else {
            return;
        }
    }

    /**
     * Fills each reject item's participants from the assignees of finished historic tasks whose
     * definition key equals the item's activity id, looked up in this instance and in the parent
     * instance.
     */
    private void bindParticipants(RejectCheckResult rejectCheckResult,
                                  CommandContext commandContext) {
        RejectInfo rejectInfo = rejectCheckResult.getRejectInfo();
        RejectInfoItem[] rejectInfoItems = rejectInfo.getAssignInfoItems();
        // With no items there is nothing to bind, and the result is left unchanged.
        if (rejectInfoItems == null || rejectInfoItems.length == 0) {
            return;
        }
        Set<String> taskDefinitionKeys = new HashSet<String>();
        for (RejectInfoItem rejectInfoItem : rejectInfoItems) {
            taskDefinitionKeys.add(rejectInfoItem.getActivityId());
        }
        BpmHistoricTaskInstanceQueryImpl historicTaskInstanceQuery = (BpmHistoricTaskInstanceQueryImpl) commandContext
                .getProcessEngineConfiguration().getHistoryService()
                .createHistoricTaskInstanceQuery();
        // Only finished tasks whose definition key is one of the item ids, within the task's own
        // process instance.
        List<HistoricTaskInstance> historicTaskInstances = historicTaskInstanceQuery
                .taskDefinitionKeys(taskDefinitionKeys)
                .processInstanceId(this.task.getProcessInstanceId()).finished()
                .list();
        // The same filter applied to the parent instance; those tasks are appended to the same
        // list.
        if (this.parentInstanceId != null) {
            List<HistoricTaskInstance> parentHistoricTaskInstances = historicTaskInstanceQuery
                    .taskDefinitionKeys(taskDefinitionKeys)
                    .processInstanceId(this.parentInstanceId).finished().list();
            if (parentHistoricTaskInstances != null) {
                historicTaskInstances.addAll(parentHistoricTaskInstances);
            }
        }

        List<String> assigneeIds = null;

        // Distinct assignees in first-seen order. A null assignee can enter the list once.
        if (historicTaskInstances != null && historicTaskInstances.size() > 0) {
            assigneeIds = new ArrayList<String>();
            for (HistoricTaskInstance historicTaskInstance : historicTaskInstances) {
                String assignee = historicTaskInstance.getAssignee();
                if (!assigneeIds.contains(assignee)) {
                    assigneeIds.add(assignee);
                }
            }
        }

        long startTime = System.nanoTime();
        List<Participant> participantList;
        // With no assignees the items keep no participants, and the user lookup is skipped.
        if (assigneeIds == null || assigneeIds.size() == 0) {
            return;
        } else {
            BpmEngineConfiguration bpmEngineConfiguration = (BpmEngineConfiguration) commandContext
                    .getProcessEngineConfiguration();
            ProcessParticipantItem processParticipantItem = new ProcessParticipantItem();
            List<ProcessParticipantDetail> processParticipantDetailList = new ArrayList<ProcessParticipantDetail>(
                    assigneeIds.size());
            for (String userId : assigneeIds) {
                ProcessParticipantDetail processParticipantDetail = new ProcessParticipantDetail();
                processParticipantDetail.setId(userId);
                processParticipantDetailList.add(processParticipantDetail);
            }
            processParticipantItem
                    .setDetails(processParticipantDetailList
                            .toArray(new ProcessParticipantDetail[0]));
            // One batch lookup through the participant service's user adapter for all assignee ids
            // at once.
            participantList = bpmEngineConfiguration
                    .getParticipantService().getUserAdapter()
                    .find(processParticipantItem, null);
            // Elapsed nanoseconds of the conversion and lookup, written to the info log.
            long userTime = System.nanoTime() - startTime;
            logger.info("\u6307\u6d3e\u68c0\u67e5\uff1a\u5c06\u7528\u6237ID\u8f6c\u6362\u4e3a\u7528\u6237\u6d88\u8017\u65f6\u95f4\uff1a" + userTime);
            // An empty lookup result raises a `BpmException`, which makes the whole command fail
            // instead of returning items without people.
            if (participantList == null || participantList.size() == 0) {
                throw new BpmException("\u53c2\u4e0e\u8005\u670d\u52a1\u914d\u7f6e\u7684\u7528\u6237\u67e5\u627e\u501f\u53e3\u51fa\u9519\u4e86\uff01");
            }
        }
        // For each item, the participants whose id equals the assignee of a matching task, without
        // duplicates. Example: node A completed twice by u1 and once by u2 gives [u1, u2].
        // Assignees the lookup did not return are dropped silently.
        for (RejectInfoItem rejectInfoItem : rejectInfoItems) {
            List<Participant> rejectInfoItemParticipant = new ArrayList<Participant>();
            String activityId = rejectInfoItem.getActivityId();
            for (HistoricTaskInstance historicTaskInstance : historicTaskInstances) {
                if (!activityId.equals(historicTaskInstance
                        .getTaskDefinitionKey())) {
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
            rejectInfoItem.setParticipants(rejectInfoItemParticipant
                    .toArray(new Participant[0]));
        }
    }

    /**
     * Linear scan by activity id. A null or blank id counts as absent, so rows with such ids are
     * not merged.
     */
    private boolean isContains(List<RejectInfoItem> rejectInfoItemList, String activityId) {
        if (rejectInfoItemList == null || rejectInfoItemList.size() == 0) {
            return false;
        }
        if (activityId == null || "".equals(activityId.trim())) {
            return false;
        }
        for (RejectInfoItem rejectInfoItem : rejectInfoItemList) {
            if (activityId.equals(rejectInfoItem.getActivityId())) {
                return true;
            }
        }
        return false;
    }

    private void initParam(CommandContext commandContext) {

        // The task is loaded only when none was passed in and `taskId` is non-blank. An id
        // matching no task raises an `ActivitiException`.
        if (this.task == null && this.taskId != null
                && !"".equals(this.taskId.trim())) {
            this.task = commandContext.getProcessEngineConfiguration()
                    .getTaskService().createTaskQuery().taskId(this.taskId)
                    .singleResult();
            if (this.task == null) {
                throw new ActivitiException("\u627e\u4e0d\u5230ID\u4e3a'" + this.taskId + "'\u7684\u4efb\u52a1\uff01");
            }
        }

        // The process definition id and the task definition key both come from the task.
        if (this.task != null) {
            this.processDefinitionId = this.task.getProcessDefinitionId();
            this.activityId = this.task.getTaskDefinitionKey();
        }

        BpmRepositoryServiceImpl bpmRepositoryServiceImpl = (BpmRepositoryServiceImpl) commandContext
                .getProcessEngineConfiguration().getRepositoryService();
        // Looked up through the engine's repository service, using the definition key, the id and
        // the tenant id.
        if (this.processDefinitionEntity == null) {
            this.processDefinitionEntity = bpmRepositoryServiceImpl.getProcessDefinition(this.processDefinitionKey,
                    this.processDefinitionId, this.tenantId, true);
        }

        if (this.processDefinitionEntity == null) {
            throw new BpmException("\u627e\u4e0d\u5230\u6d41\u7a0b\u5b9a\u4e49");
        } else {
            // Replaced with the entity's own id, so later steps use the id of the definition that
            // was actually resolved.
            this.processDefinitionId = this.processDefinitionEntity.getId();
        }

        // With no task definition key, the definition's initial activity is used as the start
        // node.
        if (this.activityId == null) {
            this.activityId = this.processDefinitionEntity.getInitial().getId();
        }

        // Node the graph walk in `execute` begins from.
        this.activityImpl = this.processDefinitionEntity.findActivity(this.activityId);

        String processInstanceId = this.task.getProcessInstanceId();
        if (processInstanceId != null) {
            HistoricProcessInstanceEntity processInstance = (HistoricProcessInstanceEntity) commandContext
                    .getProcessEngineConfiguration().getHistoryService()
                    .createHistoricProcessInstanceQuery()
                    .processInstanceId(processInstanceId).singleResult();
            // A non-null super process instance id means this instance was started from another
            // process, so parent history and parent nodes are also considered.
            this.parentInstanceId = processInstance
                    .getSuperProcessInstanceId();
            if (this.parentInstanceId != null) {
                // Takes the first child execution of the parent instance and uses its current
                // activity. `execute` uses it only when that activity's type is `callActivity`.
                this.currentActivity = commandContext.getExecutionEntityManager()
                        .findChildExecutionsByParentExecutionId(
                                this.parentInstanceId).get(0).getActivity();
            }
        }
    }

    @Override
    public Void tenantId(String tenantId) {
        this.tenantId = tenantId;
        return null;
    }
}
