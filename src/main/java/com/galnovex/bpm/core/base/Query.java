package com.galnovex.bpm.core.base;

/**
 * 核心查询接口（表单、岗位、租户、组织、用户等查询的父接口）.
 * <p>
 * 与 Activiti 的查询一样提供 asc/desc/count/singleResult/list/listPage.
 * 
 * @param <T>
 *            查询自身的类型
 * @param <U>
 *            结果的类型
 */
public interface Query<T extends Query<?, ?>, U> extends org.activiti.engine.query.Query<T, U> {

}
