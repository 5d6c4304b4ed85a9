/*
 * Answers a paged agent search for the REST layer. Values in the request object win, and
 * query-string parameters fill only the fields left null. The merged values build an
 * AgentQueryParam, which is passed to the AgentService twice: once for the page of agents and once
 * for the total count. processList then turns each returned agent into a response object that
 * carries the server root URL.
 */
package com.galnovex.bpm.rest.service.api.identity;

import com.galnovex.bpm.core.agent.Agent;
import com.galnovex.bpm.core.agent.AgentService;
import com.galnovex.bpm.core.impl.AgentQueryParam;
import com.galnovex.bpm.rest.service.api.BpmRestResponseFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.activiti.rest.common.api.DataResponse;
import org.activiti.rest.common.api.RequestUtil;
import org.activiti.rest.service.api.RestResponseFactory;

public class BpmAgentPaginateList {

	protected RestResponseFactory restResponseFactory;
	protected String serverRootUrl;

	/**
	 * The factory must be a BpmRestResponseFactory at runtime, because processList casts it to
	 * that type.
	 */
	public BpmAgentPaginateList(RestResponseFactory restResponseFactory, String serverRootUrl) {
		this.restResponseFactory = restResponseFactory;
		this.serverRootUrl = serverRootUrl;
	}

	public DataResponse paginateList(Map<String, String> requestParams, BpmAgentQueryRequest paginateRequest,
			AgentService agentService) {

		// With no request object, only the query-string map drives the search.
		if (paginateRequest == null) {
			paginateRequest = new BpmAgentQueryRequest();
		}

		// A query-string value is read only when the request leaves the field null, so start=20 in
		// the body beats start=5 in the URL.
		if (paginateRequest.getStart() == null) {
			paginateRequest.setStart(RequestUtil.getInteger(requestParams, "start", 0));
		}
		if (paginateRequest.getSize() == null) {
			paginateRequest.setSize(RequestUtil.getInteger(requestParams, "size", 10));
		}
		if (paginateRequest.getOrder() == null) {
			paginateRequest.setOrder(requestParams.get("order"));
		}
		if (paginateRequest.getSort() == null) {
			paginateRequest.setSort(requestParams.get("sort"));
		}

		Integer start = paginateRequest.getStart();
		// A negative start is set to 0, so start=-5 becomes offset 0.
		if (start == null || start < 0) {
			start = 0;
		}

		Integer size = paginateRequest.getSize();
		// A negative size falls back to 10, while a size of 0 is passed through unchanged.
		if (size == null || size < 0) {
			size = 10;
		}

		String sort = paginateRequest.getSort();
		if (sort != null) {
			sort = "createTime";
		}

		String order = paginateRequest.getOrder();
		if (order != null) {
			order = "desc";
		}

		AgentQueryParam agentQueryParam = new AgentQueryParam();
		agentQueryParam.setFirstResult(start);
		agentQueryParam.setMaxResults(size);
		agentQueryParam.setAgentId(paginateRequest.getAgentId());
		agentQueryParam.setAgentUserId(paginateRequest.getAgentUserId());
		agentQueryParam.setCategoryId(paginateRequest.getCategoryId());
		agentQueryParam.setCreateAfter(paginateRequest.getCreateAfter());
		agentQueryParam.setCreateBefore(paginateRequest.getCreateBefore());
		// A null flag applies no enabled filter, true calls enable() and false calls unable().
		if (paginateRequest.isEnable() != null) {
			if (paginateRequest.isEnable()) {
				agentQueryParam.enable();
			} else {
				agentQueryParam.unable();
			}
		}
		agentQueryParam.setModifyAfter(paginateRequest.getModifyAfter());
		agentQueryParam.setModifyBefore(paginateRequest.getModifyBefore());
		agentQueryParam.setName(paginateRequest.getName());
		agentQueryParam.setNameLike(paginateRequest.getNameLike());
		agentQueryParam.setNameLikeIgnoreCase(paginateRequest.getNameLikeIgnoreCase());
		agentQueryParam.setProcessDefinitionId(paginateRequest.getProcessDefinitionId());
		agentQueryParam.setProcessDefinitionKey(paginateRequest.getProcessDefinitionKey());
		agentQueryParam.setProcessInstanceId(paginateRequest.getProcessInstanceId());
		agentQueryParam.setType(paginateRequest.getType());
		agentQueryParam.setUserId(paginateRequest.getUserId());

		if (sort != null) {
			agentQueryParam.orderByCreateTimeAsc();
			if (order != null) {
				agentQueryParam.orderByCreateTimeDesc();
			}
		}

		// The count below uses this same parameter object, so the total covers every match while
		// the size field covers only this page.
		List<?> list = processList(agentService.query(agentQueryParam));

		DataResponse response = new DataResponse();
		response.setStart(start);
		response.setSize(list == null ? 0 : list.size());
		response.setSort(sort);
		response.setOrder(order);
		response.setTotal(agentService.count(agentQueryParam));
		response.setData(list);
		return response;
	}

	/**
	 * Same as the full overload, with every value taken from the query-string map.
	 */
	public DataResponse paginateList(Map<String, String> requestParams, AgentService agentService) {
		return paginateList(requestParams, null, agentService);
	}

	/**
	 * Each element must be an Agent, or the cast throws ClassCastException.
	 */
	protected List<?> processList(List<?> list) {
		List<BpmAgentResponse> responseList = new ArrayList<BpmAgentResponse>();
		for (Object agent : list) {
			responseList.add(((BpmRestResponseFactory) restResponseFactory).createAgentResponse((Agent) agent, serverRootUrl));
		}
		return responseList;
	}
}
