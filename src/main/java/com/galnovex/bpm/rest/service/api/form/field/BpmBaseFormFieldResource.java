/*
 * Shared base for the form-field REST controllers: it looks fields up through the engine's form
 * service, turns query requests into paged DataResponse lists, merges incoming JSON content into
 * stored fields and variables, and converts submitted form data into a table tree. Update handlers
 * load the stored entity first and pass it, with the parsed request entity, to a populate method
 * that edits only the content string in place before the caller saves it. Submitted values arrive
 * as strings and are typed by parseObject and parseDate before being placed in table fields.
 */
package com.galnovex.bpm.rest.service.api.form.field;

import com.alibaba.fastjson.JSONObject;
import com.galnovex.bpm.core.entity.BpmForm;
import com.galnovex.bpm.core.entity.BpmFormField;
import com.galnovex.bpm.core.entity.BpmVariable;
import com.galnovex.bpm.core.form.IBpmFormService;
import com.galnovex.bpm.core.impl.BpmFormQueryParam;
import com.galnovex.bpm.core.impl.BpmFormTable;
import com.galnovex.bpm.core.impl.BpmFormTableField;
import com.galnovex.bpm.rest.service.api.BpmBaseResource;
import com.galnovex.bpm.rest.service.api.form.BpmFormSubmitData;
import com.galnovex.bpm.rest.service.api.form.BpmFormSubmitRequest;
import com.galnovex.bpm.rest.utils.StringUtils;
import com.galnovex.bpm.server.BpmServiceUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.activiti.engine.ActivitiException;
import org.activiti.engine.ActivitiIllegalArgumentException;
import org.activiti.engine.ActivitiObjectNotFoundException;
import org.activiti.rest.common.api.DataResponse;
import org.activiti.rest.service.api.RestResponseFactory;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;

public class BpmBaseFormFieldResource extends BpmBaseResource {

    // Content value that clears the stored content
    private static final String BLANK = "~";

    protected Logger logger = Logger.getLogger(getClass());

    @Autowired
    protected RestResponseFactory restResponseFactory;

    /**
     * Merges only the request's field content into the stored field; the other properties of the
     * request entity are ignored. Blank or absent new content leaves the stored value alone, and
     * the BLANK marker sets it to null. Otherwise the new top-level keys overwrite the stored ones
     * and the other stored keys stay: stored {"a":1,"b":2} plus new {"b":3} gives {"a":1,"b":3}.
     * The merge is shallow, so a nested object replaces the stored one whole.
     */
    protected void populateFormFieldFromRequest(BpmFormField bpmFormField, BpmFormField newFormField) {
        if (bpmFormField == null || newFormField == null) {
            throw new ActivitiException("'bpmFormField'和'new bpmFormField'都不能为空");
        }
        if (StringUtils.isNotBlank(newFormField.getFieldContent())) {
            if (BLANK.equals(newFormField.getFieldContent())) {
                bpmFormField.setFieldContent(null);
            } else {
                try {
                    JSONObject json = JSONObject.parseObject(newFormField.getFieldContent());
                    if (StringUtils.isNotBlank(bpmFormField.getFieldContent())) {
                        JSONObject json_ds = JSONObject.parseObject(bpmFormField.getFieldContent());
                        Map<? extends String, ? extends Object> map = toJavaObject(json, Map.class);
                        json_ds.putAll(map);
                        bpmFormField.setFieldContent(json_ds.toJSONString());
                    } else {
                        bpmFormField.setFieldContent(json.toJSONString());
                    }
                } catch (Exception e) {
                    throw new ActivitiIllegalArgumentException("FieldContent is not a json string!", e);
                }
            }
        }
    }

    /**
     * Same merge rules as populateFormFieldFromRequest, applied to the variable content: blank
     * input keeps it, the BLANK marker clears it, and otherwise new top-level keys overwrite
     * stored ones.
     */
    protected void populateVariableFromRequest(BpmVariable variable, BpmVariable newVariable) {
        if (variable == null || newVariable == null) {
            throw new ActivitiException("'bpmVariable'和'new bpmVariable'都不能为空");
        }
        if (StringUtils.isNotBlank(newVariable.getVariableContent())) {
            if (BLANK.equals(newVariable.getVariableContent())) {
                variable.setVariableContent(null);
            } else {
                try {
                    JSONObject json = JSONObject.parseObject(newVariable.getVariableContent());
                    if (StringUtils.isNotBlank(variable.getVariableContent())) {
                        JSONObject json_ds = JSONObject.parseObject(variable.getVariableContent());
                        Map<? extends String, ? extends Object> map = toJavaObject(json, Map.class);
                        json_ds.putAll(map);
                        variable.setVariableContent(json_ds.toJSONString());
                    } else {
                        variable.setVariableContent(json.toJSONString());
                    }
                } catch (Exception e) {
                    throw new ActivitiIllegalArgumentException("VariableContent is not a json string!", e);
                }
            }
        }
    }

    /**
     * Never returns null: a missing field becomes ActivitiObjectNotFoundException, which callers
     * either let through or wrap.
     */
    protected BpmFormField getFormFieldFromRequest(String formFieldId) {
        IBpmFormService formSerive = BpmServiceUtils.getBpmEngineConfiguration().getBpmFormService();
        BpmFormField bpmFormField = formSerive.queryFieldById(formFieldId);
        if (bpmFormField == null) {
            throw new ActivitiObjectNotFoundException("Could not find a bpmFormField with id '" + formFieldId
                + "' in current tenant.", BpmFormField.class);
        }
        return bpmFormField;
    }

    /**
     * A new paginator is built on each call; serverRootUrl is used when each field's response is
     * built.
     */
    protected DataResponse getFormFieldsFromQueryRequest(BpmFormFieldQueryRequest request, String serverRootUrl) {
        return new BpmFormFieldPaginateList(restResponseFactory, serverRootUrl).paginateList(request,
            BpmServiceUtils.getBpmEngineConfiguration().getBpmFormService());
    }

    /**
     * Converts a submit request into a table and its sub-tables. The table name comes from the
     * request or, when blank, from the first form the service returns for formId; if both are
     * blank it throws. Returns null when there is no form data, and the recursion below drops
     * those empty sub-form entries.
     */
    protected BpmFormTable createBpmFormTable(BpmFormSubmitRequest bpmFormSubmitRequest) {
        String tableName = bpmFormSubmitRequest.getTableName();
        // The name is resolved before the data check, so an unknown formId fails even when
        // formData is empty.
        if (tableName == null || "".equals(tableName.trim())) {
            String formId = bpmFormSubmitRequest.getFormId();
            if (formId == null || "".equals(formId.trim())) {
                throw new ActivitiException("TableName和表单ID不能都为空");
            }
            IBpmFormService formSerive = BpmServiceUtils.getBpmEngineConfiguration().getBpmFormService();
            BpmFormQueryParam param = new BpmFormQueryParam();
            param.formId(formId);
            BpmForm[] forms = formSerive.queryFormsByParam(param);
            if (forms == null || forms.length == 0) {
                throw new ActivitiException("不存在的表单.ID:" + formId);
            }
            tableName = forms[0].getTableName();
        }

        List<BpmFormSubmitData> formData = bpmFormSubmitRequest.getFormData();
        if (formData == null || formData.size() == 0) {
            return null;
        }
        List<BpmFormTableField> tableFieldList = new ArrayList<BpmFormTableField>(formData.size());
        for (BpmFormSubmitData fsd : formData) {
            BpmFormTableField tableField = new BpmFormTableField();
            tableField.setFieldName(fsd.getName());
            // Each value is typed by its declared field type, e.g. " 12 " with type number becomes
            // Integer 12.
            tableField.setFieldValue(parseObject(fsd.getValue(), fsd.getType()));
            tableFieldList.add(tableField);
        }
        BpmFormTable bpmFormTable = new BpmFormTable();
        bpmFormTable.setTableName(tableName);
        bpmFormTable.setFields(tableFieldList);
        Map<String, List<BpmFormSubmitRequest>> subFormMap = bpmFormSubmitRequest.getSubFormMap();
        if (subFormMap != null && subFormMap.size() > 0) {
            List<BpmFormTable> subTables = new ArrayList<BpmFormTable>();
            // The keys only group sub-requests; every request in every list is converted on its
            // own, and all resulting tables go into one flat list.
            Iterator<String> it = subFormMap.keySet().iterator();
            while (it.hasNext()) {
                String subFormId = it.next();
                List<BpmFormSubmitRequest> subFormDataList = subFormMap.get(subFormId);
                for (BpmFormSubmitRequest req : subFormDataList) {
                    BpmFormTable subTable = createBpmFormTable(req);
                    if (subTable != null) {
                        subTables.add(subTable);
                    }
                }
            }
            bpmFormTable.setSubTables(subTables);
        }
        return bpmFormTable;
    }

    /**
     * string and select keep the raw value untrimmed, and other types are trimmed first. boolean
     * is true only for "true" in any letter case. number gives a Double when a dot is present and
     * an Integer otherwise ("3.0" gives 3.0, "3" gives 3). A malformed number, or one without a
     * dot beyond int range, throws NumberFormatException. Any other or null type returns the
     * trimmed string.
     */
    protected Object parseObject(String strValue, String bpmFieldType) {
        if (strValue == null) {
            return null;
        }
        if ("string".equals(bpmFieldType) || "select".equals(bpmFieldType)) {
            return strValue;
        }
        strValue = strValue.trim();
        if ("boolean".equals(bpmFieldType)) {
            return Boolean.valueOf(strValue);
        }
        if ("date".equals(bpmFieldType)) {
            return parseDate(strValue);
        }
        if ("number".equals(bpmFieldType)) {
            if (strValue.contains(".")) {
                return Double.parseDouble(strValue);
            } else {
                return Integer.parseInt(strValue);
            }
        }
        return strValue;
    }

    /**
     * The pattern is picked from the input's shape. A T plus a Z anywhere takes the millisecond
     * form with a literal Z. A T alone takes date and time when longer than 11 characters, and
     * date plus T otherwise. With no T, the input takes date and time when longer than 10
     * characters, and date only otherwise. Unparseable input is logged and returned as the
     * original String instead of a Date.
     */
    protected Object parseDate(String str) {
        if (str == null) {
            return null;
        }
        try {
            if (str.indexOf("T") != -1 && str.lastIndexOf("Z") != -1) {
                return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").parse(str);
            } else if (str.indexOf("T") != -1) {
                if (str.length() > 11) {
                    return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(str);
                } else {
                    return new SimpleDateFormat("yyyy-MM-dd'T'").parse(str);
                }
            } else {
                if (str.length() > 10) {
                    return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(str);
                } else {
                    return new SimpleDateFormat("yyyy-MM-dd").parse(str);
                }
            }
        } catch (ParseException e) {
            logger.error(e.getMessage(), e);
            return str;
        }
    }
}
