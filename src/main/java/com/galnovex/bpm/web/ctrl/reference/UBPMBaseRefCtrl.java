/*
 * Gives reference controllers factory methods for Jackson object and array nodes, taken from one
 * static ObjectMapper shared by all subclasses.
 */
package com.galnovex.bpm.web.ctrl.reference;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * 参照控制器的基类：参照（com.galnovex.bpm.reference.IBPMReference）的结果以json返回
 */
public abstract class UBPMBaseRefCtrl {

	private static final ObjectMapper objectMapper = new ObjectMapper();

	protected ObjectNode createObjectNode() {
		return objectMapper.createObjectNode();
	}

	protected ArrayNode createArrayNode() {
		return objectMapper.createArrayNode();
	}
}
