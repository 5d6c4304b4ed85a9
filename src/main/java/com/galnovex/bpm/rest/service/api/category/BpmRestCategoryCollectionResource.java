/*
 * REST controller for category collections: a POST query that returns categories matching a
 * category id, and a POST that creates a category. The query wraps its results in an unpaged
 * DataResponse. Creation copies the request onto a fresh entity, then checks that any given id is
 * unused, that code and name are not blank, and that the code is unused within the authenticated
 * tenant, before saving. The reply to a create carries a root URL derived from the request URL.
 */
package com.galnovex.bpm.rest.service.api.category;

import com.galnovex.bpm.core.category.CategoryService;
import com.galnovex.bpm.core.entity.CategoryEntity;
import com.galnovex.bpm.core.impl.CategoryLinkQueryParam;
import com.galnovex.bpm.core.impl.CategoryQueryParam;
import com.galnovex.bpm.engine.conf.BpmEngineConfiguration;
import com.galnovex.bpm.engine.impl.BpmAuthentication;
import com.galnovex.bpm.rest.service.api.BpmRestResponseFactory;
import com.galnovex.bpm.server.BpmServiceUtils;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.activiti.engine.ActivitiException;
import org.activiti.rest.common.api.DataResponse;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class BpmRestCategoryCollectionResource extends BpmBaseCategoryResource {

    @Autowired
    protected BpmEngineConfiguration bpmEngineConfiguration;

    /**
     * 按分类id查询分类
     */
    @RequestMapping(value = "/category/ext/query/categories", method = RequestMethod.POST, produces = "application/json")
    public DataResponse getCategories(@RequestBody BpmRestCategoryQueryRequest bpmRestCategoryRequest,
                                      HttpServletRequest httpRequest, HttpServletResponse response) {

        // The query uses the injected configuration, while creation reaches the service through
        // the static BpmServiceUtils.
        CategoryService categoryService = this.bpmEngineConfiguration.getCategoryService();

        CategoryQueryParam categroyQueryParam = new CategoryQueryParam();
        categroyQueryParam.setCategoryId(bpmRestCategoryRequest.getCategoryId());
        // Only the category id from the request body is set as a filter.
        List<CategoryEntity> allList = categoryService.getList(categroyQueryParam);
        DataResponse dataResponse = new DataResponse();
        // No paging is applied: start is 0 and size and total both equal the full result count,
        // e.g. 3 matches give start 0, size 3, total 3; a null list counts as 0.
        dataResponse.setStart(0);
        dataResponse.setSize(allList == null ? 0 : allList.size());
        dataResponse.setTotal(allList == null ? 0 : allList.size());
        // For a null or empty result the data field is never set, so only the counts are returned.
        if (allList != null && allList.size() > 0) {
            List<BpmRestCategoryResponse> bpmRestCategoryResponseList = new ArrayList<BpmRestCategoryResponse>();
            for (CategoryEntity categoryEntity : allList) {
                // Each entity is converted with the response constructor rather than the response
                // factory, so no server URL is passed in.
                BpmRestCategoryResponse bpmRestCategoryResponse = new BpmRestCategoryResponse(categoryEntity);
                bpmRestCategoryResponseList.add(bpmRestCategoryResponse);
            }
            dataResponse.setData(bpmRestCategoryResponseList);
        }
        return dataResponse;
    }

    /**
     * Looks up the categories authorized for a user and rethrows any failure as an
     * ActivitiException with the original cause attached.
     */
    private List<CategoryEntity> getAuthorizedList(CategoryService categoryService, CategoryLinkQueryParam categoryLinkQueryParam) {
        List<CategoryEntity> list = null;
        try {
            list = categoryService.findAuthorizedCategoriesByUserId(categoryLinkQueryParam);
        } catch (Exception e) {
            throw new ActivitiException("查找有权限的目录报错：", e);
        }
        return list;
    }

    /**
     * 新增分类支持POST创建分类
     */
    @RequestMapping(value = "/category/ext/categories", method = RequestMethod.POST, produces = "application/json")
    public BpmRestCategoryResponse createCategory(@RequestBody BpmCategoryRequest bpmRequest,
                                                  HttpServletRequest request, HttpServletResponse response) {
        CategoryEntity categoryEntity = new CategoryEntity();
        // The new entity takes its fields from the request body, including an id if the client
        // sent one.
        populateCategoryFromRequest(categoryEntity, bpmRequest);

        /**
         * 如果存在id的话，判断查询返回是否为空
         * 对于同样的id必须返回异常
         */
        if (StringUtils.isNotBlank(categoryEntity.getId()) && BpmServiceUtils.getBpmEngineConfiguration()
                .getCategoryService().getCategoryById(categoryEntity.getId()) != null) {
            // A blank id skips the lookup; only a non-blank id that already exists is rejected.
            throw new ActivitiException("分类主键已存在！");
        }
        // Blank means null, empty or whitespace only, per commons-lang StringUtils.
        if (StringUtils.isBlank(categoryEntity.getCode())) {
            throw new ActivitiException("分类Code不能为空！");
        }
        if (StringUtils.isBlank(categoryEntity.getName())) {
            throw new ActivitiException("分类名称不能为空！");
        }
        // The duplicate-code query filters on the requested code together with the authenticated
        // tenant id.
        CategoryQueryParam categoryQueryParam = new CategoryQueryParam();
        categoryQueryParam.setCode(bpmRequest.getCode());
        String tenantId = BpmAuthentication.getAuthenticatedTenantId();
        categoryQueryParam.setTenantId(tenantId);
        // Any existing match, even one, rejects the new code.
        long count = BpmServiceUtils.getBpmEngineConfiguration().getCategoryService().getList(categoryQueryParam).size();
        if (count != 0) {
            throw new ActivitiException("编码为" + bpmRequest.getCode() + "已存在!");
        }

        try {
            // Save failures are rethrown with the original exception kept as the cause.
            BpmServiceUtils.getBpmEngineConfiguration().getCategoryService().save(categoryEntity);

        } catch (Exception e) {
            throw new ActivitiException("保存分类时出错了", e);
        }
        return ((BpmRestResponseFactory) restResponseFactory).createCategoryResponse(categoryEntity
                , request.getRequestURL().toString().replace("/category/ext/categories", ""));
    }


}
