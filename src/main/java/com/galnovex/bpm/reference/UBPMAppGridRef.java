/*
 * Answers application reference requests by taking appValue and viewAppValue from the query
 * conditions, and the paging values and search text from params. It then calls the application
 * list query with four fixed node-property flags. The query runs only when nodeType is null or
 * empty; otherwise the result is null.
 */
package com.galnovex.bpm.reference;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.galnovex.bpm.engine.query.IListQuery;
import com.galnovex.bpm.engine.query.util.QueryKey;
import com.galnovex.bpm.service.util.ListQueryUtil;

import java.util.HashMap;
import java.util.Map;

/** 
 * 应用信息参照 
 */
public class UBPMAppGridRef extends AbstractBPMReference {

    /**
     * The query is fetched once per instance, when the instance is created.
     */
    IListQuery query =ListQueryUtil.getQuery(QueryKey.appQuery);

    @Override
    public ObjectNode getReferenceResult(Map<String, Object> params) {
        String appValue = null;
        String viewAppValue = null;
        // If the conditions are missing or are not a Map, both values stay null, yet the keys are
        // still put into the condition map below.
        Object obj = params.get(KEY_PARAMS_QUERY_CONDITIONS);
        if (obj instanceof Map<?, ?>) {
            appValue = (String) ((Map<?, ?>) obj).get("appValue");
            viewAppValue = (String) ((Map<?, ?>) obj).get("viewAppValue");
        }
        String searchText = (String) params.get(KEY_PARAMS_SEARCH_TEXT);
        String nodeType = (String) params.get("nodeType");
        int currentPage = 1;
        if (params.containsKey(KEY_PARAMS_CURRENT_PAGE)
                && params.get(KEY_PARAMS_CURRENT_PAGE) instanceof Integer) {
            currentPage = (Integer) params.get(KEY_PARAMS_CURRENT_PAGE);
        }
        // If pageSize is missing or not an Integer it stays 0, which makes the offset 0. With
        // currentPage 3 and pageSize 20, the offset is 40.
        int pageSize = 0;
        if (params.containsKey(KEY_PARAMS_PAGE_SIZE)
                && params.get(KEY_PARAMS_PAGE_SIZE) instanceof Integer) {
            pageSize = (Integer) params.get(KEY_PARAMS_PAGE_SIZE);
        }
        ObjectNode result = null;

        Map<String, Object> queryConditions = new HashMap<String, Object>(4,
                1.0f);

        queryConditions.put("appValue", appValue);
        queryConditions.put("viewAppValue", viewAppValue);
        // 仅在未指定节点类型时查询，其他情况返回 null
        if (isBlank(nodeType)) {
            // These four flags are the same for every query this class runs.
            queryConditions.put("NodeProperty_isParent", true);
            queryConditions.put("NodeProperty_canselect", false);
            queryConditions.put("ViewApplication_NodeProperty_isParent", false);
            queryConditions.put("ViewApplication_NodeProperty_canselect", true);
            result = query.loadDatas((currentPage - 1) * pageSize, pageSize,
                    searchText, queryConditions);
        }

        return result;
    }

}
