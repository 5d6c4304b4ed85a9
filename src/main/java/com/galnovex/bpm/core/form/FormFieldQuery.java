package com.galnovex.bpm.core.form;

import com.galnovex.bpm.core.base.Query;
import com.galnovex.bpm.core.entity.BpmFormField;

/**
 * Fluent filter builder for form fields. Every criterion returns FormFieldQuery so calls can be
 * chained, and results are BpmFormField records. Each single-value filter has an array form for
 * matching several values.
 */
public abstract interface FormFieldQuery
  extends Query<FormFieldQuery, BpmFormField>
{
  /**
   * 根据表单ID查询
   * @param formId 表单ID.
   * @return
   */
  public abstract FormFieldQuery formId(String formId);
  
  /**
   * 根据多个表单ID查询
   * @param formIds 表单ID数组.
   * @return
   */
  public abstract FormFieldQuery formIds(String[] formIds);
  
  /**
   * 根据字段ID查询
   * @param fieldId 字段ID.
   * @return
   */
  public abstract FormFieldQuery fieldId(String fieldId);
  
  /**
   * 根据多个字段ID查询
   * @param fieldIds 字段ID数组.
   * @return
   */
  public abstract FormFieldQuery fieldIds(String[] fieldIds);
  
  /**
   * 根据变量ID查询
   * @param variableId 变量ID.
   * @return
   */
  public abstract FormFieldQuery variableId(String variableId);
  
  /**
   * 根据多个变量ID查询
   * @param variableIds 变量ID数组.
   * @return
   */
  public abstract FormFieldQuery variableIds(String[] variableIds);
  
  /**
   * 根据组织key查询
   * @param organizationKey  组织key.
   * @return
   */
  public abstract FormFieldQuery organizationKey(String organizationKey);
  
  /**
   * 根据多个组织key查询
   * @param organizationKeys 组织key数组.
   * @return
   */
  public abstract FormFieldQuery organizationKeys(String[] organizationKeys);
  
  /**
   * 根据模型ID查询
   * @param modelId 模型ID.
   * @return
   */
  public abstract FormFieldQuery modelId(String modelId);
  
  /**
   * 根据多个模型ID查询
   * @param modelIds 模型ID数组.
   * @return
   */
  public abstract FormFieldQuery modelIds(String[] modelIds);
  
  /**
   * 根据流程ID查询
   * @param processId 流程ID.
   * @return
   */
  public abstract FormFieldQuery processId(String processId);
  
  /**
   * 根据多个流程ID查询
   * @param processIds 流程ID数组.
   * @return
   */
  public abstract FormFieldQuery processIds(String[] processIds);
  
  /**
   * 根据目标节点ID查询
   * @param activityId 目标节点ID.
   * @return
   */
  public abstract FormFieldQuery activityId(String activityId);
  
  /**
   * 根据多个目标节点ID查询
   * @param activityIds 目标节点ID数组.
   * @return
   */
  public abstract FormFieldQuery activityIds(String[] activityIds);
  
  /**
   * Controls whether the result set includes deleted data, as FormQuery.includeFalseDeletedData
   * describes.
   */
  public abstract FormFieldQuery includeFalseDeletedData(boolean paramBoolean);
  
  /**
   * Takes a column expression with an optional direction, such as "RES.CREATE_TIME_ DESC" as used
   * by the BpmFormFieldQueryParam presets.
   */
  public abstract FormFieldQuery orderBy(String orderBy);
}
