/*
 * Serves a POST request that looks up one historic process instance by id and returns it with
 * optional related data. Each boolean flag in the request body turns on one extra query: child
 * instances, variables, historic tasks, current tasks, activity instances, executions, forms and
 * the rows of the business tables behind those forms. Results stay in local variables, with null
 * meaning "not requested". They go together to the response factory, which builds the JSON body.
 * The form part runs in a fixed order: main form, then its sub forms, then buttons, then
 * main-table rows, then sub-table rows per main row, because each step reads what the one before
 * attached to the main form.
 */
package com.galnovex.bpm.rest.service.api.history;

import com.galnovex.bpm.core.entity.BpmForm;
import com.galnovex.bpm.core.impl.BpmFormQueryParam;
import com.galnovex.bpm.core.impl.BpmFormTable;
import com.galnovex.bpm.core.impl.BpmFormTableField;
import com.galnovex.bpm.engine.conf.BpmEngineConfiguration;
import com.galnovex.bpm.engine.service.BpmHistoryServiceImpl;
import com.galnovex.bpm.engine.service.BpmRuntimeServiceImpl;
import com.galnovex.bpm.engine.service.BpmTaskServiceImpl;
import com.galnovex.bpm.rest.service.api.BpmRestResponseFactory;
import com.galnovex.bpm.server.BpmServiceUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.activiti.engine.ActivitiIllegalArgumentException;
import org.activiti.engine.ActivitiObjectNotFoundException;
import org.activiti.engine.history.HistoricActivityInstance;
import org.activiti.engine.history.HistoricActivityInstanceQuery;
import org.activiti.engine.history.HistoricProcessInstance;
import org.activiti.engine.history.HistoricProcessInstanceQuery;
import org.activiti.engine.history.HistoricTaskInstance;
import org.activiti.engine.history.HistoricTaskInstanceQuery;
import org.activiti.engine.impl.persistence.entity.ProcessDefinitionEntity;
import org.activiti.engine.repository.Model;
import org.activiti.engine.runtime.Execution;
import org.activiti.engine.task.Task;
import org.activiti.engine.task.TaskQuery;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class BpmHistoricProcessInstanceResource {

  @Autowired
  protected BpmRestResponseFactory restResponseFactory;

  @Autowired
  protected BpmEngineConfiguration bpmEngineConfiguration;
  @Autowired
  protected BpmTaskServiceImpl bpmTaskServiceImpl;
  @Autowired
  protected BpmRuntimeServiceImpl bpmRuntimeServiceImpl;

  @Autowired
  protected BpmHistoryServiceImpl bpmHistoryServiceImpl;

  /**
   * Every related list is loaded only when its flag in the body is set, so a body with all flags
   * false costs one instance query plus one process definition lookup.
   */
  @RequestMapping(value="/history/ext/historic-process-instances/{processInstanceId}", method = RequestMethod.POST, produces = "application/json")
  public BpmHistoricProcessInstanceResponse getProcessInstance(@PathVariable String processInstanceId, @RequestBody BpmHistoricProcessInstanceRequest bpmHistoricProcessInstanceRequest, HttpServletRequest request) {
    /**
     * 得到请求的URL
     * 把"/进程实例id"去掉，得到服务器的根url
     * */
    String serverRootUrl = request.getRequestURL().toString();
    serverRootUrl = serverRootUrl.substring(0,serverRootUrl.indexOf("/history/ext/historic-process-instances/"));
    // A missing body is rejected before any engine query runs.
    if (bpmHistoricProcessInstanceRequest == null) {
      throw new ActivitiIllegalArgumentException("A request body was expected when executing a ghistoricProcessInstance get.");
    }
    /**
     * 子流程的对象
     * 只有用户查询时勾选了"包含子流程"才会查询
     * */
    List<HistoricProcessInstance> subProcessInstances = null;
    //如果需要查询这个流程实例下的所有（如果有）启动的子流程实例，那么子流程实例作为集合在这里返回
    if(bpmHistoricProcessInstanceRequest.isIncludeSubProcessInstance()){
      // Matches instances whose super process instance id is this id, so only direct children are
      // returned, not grandchildren.
      subProcessInstances = bpmHistoryServiceImpl.createHistoricProcessInstanceQuery().superProcessInstanceId(processInstanceId).list();
    }

    boolean returnVariables = bpmHistoricProcessInstanceRequest.isReturnVariables();
    // Throws not-found when no instance has this id, so instance is non-null below; variables are
    // fetched in the same query only when asked for.
    HistoricProcessInstance instance = getHistoricProcessInstanceFromRequest(processInstanceId,returnVariables);

    Map<String, Object> runtimeVariableMap = null;
    Map<String, Object> processVariable = null;

    if(returnVariables){
      // The map is filled only because the lookup above added includeProcessVariables for the same
      // flag.
      processVariable = instance.getProcessVariables();
    }
    /**
     * 历史任务对象
     * 只有勾选了"包含历史任务"才会查询
     * */
    boolean returnHistoricTasks = bpmHistoricProcessInstanceRequest.isReturnHistoricTasks();
    // Has effect only when historic tasks are requested as well.
    boolean includeTaskLocalVariables = bpmHistoricProcessInstanceRequest.isIncludeHistoricTaskLocalVariables();
    List<HistoricTaskInstance> historicTaskInstanceList = null;
    List<ProcessDefinitionEntity> processDefinitions = null;
    if(returnHistoricTasks) {
      // Ascending by end time, so the tasks come back in the order they were completed.
      HistoricTaskInstanceQuery historicTaskInstanceQuery = bpmHistoryServiceImpl.createHistoricTaskInstanceQuery()
              .orderByHistoricTaskInstanceEndTime().asc();
      if (includeTaskLocalVariables) {
        historicTaskInstanceQuery.includeTaskLocalVariables();
      }
      historicTaskInstanceList = historicTaskInstanceQuery.processInstanceId(instance.getId()).list();
      // Loads the definition here; the check before the task query below sees the non-null list
      // and does not load it a second time.
      if(StringUtils.isNotBlank(instance.getProcessDefinitionId())){
        processDefinitions = new ArrayList<>();
        ProcessDefinitionEntity processDefinition = (ProcessDefinitionEntity)BpmServiceUtils.getRepositoryService().getProcessDefinition(instance.getProcessDefinitionId());
        processDefinitions.add(processDefinition);
      }
    }

    boolean returnTasks = bpmHistoricProcessInstanceRequest.isReturnTasks();
    List<Task> taskList = null;
     //当前的任务
    if (returnTasks) {
      taskList = bpmTaskServiceImpl.createTaskQuery().orderByTaskCreateTime().asc()
              .processInstanceId(instance.getId()).list();
    }
    // processDefinitions is still null only when the historic task branch did not run, so the
    // definition is loaded at most once per request and is present whenever the instance has a
    // definition id.
    if(processDefinitions == null && StringUtils.isNotBlank(instance.getProcessDefinitionId())) {
      ProcessDefinitionEntity processDefinition = (ProcessDefinitionEntity) BpmServiceUtils.getRepositoryService()
              .getProcessDefinition(instance.getProcessDefinitionId());
      processDefinitions = new ArrayList<>(1);
      processDefinitions.add(processDefinition);
    }

    /**
     * 流程实例的表单
     * 历史任务等
     * 查询流程表单必须勾选“返回表单”
     * */
    boolean returnHistoricActivityInstances = bpmHistoricProcessInstanceRequest.isReturnHistoricActivityInstances();
    List<HistoricActivityInstance> historicActivityInstanceList = null;
    if(returnHistoricActivityInstances) {
      // Ascending by end time, matching the order used for historic tasks.
      historicActivityInstanceList = bpmHistoryServiceImpl.createHistoricActivityInstanceQuery().orderByHistoricActivityInstanceEndTime().asc()
                .processInstanceId(instance.getId()).list();
    }

    boolean returnExecutions = bpmHistoricProcessInstanceRequest.isReturnExecutions();
    List<Execution> executionList = null;
    if(returnExecutions){
      executionList = bpmRuntimeServiceImpl.createExecutionQuery().processInstanceId(instance.getId()).list();
    }
    boolean returnForm = bpmHistoricProcessInstanceRequest.isReturnForm();
    boolean returnSubForm = bpmHistoricProcessInstanceRequest.isReturnSubForm();
    // formList starts empty rather than null, so the factory always gets a list; formDataList
    // stays null unless main-table rows are queried.
    List<BpmForm> formList = new ArrayList<>();
    List<Map<String, Object>> formDataList = null;
    boolean returnFormFileds = bpmHistoricProcessInstanceRequest.isReturnFormFields();
    if(returnForm) {
      // 根据流程定义id 查询BpmForm
      BpmFormQueryParam bpmFormQueryParam = new BpmFormQueryParam();
      // Forms are matched by process definition id and tenant, so the same definition under
      // another tenant yields other forms.
      String id = instance.getProcessDefinitionId();
      bpmFormQueryParam.setProcessId(id);
      bpmFormQueryParam.includeFields(returnFormFileds);
      bpmFormQueryParam.organizationKey(instance.getTenantId());
      BpmForm[] bpmForms = bpmEngineConfiguration.getBpmFormService().queryFormsByParam(bpmFormQueryParam);
      if (bpmForms != null && bpmForms.length>0) {
        // Only the first match is used as the main form; any further matches are dropped.
        BpmForm bpmForm = bpmForms[0];
        formList.add(bpmForm);

        if (returnSubForm) {
          // 根据表单定义id 查子表单
          String mainFormId = bpmForm.getId();//主表单ID
          BpmFormQueryParam subFormQueryParam = new BpmFormQueryParam();
          // Sub forms are the forms whose parent id is the main form id.
          subFormQueryParam.pId(mainFormId);//创建子表单查询参数
          subFormQueryParam.includeFields(returnFormFileds);
          BpmForm[] subForms = bpmEngineConfiguration.getBpmFormService().queryFormsByParam(subFormQueryParam);
          // Stored on the main form object so the sub-table loop further down can read them back
          // from it.
          bpmForm.setSubForms(Arrays.asList(subForms));
        }


        // 根据任务id 根据 modelid和activity id 得到表单按钮
        String taskId = bpmHistoricProcessInstanceRequest.getTaskId();
        if(taskId!=null) {
          // Queried from history so an already finished task is found too; its definition key is
          // the activity id used to find that step's buttons.
          HistoricTaskInstance task = bpmEngineConfiguration.getHistoryService().createHistoricTaskInstanceQuery().taskId(taskId).singleResult();
          String activityId = task.getTaskDefinitionKey();
          BpmFormQueryParam formQueryParam = new BpmFormQueryParam();
          // Finds forms bound to the model deployed with this definition and to that activity, and
          // copies only the first match's buttons onto the main form.
          formQueryParam.modelId(getModelId(id)).activityId(activityId);
          BpmForm[] activityForms = bpmEngineConfiguration.getBpmFormService().queryFormsByParam(formQueryParam);
          if(activityForms != null && activityForms.length > 0){
            bpmForm.setButtons(activityForms[0].getButtons());
          }

        }

        // 根据businessKey 查MainFormdt
        String instBusinessKey = instance.getBusinessKey();
        // A null or blank business key skips all row queries, because rows are found by that key.
        if(instBusinessKey != null && instBusinessKey.trim().length() > 0){
          boolean returnFormData = bpmHistoricProcessInstanceRequest.isReturnFormData();
          boolean returnSubFormData = bpmHistoricProcessInstanceRequest.isReturnSubFormData();
          if(returnFormData){
            BpmFormTable mainFormQueryTable = new BpmFormTable();
            mainFormQueryTable.setTableName(bpmForm.getTableName());
            List<BpmFormTableField> mainFormQueryFields = new ArrayList<>();
            mainFormQueryTable.setFields(mainFormQueryFields);
            BpmFormTableField mainFormQueryField = new BpmFormTableField();
            // Selects main-table rows whose BPM_ID_ equals the business key, e.g. key "A1" returns
            // the rows with BPM_ID_ = "A1".
            mainFormQueryField.setFieldName("BPM_ID_");
            mainFormQueryField.setFieldType(BpmFormTableField.FieldType.string.name());
            mainFormQueryField.setFieldValue(instance.getBusinessKey());//在主表中查询BPM_ID_=instance.getBusinessKey()的行
            mainFormQueryFields.add(mainFormQueryField);

            formDataList = bpmEngineConfiguration.getBpmFormService().queryFormTable(mainFormQueryTable);//根据BpmFormTable查询得到一个表单的数据结果集

            // Sub-table rows are only loaded inside a main-table query, so they also need
            // returnFormData and at least one main row.
            if(returnSubFormData && formDataList != null && formDataList.size() > 0) {
              for (Map<String, Object> mfd : formDataList) {
                // The main row's BPM_ID_ is the value matched against BPM_FK_ in every sub table.
                Object pk = mfd.get("BPM_ID_");
                // Non-null only when returnSubForm loaded sub forms above; otherwise no sub-table
                // queries run.
                List<BpmForm> subForms = bpmForm.getSubForms();
                if(subForms != null) {
                  for(BpmForm bf: subForms){
                    BpmFormTable subFormQueryTable = new BpmFormTable();
                    subFormQueryTable.setTableName(bf.getTableName());
                    List<BpmFormTableField> subFormQueryfields = new ArrayList<>();
                    subFormQueryTable.setFields(subFormQueryfields);
                    BpmFormTableField foreignKey = new BpmFormTableField();
                    foreignKey.setFieldName("BPM_FK_");
                    foreignKey.setFieldType(BpmFormTableField.FieldType.string.name());
                    foreignKey.setFieldValue(pk);//在子表中查询该主表单数据的多行结果集
                    subFormQueryfields.add(foreignKey);
                    List<Map<String, Object>> subFormDataList = bpmEngineConfiguration.getBpmFormService().queryFormTable(subFormQueryTable);
                    // For main row BPM_ID_ = "A1" and sub table T_ITEM, the row map gains key
                    // "T_ITEM" holding every T_ITEM row with BPM_FK_ = "A1".
                    mfd.put(bf.getTableName(),subFormDataList);//把子表单的数据结果集作为"主表单的一个字段"，放到主表单数据结果集中
                  }
                }
              }
            }
          }
        }
      }
    }

    // Any list left null here was not requested.
    return restResponseFactory.createHistoricProcessInstanceResponse(instance,
                                                                  bpmHistoricProcessInstanceRequest.isReturnHistoricTaskParticipants(),
                                                                  bpmHistoricProcessInstanceRequest.isReturnTaskParticipants(),
                                                                  runtimeVariableMap,
                                                                  processVariable,
                                                                  historicTaskInstanceList,taskList,
                                                                  historicActivityInstanceList,
                                                                  executionList,
                                                                  formList,formDataList, processDefinitions, subProcessInstances,serverRootUrl);
  }

  /**
   * Resolves the definition's deployment id and returns the model with that deployment, or null
   * when none exists; singleResult throws if several models share the deployment.
   */
  protected String getModelId(String processDefinitionId) {
    Model model = bpmEngineConfiguration.getRepositoryService().createModelQuery().
            deploymentId(bpmEngineConfiguration.getRepositoryService().getProcessDefinition(processDefinitionId)
                    .getDeploymentId())
            .singleResult();
    if(model==null){
      return null;
    }
    return model.getId();
  }

  /**
   * Returns the instance or throws ActivitiObjectNotFoundException, so callers need no null check.
   */
  protected HistoricProcessInstance getHistoricProcessInstanceFromRequest(String processInstanceId,boolean returnVariables) {
    HistoricProcessInstanceQuery historicProcessInstanceQuery = bpmHistoryServiceImpl.createHistoricProcessInstanceQuery();

    if (returnVariables) {
      // Must be set before singleResult runs, since the variables are loaded with the instance in
      // one query.
      historicProcessInstanceQuery.includeProcessVariables();
    }
    HistoricProcessInstance processInstance = historicProcessInstanceQuery.processInstanceId(processInstanceId)
            .singleResult();

    if (processInstance == null) {
      throw new ActivitiObjectNotFoundException("Could not find a process instance with id '" + processInstanceId + "'.", HistoricProcessInstance.class);
    }

    return processInstance;
  }


}
