/*
 * Runs a paged tenant link query and wraps the page in a DataResponse. Paging fields missing from
 * the request body are filled from URL parameters, then clamped to defaults; the query gets the
 * bounds and the body's properties, and the same query object drives both the page fetch and the
 * total count. Each returned entity is turned into a query response through the factory, which
 * must be a BpmRestResponseFactory.
 */
package com.galnovex.bpm.rest.service.api.identity.tenantlink;

import com.galnovex.bpm.core.entity.TenantLinkEntity;
import com.galnovex.bpm.core.impl.TenantLinkQueryParam;
import com.galnovex.bpm.core.tenant.TenantService;
import com.galnovex.bpm.rest.service.api.BpmRestResponseFactory;
import com.galnovex.bpm.rest.utils.BeanUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.activiti.rest.common.api.DataResponse;
import org.activiti.rest.common.api.RequestUtil;
import org.activiti.rest.service.api.RestResponseFactory;

public class BpmTenantLinkPaginateList {

	protected RestResponseFactory restResponseFactory;
	protected String serverRootUrl;

	public BpmTenantLinkPaginateList(RestResponseFactory restResponseFactory, String serverRootUrl) {
		this.restResponseFactory = restResponseFactory;
		this.serverRootUrl = serverRootUrl;
	}

	/**
	 * A null body is replaced by an empty request, so every value can then come from
	 * requestParams.
	 */
	public DataResponse paginateList(Map<String, String> requestParams, BpmTenantLinkQueryRequest paginateRequest, TenantService service) {
		if (paginateRequest == null) {
			paginateRequest = new BpmTenantLinkQueryRequest();
		}

		// Fill missing paging parameters from the request parameters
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

		// Negative values fall back to defaults: start -3 becomes 0, size -1 becomes 10, and size
		// 0 stays 0.
		int firstResult = paginateRequest.getStart() == null || paginateRequest.getStart() < 0 ? 0 : paginateRequest.getStart();
		int maxResults = paginateRequest.getSize() == null || paginateRequest.getSize() < 0 ? 10 : paginateRequest.getSize();
		// These defaults, createTime and desc, only fill the response's sort and order fields.
		String sort = paginateRequest.getSort() == null ? "createTime" : paginateRequest.getSort();
		String order = paginateRequest.getOrder() == null ? "desc" : paginateRequest.getOrder();

		// Create query-object and execute
		TenantLinkQueryParam query = new TenantLinkQueryParam();

		query.setFirstResult(firstResult);
		query.setMaxResults(maxResults);
		// Copies the request's properties onto the query after the paging bounds are set.
		BeanUtils.copyProperties(query, paginateRequest);
		List list = processList(service.queryLinks(query));

		DataResponse dataResponse = new DataResponse();
		dataResponse.setStart(firstResult);
		// Size reports how many items the page holds, not the size that was requested.
		dataResponse.setSize(list == null ? 0 : list.size());
		dataResponse.setSort(sort);
		dataResponse.setOrder(order);
		// Total is counted with the same query object used for the page.
		dataResponse.setTotal(service.count(query));
		dataResponse.setData(list);

		return dataResponse;
	}

	/**
	 * For calls with no body; paging and sorting come from the URL parameters only.
	 */
	public DataResponse paginateList(Map<String, String> requestParams, TenantService service) {
		return paginateList(requestParams, null, service);
	}

	/**
	 * Each element is cast to TenantLinkEntity before conversion, so the service's list must hold
	 * only that type.
	 */
	protected List processList(List list) {
		List<BpmTenantLinkQueryResponse> entityResponses = new ArrayList<>();
		for (Object objTemp : list) {
			entityResponses.add(((BpmRestResponseFactory) restResponseFactory).createTenantLinkQueryResponse((TenantLinkEntity) objTemp, serverRootUrl));
		}
		return entityResponses;
	}

}
