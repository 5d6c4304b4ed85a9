/*
 * POST endpoint that builds a BpmFormTable from the submitted request and stores it through the
 * form service, answering with the form id, the table name and the key returned by the store.
 */
package com.galnovex.bpm.rest.service.api.form;

import com.galnovex.bpm.core.form.IBpmFormService;
import com.galnovex.bpm.core.impl.BpmFormTable;
import com.galnovex.bpm.rest.service.api.form.field.BpmBaseFormFieldResource;
import com.galnovex.bpm.server.BpmServiceUtils;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class BpmFormSubmitResource extends BpmBaseFormFieldResource {

	@RequestMapping(value = "/form/ext/formsubmit", method = RequestMethod.POST, produces = "application/json")
	public BpmFormSubmitResponse submitForm(@RequestBody BpmFormSubmitRequest bpmFormSubmitRequest, HttpServletRequest request) {
		BpmFormTable bpmFormTable = createBpmFormTable(bpmFormSubmitRequest);
		String formKey = null;
		// When no table is built, nothing is stored and the response carries a null formKey while
		// still echoing formId and tableName.
		if (bpmFormTable != null) {
			IBpmFormService formService = BpmServiceUtils.getBpmEngineConfiguration().getBpmFormService();
			formKey = formService.addFormTable(bpmFormTable);
		}
		BpmFormSubmitResponse resp = new BpmFormSubmitResponse();
		resp.setFormId(bpmFormSubmitRequest.getFormId());
		resp.setTableName(bpmFormSubmitRequest.getTableName());
		resp.setFormKey(formKey);
		return resp;
	}
}
