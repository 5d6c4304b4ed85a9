/*
 * Gives the agent resources an injected response factory and three shared helpers. The first
 * copies flagged request fields onto an Agent. The second loads an agent by id from the engine's
 * agent service, or fails with ActivitiObjectNotFoundException. The third runs a paged search
 * through a new BpmAgentPaginateList built with the factory and a server root.
 */
package com.galnovex.bpm.rest.service.api.identity;

import com.galnovex.bpm.core.agent.Agent;
import com.galnovex.bpm.core.agent.AgentService;
import com.galnovex.bpm.server.BpmServiceUtils;

import java.util.Map;

import org.activiti.engine.ActivitiException;
import org.activiti.engine.ActivitiObjectNotFoundException;
import org.activiti.rest.common.api.DataResponse;
import org.activiti.rest.service.api.RestResponseFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class BpmBaseAgentResource {

	/**
	 * Spring fills this field. The subclasses and the paging helper cast it to
	 * BpmRestResponseFactory when they build agent responses, so the bean supplied must be of that
	 * type.
	 */
	@Autowired
	protected RestResponseFactory restResponseFactory;

	/**
	 * Copies the fields that were set on the request onto the agent.
	 * 
	 * @param agent
	 * @param bpmRestAgentRequest
	 */
	protected void populateAgentFromRequest(Agent agent, BpmAgentRequest bpmRestAgentRequest) {
		// Both arguments must be non-null; otherwise ActivitiException is thrown and the agent is
		// left untouched.
		if (agent != null && bpmRestAgentRequest != null) {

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

		} else {
			throw new ActivitiException("'agent' 和'bpmRestAgentRequest'都不能为空");
		}
	}

	protected Agent getAgentFromRequest(String agentId) {
		AgentService agentService = BpmServiceUtils.getBpmEngineConfiguration().getAgentService();
		Agent agent = agentService.getAgentById(agentId);
		// A null lookup result becomes an ActivitiObjectNotFoundException that names the id and
		// the Agent type.
		if (agent == null) {
			throw new ActivitiObjectNotFoundException("Could not find a agent with id '" + agentId + "'.", Agent.class);
		}
		return agent;
	}

	protected DataResponse getAgentsFromQueryRequest(BpmAgentQueryRequest request, Map<String, String> allRequestParams,
			String serverRootUrl) {
		// A new paging helper is built for each call because it holds the server root for that
		// request.
		BpmAgentPaginateList paginateList = new BpmAgentPaginateList(restResponseFactory, serverRootUrl);
		return paginateList.paginateList(allRequestParams, request,
				BpmServiceUtils.getBpmEngineConfiguration().getAgentService());
	}
}
