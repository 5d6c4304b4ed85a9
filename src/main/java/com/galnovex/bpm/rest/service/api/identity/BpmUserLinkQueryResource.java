/*
 * Exposes two POST endpoints that search user links using a JSON request body plus query-string
 * paging. Both hand off to getUserLinksFromQueryRequest of the base resource, with a root URL
 * taken from the incoming request.
 */
package com.galnovex.bpm.rest.service.api.identity;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.activiti.rest.common.api.DataResponse;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class BpmUserLinkQueryResource extends BpmBaseUserLinkResource {

  @RequestMapping(value = "/query/ext/userlinks/{type}", method = RequestMethod.POST, produces = "application/json")
  public DataResponse getQueryResultByType(@PathVariable String type, @RequestBody BpmUserLinkQueryRequest bpmQueryRequest,
	      @RequestParam Map<String, String> requestParams, HttpServletRequest httpServletRequest) {
    // The type from the path replaces any type sent in the body before the shared query runs.
    bpmQueryRequest.setType(type);
    return getQueryResult(bpmQueryRequest, requestParams, httpServletRequest);
  }
  
  @RequestMapping(value = "/query/ext/userlinks", method = RequestMethod.POST, produces = "application/json")
  public DataResponse getQueryResult(@RequestBody BpmUserLinkQueryRequest bpmQueryRequest, 
	      @RequestParam Map<String, String> requestParams, HttpServletRequest httpServletRequest) {
    // The root URL is the request URL with the fixed route segment removed, so
    // ".../bpm/query/ext/userlinks" becomes ".../bpm". Response links are built from this root.
    String serverRootUrl = httpServletRequest.getRequestURL().toString();
    serverRootUrl = serverRootUrl.replace("/query/ext/userlinks", "");
    return getUserLinksFromQueryRequest(bpmQueryRequest, requestParams, serverRootUrl);
  }
  
}
