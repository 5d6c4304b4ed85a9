/*
 * Extends Activiti's designer JSON converter so approval task shapes convert in both directions
 * and an empty canvas converts to an empty model. The static block registers the approval
 * converter in both direction maps.
 */
package com.galnovex.bpm.editor.language.json.converter;

import com.fasterxml.jackson.databind.JsonNode;
import com.galnovex.bpm.model.ApproveUserTask;

import java.lang.reflect.Field;
import java.util.List;

import org.activiti.bpmn.model.BpmnModel;

/**
 * 流程设计器JSON与BpmnModel的互相转换：Activiti的转换器，加上审批任务（图元ApproveUserTask）。
 */
public class BpmnJsonConverter extends org.activiti.editor.language.json.converter.BpmnJsonConverter {

	static {
		convertersToBpmnMap.put(ApproveUserTaskJsonConverter.STENCIL_APPROVE_USER_TASK, ApproveUserTaskJsonConverter.class);
		convertersToJsonMap.put(ApproveUserTask.class, ApproveUserTaskJsonConverter.class);
		// 连线端点按两端图元的形状计算：审批任务同人工任务是矩形（Activiti的矩形图元表是私有的）
		try {
			Field rectangles = org.activiti.editor.language.json.converter.BpmnJsonConverter.class
					.getDeclaredField("DI_RECTANGLES");
			// The field is private, so it has to be made accessible first. The shared static list
			// is changed in place, so every converter instance computes flow endpoints for the
			// approval stencil as a rectangle. A missing field makes class initialization fail.
			rectangles.setAccessible(true);
			@SuppressWarnings("unchecked")
			List<String> stencils = (List<String>) rectangles.get(null);
			stencils.add(ApproveUserTaskJsonConverter.STENCIL_APPROVE_USER_TASK);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 新建模型的空画布（没有childShapes）转为没有流程的BpmnModel，由调用者建初始流程。
	 */
	@Override
	public BpmnModel convertToBpmnModel(JsonNode modelNode) {
		if (modelNode.get(EDITOR_CHILD_SHAPES) == null) {
			return new BpmnModel();
		}
		return super.convertToBpmnModel(modelNode);
	}

}
