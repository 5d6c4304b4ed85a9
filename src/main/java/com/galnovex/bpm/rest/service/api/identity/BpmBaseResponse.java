/*
 * Being a LinkedHashMap, a response keeps its entries in insertion order and is read as a map, not
 * as a bean.
 */
package com.galnovex.bpm.rest.service.api.identity;

import java.util.LinkedHashMap;

/**
 * 实体的REST响应：子类以 BeanUtils.copyProperties(this, entity) 把实体的属性复制进来，
 * 响应即是属性名到值的映射，JSON带上实体的全部属性。
 */
public class BpmBaseResponse extends LinkedHashMap<String, Object> {

	private static final long serialVersionUID = 1L;

}
