/*
 * Declares a grid data source that reuses the same request-parameter keys as IBPMReference. It
 * adds methods for a record count, a page of items, a JSON array form and an in-place adjustment
 * of a root JSON node.
 */
package com.galnovex.bpm.reference;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.galnovex.bpm.engine.query.data.Item;

import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;

public interface IGridReference {

    /** 默认请求参数 
     *pageSize 每页的条数
     * **/
    public static String KEY_PARAMS_PAGE_SIZE = "pageSize";
    /** 默认请求参数 
     *currentPage 当前页码
     * **/
    public static String KEY_PARAMS_CURRENT_PAGE = "currentPage";
    /** 默认请求参数 
     * searchText 搜索文本
     * **/
    public static String KEY_PARAMS_SEARCH_TEXT = "searchText";
    /** 默认请求参数 
     * queryConditions 查询条件
     * reference类型 返回的可能是Map<K,V>类型，在后台可以获得，返回json的则为json字符串
     * **/
    public static String KEY_PARAMS_QUERY_CONDITIONS = "queryConditions";

    /** 获取查询的数据记录总数 */
    public int total(Map<String, Object> params);
    public List<Item> getItems(Map<String, Object> params);
    public JSONArray getArrays(Map<String, Object> params);
    /**
     * Returns nothing, so any change is made directly on the given root node.
     */
    public void resetRootNode(ObjectNode root, Map<String, Object> params);
}
