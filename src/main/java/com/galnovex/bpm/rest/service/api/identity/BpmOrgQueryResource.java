/*
 * Offers a POST form of the org listing in which the filter arrives as a JSON body instead of
 * query-string parameters. The body is converted to a BpmOrgQueryRequest and handed to
 * getOrgsFromQueryRequest together with the root URL.
 */
package com.galnovex.bpm.rest.service.api.identity;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.activiti.engine.ActivitiIllegalArgumentException;
import org.activiti.rest.common.api.DataResponse;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 组织有关资源
 */
@RestController
public class BpmOrgQueryResource extends BpmBaseOrgResource {

  /**
   * POST /query/ext/orgs -> Get all org
   * 查询
   */
  @RequestMapping(value = "/query/ext/orgs", method = RequestMethod.POST, produces = "application/json")
  public DataResponse getQueryResult(@RequestBody JSONObject bpmOrgQueryRequest, @RequestParam Map<String, String> requestParams, HttpServletRequest httpRequest) {
    // A missing body leaves the request null for getOrgsFromQueryRequest.
    BpmOrgQueryRequest request = null;
    if (bpmOrgQueryRequest != null) {
      try {
        // A conversion failure is logged with its cause and rethrown as an illegal-argument error
        // that carries only the message.
        request = toJavaObject(bpmOrgQueryRequest, BpmOrgQueryRequest.class);
      } catch (Exception e) {
        logger.error("RequestBody params is error!", e);
        throw new ActivitiIllegalArgumentException("RequestBody params is error!");
      }
    }
    // Removing "/query/ext/orgs" from the request URL leaves the server root that the item links
    // use.
    return getOrgsFromQueryRequest(request, httpRequest.getRequestURL().toString().replace("/query/ext/orgs", ""));
  }
}
