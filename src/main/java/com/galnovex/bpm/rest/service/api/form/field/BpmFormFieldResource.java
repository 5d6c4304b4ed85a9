/*
 * Endpoints for a single form field addressed by id: read, delete and partial update. Each one
 * starts with getFormFieldFromRequest. The read and update responses take as server root the
 * request URL cut just before the collection path.
 */
package com.galnovex.bpm.rest.service.api.form.field;

import com.alibaba.fastjson.JSONObject;
import com.galnovex.bpm.core.entity.BpmFormField;
import com.galnovex.bpm.rest.service.api.BpmRestResponseFactory;
import com.galnovex.bpm.server.BpmServiceUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.activiti.engine.ActivitiException;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class BpmFormFieldResource extends BpmBaseFormFieldResource {

	@RequestMapping(value = "/form/ext/formfields/{formFieldId}", method = RequestMethod.GET, produces = "application/json")
	public BpmFormFieldQueryResponse getFormField(@PathVariable String formFieldId, HttpServletRequest request) {
		BpmFormField bpmFormField = getFormFieldFromRequest(formFieldId);
		String serverRootUrl = request.getRequestURL().toString();
		// substring up to the collection path, e.g. ".../api/form/ext/formfields/x" gives
		// ".../api".
		serverRootUrl = serverRootUrl.substring(0, serverRootUrl.indexOf("/form/ext/formfields/"));
		return ((BpmRestResponseFactory) restResponseFactory).createFormFieldQueryResponse(bpmFormField, serverRootUrl);
	}

	@RequestMapping(value = "/form/ext/formfields/{formFieldId}", method = RequestMethod.DELETE)
	public void deleteFormField(@PathVariable String formFieldId, HttpServletResponse response) {
		// The lookup sits outside the try, so a missing field surfaces as not-found, while a
		// failing delete is rethrown without its cause; success answers 204.
		BpmFormField bpmFormField = getFormFieldFromRequest(formFieldId);
		try {
			BpmServiceUtils.getBpmEngineConfiguration().getBpmFormService().deleteField(bpmFormField);
		} catch (Exception e) {
			throw new ActivitiException("删除表单字段报错了'" + formFieldId + "'");
		}
		response.setStatus(HttpStatus.NO_CONTENT.value());
	}

	@RequestMapping(value = "/form/ext/formfields/{formFieldId}", method = RequestMethod.PUT, produces = "application/json")
	public BpmFormFieldResponse updateFormField(@PathVariable String formFieldId,
			@RequestBody JSONObject bpmFormFieldRequest, HttpServletRequest request) {
		BpmFormField bpmFormField = null;
		try {
			// Here the lookup is inside the try, so a missing field is also turned into a generic
			// ActivitiException. Only fieldContent from the body is merged into the stored field
			// before modifyField saves it.
			bpmFormField = getFormFieldFromRequest(formFieldId);
			BpmFormField newFormField = toJavaObject(bpmFormFieldRequest, BpmFormField.class);
			populateFormFieldFromRequest(bpmFormField, newFormField);
			BpmServiceUtils.getBpmEngineConfiguration().getBpmFormService().modifyField(bpmFormField);
		} catch (Exception e) {
			logger.error("更新表单字段设置报错了'" + formFieldId + "'", e);
			throw new ActivitiException("更新表单字段设置报错了'" + formFieldId + "'");
		}
		String serverRootUrl = request.getRequestURL().toString();
		serverRootUrl = serverRootUrl.substring(0, serverRootUrl.indexOf("/form/ext/formfields/"));
		// Update answers with createFormFieldResponse, while the GET above uses
		// createFormFieldQueryResponse.
		return ((BpmRestResponseFactory) restResponseFactory).createFormFieldResponse(bpmFormField, serverRootUrl);
	}

}
