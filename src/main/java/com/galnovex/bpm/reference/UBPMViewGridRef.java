/*
 * Loads a page of views from the view list query, using only the paging values and the search
 * text.
 */
package com.galnovex.bpm.reference;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.galnovex.bpm.engine.query.IListQuery;
import com.galnovex.bpm.engine.query.util.QueryKey;
import com.galnovex.bpm.service.util.ListQueryUtil;

import java.util.Map;

/** 
 * 视图信息参照 
 */
public class UBPMViewGridRef extends AbstractBPMReference {

    IListQuery query =ListQueryUtil.getQuery(QueryKey.viewQuery);
    
    
    @Override
    public ObjectNode getReferenceResult(Map<String, Object> params) {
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
        String searchText = (String) params.get(KEY_PARAMS_SEARCH_TEXT);
        // Conditions are passed as null, so any queryConditions in params are ignored. With the
        // defaults of page 1 and size 0, the offset is 0.
        return query.loadDatas((currentPage - 1) * pageSize,
                pageSize, searchText, null);
    }

}
