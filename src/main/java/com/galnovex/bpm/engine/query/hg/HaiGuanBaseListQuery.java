/*
 * Builds JSON list results with Jackson. Each object becomes an ObjectNode in three passes, each
 * able to overwrite the one before: first the object's own bean properties, then the subclass's
 * getNeedDatas additions, then query conditions whose keys carry the NodeProperty_ prefix.
 * changeListToObjectNode gathers these nodes into a "content" array on the result node. One
 * ObjectMapper per instance, created on first use, serves every conversion.
 */
package com.galnovex.bpm.engine.query.hg;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.galnovex.bpm.engine.query.IListQuery;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 海关列表查询的基类：把查询到的对象转成节点（对象自身的属性，加上子类给出的pk、code、name等，
 * 再加上查询条件中以 NodeProperty_ 开头的参数），结果为 {"totalCount": n, "content": [...]}。
 */
public abstract class HaiGuanBaseListQuery implements IListQuery {

	/** 查询条件中作为节点属性输出的参数前缀 */
	protected static final String NODE_PROPERTY_PREFIX = "NodeProperty_";

	/**
	 * Named after the runtime subclass, so logError output appears under the concrete query's
	 * class.
	 */
	protected Logger logger = Logger.getLogger(this.getClass());

	private ObjectMapper mapper;

	@Override
	public ObjectNode loadDatas(String searchText, Map<String, Object> queryConditions) {
		// Both int arguments are passed as 0; what zero means is left to the subclass's
		// four-argument loadDatas.
		return loadDatas(0, 0, searchText, queryConditions);
	}

	/**
	 * 获得需要的数据（pk、code、name、id、pId、nodeType等），子类按对象类型给出
	 * 
	 * @param t
	 * @param node
	 * @return
	 */
	protected abstract <T> ObjectNode getNeedDatas(T t, ObjectNode node);

	/**
	 * 把对象列表转成节点数组，放在result的content中
	 * 
	 * @param list
	 * @param result
	 * @param params
	 * @return
	 */
	protected <T> ObjectNode changeListToObjectNode(List<T> list, ObjectNode result, Map<String, Object> params) {
		if (result == null) {
			result = getMapper().createObjectNode();
		}
		// A new array always replaces any "content" already on a passed-in result. A null or empty
		// list still gives an empty array rather than no field.
		ArrayNode content = getMapper().createArrayNode();
		if (list != null) {
			for (T t : list) {
				content.add(changeObjectToObjectNode(t, null, params));
			}
		}
		result.set("content", content);
		return result;
	}

	/**
	 * 把对象转成节点：对象自身的属性、需要的数据，以及参数中以 NodeProperty_ 开头的值
	 * 
	 * @param t
	 * @param node
	 * @param params
	 * @return
	 */
	protected <T> ObjectNode changeObjectToObjectNode(T t, ObjectNode node, Map<String, Object> params) {
		if (node == null) {
			node = getMapper().createObjectNode();
		}
		if (t != null) {
			// Jackson serializes the bean into a tree. If the value serializes to something other
			// than an object, such as a string or a number, it adds no properties here and only
			// the later additions apply.
			Object tree = getMapper().valueToTree(t);
			if (tree instanceof ObjectNode) {
				node.setAll((ObjectNode) tree);
			}
		}
		// Runs after the bean's properties are copied, so same-named fields from getNeedDatas win.
		// It is also called when t is null, and the node it returns is the one used from here on.
		node = getNeedDatas(t, node);
		if (params != null) {
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				String key = entry.getKey();
				// For example, key "NodeProperty_color" with value "red" sets field "color" to
				// "red". A key equal to the bare prefix is skipped because it would produce an
				// empty field name.
				if (key != null && key.startsWith(NODE_PROPERTY_PREFIX) && key.length() > NODE_PROPERTY_PREFIX.length()) {
					node.set(key.substring(NODE_PROPERTY_PREFIX.length()), getMapper().valueToTree(entry.getValue()));
				}
			}
		}
		return node;
	}

	protected ObjectMapper getMapper() {
		// Created on first call and then reused by this instance.
		if (mapper == null) {
			mapper = new ObjectMapper();
		}
		return mapper;
	}

	/**
	 * 取查询条件中key的值
	 * 
	 * @param queryConditions
	 * @param key
	 * @return
	 */
	protected Object getQueryCondition(Map<String, Object> queryConditions, String key) {
		// Null-safe: a missing map or key gives null, the same as an absent entry.
		if (queryConditions == null || key == null) {
			return null;
		}
		return queryConditions.get(key);
	}

	protected boolean isBlank(String value) {
		// Only null and "" count as blank; a string of spaces does not.
		return value == null || value.equals("");
	}

	protected void logError(String message, Throwable e) {
		logger.error(message, e);
	}
}
