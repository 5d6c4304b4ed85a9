/*
 * Accepts a POST query for tenant links; body criteria and URL parameters are handed to the shared
 * paginator along with the server root.
 */
package com.galnovex.bpm.rest.service.api.identity.tenantlink;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.activiti.rest.common.api.DataResponse;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class BpmTenantLinkQueryResource extends BpmBaseTenantLinkResource {

	@RequestMapping(value = "/query/ext/tenantlinks", method = RequestMethod.POST, produces = "application/json")
	public DataResponse getQueryResult(@RequestBody BpmTenantLinkQueryRequest bpmQueryRequest, @RequestParam Map<String, String> allRequestParams,
			HttpServletRequest request) {

		// Removing the endpoint path from the request URL gives the server root, e.g.
		// ".../ctx/query/ext/tenantlinks" becomes ".../ctx".
		return getTenantLinksFromQueryRequest(bpmQueryRequest, allRequestParams, request.getRequestURL().toString().replace("/query/ext/tenantlinks", ""));
	}

}
