package com.galnovex.bpm.reference;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Map;

/**
 * Contract for reference lookups. Params use the KEY_PARAMS_* keys below, and paging keys are
 * present only when paging is needed.
 */
public interface IBPMReference {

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

    /** 请求参数:
     * pageSize ，currentPage 需要翻页时才会传入。
     * searchText 搜索文字，当有搜索文字时候传入
     * queryConditions 过滤
     * */
    public ObjectNode getReferenceResult(Map<String, Object> params);

    /**
     * 子类可重写此方法，对返回结果进行修改处理。
     * */
    public void modifyResult(ObjectNode result, Map<String, Object> params);
}
