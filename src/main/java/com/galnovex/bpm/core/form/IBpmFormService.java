/*
 * Form service interface that adds form and form-table operations to the field and variable
 * operations it inherits. Forms follow the same by-id, by-param list and count, add, modify and
 * delete pattern, and deleteUnwantedForms takes a query param instead of a single form. Form
 * tables pass through a BpmFormTable argument, and addFormTable returns a String where the other
 * writes return an int.
 */
package com.galnovex.bpm.core.form;

import com.galnovex.bpm.core.entity.BpmForm;
import com.galnovex.bpm.core.impl.BpmFormQueryParam;
import com.galnovex.bpm.core.impl.BpmFormTable;

import java.util.List;
import java.util.Map;

/**
 * 表单服务接口
 */
public  interface IBpmFormService extends IBpmFormFieldService{

    BpmForm queryFormById(String formId);
    BpmForm[] queryFormsByParam(BpmFormQueryParam formQuery);
    long queryFormCountByParam(BpmFormQueryParam formQuery);
    int addForm(BpmForm form);
    int modifyForm(BpmForm form);
    int deleteForm(BpmForm form);
    int deleteUnwantedForms(BpmFormQueryParam formQuery);
    int createFormTable(BpmFormTable formTable);
    List<Map<String,Object>> queryFormTable(BpmFormTable formTable);
    String addFormTable(BpmFormTable formTable);
    int modifyFormTable(BpmFormTable formTable);
    int  deleteFormTable(BpmFormTable formTable);
    int modifyFormTableColumns(BpmFormTable formTable);
    int addFormTemplateData(Map<String, Object> map);
    void createFormTemplateData(String tempOrganizationKey, String tempModelId, String organizationKey,
			String modelId, String processId, String processKey);
}
