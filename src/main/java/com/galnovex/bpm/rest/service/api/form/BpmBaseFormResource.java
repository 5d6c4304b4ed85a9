/*
 * Shared helpers for the form REST resources: loading one form by id, merging an update into a
 * stored form, and handing list queries to BpmFormPaginateList with the form service taken from
 * the engine configuration. Subclasses call getFormFromRequest before populateFormFromRequest, so
 * the merge works on the stored entity.
 */
package com.galnovex.bpm.rest.service.api.form;

import com.alibaba.fastjson.JSONObject;
import com.galnovex.bpm.core.entity.BpmForm;
import com.galnovex.bpm.core.form.IBpmFormService;
import com.galnovex.bpm.core.impl.BpmFormQueryParam;
import com.galnovex.bpm.rest.service.api.BpmBaseResource;
import com.galnovex.bpm.rest.utils.StringUtils;
import com.galnovex.bpm.server.BpmServiceUtils;

import java.util.Map;

import org.activiti.engine.ActivitiException;
import org.activiti.engine.ActivitiIllegalArgumentException;
import org.activiti.engine.ActivitiObjectNotFoundException;
import org.activiti.rest.common.api.DataResponse;

public class BpmBaseFormResource extends BpmBaseResource {

	/**
	 * populate the form from the request
	 * 
	 * @param bpmForm
	 * @param newForm
	 */
	protected void populateFormFromRequest(BpmForm bpmForm, BpmForm newForm) {
		if (bpmForm == null || newForm == null) {
			throw new ActivitiException("'bpmForm' 和'new bpmForm'都不能为空");
		}
		if (StringUtils.isNotBlank(newForm.getTitle())) {
			if ("~".equals(newForm.getTitle())) {
				bpmForm.setTitle(null);
			} else {
				bpmForm.setTitle(newForm.getTitle());
			}
		}
		if (StringUtils.isNotBlank(newForm.getDescription())) {
			if ("~".equals(newForm.getDescription())) {
				bpmForm.setDescription(null);
			} else {
				bpmForm.setDescription(newForm.getDescription());
			}
		}
		// Unlike the other fields, "~" here is ignored, so fieldsOrder can be replaced but not
		// cleared through this method.
		if (StringUtils.isNotBlank(newForm.getFieldsOrder()) && !"~".equals(newForm.getFieldsOrder())) {
			bpmForm.setFieldsOrder(newForm.getFieldsOrder());
		}

		if (StringUtils.isNotBlank(newForm.getFormContent())) {
			if ("~".equals(newForm.getFormContent())) {
				bpmForm.setFormContent(null);
			} else {
				try {
					JSONObject json = JSONObject.parseObject(newForm.getFormContent());
					// Existing content is merged at the top level: keys from the new JSON
					// overwrite or add to the stored object, e.g. stored {"a":1,"b":2} plus new
					// {"b":3} gives {"a":1,"b":3}; a nested object under a shared key is replaced
					// whole.
					if (StringUtils.isNotBlank(bpmForm.getFormContent())) {
						JSONObject json_ds = JSONObject.parseObject(bpmForm.getFormContent());
						Map map = toJavaObject(json, Map.class);
						json_ds.putAll(map);
						bpmForm.setFormContent(json_ds.toJSONString());
					} else {
						bpmForm.setFormContent(json.toJSONString());
					}
				} catch (Exception e) {
					throw new ActivitiIllegalArgumentException("FormContent is not a json string!", e);
				}
			}
		}
	}

	/**
	 * Queries by id and returns the first match; a null or empty result becomes
	 * ActivitiObjectNotFoundException.
	 */
	protected BpmForm getFormFromRequest(String formId) {
		IBpmFormService formSerive = BpmServiceUtils.getBpmEngineConfiguration().getBpmFormService();
		BpmFormQueryParam param = new BpmFormQueryParam();
		param.id(formId);
		BpmForm[] bpmForms = formSerive.queryFormsByParam(param);
		int len = bpmForms != null ? bpmForms.length : 0;
		if (len == 0) {
			throw new ActivitiObjectNotFoundException("Could not find a form with id '" + formId + "' in current tenant.", BpmForm.class);
		}
		return bpmForms[0];
	}

	protected DataResponse getFormsFromQueryRequest(BpmFormQueryRequest request, String serverRootUrl) {
		return new BpmFormPaginateList(restResponseFactory, serverRootUrl).paginateList(request, BpmServiceUtils.getBpmEngineConfiguration().getBpmFormService());
	}
}
