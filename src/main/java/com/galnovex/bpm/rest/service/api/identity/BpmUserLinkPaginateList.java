/*
 * Builds one page of user links for the REST layer. paginateList first fills missing paging fields
 * of the request from the query-string map and clamps them. It then runs the user service query
 * and count with the same query parameter, and turns each returned entity into a response object
 * through processList. The two-argument overload starts from an empty request, so only the map
 * supplies paging. The restResponseFactory given to the constructor must be a
 * BpmRestResponseFactory, because processList casts it.
 */
package com.galnovex.bpm.rest.service.api.identity;

import com.galnovex.bpm.core.entity.UserLinkEntity;
import com.galnovex.bpm.core.impl.UserLinkQueryParam;
import com.galnovex.bpm.core.user.IUserService;
import com.galnovex.bpm.rest.service.api.BpmRestResponseFactory;
import com.galnovex.bpm.rest.service.api.identity.userlink.BpmUserLinkQueryResponse;
import com.galnovex.bpm.rest.utils.BeanUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.activiti.rest.common.api.DataResponse;
import org.activiti.rest.common.api.RequestUtil;
import org.activiti.rest.service.api.RestResponseFactory;

public class BpmUserLinkPaginateList {
    
  protected RestResponseFactory restResponseFactory;
  
  protected String serverRootUrl; 

  public BpmUserLinkPaginateList(RestResponseFactory restResponseFactory, String serverRootUrl) {
    this.restResponseFactory = restResponseFactory;
    this.serverRootUrl = serverRootUrl;
  }
  
  /**
   * Values already in the request body win, and the map is read only for fields that are still
   * null. With a null body and a map holding start "20", start becomes 20 and size falls back to
   * 10.
   */
  public DataResponse paginateList(Map<String, String> requestParams, BpmUserLinkQueryRequest paginateRequest, IUserService userService) {
    
    if (paginateRequest == null) {
      paginateRequest = new BpmUserLinkQueryRequest();
    }
    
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
    
    
    // A negative or absent start is reset to 0 and size to 10, so start -5 becomes 0. These local
    // values, not the request fields, drive the query and the response.
    Integer start = paginateRequest.getStart();
    if (start == null || start < 0) {
      start = 0;
    }

    Integer size = paginateRequest.getSize();
    if (size == null || size < 0) {
      size = 10;
    }


    // Any non-null sort is reported as "createTime" and any non-null order as "desc", whatever the
    // caller sent; null stays null.
    String sort = paginateRequest.getSort();
    if (sort != null) {
      sort = "createTime";
    }

    String order = paginateRequest.getOrder();
    if (order != null) {
      order = "desc";
    }

    UserLinkQueryParam query = new UserLinkQueryParam();
    query.setFirstResult(start);
    query.setMaxResults(size);
    
    BeanUtils.copyProperties(query, paginateRequest);
    
    List list = userService.query(query);
    list = processList(list);
    
    DataResponse response = new DataResponse();
    response.setStart(start);
    response.setSize(list == null ? 0 : list.size());
    response.setSort(sort);
    response.setOrder(order);
    // count runs on the same query object, so total is the full match count, while size is the
    // number of rows on this page.
    response.setTotal(userService.count(query));    
    response.setData(list);
    return response;
  }
  
  public DataResponse paginateList(Map<String, String> requestParams, IUserService userService) {
    return paginateList(requestParams, null, userService);
  }
  
  /**
   * Each element is cast to UserLinkEntity, so the service must return only those. The result is a
   * new list in the same order as the input.
   */
  protected List processList(List list) {
    
    List<BpmUserLinkQueryResponse> responseList = new ArrayList<BpmUserLinkQueryResponse>();
    for (Object object : list) {
      UserLinkEntity userLinkEntity = (UserLinkEntity) object;
      BpmUserLinkQueryResponse userLinkRestResponse = ((BpmRestResponseFactory)restResponseFactory)
              .createUserLinkQueryResponse(userLinkEntity , serverRootUrl);
      responseList.add(userLinkRestResponse);
    }
    return responseList;
  }
  
}
