/*
 * Exposes two POST endpoints for free flow processes. addactivity has FreeFlowService add an
 * activity for a list of users, optionally as a counter-sign, and gets back a process definition
 * id. It then finds the model tied to the latest deployed version of that definition's key and
 * returns the model id, the new definition id and the tenant id. bindforminstance stores a
 * FreeFlowInstance that links a form, model, process definition and process instance to the
 * current user and tenant, and reports whether exactly one record was saved.
 */
package com.galnovex.bpm.rest.service.api.freeflow;

import com.galnovex.bpm.core.entity.FreeFlowInstanceEntity;
import com.galnovex.bpm.core.freeflow.FreeFlowInstance;
import com.galnovex.bpm.engine.impl.BpmAuthentication;
import com.galnovex.bpm.server.BpmServiceUtils;
import com.galnovex.freeflow.FreeFlowService;

import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.activiti.engine.RepositoryService;
import org.activiti.engine.impl.identity.Authentication;
import org.activiti.engine.impl.persistence.entity.ProcessDefinitionEntity;
import org.activiti.engine.impl.util.json.JSONObject;
import org.activiti.engine.repository.Model;
import org.activiti.rest.service.api.RestResponseFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class CreateFreeFlowProcess{

    @Autowired
    protected RestResponseFactory restResponseFactory;

    @Autowired
    protected RepositoryService repositoryService;

    @Autowired
    protected FreeFlowService freeFlowService;

	@RequestMapping(value="/repository/freeflow/addactivity", method = RequestMethod.POST , produces = {"application/json"} )
	public String freeFlowAddActivity(@RequestBody BpmFreeFLowQueryRequest bpmFreeFlowRequest,
			HttpServletRequest request, HttpServletResponse response) {
		List<String> userIdList = bpmFreeFlowRequest.getUserIdList();
		String processId = bpmFreeFlowRequest.getProcessId();
		Boolean counterSign = bpmFreeFlowRequest.getCounterSign();
		// The returned id is loaded next only to learn its process definition key and tenant.
		String newProcessId = freeFlowService.addActivity(processId, userIdList, counterSign);
		ProcessDefinitionEntity processDefinition = (ProcessDefinitionEntity) repositoryService
				.createProcessDefinitionQuery().processDefinitionId(newProcessId).singleResult();
		// singleResult raises an ActivitiException if more than one row matches, so the key's
		// latest version and the deployment's model must each be unique.
		ProcessDefinitionEntity processDefinitionNew = (ProcessDefinitionEntity)repositoryService.createProcessDefinitionQuery().processDefinitionKey(processDefinition.getKey())
				.latestVersion().singleResult();
		Model model = repositoryService.createModelQuery().deploymentId(processDefinitionNew.getDeploymentId()).singleResult();
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("modelId", model.getId());
		jsonObject.put("processDefinitionId", newProcessId);
		// The tenant comes from the definition returned by addActivity, not from the
		// latest-version lookup.
		jsonObject.put("organizationsKey", processDefinition.getTenantId());
		return jsonObject.toString();
	}

	@RequestMapping(value="/repository/freeflow/bindforminstance", method = RequestMethod.POST, produces = {"application/json"})
	public String bindFormInstance(@RequestBody BpmFreeFLowBindRequest bpmFreeFlowRequest,HttpServletRequest request,HttpServletResponse response) {
		FreeFlowInstance entity = new FreeFlowInstanceEntity();
		entity.setCreateTime(new Date());
		// User and tenant are read from authentication state bound to the current thread, so they
		// reflect whatever was set for this request before the handler runs.
		entity.setUserId(Authentication.getAuthenticatedUserId());
		entity.setFormId(bpmFreeFlowRequest.getFormId());
		entity.setModelId(bpmFreeFlowRequest.getModelId());
		entity.setProcessDefinitionId(bpmFreeFlowRequest.getProcessId());
		entity.setProcessInstanceId(bpmFreeFlowRequest.getInstanceId());
		entity.setTenantId(BpmAuthentication.getAuthenticatedTenantId());
		int cnt = BpmServiceUtils.getBpmEngineConfiguration().getFreeFlowInstanceService().save(entity);
		JSONObject jsonObject = new JSONObject();
		// Reports success only when save returns exactly 1; any other count gives false.
		jsonObject.put("success", cnt == 1);
		return jsonObject.toString();
	}

}
