/*
 * Handles a single agent addressed by id: GET returns it, DELETE removes it and answers 204, and
 * PUT copies the flagged fields of the request body onto the stored agent and saves it. Every
 * handler first loads the agent through getAgentFromRequest, which throws
 * ActivitiObjectNotFoundException for an unknown id. So nothing is saved or deleted for an agent
 * that does not exist.
 */
package com.galnovex.bpm.rest.service.api.identity;

import com.galnovex.bpm.core.agent.Agent;
import com.galnovex.bpm.rest.service.api.BpmRestResponseFactory;
import com.galnovex.bpm.server.BpmServiceUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.activiti.engine.ActivitiException;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * Agent接口
 * 
 */
@RestController
public class BpmAgentResource extends BpmBaseAgentResource {

	/**
	 * GET identity/ext/agents/{agentId}
	 * 获取指定流程Agent
	 * 
	 * @param agentId
	 * @param request
	 */
	@RequestMapping(value = "/identity/ext/agents/{agentId}", method = RequestMethod.GET, produces = "application/json")
	public BpmAgentResponse getAgent(@PathVariable String agentId, HttpServletRequest request) {
		Agent agent = getAgentFromRequest(agentId);
		String serverRootUrl = request.getRequestURL().toString();
		serverRootUrl = serverRootUrl.substring(0, serverRootUrl.indexOf("/identity/ext/agents/"));
		return ((BpmRestResponseFactory) restResponseFactory).createAgentResponse(agent, serverRootUrl);
	}

	/**
	 * DELETE identity/ext/agents/{agentId}
	 * 删除指定流程Agent
	 * 
	 * @param agentId
	 * @param response
	 */
	@RequestMapping(value = "/identity/ext/agents/{agentId}", method = RequestMethod.DELETE)
	public void deleteAgent(@PathVariable String agentId, HttpServletResponse response) {
		Agent agent = getAgentFromRequest(agentId);
		try {

			// Any exception from delete is replaced by an ActivitiException that carries the agent
			// id in its message.
			BpmServiceUtils.getBpmEngineConfiguration().getAgentService().delete(agent);
		} catch (Exception e) {
			throw new ActivitiException("删除代理设置报错了'" + agentId + "'");
		}
		// The 204 status is set only after delete returns normally.
		response.setStatus(HttpStatus.NO_CONTENT.value());
	}

	/**
	 * PUT identity/ext/agents/{agentId}
	 * 更新流程Agent
	 * 
	 * @param agentId
	 * @param bpmRestAgentRequest
	 * @param request
	 */
	@RequestMapping(value = "/identity/ext/agents/{agentId}", method = RequestMethod.PUT, produces = "application/json")
	public BpmAgentResponse updateAgent(@PathVariable String agentId, @RequestBody BpmAgentRequest bpmRestAgentRequest, HttpServletRequest request) {

		// Fields whose flag is false keep their stored values, so a body that sets only name
		// changes just the name. The copying follows the same order and rules as
		// populateAgentFromRequest.
		Agent agent = getAgentFromRequest(agentId);

		if (bpmRestAgentRequest.isAgentUserIdChanged()) {
			agent.setAgentUserId(bpmRestAgentRequest.getAgentUserId());
		}

		if (bpmRestAgentRequest.isCategoryIdChanged()) {
			agent.setCategoryId(bpmRestAgentRequest.getCategoryId());
		}

		if (bpmRestAgentRequest.isEnableChanged()) {
			agent.setEnable(bpmRestAgentRequest.isEnable());
		}

		if (bpmRestAgentRequest.isNameChanged()) {
			agent.setName(bpmRestAgentRequest.getName());
		}

		if (bpmRestAgentRequest.isProcessDefinitionIdChanged()) {
			agent.setProcessDefinitionId(bpmRestAgentRequest.getProcessDefinitionId());
		}

		if (bpmRestAgentRequest.isProcessDefinitionKeyChanged()) {
			agent.setProcessDefinitionKey(bpmRestAgentRequest.getProcessDefinitionKey());
		}

		if (bpmRestAgentRequest.isProcessInstanceIdChanged()) {
			agent.setProcessInstanceId(bpmRestAgentRequest.getProcessInstanceId());
		}

		if (bpmRestAgentRequest.isTypeChanged()) {
			agent.setType(bpmRestAgentRequest.getType());
		}

		if (bpmRestAgentRequest.isUserIdChanged()) {
			agent.setUserId(bpmRestAgentRequest.getUserId());
		}

		try {
			// save receives the same loaded object that was edited above, so the response built
			// below shows the edited values.
			BpmServiceUtils.getBpmEngineConfiguration().getAgentService().save(agent);
		} catch (Exception e) {
			throw new ActivitiException("更新代理设置报错了'" + agentId + "'");
		}

		String serverRootUrl = request.getRequestURL().toString();
		serverRootUrl = serverRootUrl.substring(0, serverRootUrl.indexOf("/identity/ext/agents/"));
		return ((BpmRestResponseFactory) restResponseFactory).createAgentResponse(agent, serverRootUrl);
	}
}
