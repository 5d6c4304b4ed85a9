/*
 * REST endpoints on the form collection path: GET converts query-string parameters into a
 * BpmFormQueryRequest and returns a paged list, and POST creates a form from a JSON body. Both
 * derive the server root URL by cutting the collection path out of the request URL and pass it on
 * to the response builders.
 */
package com.galnovex.bpm.rest.service.api.form;

import com.alibaba.fastjson.JSONObject;
import com.galnovex.bpm.core.entity.BpmForm;
import com.galnovex.bpm.rest.service.api.BpmRestResponseFactory;
import com.galnovex.bpm.server.BpmServiceUtils;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.activiti.engine.ActivitiException;
import org.activiti.engine.ActivitiIllegalArgumentException;
import org.activiti.engine.repository.Model;
import org.activiti.engine.repository.ProcessDefinition;
import org.activiti.rest.common.api.DataResponse;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class BpmFormCollectionResource extends BpmBaseFormResource {

	@RequestMapping(value = "/form/ext/forms", method = RequestMethod.GET, produces = "application/json")
	public DataResponse getForms(@RequestParam Map<String, Object> requestParams, HttpServletRequest httpRequest) {
		BpmFormQueryRequest request = null;
		if (requestParams != null) {
			try {
				// Parameters go through a JSON object before conversion to the request type; any
				// conversion error is logged and turned into ActivitiIllegalArgumentException.
				JSONObject json = (JSONObject) toJSON(requestParams);
				request = toJavaObject(json, BpmFormQueryRequest.class);
			} catch (Exception e) {
				logger.error("Request params is error!", e);
				throw new ActivitiIllegalArgumentException("Request params is error!");
			}
		}

		// replace removes every occurrence of the path, e.g. a URL ending in "/api/form/ext/forms"
		// yields one ending in "/api".
		return getFormsFromQueryRequest(request, httpRequest.getRequestURL().toString().replace("/form/ext/forms", ""));
	}

	@RequestMapping(value = "/form/ext/forms", method = RequestMethod.POST, produces = "application/json")
	public BpmFormResponse createForm(@RequestBody JSONObject bpmFormRequest, HttpServletRequest request, HttpServletResponse response) {
		BpmForm form = null;
		try {
			form = toJavaObject(bpmFormRequest, BpmForm.class);
			// Without a model id, the form is tied to the model whose deployment holds the latest
			// version of the process definition with the form's processKey; a missing definition
			// or model aborts the save.
			if (form.getModelId() == null) {
				// 根据processKey 查找到最新版本的 procDef，
				ProcessDefinition pd = BpmServiceUtils.getBpmEngineConfiguration().getRepositoryService().createProcessDefinitionQuery().processDefinitionKey(form.getProcessKey()).latestVersion().singleResult();
				if (pd == null) {
					throw new ActivitiException("Can not find processDefinition with processKey(" + form.getProcessKey() + ")");
				}
				Model m = BpmServiceUtils.getBpmEngineConfiguration().getRepositoryService().createModelQuery().deploymentId(pd.getDeploymentId()).singleResult();
				if (m == null) {
					throw new ActivitiException("Can not find Model with deploymentId(" + pd.getDeploymentId() + ")");
				}
				form.setModelId(m.getId());
			}
			BpmServiceUtils.getBpmEngineConfiguration().getBpmFormService().addForm(form);
		} catch (Exception e) {
			logger.error("保存表单配置时出错了", e);
			throw new ActivitiException("保存表单配置时出错了");
		}
		// Status 201 is set only after the form service has stored the form.
		response.setStatus(HttpStatus.CREATED.value());
		return ((BpmRestResponseFactory) restResponseFactory).createFormResponse(form, request.getRequestURL().toString().replace("/form/ext/forms", ""));
	}
}
