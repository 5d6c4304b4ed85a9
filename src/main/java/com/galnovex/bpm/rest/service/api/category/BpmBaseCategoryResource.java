/*
 * Shared base for the category REST controllers: it holds the injected response factory and two
 * helpers that subclasses call before touching a category. populateCategoryFromRequest copies a
 * request body onto an entity after rejecting null arguments, and getCategoryFromRequest loads a
 * category by id from the engine's category service. Read, update and delete handlers all go
 * through getCategoryFromRequest first, so an unknown id fails before any other work.
 */
package com.galnovex.bpm.rest.service.api.category;

import com.galnovex.bpm.core.category.CategoryService;
import com.galnovex.bpm.core.entity.CategoryEntity;
import com.galnovex.bpm.core.entity.UserEntity;
import com.galnovex.bpm.rest.utils.BeanUtils;
import com.galnovex.bpm.server.BpmServiceUtils;

import org.activiti.engine.ActivitiException;
import org.activiti.engine.ActivitiObjectNotFoundException;
import org.activiti.rest.service.api.RestResponseFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 分类服务的基础处理类,该类定义了访问分类服务的一些方法
 */
public class BpmBaseCategoryResource {

    /**
     * Subclasses cast this bean to BpmRestResponseFactory to build category responses, so the
     * injected factory must be of that type.
     */
    @Autowired
    protected RestResponseFactory restResponseFactory;


    /**
     * 将BpmCategoryRequest的数据拷贝到CategoryEntity中
     *
     * @param categoryEntity     CategoryEntity实体
     * @param bpmCategoryRequest BpmCategoryRequest
     */
    protected void populateCategoryFromRequest(CategoryEntity categoryEntity, BpmCategoryRequest bpmCategoryRequest) {
        // Both objects are required; a null on either side fails here with an ActivitiException
        // instead of inside the copy.
        if (categoryEntity == null || bpmCategoryRequest == null) {
            throw new ActivitiException("'categoryEntity' 和'bpmCategoryRequest'都不能为空");
        }
        BeanUtils.copyProperties(categoryEntity, bpmCategoryRequest);
    }

    /**
     * 根据id返回CategoryEntity
     *
     * @param id CategoryEntity的id
     * @return CategoryEntity 返回相应的CategoryEntity实体数据
     */
    protected CategoryEntity getCategoryFromRequest(String id) {
        // The service is looked up through the static engine configuration on every call, not
        // through an injected field.
        CategoryService categoryService = BpmServiceUtils.getBpmEngineConfiguration().getCategoryService();
        CategoryEntity category = (CategoryEntity) categoryService.getCategoryById(id);
        // A missing category becomes a not-found exception, so callers never receive null.
        if (category == null) {
            throw new ActivitiObjectNotFoundException("Could not find a category with id '" + id + "'.", UserEntity.class);
        }
        return category;
    }

}
