/*
 * Turns workflow-engine objects (process instances, tasks, definitions, comments) and the module's
 * own identity and form entities into REST response beans, building on the Activiti base response
 * factory and its formatUrl and variable helpers. The process-instance builders copy scalar
 * fields, add variables, and then hand off to bindTaskInfoResponse, bindExecutionInfoResponse and
 * bindFormInfoResponse, which append child responses only for non-empty lists.
 * bindTaskInfoResponse gathers assignee and candidate user ids across all its tasks, resolves them
 * to participants in a single lookup, and passes that shared list into each per-task builder,
 * which matches entries by id. Engine services are reached through the global engine configuration
 * from BpmServiceUtils rather than held in fields.
 */
package com.galnovex.bpm.rest.service.api;

import com.galnovex.bpm.core.agent.Agent;
import com.galnovex.bpm.core.entity.BpmForm;
import com.galnovex.bpm.core.entity.BpmFormField;
import com.galnovex.bpm.core.entity.CategoryEntity;
import com.galnovex.bpm.core.entity.OrgEntity;
import com.galnovex.bpm.core.entity.PostEntity;
import com.galnovex.bpm.core.entity.TenantLinkEntity;
import com.galnovex.bpm.core.entity.UserEntity;
import com.galnovex.bpm.core.entity.UserGroupEntity;
import com.galnovex.bpm.core.entity.UserLinkEntity;
import com.galnovex.bpm.core.tenant.Tenant;
import com.galnovex.bpm.core.tenant.TenantService;
import com.galnovex.bpm.engine.service.BpmHistoryServiceImpl;
import com.galnovex.bpm.engine.service.BpmRepositoryServiceImpl;
import com.galnovex.bpm.engine.service.BpmTaskServiceImpl;
import com.galnovex.bpm.participant.Participant;
import com.galnovex.bpm.participant.ProcessParticipantDetail;
import com.galnovex.bpm.participant.ProcessParticipantItem;
import com.galnovex.bpm.rest.service.api.category.BpmRestCategoryResponse;
import com.galnovex.bpm.rest.service.api.form.BpmFormQueryResponse;
import com.galnovex.bpm.rest.service.api.form.BpmFormResponse;
import com.galnovex.bpm.rest.service.api.form.field.BpmFormFieldQueryResponse;
import com.galnovex.bpm.rest.service.api.form.field.BpmFormFieldResponse;
import com.galnovex.bpm.rest.service.api.history.BpmHistoricProcessInstanceResponse;
import com.galnovex.bpm.rest.service.api.history.BpmHistoricTaskInstanceResponse;
import com.galnovex.bpm.rest.service.api.identity.BpmAgentResponse;
import com.galnovex.bpm.rest.service.api.identity.org.BpmOrgQueryResponse;
import com.galnovex.bpm.rest.service.api.identity.org.BpmOrgResponse;
import com.galnovex.bpm.rest.service.api.identity.post.BpmPostQueryResponse;
import com.galnovex.bpm.rest.service.api.identity.post.BpmPostResponse;
import com.galnovex.bpm.rest.service.api.identity.tenant.BpmTenantQueryResponse;
import com.galnovex.bpm.rest.service.api.identity.tenant.BpmTenantResponse;
import com.galnovex.bpm.rest.service.api.identity.tenantlink.BpmTenantLinkQueryResponse;
import com.galnovex.bpm.rest.service.api.identity.user.BpmUserQueryResponse;
import com.galnovex.bpm.rest.service.api.identity.user.BpmUserResponse;
import com.galnovex.bpm.rest.service.api.identity.usergroup.BpmUserGroupQueryResponse;
import com.galnovex.bpm.rest.service.api.identity.usergroup.BpmUserGroupResponse;
import com.galnovex.bpm.rest.service.api.identity.userlink.BpmUserLinkQueryResponse;
import com.galnovex.bpm.rest.service.api.identity.userlink.BpmUserLinkResponse;
import com.galnovex.bpm.rest.service.api.repository.BpmActivityResponse;
import com.galnovex.bpm.rest.service.api.repository.BpmProcessDefinitionResponse;
import com.galnovex.bpm.rest.service.api.runtime.process.BpmProcessInstanceResponse;
import com.galnovex.bpm.rest.service.api.runtime.task.BpmTaskResponse;
import com.galnovex.bpm.server.BpmServiceUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.activiti.engine.RepositoryService;
import org.activiti.engine.TaskService;
import org.activiti.engine.history.HistoricActivityInstance;
import org.activiti.engine.history.HistoricIdentityLink;
import org.activiti.engine.history.HistoricProcessInstance;
import org.activiti.engine.history.HistoricTaskInstance;
import org.activiti.engine.history.HistoricVariableInstance;
import org.activiti.engine.impl.persistence.entity.CommentEntity;
import org.activiti.engine.impl.persistence.entity.ProcessDefinitionEntity;
import org.activiti.engine.impl.pvm.process.ActivityImpl;
import org.activiti.engine.repository.Deployment;
import org.activiti.engine.repository.ProcessDefinition;
import org.activiti.engine.runtime.Execution;
import org.activiti.engine.runtime.ProcessInstance;
import org.activiti.engine.task.Comment;
import org.activiti.engine.task.IdentityLink;
import org.activiti.engine.task.Task;
import org.activiti.rest.service.api.RestResponseFactory;
import org.activiti.rest.service.api.RestUrls;
import org.activiti.rest.service.api.engine.CommentResponse;
import org.activiti.rest.service.api.engine.variable.RestVariable.RestVariableScope;
import org.activiti.rest.service.api.history.HistoricProcessInstanceResponse;
import org.activiti.rest.service.api.repository.DeploymentResponse;
import org.activiti.rest.service.api.repository.ProcessDefinitionResponse;
import org.apache.commons.lang3.StringUtils;

/**
 * The RestResponseFactory is responsible for transforming
 * engine-entity's to their REST representation.
 *
 */
public class BpmRestResponseFactory extends RestResponseFactory {

    // Identity Beans
    public BpmTenantResponse createTenantResponse(Tenant tenant, String serverRootUrl) {
        // Most identity and form builders only wrap the entity in its response bean; the agent and
        // category builders also set a URL, and the tenant-link builder nests a tenant response.
        return new BpmTenantResponse(tenant);
    }

    /**
     * The query bean is returned under the plain tenant response type, so callers see only
     * BpmTenantResponse unless they cast.
     */
    public BpmTenantResponse createTenantQueryResponse(Tenant tenant, String serverRootUrl) {
        return new BpmTenantQueryResponse(tenant);
    }

    public BpmOrgResponse createOrgResponse(OrgEntity orgEntity, String serverRootUrl) {
        return new BpmOrgResponse(orgEntity);
    }

    public BpmPostResponse createPostResponse(PostEntity postEntity, String serverRootUrl) {
        return new BpmPostResponse(postEntity);
    }

    public BpmOrgQueryResponse createOrgQueryResponse(OrgEntity orgEntity, String serverRootUrl) {
        return new BpmOrgQueryResponse(orgEntity);
    }

    public BpmPostQueryResponse createPostQueryResponse(PostEntity postEntity, String serverRootUrl) {
        return new BpmPostQueryResponse(postEntity);
    }

    public BpmAgentResponse createAgentResponse(Agent user, String serverRootUrl) {
        BpmAgentResponse response = new BpmAgentResponse(user);
        // The agent's id fills the placeholder of the URL_AGENT_BPM pattern.
        response.setUrl(formatUrl(serverRootUrl, BpmRestUrls.URL_AGENT_BPM, user.getId()));
        return response;
    }

    public BpmUserResponse createUserResponse(UserEntity userEntity, String serverRootUrl) {
        return new BpmUserResponse(userEntity);
    }

    public BpmUserQueryResponse createUserQueryResponse(UserEntity userEntity, String serverRootUrl) {
        return new BpmUserQueryResponse(userEntity);
    }

    public BpmUserGroupResponse createUserGroupResponse(UserGroupEntity userGroupEntity, String serverRootUrl) {
        return new BpmUserGroupResponse(userGroupEntity);
    }

    public BpmUserGroupQueryResponse createUserGroupQueryResponse(UserGroupEntity userGroupEntity, String serverRootUrl) {
        return new BpmUserGroupQueryResponse(userGroupEntity);
    }

    public BpmRestCategoryResponse createCategoryResponse(CategoryEntity categoryEntity, String serverRootUrl) {
        BpmRestCategoryResponse response = new BpmRestCategoryResponse(categoryEntity);
        // The category's own URL reuses the URL_CATEGORY_BPM_CREATE pattern with the category id
        // as its argument.
        response.setUrl(formatUrl(serverRootUrl, BpmRestUrls.URL_CATEGORY_BPM_CREATE, categoryEntity.getId()));
        return response;
    }

    public BpmUserLinkResponse createUserLinkResponse(UserLinkEntity userLinkEntity, String serverRootUrl) {
        return new BpmUserLinkResponse(userLinkEntity);
    }

    public BpmUserLinkQueryResponse createUserLinkQueryResponse(UserLinkEntity userLinkEntity, String serverRootUrl) {
        return new BpmUserLinkQueryResponse(userLinkEntity);
    }

    public BpmTenantLinkQueryResponse createTenantLinkQueryResponse(TenantLinkEntity tenantLinkEntity, String serverRootUrl) {
        BpmTenantLinkQueryResponse response = new BpmTenantLinkQueryResponse(tenantLinkEntity);
        // The nested tenant is looked up only when the link carries a tenant id, through the
        // tenant service of the global engine configuration on every call, so a page of N links
        // costs up to N tenant reads. Whatever getTenantById returns is handed straight to
        // createTenantResponse.
        if (response.getTenantId() != null) {
            TenantService baseTenantService = BpmServiceUtils.getBpmEngineConfiguration().getTenantService();
            Tenant tenant = baseTenantService.getTenantById(response.getTenantId());
            BpmTenantResponse tenantResponse = createTenantResponse(tenant, serverRootUrl);
            response.setTenantResponse(tenantResponse);
        }
        return response;
    }

    // Form Beans
    public BpmFormResponse createFormResponse(BpmForm bpmForm, String serverRootUrl) {
        return new BpmFormResponse(bpmForm);
    }

    public BpmFormQueryResponse createFormQueryResponse(BpmForm bpmForm, String serverRootUrl) {
        return new BpmFormQueryResponse(bpmForm);
    }

    public BpmFormFieldResponse createFormFieldResponse(BpmFormField bpmFormField, String serverRootUrl) {
        return new BpmFormFieldResponse(bpmFormField);
    }

    public BpmFormFieldQueryResponse createFormFieldQueryResponse(BpmFormField bpmFormField, String serverRootUrl) {
        return new BpmFormFieldQueryResponse(bpmFormField);
    }

    /**
     * 获取流程实例信息
     */
    public BpmHistoricProcessInstanceResponse createHistoricProcessInstanceResponse(HistoricProcessInstance processInstance,
                                                                                    boolean returnHistoricTaskParticipants, boolean returnTaskParticipants,
                                                                                    Map<String, Object> runtimeVariableMap,
                                                                                    Map<String, Object> processVariable,
                                                                                    List<HistoricTaskInstance> historicTaskInstanceList, List<Task> taskList,
                                                                                    List<HistoricActivityInstance> historicActivityInstanceList, List<Execution> executionList,
                                                                                    List<BpmForm> formList, List<Map<String, Object>> formDataList, List<ProcessDefinitionEntity> processDefinitions,
                                                                                    List<HistoricProcessInstance> subProcessInstances,
                                                                                    String serverRootUrl) {

        // Each list is loaded by the caller and only converted here; the two booleans decide
        // whether the task binder also resolves participants for historic and for runtime tasks.
        BpmHistoricProcessInstanceResponse result = new BpmHistoricProcessInstanceResponse();
        result.setBusinessKey(processInstance.getBusinessKey());
        result.setDeleteReason(processInstance.getDeleteReason());
        result.setDurationInMillis(processInstance.getDurationInMillis());
        result.setEndActivityId(processInstance.getEndActivityId());
        result.setEndTime(processInstance.getEndTime());
        result.setId(processInstance.getId());
        result.setProcessDefinitionId(processInstance.getProcessDefinitionId());
        result.setProcessDefinitionUrl(formatUrl(serverRootUrl, RestUrls.URL_PROCESS_DEFINITION, processInstance.getProcessDefinitionId()));
        result.setStartActivityId(processInstance.getStartActivityId());
        result.setStartTime(processInstance.getStartTime());
        result.setStartUserId(processInstance.getStartUserId());
        result.setSuperProcessInstanceId(processInstance.getSuperProcessInstanceId());
        result.setUrl(formatUrl(serverRootUrl, RestUrls.URL_HISTORIC_PROCESS_INSTANCE, processInstance.getId()));
        result.setTenantId(processInstance.getTenantId());
        result.setName(processInstance.getName());
        // Variables come from processVariable: each entry becomes a LOCAL-scope rest variable
        // keyed to the instance id under VARIABLE_PROCESS, in the map's iteration order; a null or
        // empty map adds none.
        if (processVariable != null && processVariable.size() > 0) {
            if (processVariable != null) {
                for (Entry<String, Object> historicVariable : processVariable.entrySet()) {
                    result.addVariable(createRestVariable(historicVariable.getKey(), historicVariable.getValue(), RestVariableScope.LOCAL, processInstance.getId(),
                            VARIABLE_PROCESS, false, serverRootUrl));
                }
            }
        }

        // Sub-instances go through the base class's two-argument builder, so each child is built
        // from its historic instance alone, without the variable, task, execution or form lists
        // passed to this method.
        if (subProcessInstances != null && subProcessInstances.size() > 0) {
            List<HistoricProcessInstanceResponse> subBpmHistoricProcessInstanceResponses = new ArrayList<>(subProcessInstances.size());
            for (HistoricProcessInstance historicProcessInstance : subProcessInstances) {
                subBpmHistoricProcessInstanceResponses.add(createHistoricProcessInstanceResponse(historicProcessInstance, serverRootUrl));
            }
            result.setSubHistoricProcessInstanceResponses(subBpmHistoricProcessInstanceResponses);
        }

        // Task, execution and form children are appended in this order; each binder skips null or
        // empty lists, so an instance with no tasks still gets its executions and forms.
        bindTaskInfoResponse(result, returnHistoricTaskParticipants, returnTaskParticipants,
                historicTaskInstanceList, taskList, processDefinitions, serverRootUrl);

        bindExecutionInfoResponse(result, historicActivityInstanceList, executionList, serverRootUrl);

        bindFormInfoResponse(result, formList, serverRootUrl);
        // The form data list is attached exactly as given, null included, with no conversion.
        result.setFormDataList(formDataList);
        return result;
    }

    /**
     * 流程定义信息，附带部署信息
     */
    public ProcessDefinitionResponse createBpmProcessDefinitionResponse(ProcessDefinition processDefinition, boolean graphicalNotationDefined, String serverRootUrl) {
        // Besides copying definition fields, this builder queries the repository for the
        // definition's deployment on every call and nests the base deployment response.
        BpmProcessDefinitionResponse response = new BpmProcessDefinitionResponse();
        response.setUrl(formatUrl(serverRootUrl, RestUrls.URL_PROCESS_DEFINITION, processDefinition.getId()));
        response.setId(processDefinition.getId());
        response.setKey(processDefinition.getKey());
        response.setVersion(processDefinition.getVersion());
        response.setCategory(processDefinition.getCategory());
        response.setName(processDefinition.getName());
        response.setDescription(processDefinition.getDescription());
        response.setSuspended(processDefinition.isSuspended());
        response.setStartFormDefined(processDefinition.hasStartFormKey());

        // add additional values
        response.setGraphicalNotationDefined(graphicalNotationDefined);
        response.setDeploymentId(processDefinition.getDeploymentId());
        RepositoryService reposityService = BpmServiceUtils.getBpmEngineConfiguration().getRepositoryService();
        // The deployment is matched by the definition's deployment id through the repository
        // service of the global engine configuration, and the singleResult value is passed
        // straight to the base createDeploymentResponse.
        Deployment deployment = reposityService.createDeploymentQuery().deploymentId(processDefinition.getDeploymentId()).singleResult();
        DeploymentResponse deploymentResponse = super.createDeploymentResponse(deployment, serverRootUrl);
        response.setDeploymentResponse(deploymentResponse);
        return response;
    }

    /**
     * 获取Activity的name
     */
    public BpmActivityResponse createActivityResponse(ActivityImpl activityImpl) {
        // A null activity, as when findActivity has no match for a task definition key, yields a
        // null response rather than an empty one.
        if (activityImpl == null) {
            return null;
        }
        BpmActivityResponse activityResponse = new BpmActivityResponse();
        activityResponse.setId(activityImpl.getId());
        Map<String, Object> properties = activityImpl.getProperties();
        // Name and type are read from the activity's property map under the keys "name" and "type"
        // and cast to String.
        activityResponse.setName((String) properties.get("name"));
        activityResponse.setType((String) properties.get("type"));
        // The "taskDefinition" entry is removed before the map is attached, so that object is left
        // out of the response properties while every other property goes out unchanged.
        if (properties != null) {
            properties.remove("taskDefinition");
        }
        activityResponse.setProperties(properties);
        return activityResponse;
    }

    /**
     * 获取流程实例信息
     */
    public BpmHistoricProcessInstanceResponse createHistoricProcessInstanceResponse(HistoricProcessInstance processInstance,
                                                                                    boolean returnHistoricTaskParticipants, boolean returnTaskParticipants,
                                                                                    Map<String, Object> runtimeVariableMap, List<HistoricVariableInstance> historicVariableList,
                                                                                    List<HistoricTaskInstance> historicTaskInstanceList, List<Task> taskList,
                                                                                    List<HistoricActivityInstance> historicActivityInstanceList, List<Execution> executionList,
                                                                                    List<ProcessDefinitionEntity> processDefinitions,
                                                                                    String serverRootUrl) {

        // Unlike the overload above, this one takes typed historic variables and no forms or
        // sub-instances, and picks the variable source by whether the instance has ended.
        BpmHistoricProcessInstanceResponse result = new BpmHistoricProcessInstanceResponse();
        result.setBusinessKey(processInstance.getBusinessKey());
        result.setDeleteReason(processInstance.getDeleteReason());
        result.setDurationInMillis(processInstance.getDurationInMillis());
        result.setEndActivityId(processInstance.getEndActivityId());
        result.setEndTime(processInstance.getEndTime());
        result.setId(processInstance.getId());
        result.setProcessDefinitionId(processInstance.getProcessDefinitionId());
        result.setProcessDefinitionUrl(formatUrl(serverRootUrl, RestUrls.URL_PROCESS_DEFINITION, processInstance.getProcessDefinitionId()));
        result.setStartActivityId(processInstance.getStartActivityId());
        result.setStartTime(processInstance.getStartTime());
        result.setStartUserId(processInstance.getStartUserId());
        result.setSuperProcessInstanceId(processInstance.getSuperProcessInstanceId());
        result.setName(processInstance.getName());
        result.setUrl(formatUrl(serverRootUrl, RestUrls.URL_HISTORIC_PROCESS_INSTANCE, processInstance.getId()));
        // Variables already held on the instance object are added first, under
        // VARIABLE_HISTORY_PROCESS, before the source chosen below adds its own under
        // VARIABLE_PROCESS.
        if (processInstance.getProcessVariables() != null) {
            Map<String, Object> variableMap = processInstance.getProcessVariables();
            for (String name : variableMap.keySet()) {
                result.addVariable(createRestVariable(name, variableMap.get(name), RestVariableScope.LOCAL, processInstance.getId(), VARIABLE_HISTORY_PROCESS, false, serverRootUrl));
            }
        }

        result.setTenantId(processInstance.getTenantId());
        result.setName(processInstance.getName());
        // The block runs when at least one source is non-null; an empty list or map passes this
        // test but adds nothing.
        if (historicVariableList != null || runtimeVariableMap != null) {
            // A non-null end time marks a finished instance, so only historicVariableList is read;
            // otherwise only runtimeVariableMap is. For example, a finished instance given a list
            // of 3 and a map of 2 gets the 3 historic variables here.
            if (processInstance.getEndTime() != null) { // 流程已结束
                if (historicVariableList != null) {
                    for (HistoricVariableInstance historicVariable : historicVariableList) {
                        result.addVariable(createRestVariable(historicVariable.getVariableName(), historicVariable.getValue(), RestVariableScope.LOCAL, processInstance.getId(),
                                VARIABLE_PROCESS, false, serverRootUrl));
                    }
                }
            } else { // 流程未结束
                if (runtimeVariableMap != null) {
                    for (String name : runtimeVariableMap.keySet()) {
                        result.addVariable(createRestVariable(name, runtimeVariableMap.get(name), RestVariableScope.LOCAL, processInstance.getId(), VARIABLE_PROCESS, false, serverRootUrl));
                    }
                }
            }
        }
        // Task and execution children are bound as in the fuller overload; no form binding or form
        // data happens here.
        bindTaskInfoResponse(result, returnHistoricTaskParticipants, returnTaskParticipants,
                historicTaskInstanceList, taskList, processDefinitions, serverRootUrl);

        bindExecutionInfoResponse(result, historicActivityInstanceList, executionList, serverRootUrl);
        return result;
    }

    public BpmProcessInstanceResponse createProcessInstanceResponse(ProcessInstance processInstance,
                                                                    boolean returnTaskParticipants, Map<String, Object> runtimeVariableMap,
                                                                    List<HistoricVariableInstance> historicVariableList, List<HistoricTaskInstance> historicTaskInstanceList,
                                                                    List<Task> taskList, List<ProcessDefinitionEntity> processDefinitions,
                                                                    String serverRootUrl) {
        // Convenience overload that passes no sub-instances.
        return createProcessInstanceResponse(processInstance, returnTaskParticipants, runtimeVariableMap, historicVariableList, historicTaskInstanceList,
                taskList, processDefinitions, null, serverRootUrl);
    }

    /**
     * 获取流程实例信息
     */
    public BpmProcessInstanceResponse createProcessInstanceResponse(ProcessInstance processInstance,
                                                                    boolean returnTaskParticipants, Map<String, Object> runtimeVariableMap,
                                                                    List<HistoricVariableInstance> historicVariableList, List<HistoricTaskInstance> historicTaskInstanceList,
                                                                    List<Task> taskList, List<ProcessDefinitionEntity> processDefinitions,
                                                                    List<HistoricProcessInstance> subProcessInstances, String serverRootUrl) {
        // Builds a response for a running-engine instance; only runtime task participants can be
        // resolved, since the historic-task participant flag is fixed to false in the binder call
        // below.
        BpmProcessInstanceResponse result = new BpmProcessInstanceResponse();
        result.setActivityId(processInstance.getActivityId());
        result.setBusinessKey(processInstance.getBusinessKey());
        result.setId(processInstance.getId());
        result.setProcessDefinitionId(processInstance.getProcessDefinitionId());
        result.setProcessDefinitionUrl(formatUrl(serverRootUrl, RestUrls.URL_PROCESS_DEFINITION, processInstance.getProcessDefinitionId()));
        result.setEnded(processInstance.isEnded());
        result.setSuspended(processInstance.isSuspended());
        result.setUrl(formatUrl(serverRootUrl, RestUrls.URL_PROCESS_INSTANCE, processInstance.getId()));
        result.setTenantId(processInstance.getTenantId());
        // Child instances are converted with the base two-argument historic builder and attached
        // only when the list is non-empty.
        if (subProcessInstances != null && subProcessInstances.size() > 0) {
            List<HistoricProcessInstanceResponse> subProcessInstanceResponses = new ArrayList<HistoricProcessInstanceResponse>(subProcessInstances.size());
            for (HistoricProcessInstance subProcessInstance : subProcessInstances) {
                subProcessInstanceResponses.add(createHistoricProcessInstanceResponse(subProcessInstance, serverRootUrl));
            }
            result.setSubHistoricProcessInstanceResponses(subProcessInstanceResponses);
        }
        // completed mirrors isEnded.
        if (processInstance.isEnded()) { //结束状态
            result.setCompleted(true);
        } else { //非结束状态
            result.setCompleted(false);
        }

        result.setName(processInstance.getName());
        // The variable block runs only when at least one source is non-empty; the ended flag then
        // picks historic variables for a finished instance or the runtime map otherwise. A running
        // instance given only historic variables, for example, gets none.
        if ((historicVariableList != null && historicVariableList.size() > 0) || (runtimeVariableMap != null && runtimeVariableMap.size() > 0)) {
            if (processInstance.isEnded()) {
                if (historicVariableList != null) {
                    for (HistoricVariableInstance historicVariable : historicVariableList) {
                        result.addVariable(createRestVariable(historicVariable.getVariableName(), historicVariable.getValue(), RestVariableScope.LOCAL, processInstance.getId(),
                                VARIABLE_PROCESS, false, serverRootUrl));
                    }
                }
            } else {
                if (runtimeVariableMap != null) {
                    for (String name : runtimeVariableMap.keySet()) {
                        result.addVariable(createRestVariable(name, runtimeVariableMap.get(name), RestVariableScope.LOCAL, processInstance.getId(), VARIABLE_PROCESS, false, serverRootUrl));
                    }
                }
            }
        }
        // Historic tasks passed here get no participants or candidates because the historic flag
        // is false; executions and forms are not bound.
        bindTaskInfoResponse(result, false, returnTaskParticipants,
                historicTaskInstanceList, taskList, processDefinitions, serverRootUrl);
        return result;
    }

    /**
     * 获取评论信息
     */
    @Override
    public CommentResponse createRestComment(Comment comment, String serverRootUrl) {
        // Overrides the base comment builder so the message text is read from the entity itself.
        CommentResponse result = new CommentResponse();
        result.setAuthor(comment.getUserId());
        // The cast requires the comment to be a CommentEntity; any other Comment implementation
        // makes this throw ClassCastException.
        result.setMessage(((CommentEntity) comment).getMessage());
        result.setId(comment.getId());
        result.setTime(comment.getTime());
        result.setTaskId(comment.getTaskId());
        result.setProcessInstanceId(comment.getProcessInstanceId());
        // Each URL is set only when its id is present; both patterns take two arguments, the owner
        // id and then the comment id.
        if (comment.getTaskId() != null) {
            result.setTaskUrl(formatUrl(serverRootUrl, RestUrls.URL_TASK_COMMENT, comment.getTaskId(), comment.getId()));
        }
        if (comment.getProcessInstanceId() != null) {
            result.setProcessInstanceUrl(formatUrl(serverRootUrl, RestUrls.URL_HISTORIC_PROCESS_INSTANCE_COMMENT, comment.getProcessInstanceId(), comment.getId()));
        }
        return result;
    }

    public void bindFormInfoResponse(FormInfoResponse result, List<BpmForm> formList, String serverRootUrl) {

        // Each form is converted with the query-bean builder, not the full form builder, and
        // appended in list order.
        if (formList != null && formList.size() > 0) {
            for (BpmForm bpmForm : formList) {
                result.addForm(createFormQueryResponse(bpmForm, serverRootUrl));
            }
        }
    }

    public void bindExecutionInfoResponse(ExecutionInfoResponse result,
                                          List<HistoricActivityInstance> historicActivityInstanceList, List<Execution> executionList, String serverRootUrl) {

        // Historic activities and executions are converted by the base class builders and appended
        // in list order; null or empty lists add nothing, and the two lists are handled
        // independently.
        if (historicActivityInstanceList != null && historicActivityInstanceList.size() > 0) {
            for (HistoricActivityInstance historicActivityInstance : historicActivityInstanceList) {
                result.addHistoricActivityInstance(createHistoricActivityInstanceResponse(historicActivityInstance, serverRootUrl));
            }
        }

        if (executionList != null && executionList.size() > 0) {
            for (Execution execution : executionList) {
                result.addExecution(createExecutionResponse(execution, serverRootUrl));
            }
        }

    }

    /**
     * Appends historic and then runtime task responses to result. When a participant flag is set,
     * that half first gathers distinct user ids from assignees and candidate links across all its
     * tasks, resolves them with one participant lookup, and then each task builder picks its own
     * assignee and candidates from that shared list by id.
     */
    public void bindTaskInfoResponse(TaskInfoResponse result, boolean returnHistoricTaskParticipants, boolean returnTaskParticipants,
                                     List<HistoricTaskInstance> historicTaskInstanceList, List<Task> taskList,
                                     List<ProcessDefinitionEntity> processDefinitions,
                                     String serverRootUrl) {

        if (historicTaskInstanceList != null && historicTaskInstanceList.size() > 0) {
            if (historicTaskInstanceList != null) {

                List<Participant> participants = null;
                List<HistoricIdentityLink> candidates = null;
                // Without the flag, participants and candidates stay null and each historic task
                // is built without participant details.
                if (returnHistoricTaskParticipants) {
                    // ids keeps first-seen order with no repeats through the contains check, while
                    // taskIds is a set for the batch link query. For tasks t1 and t2 both assigned
                    // to u1, with a candidate link to u2 on t2, ids ends as [u1, u2].
                    List<String> ids = new ArrayList<String>();
                    Set<String> taskIds = new HashSet<String>();
                    // The cast requires the configured history service to be a
                    // BpmHistoryServiceImpl, which supplies the batch identity-link query for many
                    // task ids.
                    BpmHistoryServiceImpl historyService = (BpmHistoryServiceImpl) BpmServiceUtils.getBpmEngineConfiguration().getHistoryService();
                    for (HistoricTaskInstance historicTaskInstance : historicTaskInstanceList) {
                        String assignee = historicTaskInstance.getAssignee();
                        if (assignee != null && !ids.contains(assignee)) {
                            ids.add(assignee);
                        }
                        String taskId = historicTaskInstance.getId();
                        taskIds.add(taskId);
                    }
                    // One query fetches identity links for all collected task ids at once rather
                    // than one query per task.
                    candidates = historyService.getHistoricIdentityLinksForTasks(taskIds);
                    if (candidates != null && candidates.size() > 0) {
                        for (HistoricIdentityLink identityLink : candidates) {
                            // Only links whose type equals "candidate", ignoring case, contribute
                            // user ids, and links without a user id are skipped; the full
                            // candidates list is still passed to each task builder below.
                            if (!"candidate".equalsIgnoreCase(identityLink.getType())) {
                                continue;
                            }
                            String userId = identityLink.getUserId();
                            if (userId != null && !ids.contains(userId)) {
                                ids.add(userId);
                            }
                        }
                    }

                    // The participant lookup runs only when there is at least one id; if no task
                    // has an assignee or candidate user, participants stays null.
                    if (ids.size() > 0) {
                        ProcessParticipantItem processParticipantItem = new ProcessParticipantItem();
                        List<ProcessParticipantDetail> processParticipantDetailList = new ArrayList<ProcessParticipantDetail>(ids.size());
                        for (String id : ids) {
                            ProcessParticipantDetail processParticipantDetail = new ProcessParticipantDetail();
                            processParticipantDetail.setId(id);
                            processParticipantDetailList.add(processParticipantDetail);
                        }
                        // All ids travel as details of a single item, so the user adapter resolves
                        // them in one find call; the second argument is null.
                        processParticipantItem.setDetails(processParticipantDetailList.toArray(new ProcessParticipantDetail[0]));
                        participants = BpmServiceUtils.getBpmEngineConfiguration().getParticipantService().getUserAdapter().find(processParticipantItem, null);
                    }
                }
                // Each historic task gets the same participants and candidates lists and no
                // historic process instance, so no start participant is attached.
                for (HistoricTaskInstance historicTaskInstance : historicTaskInstanceList) {
                    BpmHistoricTaskInstanceResponse historicTaskInstanceResponse = createHistoricTaskInstanceResponse(historicTaskInstance, participants, candidates, null, processDefinitions,
                            serverRootUrl);
                    result.addHistoricTaskInstance(historicTaskInstanceResponse);
                }
            }
        }

        if (taskList != null && taskList.size() > 0) {
            if (taskList != null) {
                List<Participant> participants = null;
                List<IdentityLink> candidates = null;
                // The runtime half mirrors the historic one, using the task service and runtime
                // identity links.
                if (returnTaskParticipants) {
                    List<String> ids = new ArrayList<String>();
                    Set<String> taskIds = new HashSet<String>();
                    TaskService taskService = BpmServiceUtils.getBpmEngineConfiguration().getTaskService();
                    for (Task task : taskList) {
                        String assignee = task.getAssignee();
                        if (assignee != null && !ids.contains(assignee)) {
                            ids.add(assignee);
                        }
                        String taskId = task.getId();
                        taskIds.add(taskId);
                    }
                    // The cast requires the configured task service to be a BpmTaskServiceImpl for
                    // the batch link query.
                    candidates = ((BpmTaskServiceImpl) taskService).getIdentityLinksForTasks(taskIds);
                    if (candidates != null && candidates.size() > 0) {
                        for (IdentityLink identityLink : candidates) {
                            if (!"candidate".equalsIgnoreCase(identityLink.getType())) {
                                continue;
                            }
                            String userId = identityLink.getUserId();
                            if (userId != null && !ids.contains(userId)) {
                                ids.add(userId);
                            }
                        }
                    }
                    if (ids.size() > 0) {
                        ProcessParticipantItem processParticipantItem = new ProcessParticipantItem();
                        List<ProcessParticipantDetail> processParticipantDetailList = new ArrayList<ProcessParticipantDetail>(ids.size());
                        for (String id : ids) {
                            ProcessParticipantDetail processParticipantDetail = new ProcessParticipantDetail();
                            processParticipantDetail.setId(id);
                            processParticipantDetailList.add(processParticipantDetail);
                        }
                        processParticipantItem.setDetails(processParticipantDetailList.toArray(new ProcessParticipantDetail[0]));
                        participants = BpmServiceUtils.getBpmEngineConfiguration().getParticipantService().getUserAdapter().find(processParticipantItem, null);
                    }
                }
                for (Task task : taskList) {
                    // Runtime tasks are built without a process instance or comments, so neither
                    // nested section is filled.
                    BpmTaskResponse taskResponse = createTaskResponse(task, participants, candidates, null, processDefinitions, null, serverRootUrl);
                    result.addTask(taskResponse);
                }
            }
        }
    }

    /**
     * Linear search of the caller's definitions by id; returns null for a null or empty list or
     * when no id matches, and each entry must have a non-null id. For entries with ids [d1, d2]
     * and a search for d2, the second entry is returned.
     */
    private ProcessDefinitionEntity getProcessDefinitionEntity(List<ProcessDefinitionEntity> processDefinitions, String processDefinitionId) {

        if (processDefinitions == null || processDefinitions.size() == 0) return null;

        for (ProcessDefinitionEntity processDefinitionEntity : processDefinitions) {
            if (processDefinitionEntity.getId().equals(processDefinitionId)) return processDefinitionEntity;
        }

        return null;
    }

    public BpmTaskResponse createTaskResponse(Task task, List<Participant> participants,
                                              List<IdentityLink> candidates, ProcessInstance processInstance,
                                              List<ProcessDefinitionEntity> processDefinitions,
                                              List<Comment> comments, String serverRootUrl) {
        // The response is constructed from the task, and the id checks below read those ids back
        // from the response.
        BpmTaskResponse response = new BpmTaskResponse(task);

        // 获取任务节点及流程定义名称
        String processDefinitionId = task.getProcessDefinitionId();

        ProcessDefinitionEntity processDefinition = null;
        // The definition must be among those the caller passed; it is then resolved through
        // BpmRepositoryServiceImpl before findActivity is used, so a blank id or an unlisted
        // definition leaves activity and definition name unset.
        if (StringUtils.isNotBlank(processDefinitionId)) {
            processDefinition = getProcessDefinitionEntity(processDefinitions, processDefinitionId);
            if (processDefinition != null) {
                processDefinition = ((BpmRepositoryServiceImpl) BpmServiceUtils.getBpmEngineConfiguration().getRepositoryService()).resolveProcessDefinition(processDefinition);
            }
        }

        if (processDefinition != null) {
            // The task's definition key selects the activity; if the resolved definition has no
            // such activity, the activity is set to null.
            response.setActivity(createActivityResponse(processDefinition.findActivity(task.getTaskDefinitionKey())));
            response.setProcessDefinitionName(processDefinition.getName());
        }

        // Populate info based on provided DTO's
        response.setUrl(formatUrl(serverRootUrl, RestUrls.URL_TASK, task.getId()));

        // Each linked URL is added only when its id is present on the response, using the engine's
        // standard URL patterns.
        if (response.getParentTaskId() != null) {
            response.setParentTaskUrl(formatUrl(serverRootUrl, RestUrls.URL_TASK, response.getParentTaskId()));
        }

        if (response.getProcessDefinitionId() != null) {
            response.setProcessDefinitionUrl(formatUrl(serverRootUrl, RestUrls.URL_PROCESS_DEFINITION,
                    response.getProcessDefinitionId()));
        }

        if (response.getExecutionId() != null) {
            response.setExecutionUrl(formatUrl(serverRootUrl, RestUrls.URL_EXECUTION,
                    response.getExecutionId()));
        }

        if (response.getProcessInstanceId() != null) {
            response.setProcessInstanceUrl(formatUrl(serverRootUrl, RestUrls.URL_PROCESS_INSTANCE,
                    response.getProcessInstanceId()));
        }

        // Process variables are added as GLOBAL and then task-local variables as LOCAL, both keyed
        // to the task id under VARIABLE_TASK; a null map skips its part.
        if (task.getProcessVariables() != null) {
            Map<String, Object> variableMap = task.getProcessVariables();
            for (String name : variableMap.keySet()) {
                response.addVariable(createRestVariable(name, variableMap.get(name), RestVariableScope.GLOBAL, task.getId(), VARIABLE_TASK, false, serverRootUrl));
            }
        }

        if (task.getTaskLocalVariables() != null) {
            Map<String, Object> variableMap = task.getTaskLocalVariables();
            for (String name : variableMap.keySet()) {
                response.addVariable(createRestVariable(name, variableMap.get(name), RestVariableScope.LOCAL, task.getId(), VARIABLE_TASK, false, serverRootUrl));
            }
        }

        // 获取流程实例信息
        if (processInstance != null) {
            // The nested instance is built with no variables or tasks and participant lookup off,
            // so only its own fields and URLs are filled.
            response.setProcessInstance(createProcessInstanceResponse(processInstance, false, null, null, null, null, processDefinitions, serverRootUrl));
        }

        // 获取参与者信息
        if (participants != null && participants.size() > 0) {
            // The label lets the break leave the assignee search at the first participant whose id
            // equals the assignee; the candidate search below still runs.
            outer:
            if (task.getAssignee() != null) {
                for (Participant participant : participants) {
                    if (task.getAssignee() != null && task.getAssignee().equals(participant.getId())) {
                        response.setAssigneeParticipant(participant);
                        break outer;
                    }
                }
            }
            // For each link on this task, each participant whose id equals the link's user id is
            // added once. With links (t1,u2), (t1,u3), (t2,u4) and participants u1 to u4, task t1
            // gets [u2, u3]. The list is set even when empty, as long as candidates is non-empty.
            if (candidates != null && candidates.size() > 0) {
                List<Participant> candidateParticipants = new ArrayList<Participant>();
                for (IdentityLink identityLink : candidates) {
                    if (task.getId().equals(identityLink.getTaskId())) {
                        for (Participant participant : participants) {
                            if (identityLink.getUserId() != null && identityLink.getUserId().equals(participant.getId())) {
                                if (!candidateParticipants.contains(participant)) {
                                    candidateParticipants.add(participant);
                                }
                            }
                        }
                    }
                }
                response.setCandidateParticipants(candidateParticipants);
            }
        }

        // 获取评论信息
        if (comments != null && comments.size() > 0) {
            // Only comments whose task id equals this task's id are converted; when none match, an
            // empty list is still set.
            String taskId = task.getId();
            List<CommentResponse> taskComments = new ArrayList<CommentResponse>(comments.size());
            for (Comment comment : comments) {
                if (taskId.equals(comment.getTaskId())) {
                    taskComments.add(createRestComment(comment, serverRootUrl));
                }
            }
            response.setTaskComments(taskComments);
        }

        return response;
    }

    public BpmHistoricTaskInstanceResponse createHistoricTaskInstanceResponse(HistoricTaskInstance taskInstance, List<Participant> participants,
                                                                              List<HistoricIdentityLink> candidates, HistoricProcessInstance historicProcessInstance,
                                                                              List<ProcessDefinitionEntity> processDefinitions, String serverRootUrl) {
        // The base historic task response is built first and wrapped, so base fields come from the
        // superclass builder and this method adds activity, definition name, instance and
        // participants.
        BpmHistoricTaskInstanceResponse response = new BpmHistoricTaskInstanceResponse(super.createHistoricTaskInstanceResponse(taskInstance, serverRootUrl));

        // 获取任务节点及流程定义名称
        String processDefinitionId = taskInstance.getProcessDefinitionId();

        // Definition lookup and resolution follow the same rules as in createTaskResponse.
        ProcessDefinitionEntity processDefinition = null;
        if (StringUtils.isNotBlank(processDefinitionId)) {
            processDefinition = getProcessDefinitionEntity(processDefinitions, processDefinitionId);
            if (processDefinition != null) {
                processDefinition = ((BpmRepositoryServiceImpl) BpmServiceUtils.getBpmEngineConfiguration().getRepositoryService()).resolveProcessDefinition(processDefinition);
            }
        }

        if (processDefinition != null) {
            response.setActivity(createActivityResponse(processDefinition.findActivity(taskInstance.getTaskDefinitionKey())));
            response.setProcessDefinitionName(processDefinition.getName());
        }

        // 获取流程实例信息
        outer:
        if (historicProcessInstance != null) {
            HistoricProcessInstanceResponse historicProcessInstanceResponse = createHistoricProcessInstanceResponse(historicProcessInstance, serverRootUrl);
            BpmHistoricProcessInstanceResponse bpmHistoricProcessInstanceResponse = new BpmHistoricProcessInstanceResponse(historicProcessInstanceResponse);
            bpmHistoricProcessInstanceResponse.setName(historicProcessInstance.getName());
            response.setHistoricProcessInstance(bpmHistoricProcessInstanceResponse);

            // 获取流程实例发起人信息
            if (participants != null && participants.size() > 0) {
                for (Participant participant : participants) {
                    if (historicProcessInstance.getStartUserId() != null &&
                            historicProcessInstance.getStartUserId().equals(participant.getId())) {
                        bpmHistoricProcessInstanceResponse.setStartParticipant(participant);
                        break outer;
                    }
                }
            }
        }

        // 获取参与者信息
        if (participants != null && participants.size() > 0) {
            // Assignee and candidate matching work as in createTaskResponse, here against historic
            // identity links and the historic task's id.
            outer:
            if (taskInstance.getAssignee() != null) {
                for (Participant participant : participants) {
                    if (taskInstance.getAssignee() != null && taskInstance.getAssignee().equals(participant.getId())) {
                        response.setAssigneeParticipant(participant);
                        break outer;
                    }
                }
            }
            if (candidates != null && candidates.size() > 0) {
                List<Participant> candidateParticipants = new ArrayList<Participant>();
                for (HistoricIdentityLink identityLink : candidates) {
                    if (taskInstance.getId().equals(identityLink.getTaskId())) {
                        for (Participant participant : participants) {
                            if (identityLink.getUserId() != null && identityLink.getUserId().equals(participant.getId())) {
                                if (!candidateParticipants.contains(participant)) {
                                    candidateParticipants.add(participant);
                                }
                            }
                        }
                    }
                }
                response.setCandidateParticipants(candidateParticipants);
            }
        }

        return response;
    }
}
