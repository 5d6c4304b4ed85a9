/*
 * Turns a BpmOrgQueryRequest into an OrgQueryParam, then runs it and its count against a supplied
 * OrgService. The results are wrapped in a DataResponse whose items the response factory builds
 * with the stored root URL. The factory must be a BpmRestResponseFactory, because processList
 * casts it to one.
 */
package com.galnovex.bpm.rest.service.api.identity;

import com.galnovex.bpm.core.entity.OrgEntity;
import com.galnovex.bpm.core.impl.OrgQueryParam;
import com.galnovex.bpm.core.org.OrgService;
import com.galnovex.bpm.rest.common.api.PaginateRequest;
import com.galnovex.bpm.rest.service.api.BpmRestResponseFactory;
import com.galnovex.bpm.rest.service.api.identity.org.BpmOrgQueryResponse;
import com.galnovex.bpm.rest.utils.BeanUtils;

import java.util.ArrayList;
import java.util.List;

import org.activiti.rest.common.api.DataResponse;
import org.activiti.rest.service.api.RestResponseFactory;

/**
 * 概述 ： 组织分页列表
 */
public class BpmOrgPaginateList {

  /**
   * This is cast to BpmRestResponseFactory in processList to build each item.
   */
  protected RestResponseFactory restResponseFactory; // 响应工厂 , 用于构建响应项

  /**
   * The base URL passed to the factory for the links of every item.
   */
  protected String serverRootUrl; // 根路径URL

  public BpmOrgPaginateList(RestResponseFactory restResponseFactory, String serverRootUrl) {
    this.restResponseFactory = restResponseFactory;
    this.serverRootUrl = serverRootUrl;
  }

  /**
   * 分页
   *
   * @param paginateRequest 分页请求对象
   * @param service         业务Service
   */
  public DataResponse paginateList(BpmOrgQueryRequest paginateRequest, OrgService service) {

    // A null request means defaults: a fresh BpmOrgQueryRequest supplies start, size, sort and
    // order.
    if (paginateRequest == null) {
      paginateRequest = new BpmOrgQueryRequest();
    }

    // 关键属性
    Integer start = paginateRequest.getStart();
    Integer size = paginateRequest.getSize();
    String sort = paginateRequest.getSort();
    String order = paginateRequest.getOrder();
    // 构建查询参数
    OrgQueryParam query = new OrgQueryParam();
    // Start and size go straight into the query's first-result and max-results limits.
    query.setFirstResult(start);
    query.setMaxResults(size);
    // 注入请求参数
    BeanUtils.copyProperties(query, paginateRequest);

    // 排序
    if (PaginateRequest.Sort.createTime.name().toLowerCase().equals(sort) && PaginateRequest.Order.asc.name().toLowerCase().equals(order)) {
      // Sorting is ascending only when sort is exactly "createtime" (the enum name in lower case)
      // and order is exactly "asc". Any other combination, including null or "createTime", sorts
      // newest first.
      query.orderByCreateTime();
    } else {
      query.orderByCreateTimeDesc();
    }

    // 查询结果
    List list = processList(service.query(query));

    // 构造返回对象
    DataResponse dataResponse = new DataResponse();
    dataResponse.setStart(start);
    // Size reports the number of items actually returned, for example 3 when only 3 of a requested
    // 10 exist; total comes from a separate count query.
    dataResponse.setSize(null == list ? 0 : list.size());
    dataResponse.setSort(sort);
    dataResponse.setOrder(order);
    dataResponse.setTotal(service.count(query));
    dataResponse.setData(list);

    return dataResponse;
  }

  public DataResponse paginateList(OrgService service) {
    return paginateList(null, service); // 默认参数
  }

  protected List processList(List list) {
    List<BpmOrgQueryResponse> responseList = new ArrayList<BpmOrgQueryResponse>();
    // Each element is cast to OrgEntity, so the service's list must hold only those.
    for (Object orgEntity : list) {
      responseList.add(((BpmRestResponseFactory) restResponseFactory).createOrgQueryResponse((OrgEntity) orgEntity, serverRootUrl));
    }

    return responseList;
  }

}
