/*
 * Single-form endpoints addressed by id: read, delete and partial update. Each loads the stored
 * form with getFormFromRequest first; update then merges the JSON body through
 * populateFormFromRequest before saving with modifyForm. Responses are built from the root URL
 * that precedes "/form/ext/forms/" in the request URL.
 */
package com.galnovex.bpm.rest.service.api.form;

import com.alibaba.fastjson.JSONObject;
import com.galnovex.bpm.core.entity.BpmForm;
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
public class BpmFormResource extends BpmBaseFormResource {

	@RequestMapping(value = "/form/ext/forms/{formId}", method = RequestMethod.GET, produces = "application/json")
	public BpmFormResponse getForm(@PathVariable String formId, HttpServletRequest request) {
		BpmForm form = getFormFromRequest(formId);
		String serverRootUrl = request.getRequestURL().toString();
		// indexOf finds the first occurrence of the collection path, e.g.
		// ".../api/form/ext/forms/42" gives ".../api".
		serverRootUrl = serverRootUrl.substring(0, serverRootUrl.indexOf("/form/ext/forms/"));
		return ((BpmRestResponseFactory) restResponseFactory).createFormResponse(form, serverRootUrl);
	}

	@RequestMapping(value = "/form/ext/forms/{formId}", method = RequestMethod.DELETE)
	public void deleteForm(@PathVariable String formId, HttpServletResponse response) {
		// The lookup is outside the try, so an unknown id surfaces as
		// ActivitiObjectNotFoundException and not as the generic delete error.
		BpmForm form = getFormFromRequest(formId);
		try {
			BpmServiceUtils.getBpmEngineConfiguration().getBpmFormService().deleteForm(form);
		} catch (Exception e) {
			logger.error("删除表单设置报错了'" + formId + "'", e);
			throw new ActivitiException("删除表单设置报错了'" + formId + "'");
		}
		// 204 is set only when deleteForm returned normally.
		response.setStatus(HttpStatus.NO_CONTENT.value());
	}

	@RequestMapping(value = "/form/ext/forms/{formId}", method = RequestMethod.PUT, produces = "application/json")
	public BpmFormResponse updateForm(@PathVariable String formId, @RequestBody JSONObject bpmFormRequest, HttpServletRequest request) {
		BpmForm form = null;
		try {
			// Here the lookup is inside the try, so an unknown id, an unparsable body or invalid
			// form content are all logged and rethrown as one generic ActivitiException.
			form = getFormFromRequest(formId);
			BpmForm newForm = toJavaObject(bpmFormRequest, BpmForm.class);
			populateFormFromRequest(form, newForm);
			BpmServiceUtils.getBpmEngineConfiguration().getBpmFormService().modifyForm(form);
		} catch (Exception e) {
			logger.error("更新表单字段设置报错了'" + formId + "'", e);
			throw new ActivitiException("更新表单字段设置报错了'" + formId + "'");
		}
		String serverRootUrl = request.getRequestURL().toString();
		serverRootUrl = serverRootUrl.substring(0, serverRootUrl.indexOf("/form/ext/forms/"));
		return ((BpmRestResponseFactory) restResponseFactory).createFormResponse(form, serverRootUrl);
	}
}
