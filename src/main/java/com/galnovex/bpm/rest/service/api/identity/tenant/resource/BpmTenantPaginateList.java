/*
 * Runs a tenant query using the paging and ordering settings from a request, then wraps the
 * converted results in a DataResponse. The response factory and server root URL are fixed at
 * construction and used for each tenant in `processList`. The same query param is used for both
 * the page query and the total count.
 */
package com.galnovex.bpm.rest.service.api.identity.tenant.resource;

import com.galnovex.bpm.core.impl.TenantQueryParam;
import com.galnovex.bpm.core.tenant.Tenant;
import com.galnovex.bpm.core.tenant.TenantService;
import com.galnovex.bpm.rest.service.api.BpmRestResponseFactory;
import com.galnovex.bpm.rest.service.api.identity.tenant.BpmTenantQueryRequest;
import com.galnovex.bpm.rest.service.api.identity.tenant.BpmTenantResponse;
import com.galnovex.bpm.utils.BeanUtils;

import java.util.ArrayList;
import java.util.List;

import org.activiti.rest.common.api.DataResponse;
import org.activiti.rest.service.api.RestResponseFactory;

/**
 * 租户查询分页，返回 'DataResponse'
 */
public class BpmTenantPaginateList {
	protected RestResponseFactory restResponseFactory;
	protected String serverRootUrl;
	public BpmTenantPaginateList(RestResponseFactory restResponseFactory, String serverRootUrl) {
		this.restResponseFactory = restResponseFactory;
		this.serverRootUrl = serverRootUrl;
	}

	/**
	 * 
	 * @param paginateRequest 包括分页信息
	 * @param tenantService，租户对象的操作
	 * @return 分页结果 'DataResponse'
	 */
	public DataResponse paginateList(BpmTenantQueryRequest paginateRequest, TenantService tenantService) {
		// A null request is replaced by a default one, which is how the one-argument overload
		// reaches this method.
		if (paginateRequest == null) {
			paginateRequest = new BpmTenantQueryRequest();
		}
		Integer start = paginateRequest.getStart();
		Integer size = paginateRequest.getSize();
		String sort = paginateRequest.getSort();
		String order = paginateRequest.getOrder();

//		1 赋值分页信息
		TenantQueryParam queryParam = new TenantQueryParam();
		// Start and size are passed through as given and may be null.
		queryParam.setFirstResult(start);
		queryParam.setMaxResults(size);
		BeanUtils.copyProperties(queryParam,paginateRequest);
		// The sort value itself is not used: any non-null sort orders by create time, and any
		// non-null order switches to descending. So sort="name", order="asc" still gives create
		// time descending.
		if(sort!=null){
			queryParam.orderByCreateTime();
			if(order!=null){
				queryParam.orderByCreateTimeDesc();
			}
		}
		List list = this.processList(tenantService.query(queryParam));
	
//		2 列表展示
		DataResponse response = new DataResponse();
		response.setStart(start);
		// Size is the number of rows on this page, not the requested page size.
		response.setSize(list == null ? 0 : list.size());
		response.setSort(sort);
		response.setOrder(order);
		// The total comes from a second call, a count using the same query param.
		response.setTotal(tenantService.count(queryParam));	
		response.setData(list);
		
		return response;
	}

	public DataResponse paginateList(TenantService tenantService) {
		return paginateList(null, tenantService);
	}
	
	/**
	 * Each element is cast to Tenant, and the factory must be a `BpmRestResponseFactory` or the
	 * cast fails.
	 */
	protected List processList(List list) {
		List<BpmTenantResponse> responseList = new ArrayList<BpmTenantResponse>();
		for (Object tenant : list) {
			responseList.add(((BpmRestResponseFactory)restResponseFactory).createTenantQueryResponse((Tenant) tenant, this.serverRootUrl));
		}
		return responseList;
	}

}
