/*
 * Turns a BpmUserGroupQueryRequest into a UserGroupQueryParam and runs both a query and a count on
 * the given service. Each returned entity is converted into a query response carrying the server
 * root URL. The results are packed into a DataResponse together with the paging and sorting values
 * from the request.
 */
package com.galnovex.bpm.rest.service.api.identity;

import com.galnovex.bpm.core.entity.UserGroupEntity;
import com.galnovex.bpm.core.impl.UserGroupQueryParam;
import com.galnovex.bpm.core.usergroup.UserGroupService;
import com.galnovex.bpm.rest.service.api.BpmRestResponseFactory;
import com.galnovex.bpm.rest.service.api.identity.usergroup.BpmUserGroupQueryResponse;
import com.galnovex.bpm.utils.BeanUtils;

import java.util.ArrayList;
import java.util.List;

import org.activiti.rest.common.api.DataResponse;
import org.activiti.rest.service.api.RestResponseFactory;

public class BpmUserGroupPaginateList {

	protected RestResponseFactory restResponseFactory;
	protected String serverRootUrl;

	public BpmUserGroupPaginateList(RestResponseFactory restResponseFactory, String serverRootUrl) {
		this.restResponseFactory = restResponseFactory;
		this.serverRootUrl = serverRootUrl;
	}

	public DataResponse paginateList(BpmUserGroupQueryRequest paginateRequest, UserGroupService userGroupService) {
		if (paginateRequest == null)
			paginateRequest = new BpmUserGroupQueryRequest();
		Integer start = paginateRequest.getStart();
		Integer size = paginateRequest.getSize();
		String sort = paginateRequest.getSort();
		String order = paginateRequest.getOrder();

		UserGroupQueryParam userGroupQueryParam = new UserGroupQueryParam();
		userGroupQueryParam.setFirstResult(start);
		userGroupQueryParam.setMaxResults(size);
		// Request fields are copied after paging is set, so any matching properties overwrite
		// those values.
		BeanUtils.copyProperties(userGroupQueryParam, paginateRequest);
		// any sort sorts by create time; any order makes it descending
		if (sort != null) {
			userGroupQueryParam.orderByCreateTime();
			if (order != null) {
				userGroupQueryParam.orderByCreateTimeDesc();
			}
		}
		List list = processList(userGroupService.query(userGroupQueryParam));
		DataResponse response = new DataResponse();
		response.setStart(start);
		// size reports the rows actually returned, e.g. a requested size of 10 with 3 matches
		// gives 3.
		response.setSize(list == null ? 0 : list.size());
		response.setSort(sort);
		response.setOrder(order);
		// The total uses the same param object as the query, paging settings included.
		response.setTotal(userGroupService.count(userGroupQueryParam));
		response.setData(list);

		return response;
	}

	public DataResponse paginateList(UserGroupService userGroupService) {
		return paginateList(null, userGroupService);
	}

	/**
	 * Every element must be a UserGroupEntity, because each one is cast before being converted.
	 */
	protected List processList(List list) {
		List<BpmUserGroupQueryResponse> responseList = new ArrayList<BpmUserGroupQueryResponse>();
		for (Object obj : list) {
			responseList.add(((BpmRestResponseFactory) restResponseFactory).createUserGroupQueryResponse((UserGroupEntity) obj, serverRootUrl));
		}
		return responseList;
	}
}
