/*
 * POST endpoint for form queries that reads the filter and paging fields from a JSON body instead
 * of the query string and returns the same paged DataResponse as the collection GET.
 */
package com.galnovex.bpm.rest.service.api.form;

import com.alibaba.fastjson.JSONObject;

import javax.servlet.http.HttpServletRequest;

import org.activiti.engine.ActivitiIllegalArgumentException;
import org.activiti.rest.common.api.DataResponse;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class BpmFormQueryResource extends BpmBaseFormResource {

	@RequestMapping(value = "/query/ext/forms", method = RequestMethod.POST, produces = "application/json")
	public DataResponse getQueryResult(@RequestBody JSONObject bpmformQueryRequest, HttpServletRequest httpRequest) {
		BpmFormQueryRequest request = null;
		if (bpmformQueryRequest != null) {
			try {
				request = toJavaObject(bpmformQueryRequest, BpmFormQueryRequest.class);
			} catch (Exception e) {
				logger.error("RequestBody params is error!", e);
				throw new ActivitiIllegalArgumentException("RequestBody params is error!");
			}
		}
		// A missing body gives a default request, so the query runs with default values.
		if (request == null) {
			request = new BpmFormQueryRequest();
		}

		// The root URL is the request URL with the query path removed.
		return getFormsFromQueryRequest(request, httpRequest.getRequestURL().toString().replace("/query/ext/forms", ""));
	}

}
