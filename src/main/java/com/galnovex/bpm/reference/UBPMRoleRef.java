/*
 * Loads a page of roles from the role list query. It filters by viewValue and appValue taken from
 * the query conditions and by the search text. The query always runs, whatever else is in params.
 */
package com.galnovex.bpm.reference;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.galnovex.bpm.engine.query.IListQuery;
import com.galnovex.bpm.engine.query.util.QueryKey;
import com.galnovex.bpm.service.util.ListQueryUtil;

import java.util.HashMap;
import java.util.Map;

/** 
 * 角色信息参照 
 */
public class UBPMRoleRef extends AbstractBPMReference {

    IListQuery query =ListQueryUtil.getQuery(QueryKey.roleQuery);

    @Override
    public ObjectNode getReferenceResult(Map<String, Object> params) {
        String searchText = (String) params.get(KEY_PARAMS_SEARCH_TEXT);
        String viewValue = null;
        String appValue = null;
        Object obj = params.get(KEY_PARAMS_QUERY_CONDITIONS);
        // If the conditions are missing or are not a Map, both filters stay null, but both keys
        // are still added to the map.
        if (obj instanceof Map<?, ?>) {
            viewValue = (String) ((Map<?, ?>) obj).get("viewValue");
            appValue = (String) ((Map<?, ?>) obj).get("appValue");
        }
        Map<String, Object> queryConditions = new HashMap<String, Object>(4,
                1.0f);
        queryConditions.put("viewValue", viewValue);
        queryConditions.put("appValue", appValue);
        // Paging values that are not Integer, such as a Long or the String "2", are ignored, so
        // the defaults of page 1 and size 0 apply.
        int currentPage = 1;
        if (params.containsKey(KEY_PARAMS_CURRENT_PAGE)
                && params.get(KEY_PARAMS_CURRENT_PAGE) instanceof Integer) {
            currentPage = (Integer) params.get(KEY_PARAMS_CURRENT_PAGE);
        }
        int pageSize = 0;
        if (params.containsKey(KEY_PARAMS_PAGE_SIZE)
                && params.get(KEY_PARAMS_PAGE_SIZE) instanceof Integer) {
            pageSize = (Integer) params.get(KEY_PARAMS_PAGE_SIZE);
        }

        // The offset is (currentPage - 1) * pageSize; for example, page 2 with size 10 starts at
        // 10.
        return query.loadDatas((currentPage - 1) * pageSize,
                pageSize, searchText, queryConditions);
    }
}
