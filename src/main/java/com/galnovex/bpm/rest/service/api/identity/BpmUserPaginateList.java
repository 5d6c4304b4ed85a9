/*
 * Builds one page of users from a BpmUserQueryRequest. The request's start and size set the paging
 * of a UserQueryParam, and its remaining properties are passed through BeanUtils. Creation-time
 * ordering is added when a sort is given, and the user service runs both the page query and the
 * total count on that parameter. processList turns each UserEntity into a query response using a
 * BpmRestResponseFactory and the root URL from the constructor.
 */
package com.galnovex.bpm.rest.service.api.identity;

import com.galnovex.bpm.core.entity.UserEntity;
import com.galnovex.bpm.core.impl.UserQueryParam;
import com.galnovex.bpm.core.user.IUserService;
import com.galnovex.bpm.rest.service.api.BpmRestResponseFactory;
import com.galnovex.bpm.rest.service.api.identity.user.BpmUserQueryResponse;
import com.galnovex.bpm.utils.BeanUtils;

import java.util.ArrayList;
import java.util.List;

import org.activiti.rest.common.api.DataResponse;
import org.activiti.rest.service.api.RestResponseFactory;

public class BpmUserPaginateList {

  protected RestResponseFactory restResponseFactory;

  protected String serverRootUrl;

  public BpmUserPaginateList(RestResponseFactory restResponseFactory, String serverRootUrl) {
    this.restResponseFactory = restResponseFactory;
    this.serverRootUrl = serverRootUrl;
  }

  public DataResponse paginateList(BpmUserQueryRequest paginateRequest, IUserService userService) {

    if (paginateRequest == null) {
      paginateRequest = new BpmUserQueryRequest();
    }

    // No defaults are applied here; start and size reach the query parameter and the response
    // exactly as the request holds them, null included.
    Integer start = paginateRequest.getStart();
    Integer size = paginateRequest.getSize();
    String sort = paginateRequest.getSort();
    String order = paginateRequest.getOrder();

    UserQueryParam queryParam = new UserQueryParam();
    queryParam.setFirstResult(start);
    queryParam.setMaxResults(size);

    BeanUtils.copyProperties(queryParam, paginateRequest);

    // The sort value itself is not inspected. Any non-null sort adds createTime ordering, and a
    // non-null order also adds the descending variant, so sort "name" with order "asc" still calls
    // both methods.
    if (sort != null) {
      queryParam.orderByCreateTime();
      if (order != null) {
        queryParam.orderByCreateTimeDesc();
      }
    }

    List list = userService.query(queryParam);
    list = processList(list);

    DataResponse response = new DataResponse();
    response.setStart(start);
    response.setSize(list == null ? 0 : list.size());
    response.setSort(sort);
    response.setOrder(order);
    // total comes from count on the same parameter, so it covers all matches, not only this page.
    response.setTotal(userService.count(queryParam));
    response.setData(list);
    return response;
  }

  public DataResponse paginateList(IUserService userService) {
    return paginateList(null, userService);
  }

  protected List processList(List list) {

    List<BpmUserQueryResponse> responseList = new ArrayList<BpmUserQueryResponse>();
    for (Object object : list) {
      UserEntity userEntity = (UserEntity) object;
      BpmUserQueryResponse userRestResponse = ((BpmRestResponseFactory) restResponseFactory).createUserQueryResponse(userEntity, serverRootUrl);
      responseList.add(userRestResponse);
    }
    return responseList;
  }

}
