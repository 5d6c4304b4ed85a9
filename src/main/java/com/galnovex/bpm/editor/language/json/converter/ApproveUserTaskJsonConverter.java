/*
 * Converts the approval task shape between designer JSON and the BPMN model by reusing the user
 * task converter and adding one flag. Going to JSON, the parent writes all user task properties,
 * and this class then adds rejectable as the parent's Yes or No value. Going back, the parent
 * builds a plain UserTask. Its values are copied onto a new ApproveUserTask, and the flag is then
 * read from the shape's properties.
 */
package com.galnovex.bpm.editor.language.json.converter;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.galnovex.bpm.model.ApproveUserTask;

import java.util.Map;

import org.activiti.bpmn.model.FlowElement;
import org.activiti.bpmn.model.UserTask;
import org.activiti.editor.language.json.converter.UserTaskJsonConverter;

/**
 * 审批任务图元（ApproveUserTask）的转换：属性同人工任务，另有rejectable（是否可驳回，Yes/No）。
 */
public class ApproveUserTaskJsonConverter extends UserTaskJsonConverter {

	public static final String STENCIL_APPROVE_USER_TASK = "ApproveUserTask";

	public static final String PROPERTY_REJECTABLE = "rejectable";

	@Override
	protected String getStencilId(FlowElement flowElement) {
		return STENCIL_APPROVE_USER_TASK;
	}

	@Override
	protected void convertElementToJson(ObjectNode propertiesNode, FlowElement flowElement) {
		super.convertElementToJson(propertiesNode, flowElement);
		propertiesNode.put(PROPERTY_REJECTABLE,
				((ApproveUserTask) flowElement).isRejectAble() ? PROPERTY_VALUE_YES : PROPERTY_VALUE_NO);
	}

	@Override
	protected FlowElement convertJsonToElement(JsonNode elementNode, JsonNode modelNode, Map<String, JsonNode> shapeMap) {
		UserTask userTask = (UserTask) super.convertJsonToElement(elementNode, modelNode, shapeMap);
		ApproveUserTask approveUserTask = new ApproveUserTask();
		approveUserTask.setValues(userTask);
		approveUserTask.setRejectAble(getPropertyValueAsBoolean(PROPERTY_REJECTABLE, elementNode));
		return approveUserTask;
	}

}
