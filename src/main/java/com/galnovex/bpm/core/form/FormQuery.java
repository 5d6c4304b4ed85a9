package com.galnovex.bpm.core.form;

import com.galnovex.bpm.core.base.Query;
import com.galnovex.bpm.core.entity.BpmForm;

/**
 * 表单查询接口.
 */
public interface FormQuery extends Query<FormQuery, BpmForm> {

    /**
     * 根据表单ID查询
     * @param formId 表单ID.
     * @return
     */
    FormQuery formId(String formId);
    /**
     * 根据多个表单ID查询
     * @param formIds 表单ID数组.
     * @return
     */
    FormQuery formIds(String[] formIds);
    
    /**
     * 根据标题查询
     * @param title 标题.
     * @return
     */
    FormQuery title(String title);
    /**
     * 根据标题查询
     * @param title 标题.
     * @return
     */
    FormQuery titleLike(String title);
    /**
     * 根据标题查询, 忽略大小写
     * @param title 标题.
     * @return
     */
    FormQuery titleLikeIgnoreCase(String title);

    /**
     * 根据组织key查询
     * @param organizationKey  组织key.
     * @return
     */
    FormQuery organizationKey(String organizationKey);
    /**
     * 根据多个组织key查询
     * @param organizationKeys 组织key数组.
     * @return
     */
    FormQuery  organizationKeys(String[] organizationKeys);

    /**
     * 根据模型ID查询
     * @param modelId  模型ID.
     * @return
     */
    FormQuery modelId(String modelId);
    /**
     * 根据多个模型ID查询
     * @param modelIds  模型ID数组.
     * @return
     */
    FormQuery  modelIds(String[] modelIds);
    
    /**
     * 根据父ID查询
     * @param pId  父ID.
     * @return
     */
    FormQuery pId(String pId);
    /**
     * 根据父ID为null查询
     * @return
     */
    FormQuery pIdIsNull();
    /**
     * 根据父ID不为null查询
     * @return
     */
    FormQuery pIdIsNotNull();
    /**
     * 根据多个父ID查询
     * @param pIds  父ID数组.
     * @return
     */
    FormQuery  pIds(String[] pIds);
    
    /**
     * 根据流程ID查询
     * @param processId  流程ID.
     * @return
     */
    FormQuery processId(String processId);
    /**
     * 根据流程ID为null查询
     * @return
     */
    FormQuery processIdIsNull();
    /**
     * 根据流程ID不为null查询
     * @return
     */
    FormQuery processIdIsNotNull();
    /**
     * 根据多个流程ID查询
     * @param processIds 流程ID数组.
     * @return
     */
    FormQuery processIds(String[] processIds);
    /**
     * 根据流程key查询
     * @param processKey 流程key.
     * @return
     */
    FormQuery processKey(String processKey);
    /**
     * 根据多个流程key查询
     * @param processKeys 流程key数组.
     * @return
     */
    FormQuery processKeys(String[] processKeys);

    /**
     * 根据目标节点ID查询
     * @param activityId 目标节点ID.
     * @return
     */
    FormQuery activityId(String activityId);
    /**
     * 根据目标节点ID为null查询
     * @return
     */
    FormQuery activityIdIsNull();
    /**
     * 根据目标节点ID不为null查询
     * @return
     */
    FormQuery activityIdIsNotNull();
    /**
     * 根据多个目标节点ID查询
     * @param activityIds 目标节点ID数组.
     * @return
     */
    FormQuery activityIds(String[] activityIds);

    /**
     * 根据表单分类key查询 
     * @param category 表单分类key.
     * @return
     */
    FormQuery category(String category);
    /**
     * 根据多个表单分类key查询 
     * @param categories 表单分类key数组.
     * @return
     */
    FormQuery categories(String[] categories);

    /**
     * 查询结果集中包含或者不包含字段信息
     * @param includeFields true表示包含, false表示不包含.
     * @return
     */
    FormQuery includeFields(boolean includeFields);
    /**
     * 查询结果集中包含或者不包含子表单信息
     * @param includeSubForms true表示包含，false表示不包含.
     * @return
     */
    FormQuery includeSubForms(boolean includeSubForms);

    /**
     * 控制查询结果集中是否包含已删除的数据
     * @param includeFalseDeletedData
     * @return
     */
    FormQuery  includeFalseDeletedData(boolean includeFalseDeletedData);

    /**
     * 控制查询结果集中是否只包含正常的数据
     * @param includeOnlyNormalData
     * @return
     */
    FormQuery  includeOnlyNormalData(boolean includeOnlyNormalData);
    
    
    /**
     * 根据选人控件的类型查询
     * @param authType 选人控件类型
     * @return
     */
    FormQuery authType(String authType);
    
    /**
     * 根据选人控件的ID查询
     * @param authId 选人控件ID
     *  @return
     */
    FormQuery authId(String authId);
    
    /**
     * 根据访问类型查询
     * @param accessType 访问类型
     * @return
     */
    FormQuery accessType(String accessType);
    
}
