/*
 * Exposes a POST query for form fields that reads its filters from a JSON body rather than the
 * query string, and returns the same paged DataResponse as the collection GET.
 */
package com.galnovex.bpm.rest.service.api.form.field;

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
public class BpmFormFieldQueryResource extends BpmBaseFormFieldResource {

    @RequestMapping(value = "/query/ext/formfields", method = RequestMethod.POST, produces = "application/json")
    public DataResponse getQueryResult(@RequestBody JSONObject request, @RequestParam Map<String, String> requestParams,
        HttpServletRequest httpRequest) {
        BpmFormFieldQueryRequest qr = null;
        if (request != null) {
            try {
                // A body that cannot bind to BpmFormFieldQueryRequest is logged and rejected as an
                // illegal argument; the requestParams map is not used.
                qr = toJavaObject(request, BpmFormFieldQueryRequest.class);
            } catch (Exception e) {
                logger.error("RequestBody params is error!", e);
                throw new ActivitiIllegalArgumentException("RequestBody params is error!");
            }
        }
        // The server root is the request URL with the query path removed.
        return getFormFieldsFromQueryRequest(qr,
            httpRequest.getRequestURL().toString().replace("/query/ext/formfields", ""));
    }

}
