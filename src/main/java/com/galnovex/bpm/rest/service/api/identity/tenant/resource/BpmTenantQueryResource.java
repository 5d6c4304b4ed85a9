/*
 * Serves POST /query/ext/tenants: the JSON body holds the query criteria, which are mapped onto a
 * query request and passed to the shared paginated tenant listing.
 */
package com.galnovex.bpm.rest.service.api.identity.tenant.resource;

import com.alibaba.fastjson.JSONObject;
import com.galnovex.bpm.rest.service.api.identity.tenant.BpmTenantQueryRequest;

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
public class BpmTenantQueryResource extends BpmBaseTenantResource {
	@RequestMapping(value = "/query/ext/tenants", method = RequestMethod.POST, produces = "application/json")
	public DataResponse getQueryResult(@RequestBody JSONObject queryRequest, @RequestParam Map<String, String> requestParams, HttpServletRequest httpRequest) {
		// With no body, the request stays null and the paginator falls back to a default request.
		BpmTenantQueryRequest request = null;
		if (queryRequest != null) {
			try {
				// A mapping failure is reported as an illegal argument, with the cause only
				// logged.
				request = toJavaObject(queryRequest, BpmTenantQueryRequest.class);
			} catch (Exception e) {
				logger.error("RequestBody params is error!", e);
				throw new ActivitiIllegalArgumentException("RequestBody params is error!");
			}
		}
		return getTenantsFromQueryRequest(request,
				httpRequest.getRequestURL().toString().replace("/query/ext/tenants", ""));
	}

}
