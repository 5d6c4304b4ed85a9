/*
 * Offers the agent search as POST query/ext/agents. Filters and, optionally, paging fields come
 * from the JSON body, and any paging values the body leaves null come from the query string. The
 * request then goes to the same paging helper as the GET collection endpoint.
 */
package com.galnovex.bpm.rest.service.api.identity;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.activiti.rest.common.api.DataResponse;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Query Agent接口
 * 
 */
@RestController
public class BpmAgentQueryResource extends BpmBaseAgentResource {

	/**
	 * POST query/ext/agents
	 * 查询已有的流程Agent
	 * 
	 * @param bpmAgentQueryRequest
	 * @param requestParams
	 * @param httpRequest
	 */
	@RequestMapping(value = "/query/ext/agents", method = RequestMethod.POST, produces = "application/json")
	public DataResponse getQueryResult(@RequestBody BpmAgentQueryRequest bpmAgentQueryRequest, @RequestParam Map<String, String> requestParams,
			HttpServletRequest httpRequest) {
		return getAgentsFromQueryRequest(bpmAgentQueryRequest, requestParams,
				httpRequest.getRequestURL().toString().replace("/query/ext/agents", ""));
	}
}
