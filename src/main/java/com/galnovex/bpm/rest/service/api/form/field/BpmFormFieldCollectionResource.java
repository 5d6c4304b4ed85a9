/*
 * REST endpoints for the form-field collection: GET lists fields filtered by query-string values,
 * and POST creates a field together with the variable it is bound to. Creation runs in a fixed
 * order: check that the form exists, store the variable, then, only if that store returns a
 * positive count, store the field pointing at the variable and append the field id to the form's
 * field order. Any failure during creation is rethrown as one ActivitiException with the original
 * as cause.
 */
package com.galnovex.bpm.rest.service.api.form.field;

import com.alibaba.fastjson.JSONObject;
import com.galnovex.bpm.core.entity.BpmForm;
import com.galnovex.bpm.core.entity.BpmFormField;
import com.galnovex.bpm.core.entity.BpmVariable;
import com.galnovex.bpm.rest.service.api.BpmRestResponseFactory;
import com.galnovex.bpm.rest.utils.StringUtils;
import com.galnovex.bpm.server.BpmServiceUtils;

import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.activiti.engine.ActivitiException;
import org.activiti.engine.ActivitiIllegalArgumentException;
import org.activiti.rest.common.api.DataResponse;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class BpmFormFieldCollectionResource extends BpmBaseFormFieldResource {

    @RequestMapping(value = "/form/ext/formfields", method = RequestMethod.GET, produces = "application/json")
    public DataResponse getFormFields(@RequestParam Map<String, String> requestParams, HttpServletRequest httpRequest) {
        BpmFormFieldQueryRequest request = null;
        if (requestParams != null) {
            try {
                // Query-string values are all strings; they are bound onto
                // BpmFormFieldQueryRequest through a JSON round trip, and a binding failure
                // becomes an illegal-argument error.
                JSONObject json = (JSONObject) toJSON(requestParams);
                request = toJavaObject(json, BpmFormFieldQueryRequest.class);
            } catch (Exception e) {
                logger.error("Request params is error!", e);
                throw new ActivitiIllegalArgumentException("Request params is error!");
            }
        }
        return getFormFieldsFromQueryRequest(request,
            httpRequest.getRequestURL().toString().replace("/form/ext/formfields", ""));
    }

    @RequestMapping(value = "/form/ext/formfields", method = RequestMethod.POST, produces = "application/json")
    public BpmFormFieldResponse createFormField(@RequestBody JSONObject bpmFormFieldRequest,
        HttpServletRequest request, HttpServletResponse response) {
        BpmFormField field = null;
        try {
            // formId is required because the form supplies the default model id and receives the
            // new field in its order list.
            String formId = getStringValue(bpmFormFieldRequest, "formId");
            if (formId == null) {
                throw new ActivitiException("formId must not be null.");
            }
            BpmForm form = BpmServiceUtils.getBpmEngineConfiguration().getBpmFormService().queryFormById(formId);
            if (form == null) {
                throw new ActivitiException("Can not find form with id(" + formId + ") in current tenant.");
            }
            // The same request body is bound three times: to VariableContent for the variable's
            // JSON content, to BpmVariable, and later to BpmFormField.
            VariableContent vc = toJavaObject(bpmFormFieldRequest, VariableContent.class);
            JSONObject vc_json = vc.variableContent();
            BpmVariable variable = toJavaObject(bpmFormFieldRequest, BpmVariable.class);
            if (StringUtils.isBlank(variable.getModelId())) {
                variable.setModelId(form.getModelId());
            }
            // A client-given variableId becomes the id; otherwise a 32-character hex UUID is
            // generated. The id is also written into the content JSON so the two match.
            if (StringUtils.isNotBlank(variable.getVariableId())) {
                variable.setId(variable.getVariableId());
            } else {
                variable.setId(getUUID());
            }
            vc_json.put("id", variable.getId());
            variable.setVariableContent(vc_json.toJSONString());
            int temp = BpmServiceUtils.getBpmEngineConfiguration().getBpmFormService().addVariable(variable);
            // When addVariable returns zero, field stays null and neither the field nor the form
            // is written.
            if (temp > 0) {
                field = toJavaObject(bpmFormFieldRequest, BpmFormField.class);
                if (StringUtils.isBlank(field.getModelId())) {
                    field.setModelId(form.getModelId());
                }
                if (StringUtils.isNotBlank(field.getFieldId())) {
                    field.setId(field.getFieldId());
                } else {
                    field.setId(getUUID());
                }
                field.setVariableId(variable.getId());

                // Field content is not taken from the request; it is rebuilt as {"id": fieldId,
                // "binding": {"variableId": variableId}}, which links the field to the variable
                // just stored.
                JSONObject fc_json = new JSONObject();
                fc_json.put("id", field.getId());
                JSONObject fc_binding = new JSONObject();
                fc_binding.put("variableId", field.getVariableId());
                fc_json.put("binding", fc_binding);
                field.setFieldContent(fc_json.toJSONString());
                BpmServiceUtils.getBpmEngineConfiguration().getBpmFormService().addField(field);
                // Set after addField, so that the variable content travels in the returned field
                // object.
                field.setVariableContent(vc_json.toJSONString());

                // fieldsOrder is a comma-separated id list, and the new id goes at the end, e.g.
                // "f1,f2" becomes "f1,f2,f3".
                if (StringUtils.isNotBlank(form.getFieldsOrder())) {
                    StringBuilder s = new StringBuilder(form.getFieldsOrder());
                    s.append(",").append(field.getId());
                    form.setFieldsOrder(s.toString());
                } else {
                    form.setFieldsOrder(field.getId());
                }
                BpmServiceUtils.getBpmEngineConfiguration().getBpmFormService().modifyForm(form);
            }
        } catch (Exception e) {
            throw new ActivitiException("保存表单字段配置时出错了", e);
        }
        response.setStatus(HttpStatus.CREATED.value());
        return ((BpmRestResponseFactory) restResponseFactory).createFormFieldQueryResponse(field,
            request.getRequestURL().toString().replace("/form/ext/formfields", ""));
    }

    /**
     * A random UUID with its dashes removed, leaving 32 hex characters.
     */
    protected String getUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }

}
