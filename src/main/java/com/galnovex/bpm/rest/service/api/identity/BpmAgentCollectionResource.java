/*
 * Exposes the agent collection over REST. GET copies the recognised query-string keys into a
 * BpmAgentQueryRequest and passes it, with the raw parameters, to the paging helper in the base
 * class. POST builds a new AgentEntity from the flagged fields of the request body, saves it
 * through the engine's agent service, and returns the saved agent. Both handlers get the server
 * root URL by cutting the collection path out of the request URL, and the response factory uses
 * that root when it builds the returned agent data.
 */
package com.galnovex.bpm.rest.service.api.identity;

import com.galnovex.bpm.core.agent.Agent;
import com.galnovex.bpm.core.entity.AgentEntity;
import com.galnovex.bpm.rest.service.api.BpmRestResponseFactory;
import com.galnovex.bpm.server.BpmServiceUtils;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.activiti.engine.ActivitiException;
import org.activiti.rest.common.api.DataResponse;
import org.activiti.rest.common.api.RequestUtil;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Agent对外接口
 * 
 */
@RestController
public class BpmAgentCollectionResource extends BpmBaseAgentResource {

	/**
	 * GET identity/ext/agents
	 * 查询已有的流程Agent列表
	 */
	@RequestMapping(value = "/identity/ext/agents", method = RequestMethod.GET, produces = "application/json")
	public DataResponse getAgents(@RequestParam Map<String, String> requestParams, HttpServletRequest httpRequest) {
		// Only keys that are present are copied, so an absent key leaves that filter null and it
		// is not applied. The paging keys start, size, sort and order are not copied here; the
		// paging helper reads them later from requestParams.
		BpmAgentQueryRequest request = new BpmAgentQueryRequest();

		if (requestParams.containsKey("agentId")) {
			request.setAgentId(requestParams.get("agentId"));
		}
		if (requestParams.containsKey("type")) {
			request.setType(requestParams.get("type"));
		}
		if (requestParams.containsKey("name")) {
			request.setName(requestParams.get("name"));
		}
		if (requestParams.containsKey("name")) {
			request.setName(requestParams.get("name"));
		}
		if (requestParams.containsKey("nameLike")) {
			request.setNameLike(requestParams.get("nameLike"));
		}
		if (requestParams.containsKey("nameLikeIgnoreCase")) {
			request.setNameLikeIgnoreCase(requestParams.get("nameLikeIgnoreCase"));
		}
		if (requestParams.containsKey("userId")) {
			request.setUserId(requestParams.get("userId"));
		}
		if (requestParams.containsKey("agentUserId")) {
			request.setAgentUserId(requestParams.get("agentUserId"));
		}
		if (requestParams.containsKey("createBefore")) {
			// RequestUtil.getDate converts the string value into a Date; the other three date
			// filters below work the same way.
			request.setCreateBefore(RequestUtil.getDate(requestParams, "createBefore"));
		}
		if (requestParams.containsKey("createAfter")) {
			request.setCreateAfter(RequestUtil.getDate(requestParams, "createAfter"));
		}
		if (requestParams.containsKey("modifyBefore")) {
			request.setModifyBefore(RequestUtil.getDate(requestParams, "modifyBefore"));
		}
		if (requestParams.containsKey("modifyAfter")) {
			request.setModifyAfter(RequestUtil.getDate(requestParams, "modifyAfter"));
		}
		if (requestParams.containsKey("enable")) {
			// Boolean.valueOf gives true only for "true" in any letter case, so enable=yes or
			// enable=1 becomes false instead of being rejected.
			request.setEnable(Boolean.valueOf(requestParams.get("enable")));
		}
		if (requestParams.containsKey("categoryId")) {
			request.setCategoryId(requestParams.get("categoryId"));
		}
		if (requestParams.containsKey("processDefinitionKey")) {
			request.setProcessDefinitionKey(requestParams.get("processDefinitionKey"));
		}
		if (requestParams.containsKey("processDefinitionId")) {
			request.setProcessDefinitionId(requestParams.get("processDefinitionId"));
		}
		if (requestParams.containsKey("processInstanceId")) {
			request.setProcessInstanceId(requestParams.get("processInstanceId"));
		}

		return getAgentsFromQueryRequest(request, requestParams,
				httpRequest.getRequestURL().toString().replace("/identity/ext/agents", ""));
	}

	/**
	 * POST identity/ext/agents
	 * 新增一个流程Agent
	 * 
	 * @param bpmRestAgentRequest
	 * @param request
	 * @param response
	 */
	@RequestMapping(value = "/identity/ext/agents", method = RequestMethod.POST, produces = "application/json")
	public BpmAgentResponse createAgent(@RequestBody BpmAgentRequest bpmRestAgentRequest, HttpServletRequest request,
			HttpServletResponse response) {
		// The entity starts empty, and only the fields flagged as set in the body are copied onto
		// it. populateAgentFromRequest throws ActivitiException if the body is null.
		Agent agent = new AgentEntity();
		populateAgentFromRequest(agent, bpmRestAgentRequest);
		try {

			BpmServiceUtils.getBpmEngineConfiguration().getAgentService().save(agent);
		} catch (Exception e) {
			// Any failure from save, checked or unchecked, is rethrown as ActivitiException with
			// the original exception as its cause.
			throw new ActivitiException("保存代理人设置时出错了", e);
		}

		// The 201 status is set on the servlet response before the body is written. The cast below
		// needs the injected factory to be a BpmRestResponseFactory.
		response.setStatus(HttpStatus.CREATED.value());
		return ((BpmRestResponseFactory) restResponseFactory).createAgentResponse(agent,
				request.getRequestURL().toString().replace("/identity/ext/agents", ""));
	}

}
