/*
 * Turns a page of historic task instances into enriched responses that carry participants,
 * comments and a derived state. processList first gathers task, process-instance and
 * process-definition ids from the page. It then runs one batched lookup each for identity links,
 * comments, historic process instances, participant details and process definitions. Finally it
 * builds one response per task through the response factory and fills it from those batch results
 * by matching ids. queryRequest must be set before processList runs, because its flags are read
 * without a null check.
 */
package com.galnovex.bpm.rest.service.api.history;

import com.galnovex.bpm.engine.impl.BpmProcessDefinitionQueryImpl;
import com.galnovex.bpm.engine.service.BpmHistoryServiceImpl;
import com.galnovex.bpm.engine.service.BpmTaskServiceImpl;
import com.galnovex.bpm.participant.Participant;
import com.galnovex.bpm.participant.ProcessParticipantDetail;
import com.galnovex.bpm.participant.ProcessParticipantItem;
import com.galnovex.bpm.rest.service.api.BpmRestResponseFactory;
import com.galnovex.bpm.server.BpmServiceUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.activiti.engine.HistoryService;
import org.activiti.engine.history.HistoricIdentityLink;
import org.activiti.engine.history.HistoricProcessInstance;
import org.activiti.engine.history.HistoricTaskInstance;
import org.activiti.engine.impl.persistence.entity.ProcessDefinitionEntity;
import org.activiti.engine.repository.ProcessDefinition;
import org.activiti.engine.task.Comment;
import org.activiti.rest.service.api.RestResponseFactory;
import org.activiti.rest.service.api.engine.CommentResponse;
import org.activiti.rest.service.api.history.HistoricTaskInstancePaginateList;
import org.apache.commons.lang3.StringUtils;

public class BpmHistoricTaskInstancePaginateList extends HistoricTaskInstancePaginateList {

  /**
   * Read by processList for the participant and comment flags. It stays null when the two-argument
   * constructor is used, so it must be assigned before processList is called.
   */
  BpmHistoricTaskInstanceQueryRequest queryRequest;

  public BpmHistoricTaskInstancePaginateList(RestResponseFactory restResponseFactory, String serverRootUrl, BpmHistoricTaskInstanceQueryRequest queryRequest) {
    super(restResponseFactory, serverRootUrl);
    this.queryRequest = queryRequest;
  }

  /**
   * Leaves queryRequest null, so the field has to be set separately before the list is processed.
   */
  public BpmHistoricTaskInstancePaginateList(RestResponseFactory restResponseFactory, String serverRootUrl) {
    super(restResponseFactory, serverRootUrl);
  }

  /**
   * Linear search by id. Returns null for a null or empty list, or when no instance matches, and
   * callers treat that null as "no process instance known".
   */
  private HistoricProcessInstance getHistoricProcessInstance(List<HistoricProcessInstance> historicProcessInstanceList, String processInstanceId) {
    if (historicProcessInstanceList == null || historicProcessInstanceList.size() == 0)
      return null;

    for (HistoricProcessInstance historicProcessInstance : historicProcessInstanceList) {
      if (historicProcessInstance.getId().equals(processInstanceId))
        return historicProcessInstance;
    }
    return null;
  }


  /**
   * Builds the responses in four phases: collect ids, batch-load related data, resolve participant
   * ids to participants, then build and enrich one response per task in input order. Each element
   * of list must be a HistoricTaskInstance, or the casts throw ClassCastException.
   */
  @Override
  @SuppressWarnings("unchecked")
  protected List processList(List list) {
    Set<String> processInstanceIds = new HashSet<String>();
    Set<String> taskIds = new HashSet<String>();
    boolean returnParticipants = queryRequest.isReturnParticipants();
    List<Participant> participants = null;
    List<HistoricIdentityLink> candidates = null;
    List<String> assigneeIds = null;
    HashSet<String> processDefinitionIds = new HashSet<String>();
    // Definition and task ids are collected for every task. taskIds drives both the identity-link
    // and the comment batch queries.
    for (Object task : list) {
      processDefinitionIds.add(((HistoricTaskInstance) task).getProcessDefinitionId());
      String taskId = ((HistoricTaskInstance) task).getId();
      taskIds.add(taskId);
    }

    if (returnParticipants) {
      assigneeIds = new ArrayList<String>();
      HistoryService historyService = BpmServiceUtils.getBpmEngineConfiguration().getHistoryService();
      for (Object task : list) {
        processInstanceIds.add(((HistoricTaskInstance) task).getProcessInstanceId());
        String assignee = ((HistoricTaskInstance) task).getAssignee();
        // assigneeIds is a List, so the contains check deduplicates it and keeps first-seen order.
        // For example, assignees "u1", "u1" and "" yield ["u1"], because blank or null assignees
        // are skipped.
        if (!assigneeIds.contains(assignee) && !StringUtils.isBlank(assignee))
          assigneeIds.add(assignee);
      }

      // The cast requires the configured history service to be a BpmHistoryServiceImpl. The full
      // link list, of every type, is kept in candidates and passed on to the factory and
      // setParticipants.
      candidates = ((BpmHistoryServiceImpl)historyService).getHistoricIdentityLinksForTasks(taskIds);
      if (candidates != null && candidates.size() > 0) {
        for (HistoricIdentityLink identityLink : candidates) {
          // Only links whose type is "candidate", ignoring case, add user ids. Group links with no
          // user id are dropped by the blank check.
          if (!"candidate".equalsIgnoreCase(identityLink.getType()))
            continue;
          String userId = identityLink.getUserId();
          if (!assigneeIds.contains(userId) && !StringUtils.isBlank(userId))
            assigneeIds.add(userId);
        }
      }
    }

    // When participants were not requested the set is still empty here. It is filled now because
    // process instances are needed for start users and state in every case.
    if (processInstanceIds.size() == 0) {
      for (Object task : list) {
        processInstanceIds.add(((HistoricTaskInstance) task).getProcessInstanceId());
      }
    }


    List<Comment> comments = null;
    BpmTaskServiceImpl bpmTaskServiceImpl = (BpmTaskServiceImpl) BpmServiceUtils
      .getBpmEngineConfiguration().getTaskService();
    // Comments for all tasks on the page come from one query. setComment later splits them by task
    // id.
    if (queryRequest.isReturnTaskComment()) {
      comments = bpmTaskServiceImpl.getTaskComments(taskIds);
    }

    List<HistoricProcessInstance> historicProcessInstanceList = null;
    // An empty page skips the query and leaves the list null, so every task later gets a null
    // process instance and no state.
    if (processInstanceIds != null && !processInstanceIds.isEmpty()) {
      historicProcessInstanceList = BpmServiceUtils.getHistoryService().createHistoricProcessInstanceQuery().processInstanceIds(processInstanceIds).list();
    }

    // Start users are added even when participants were not requested. In that case participants
    // can still be loaded and passed to the factory, though setParticipants is skipped.
    if (historicProcessInstanceList != null && historicProcessInstanceList.size() > 0) {
      if (assigneeIds == null)
        assigneeIds = new ArrayList<String>();
      for (HistoricProcessInstance historicProcessInstance : historicProcessInstanceList) {
        String userId = historicProcessInstance.getStartUserId();
        if (!assigneeIds.contains(userId) && !StringUtils.isBlank(userId))
          assigneeIds.add(userId);
      }
    }

    // All collected user ids go to the user adapter in a single find call, with null as its second
    // argument.
    if (assigneeIds != null && assigneeIds.size() > 0) {
      ProcessParticipantItem processParticipantItem = new ProcessParticipantItem();
      List<ProcessParticipantDetail> processParticipantDetailList = new ArrayList<ProcessParticipantDetail>(assigneeIds.size());
      for (String assigneeId : assigneeIds) {
        if (StringUtils.isBlank(assigneeId))
          continue;
        ProcessParticipantDetail processParticipantDetail = new ProcessParticipantDetail();
        processParticipantDetail.setId(assigneeId);
        processParticipantDetailList.add(processParticipantDetail);
      }
      processParticipantItem.setDetails(processParticipantDetailList.toArray(new ProcessParticipantDetail[0]));

      participants = BpmServiceUtils.getBpmEngineConfiguration().getParticipantService().getUserAdapter().find(processParticipantItem, null);
    }

    List<BpmHistoricTaskInstanceResponse> responseList = new ArrayList<BpmHistoricTaskInstanceResponse>();
    List<ProcessDefinitionEntity> processDefinitions = null;
    // Definitions are loaded in one query and cast to ProcessDefinitionEntity, which the factory
    // receives as a list rather than per task.
    if (processDefinitionIds != null && processDefinitionIds.size() > 0) {
      processDefinitions = new ArrayList<ProcessDefinitionEntity>(processDefinitionIds.size());
      BpmProcessDefinitionQueryImpl processDefinitionQuery = (BpmProcessDefinitionQueryImpl) BpmServiceUtils.getBpmEngineConfiguration()
        .getRepositoryService().createProcessDefinitionQuery();
      List<ProcessDefinition> processDefinitionList = processDefinitionQuery.processDefinitionIds(processDefinitionIds).list();
      if (processDefinitionList != null && processDefinitionList.size() > 0) {
        for (ProcessDefinition processDefinition : processDefinitionList) {
          processDefinitions.add((ProcessDefinitionEntity) processDefinition);
        }
      }
    }
    // setProcessInstanceState reads the response's own endTime and deleteReason, so it relies on
    // the factory having filled them before it runs.
    for (Object instance : list) {
      HistoricTaskInstance taskInstance = (HistoricTaskInstance) instance;
      String processInstanceId = taskInstance.getProcessInstanceId();
      HistoricProcessInstance historicProcessInstance = getHistoricProcessInstance(historicProcessInstanceList, processInstanceId);
      BpmHistoricTaskInstanceResponse bpmHistoricTaskInstanceResponse = ((BpmRestResponseFactory) restResponseFactory).createHistoricTaskInstanceResponse(
        taskInstance, participants, candidates, historicProcessInstance, processDefinitions, serverRootUrl);
      if (returnParticipants && participants != null && participants.size() > 0)
        setParticipants(bpmHistoricTaskInstanceResponse, participants, candidates);
      setProcessInstanceState(bpmHistoricTaskInstanceResponse, historicProcessInstance);
      setComment(bpmHistoricTaskInstanceResponse, comments);
      responseList.add(bpmHistoricTaskInstanceResponse);
    }
    return responseList;
  }

  /**
   * Does nothing when no comments were loaded, leaving taskComments as the factory set it.
   * Otherwise it assigns only the comments whose task id equals this response's id. This can be an
   * empty list, and the response id must be non-null.
   */
  private void setComment(BpmHistoricTaskInstanceResponse bpmHistoricTaskInstanceResponse, List<Comment> comments) {
    if (comments == null || comments.size() == 0) {
      return;
    } else {
      String taskId = bpmHistoricTaskInstanceResponse.getId();
      List<CommentResponse> taskComments = new ArrayList<CommentResponse>(comments.size());
      for (Comment comment : comments) {
        if (taskId.equals(comment.getTaskId()))
          taskComments.add(restResponseFactory.createRestComment(comment, serverRootUrl));
      }
      bpmHistoricTaskInstanceResponse.setTaskComments(taskComments);
    }
  }

  /**
   * The assignee gets the first participant whose id equals the assignee id, and stays unset if
   * none matches. Candidates are every participant whose id equals the user id of a link on this
   * task.
   */
  private void setParticipants(BpmHistoricTaskInstanceResponse bpmHistoricTaskInstanceResponse, List<Participant> participants, List<HistoricIdentityLink> candidates) {
    if (bpmHistoricTaskInstanceResponse.getAssignee() != null) {

      /* 待办人 */
      for (Participant participant : participants) {
        if (bpmHistoricTaskInstanceResponse.getAssignee().equals(participant.getId())) {
          bpmHistoricTaskInstanceResponse.setAssigneeParticipant(participant);
          break;
        }
      }
    }

    /* 候选人 */
    if (candidates != null && candidates.size() > 0) {
      List<Participant> candidateParticipants = new ArrayList<Participant>();
      // Links are not filtered by type here, so any link on this task whose user id also belongs
      // to a loaded participant is included. contains prevents a participant from being added
      // twice when several links name the same user.
      for (HistoricIdentityLink identityLink : candidates) {
        if (bpmHistoricTaskInstanceResponse.getId().equals(identityLink.getTaskId())) {
          for (Participant participant : participants) {
            if ((identityLink.getUserId() != null && identityLink.getUserId().equals(participant.getId()))
              && !candidateParticipants.contains(participant))
              candidateParticipants.add(participant);
          }
        }
      }
      // Set even when no link matched, so the task then shows an empty candidate list rather than
      // null.
      bpmHistoricTaskInstanceResponse.setCandidateParticipants(candidateParticipants);
    }
  }

  /**
   * Derives the flags and state from the task and its process instance. Task delete reasons are
   * compared case-sensitively and the process delete reason "stop" ignoring case. For example,
   * task reason "completed" with process reason "stop" gives "completed_processStoped". Task
   * reason "deleted" with the process ended by end time gives "delete_processFinished".
   */
  private void setProcessInstanceState(BpmHistoricTaskInstanceResponse bpmHistoricTaskInstanceResponse, HistoricProcessInstance historicProcessInstance) {
    // Without a process instance, neither flag nor the state is set, so the flags stay false and
    // the state null.
    if (historicProcessInstance == null)
      return;

    // A process counts as finished when it has an end time or a non-blank delete reason. The task
    // flag below uses the same rule on the task's own fields.
    bpmHistoricTaskInstanceResponse.setProcessFinished(historicProcessInstance.getEndTime() != null
      || StringUtils.isNoneBlank(historicProcessInstance.getDeleteReason()));

    bpmHistoricTaskInstanceResponse.setFinished(bpmHistoricTaskInstanceResponse.getEndTime() != null
      || StringUtils.isNoneBlank(bpmHistoricTaskInstanceResponse.getDeleteReason()));

    if ("deleted".equals(bpmHistoricTaskInstanceResponse.getDeleteReason())) {
      if ("stop".equalsIgnoreCase(historicProcessInstance.getDeleteReason())) {
        bpmHistoricTaskInstanceResponse.setState("deleted_processStoped");
      } else if (bpmHistoricTaskInstanceResponse.isProcessFinished()) {
        bpmHistoricTaskInstanceResponse.setState("delete_processFinished");
      } else
        bpmHistoricTaskInstanceResponse.setState("delete_processUnFinished");
    } else if ("completed".equals(bpmHistoricTaskInstanceResponse.getDeleteReason())) {
      if ("stop".equalsIgnoreCase(historicProcessInstance.getDeleteReason())) {
        bpmHistoricTaskInstanceResponse.setState("completed_processStoped");
      } else if (bpmHistoricTaskInstanceResponse.isProcessFinished()) {
        bpmHistoricTaskInstanceResponse.setState("completed_processFinished");
      } else
        bpmHistoricTaskInstanceResponse.setState("completed_processUnFinished");
    } else {
      // Any other task delete reason, including null, yields "run" unless the process reason is
      // "stop". processFinished is not consulted in this branch.
      if ("stop".equalsIgnoreCase(historicProcessInstance.getDeleteReason()))
        bpmHistoricTaskInstanceResponse.setState("run_processStoped");
      else
        bpmHistoricTaskInstanceResponse.setState("run");
    }
  }
}
