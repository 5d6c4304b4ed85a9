/*
 * Turns a post query request into one DataResponse page. Paging values are set on a PostQueryImpl
 * and the request is copied onto it through BeanUtils. The code then chooses the ordering, fetches
 * the rows and the total from the service using the same query object, and converts each entity
 * into a response. The factory passed in must be a BpmRestResponseFactory, because processList
 * casts it to that type.
 */
package com.galnovex.bpm.rest.service.api.identity.post;

import com.galnovex.bpm.core.entity.PostEntity;
import com.galnovex.bpm.core.entity.post.IPostService;
import com.galnovex.bpm.core.entity.post.PostQueryImpl;
import com.galnovex.bpm.rest.common.api.PaginateRequest;
import com.galnovex.bpm.rest.service.api.BpmRestResponseFactory;
import com.galnovex.bpm.rest.utils.BeanUtils;

import java.util.ArrayList;
import java.util.List;

import org.activiti.rest.common.api.DataResponse;
import org.activiti.rest.service.api.RestResponseFactory;

public class BpmPostPaginateList {

    protected RestResponseFactory restResponseFactory;
    protected String serverRootUrl;

    public BpmPostPaginateList(RestResponseFactory restResponseFactory, String serverRootUrl){
        this.restResponseFactory = restResponseFactory;
        this.serverRootUrl = serverRootUrl;
    }

    public DataResponse paginateList(BpmPostQueryRequest paginateRequest, IPostService service) {
        // A null request is replaced by an empty one, so start, size, sort and order come from
        // that new object's defaults.
        if(paginateRequest == null) {
            paginateRequest = new BpmPostQueryRequest();
        }
        Integer start = paginateRequest.getStart();
        Integer size = paginateRequest.getSize();
        String sort = paginateRequest.getSort();
        String  order = paginateRequest.getOrder();
        
        PostQueryImpl param = new PostQueryImpl();
        param.setFirstResult(start);
        param.setMaxResults(size);
        BeanUtils.copyProperties(param, paginateRequest);
        
        // Ascending order is used only when sort equals "createtime" (the enum name lowercased)
        // and order equals "asc". A sort of "createTime", a null sort, or any other combination
        // falls back to newest first.
        if(PaginateRequest.Sort.createTime.name().toLowerCase().equals(sort) && PaginateRequest.Order.asc.name().toLowerCase().equals(order)) {
        	param.orderByCreateTime();
        } else {
        	param.orderByCreateTimeDesc();
        }
        
        List list = processList(service.getPosts(param));
        
        DataResponse response = new DataResponse();
        response.setStart(start);
        // size counts the rows actually returned, which can be fewer than the requested page size.
        // total comes from count on the same query object.
        response.setSize(list == null ? 0 : list.size());
        response.setSort(sort);
        response.setOrder(order);
        response.setTotal(service.count(param));
        response.setData(list);
        return response;
    }
    
    public DataResponse paginateList(IPostService service) {
        return paginateList(null, service);
    }

    /**
     * Each element is cast to PostEntity and converted with serverRootUrl into a
     * BpmPostQueryResponse, keeping the input order.
     */
    protected List processList(List list) {
        List<BpmPostQueryResponse> responseList = new ArrayList<BpmPostQueryResponse>();
        for(Object post:  list){
            responseList.add(((BpmRestResponseFactory)restResponseFactory).createPostQueryResponse((PostEntity)post,serverRootUrl));
        }
        return responseList;
    }

}
