/*
 * Handles POST requests that run an assignment check and return its AssignCheckResult. The lookup
 * is chosen by a fixed priority: a task ID first, then a process definition ID, then a process
 * definition key. Blank values count as absent. The task or runtime service does the chosen check,
 * and a null result becomes a not-found error.
 */
package com.galnovex.bpm.rest.service.api.runtime.process;

import com.galnovex.bpm.core.assign.AssignCheckResult;
import com.galnovex.bpm.engine.service.BpmRuntimeServiceImpl;
import com.galnovex.bpm.engine.service.BpmTaskServiceImpl;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.activiti.engine.ActivitiIllegalArgumentException;
import org.activiti.engine.ActivitiObjectNotFoundException;
import org.activiti.rest.service.api.runtime.process.BaseProcessInstanceResource;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * @see BpmAssignCheckRequest
 */
@RestController
public class BpmAssignCheckResource extends BaseProcessInstanceResource {

	@Autowired
	protected BpmRuntimeServiceImpl bpmRuntimeServiceImpl;

	@Autowired
	protected BpmTaskServiceImpl bpmTaskServiceImpl;

	@RequestMapping(value = "/runtime/ext/assigncheck", method = RequestMethod.POST, produces = "application/json")
	public AssignCheckResult assignCheck(@RequestBody BpmAssignCheckRequest request, HttpServletRequest httpRequest,
			HttpServletResponse response) {
		String processDefinitionId = request.getProcessDefinitionId();
		String processDefinitionKey = request.getProcessDefinitionKey();
		String executionId = request.getExecutionId();
		String tenantId = request.getTenantId();
		
		AssignCheckResult assignCheckResult = null;
		// trim() makes a whitespace-only ID count as missing. For example, taskId "  " with
		// processDefinitionId "p:1" falls through to the definition-ID branch.
		if(request.getTaskId() != null && !"".equals(request.getTaskId().trim())){
			assignCheckResult = bpmTaskServiceImpl.assignCheck(request.getTaskId());
		}else if (processDefinitionId != null && !"".equals(processDefinitionId.trim()) ) {
			// executionId is passed as received, null included. The tenant ID plays no part in
			// this branch.
			assignCheckResult = bpmRuntimeServiceImpl.assignCheckById(processDefinitionId, executionId);
		}else if(processDefinitionKey != null && !"".equals(processDefinitionKey.trim())){
			// Only the key lookup also takes the tenant ID, since a key alone may match
			// definitions of several tenants.
			assignCheckResult = bpmRuntimeServiceImpl.assignCheckBykey(processDefinitionKey, tenantId, executionId);
		}else{
			// Reached when all three of taskId, processDefinitionId and processDefinitionKey are
			// null or blank.
			throw new ActivitiIllegalArgumentException("Either processDefinitionId, processDefinitionKey or taskId is required.");
		}
		// Whichever branch ran, a null result is turned into an exception, so callers never get an
		// empty body.
		if(assignCheckResult == null){
			throw new ActivitiObjectNotFoundException("指派查询结果为空！");
		}
		return assignCheckResult;
	}
}
