/*
 * Runs a paged form query through IBpmFormService and wraps the result in a DataResponse with
 * paging metadata. The query runs twice: once with the requested window for the page data, and
 * once without paging to count all matches for the total.
 */
package com.galnovex.bpm.rest.service.api.form;

import com.galnovex.bpm.core.entity.BpmForm;
import com.galnovex.bpm.core.form.IBpmFormService;
import com.galnovex.bpm.core.impl.BpmFormQueryParam;
import com.galnovex.bpm.rest.common.api.PaginateRequest;
import com.galnovex.bpm.rest.service.api.BpmRestResponseFactory;
import com.galnovex.bpm.utils.BeanUtils;

import java.util.ArrayList;
import java.util.List;

import org.activiti.rest.common.api.DataResponse;
import org.activiti.rest.service.api.RestResponseFactory;

public class BpmFormPaginateList {

	protected RestResponseFactory restResponseFactory;

	protected String serverRootUrl;

	public BpmFormPaginateList(RestResponseFactory restResponseFactory, String serverRootUrl) {
		this.restResponseFactory = restResponseFactory;
		this.serverRootUrl = serverRootUrl;
	}

	public DataResponse paginateList(PaginateRequest paginateRequest, IBpmFormService formService) {
		// A null request is replaced with a default one so the getters below have an object to
		// read.
		if (paginateRequest == null) {
			paginateRequest = new PaginateRequest();
		}

		// Process url variables
		Integer start = paginateRequest.getStart();
		Integer size = paginateRequest.getSize();
		String sort = paginateRequest.getSort();
		String order = paginateRequest.getOrder();

		BpmFormQueryParam bpmFormQueryParam = new BpmFormQueryParam();
		// The query param is passed first and the request second, the same order BpmFormResponse
		// uses to fill itself from an entity; paging is then set explicitly from start and size.
		BeanUtils.copyProperties(bpmFormQueryParam, paginateRequest);
		bpmFormQueryParam.setFirstResult(start);
		bpmFormQueryParam.setMaxResults(size);

		bpmFormQueryParam.setIncludeOnlyNormalData(true);

		// Ascending order is used only when sort equals "createtime" (the enum name lowercased)
		// and order equals "asc"; any other value, including "createTime" in its original case or
		// null, gives descending create time.
		if (PaginateRequest.Sort.createTime.name().toLowerCase().equals(sort) && PaginateRequest.Order.asc.name().toLowerCase().equals(order))
			bpmFormQueryParam.orderByCreateTime();
		else {// default
			bpmFormQueryParam.orderByCreateTimeDesc();
		}

		// Create response with list of forms

		List list = processList(formService.queryFormsByParam(bpmFormQueryParam));

		DataResponse response = new DataResponse();
		response.setStart(start);
		// size reports the rows actually on this page, not the requested page size.
		response.setSize(list == null ? 0 : list.size());
		response.setSort(sort);
		response.setOrder(order);

		// Query again without paging to get the total count
		bpmFormQueryParam.setFirstResult(0);
		bpmFormQueryParam.setMaxResults(Integer.MAX_VALUE);
		BpmForm[] bpmForms = formService.queryFormsByParam(bpmFormQueryParam);
		response.setTotal(bpmForms == null ? 0 : bpmForms.length);
		response.setData(list);
		return response;

	}

	public DataResponse paginateList(IBpmFormService formService) {
		return paginateList(null, formService);
	}

	protected List processList(BpmForm[] list) {
		List<BpmFormQueryResponse> responseList = new ArrayList<BpmFormQueryResponse>();
		for (BpmForm form : list) {
			responseList.add(((BpmRestResponseFactory) restResponseFactory).createFormQueryResponse(form, serverRootUrl));
		}
		return responseList;
	}
}
