/*
 * Runs one paged form-field query and wraps the page, together with the count of all matches, in a
 * DataResponse. The same query param is used twice: first with the request's start and size to
 * fetch the page, then with paging opened to everything for the count.
 */
package com.galnovex.bpm.rest.service.api.form.field;

import com.galnovex.bpm.core.entity.BpmFormField;
import com.galnovex.bpm.core.form.IBpmFormService;
import com.galnovex.bpm.core.impl.BpmFormFieldQueryParam;
import com.galnovex.bpm.rest.common.api.PaginateRequest;
import com.galnovex.bpm.rest.service.api.BpmRestResponseFactory;
import com.galnovex.bpm.utils.BeanUtils;

import java.util.ArrayList;
import java.util.List;

import org.activiti.rest.common.api.DataResponse;
import org.activiti.rest.service.api.RestResponseFactory;

public class BpmFormFieldPaginateList {

    protected RestResponseFactory restResponseFactory;

    protected String serverRootUrl;

    public BpmFormFieldPaginateList(RestResponseFactory restResponseFactory, String serverRootUrl) {
        this.restResponseFactory = restResponseFactory;
        this.serverRootUrl = serverRootUrl;
    }

    public DataResponse paginateList(BpmFormFieldQueryRequest paginateRequest, IBpmFormService formService) {
        // A null request falls back to a default BpmFormFieldQueryRequest; the one-argument
        // overload relies on this.
        if (paginateRequest == null) {
            paginateRequest = new BpmFormFieldQueryRequest();
        }
        Integer start = paginateRequest.getStart();
        Integer size = paginateRequest.getSize();

        String sort = paginateRequest.getSort();
        String order = paginateRequest.getOrder();

        BpmFormFieldQueryParam bpmFormFieldQueryParam = new BpmFormFieldQueryParam();
        bpmFormFieldQueryParam.setFirstResult(start);
        bpmFormFieldQueryParam.setMaxResults(size);
        BeanUtils.copyProperties(bpmFormFieldQueryParam, paginateRequest);

        // Sort
        if (PaginateRequest.Sort.createTime.name().toLowerCase().equals(sort)
            && PaginateRequest.Order.asc.name().toLowerCase().equals(order)) {
            // Sorting is ascending only when sort is exactly "createtime" and order exactly "asc",
            // the lower-cased enum names. "createTime", a missing value or anything else sorts
            // newest first.
            bpmFormFieldQueryParam.orderByCreateTime();
        } else {
            bpmFormFieldQueryParam.orderByCreateTimeDesc();
        }

        // Get result
        List list = processList(formService.queryFieldsByParam(bpmFormFieldQueryParam));
        DataResponse response = new DataResponse();
        response.setStart(start);
        // size reports the rows actually returned, which can be fewer than the requested size on
        // the last page.
        response.setSize(list == null ? 0 : list.size());
        response.setSort(sort);
        response.setOrder(order);

        // Paging is cleared before counting so that the total covers every match, not just this
        // page.
        bpmFormFieldQueryParam.setFirstResult(0);
        bpmFormFieldQueryParam.setMaxResults(Integer.MAX_VALUE);
        long total = formService.queryFieldCountByParam(bpmFormFieldQueryParam);
        response.setTotal(total);
        response.setData(list);
        return response;
    }

    public DataResponse paginateList(IBpmFormService formService) {
        return paginateList(null, formService);
    }

    /**
     * Each field is converted through BpmRestResponseFactory, so the factory given to the
     * constructor must be that subclass or the cast fails.
     */
    protected List processList(BpmFormField[] list) {
        List<BpmFormFieldQueryResponse> responseList = new ArrayList<BpmFormFieldQueryResponse>();
        for (BpmFormField field : list) {
            responseList.add(((BpmRestResponseFactory) restResponseFactory).createFormFieldQueryResponse(field,
                serverRootUrl));
        }
        return responseList;
    }

}
