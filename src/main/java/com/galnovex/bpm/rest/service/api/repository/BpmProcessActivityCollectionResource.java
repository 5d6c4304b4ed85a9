/*
 * Serves read-only process-definition queries. One endpoint extracts the user list embedded in an
 * activity's multi-instance input expression. The other lists a definition's activities minus
 * start, end and intermediate events and gateways, as candidates for jumping to.
 */
package com.galnovex.bpm.rest.service.api.repository;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.galnovex.bpm.rest.service.api.BpmRestResponseFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.activiti.bpmn.model.Activity;
import org.activiti.bpmn.model.BpmnModel;
import org.activiti.engine.ActivitiException;
import org.activiti.engine.ActivitiObjectNotFoundException;
import org.activiti.engine.HistoryService;
import org.activiti.engine.ProcessEngineConfiguration;
import org.activiti.engine.RepositoryService;
import org.activiti.engine.TaskService;
import org.activiti.engine.impl.RepositoryServiceImpl;
import org.activiti.engine.impl.persistence.entity.ProcessDefinitionEntity;
import org.activiti.engine.impl.pvm.process.ActivityImpl;
import org.activiti.rest.service.api.repository.BaseProcessDefinitionResource;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class BpmProcessActivityCollectionResource extends BaseProcessDefinitionResource
{

  @Autowired
  protected RepositoryService repositoryService;

  @Autowired
  protected TaskService taskService;

  @Autowired
  private HistoryService historyService;

  @Autowired
  protected BpmRestResponseFactory restResponseFactory;

  @Autowired
  protected ProcessEngineConfiguration processEngineConfiguration;

  /**
   * Shared controller fields, so they hold one value for every request this singleton serves.
   */
  List<String> highLightedFlows = Collections.emptyList();
  List<String> highLightedActivities = Collections.emptyList();

  Map<String, ObjectNode> subProcessInstanceMap = new HashMap();

  /**
   * Returns {"activityUsers": ...} for a multi-instance activity, or an empty object when the
   * activity has no loop settings or its input expression is too short.
   */
  @RequestMapping(value={"/repository/ext/process-definitions/json/{processDefinitionId}/{activityId}"}, method={org.springframework.web.bind.annotation.RequestMethod.GET})
  @ResponseBody
  public ObjectNode getProcessActivityUser(@PathVariable("processDefinitionId") String processDefinitionId, @PathVariable("activityId") String activityId, HttpServletResponse response)
  {
    // The BPMN model is read through the engine implementation class, so this requires the
    // injected service to be a RepositoryServiceImpl.
    BpmnModel bpmnModel = ((RepositoryServiceImpl)this.repositoryService).getBpmnModel(processDefinitionId);

    if (bpmnModel == null) {
      throw new ActivitiException("Process definition " + processDefinitionId + " could not be found");
    }

    ObjectNode responseJSON = new ObjectMapper().createObjectNode();

    Activity activity = null;
    // Only elements that are Activities count; a gateway, event or unknown id throws
    // ActivitiObjectNotFoundException.
    if ((bpmnModel.getFlowElement(activityId) instanceof Activity)) {
      activity = (Activity)bpmnModel.getFlowElement(activityId);
    }
    if (activity == null) {
      throw new ActivitiObjectNotFoundException("Activity " + activityId + " could not be found", Activity.class);
    }
    if (activity.getLoopCharacteristics() == null) {
      return responseJSON;
    }
    activity.getLoopCharacteristics().getInputDataItem();
    String currentUser = activity.getLoopCharacteristics().getInputDataItem();
    // The prefix is 19 characters, so anything shorter than 22 characters is returned as an empty
    // object.
    if (currentUser == null || currentUser.length() < "${bpmBean.getUser(\"".length() + 3) {
      return responseJSON;
    }
    // strip the ${bpmBean.getUser(" prefix and the 3-char suffix of the expression
    currentUser = currentUser.substring("${bpmBean.getUser(\"".length(), currentUser.length() - 3);
    // Single quotes become double quotes, so ${bpmBean.getUser("'a','b'")} yields "a","b".
    currentUser = currentUser.replaceAll("'", "\"");
    responseJSON.put("activityUsers", currentUser);

    return responseJSON;
  }
  /**
   * Lists the definition's activities, skipping ten event and gateway types by their "type"
   * property, and wraps each remaining one via createActivityResponse.
   */
  @RequestMapping(value={"/repository/ext/process-definitions/activities/{processDefinitionId}"}, method={org.springframework.web.bind.annotation.RequestMethod.GET})
  @ResponseBody
  public List<BpmActivityResponse> getProcessActivities(@PathVariable("processDefinitionId") String processDefinitionId, HttpServletResponse response) {
    // The base helper loads the definition by id, and the result is cast to the engine entity to
    // read its activity list.
    ProcessDefinitionEntity processDefinition = (ProcessDefinitionEntity)getProcessDefinitionFromRequest(processDefinitionId);

    List activities = processDefinition.getActivities();

    List canJumpactivities = new ArrayList(10);
    for (int i = 0; i < activities.size(); i++) {
      ActivityImpl activity = (ActivityImpl)activities.get(i);
      // Tasks, subprocesses and any other type not named here are kept, in the order the
      // definition returns them.
      if ((!"startEvent".equals(activity.getProperty("type"))) && (!"intermediateSignalCatch".equals(activity.getProperty("type"))) && (!"intermediateTimer".equals(activity.getProperty("type"))) && (!"intermediateMessageCatch".equals(activity.getProperty("type"))) && (!"intermediateSignalThrow".equals(activity.getProperty("type"))) && (!"parallelGateway".equals(activity.getProperty("type"))) && (!"inclusiveGateway".equals(activity.getProperty("type"))) && (!"exclusiveGateway".equals(activity.getProperty("type"))) && (!"eventBasedGateway".equals(activity.getProperty("type"))) && (!"endEvent".equals(activity.getProperty("type"))))
      {
        canJumpactivities.add(this.restResponseFactory.createActivityResponse(activity));
      }
    }
    return canJumpactivities;
  }
}
