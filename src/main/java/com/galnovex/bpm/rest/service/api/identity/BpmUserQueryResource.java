/*
 * Handles POST searches for users. The JSON body is converted to a BpmUserQueryRequest and a root
 * URL is derived from the request URL. Both are passed to getUsersFromQueryRequest of the base
 * resource.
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

@RestController
public class BpmUserQueryResource extends BpmBaseUserResource {

  @RequestMapping(value = "/query/ext/users", method = RequestMethod.POST, produces = "application/json")
  public DataResponse getQueryResult(@RequestBody JSONObject queryRequest, @RequestParam Map<String, String> requestParams,
          HttpServletRequest servletRequest) {
    BpmUserQueryRequest userQueryRequest = null;
    // A missing body passes a null request on. A body that fails conversion is logged and rejected
    // as an illegal argument.
    if (queryRequest != null) {
      try {
        userQueryRequest = this.toJavaObject(queryRequest, BpmUserQueryRequest.class);
      } catch (Exception e) {
        logger.error("RequestBody params is error!", e);
        throw new ActivitiIllegalArgumentException("RequestBody params is error!");
      }
    }

    // Removing the fixed route segment leaves the root, so ".../bpm/query/ext/users" becomes
    // ".../bpm".
    String serverRootUrl = servletRequest.getRequestURL().toString();
    serverRootUrl = serverRootUrl.replace("/query/ext/users", "");
    return getUsersFromQueryRequest(userQueryRequest, serverRootUrl);
  }

}
