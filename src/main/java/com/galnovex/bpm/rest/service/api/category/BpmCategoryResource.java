/*
 * REST controller for one category at /category/ext/categories/{categoryId}: GET returns it,
 * DELETE removes it and PUT updates its code, name and parent. Every handler first loads the
 * entity through getCategoryFromRequest, so an unknown id is rejected before any query or save.
 * GET and PUT build their reply with BpmRestResponseFactory and pass it a server root URL cut from
 * the incoming request URL.
 */
package com.galnovex.bpm.rest.service.api.category;

import com.galnovex.bpm.core.entity.CategoryEntity;
import com.galnovex.bpm.core.impl.CategoryQueryParam;
import com.galnovex.bpm.engine.conf.BpmEngineConfiguration;
import com.galnovex.bpm.rest.service.api.BpmRestResponseFactory;
import com.galnovex.bpm.server.BpmServiceUtils;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.activiti.engine.ActivitiException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * 分类服务类。包括查询，删除和更新
 */
@RestController
public class BpmCategoryResource extends BpmBaseCategoryResource {

    @Autowired
    protected BpmEngineConfiguration bpmEngineConfiguration;

    /**
     * 获取分类详情
     */
    @RequestMapping(value = "/category/ext/categories/{categoryId}", method = RequestMethod.GET, produces = "application/json")
    public BpmRestCategoryResponse getCategory(@PathVariable String categoryId, HttpServletRequest request) {
        CategoryEntity category = getCategoryFromRequest(categoryId);
        String serverRootUrl = request.getRequestURL().toString();
        serverRootUrl = serverRootUrl.substring(0, serverRootUrl.indexOf("/category/ext/categories/"));
        return ((BpmRestResponseFactory) restResponseFactory).createCategoryResponse(category, serverRootUrl);
    }


    /**
     * 删除分类
     */
    @RequestMapping(value = "/category/ext/categories/{categoryId}", method = RequestMethod.DELETE)
    public void deleteCategory(@PathVariable String categoryId, HttpServletResponse response) {
        CategoryEntity category = getCategoryFromRequest(categoryId);
        try {
            // Any failure while deleting is rethrown as an ActivitiException carrying the category
            // id.
            BpmServiceUtils.getBpmEngineConfiguration().getCategoryService().delete(category);
        } catch (Exception e) {
            throw new ActivitiException("删除组织报错了'" + categoryId + "'");
        }
        // A successful delete answers 204 with no body.
        response.setStatus(HttpStatus.NO_CONTENT.value());
    }


    /**
     * 更新分类，编码不能重复
     */
    @RequestMapping(value = "/category/ext/categories/{categoryId}", method = RequestMethod.PUT, produces = "application/json")
    public BpmRestCategoryResponse updateCategory(@PathVariable String categoryId,
                                                  @RequestBody BpmCategoryRequest bpmRestRequest, HttpServletRequest request) {
        CategoryEntity category = getCategoryFromRequest(categoryId);
        /**
         * 编码不能同名
         */
        String cagtegoryCode = bpmRestRequest.getCode();
        // A null code leaves the stored code untouched; any non-null value, even an empty string,
        // goes through the uniqueness check below.
        if (cagtegoryCode != null) {
            CategoryQueryParam categoryQueryParam = new CategoryQueryParam();
            categoryQueryParam.setCode(cagtegoryCode);
            BpmServiceUtils.getBpmEngineConfiguration().getCategoryService().getList(categoryQueryParam);
            // Every category already holding the requested code is listed; the count decides
            // whether the new code may be used.
            List categoryList = BpmServiceUtils.getBpmEngineConfiguration().getCategoryService().getList(categoryQueryParam);
            int count = categoryList.size();
            //多条记录使用该编码时，编码不能更新
            if (count > 1) {
                throw new ActivitiException("编码为" + bpmRestRequest.getCode() + "已存在!");
            }
            //count==1时，使用该编码的记录只能是自己，其他情况不能更新编码
            if (count == 1) {
                CategoryEntity categoryEntity = (CategoryEntity) categoryList.get(0);
                if (!categoryEntity.getId().equals(categoryId)) {
                    throw new ActivitiException("编码为" + bpmRestRequest.getCode() + "已存在!");
                }
            }
            //编码校验通过后更新编码
            category.setCode(bpmRestRequest.getCode());
        }
        // Name and parent are overwritten only when present, so a PUT that omits them keeps the
        // stored values, and null cannot clear them.
        if (bpmRestRequest.getName() != null) {
            category.setName(bpmRestRequest.getName());
        }
        if (bpmRestRequest.getParent() != null) {
            category.setParent(bpmRestRequest.getParent());
        }
        // A save failure is rethrown as an ActivitiException naming the category id.
        try {
            BpmServiceUtils.getBpmEngineConfiguration().getCategoryService().save(category);
        } catch (Exception e) {
            throw new ActivitiException("更新分类报错了'" + categoryId + "'");
        }
        // Same root URL derivation as in getCategory.
        String serverRootUrl = request.getRequestURL().toString();
        serverRootUrl = serverRootUrl.substring(0, serverRootUrl.indexOf("/category/ext/categories/"));
        return ((BpmRestResponseFactory) restResponseFactory).createCategoryResponse(category, serverRootUrl);
    }


}
