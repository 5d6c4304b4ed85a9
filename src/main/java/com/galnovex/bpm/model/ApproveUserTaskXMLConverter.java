/*
 * Reads and writes the approveUserTask BPMN element. Reading lets the UserTask converter parse the
 * element, then copies the result into an ApproveUserTask and adds the rejectAble attribute.
 * Writing adds rejectAble after the inherited attributes.
 */
package com.galnovex.bpm.model;

import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import org.activiti.bpmn.converter.UserTaskXMLConverter;
import org.activiti.bpmn.model.BaseElement;
import org.activiti.bpmn.model.BpmnModel;
import org.activiti.bpmn.model.UserTask;

/**
 * 审批任务的BPMN XML读写：元素approveUserTask，内容同userTask，另有activiti:rejectAble属性。
 * 由BpmEngineConfiguration注册到BpmnXMLConverter。
 */
public class ApproveUserTaskXMLConverter extends UserTaskXMLConverter {

	public static final String ELEMENT_APPROVE_USER_TASK = "approveUserTask";

	@Override
	public Class<? extends BaseElement> getBpmnElementType() {
		return ApproveUserTask.class;
	}

	@Override
	protected String getXMLElementName() {
		return ELEMENT_APPROVE_USER_TASK;
	}

	@Override
	protected BaseElement convertXMLToElement(XMLStreamReader xtr, BpmnModel model) throws Exception {
		// 属性须在读子元素之前取
		String rejectAble = xtr.getAttributeValue(ACTIVITI_EXTENSIONS_NAMESPACE, ApproveUserTask.REJECT_ABLE);
		// The parent converter builds a plain UserTask from the element and its children.
		UserTask userTask = (UserTask) super.convertXMLToElement(xtr, model);
		// 父类把它当扩展属性留下了，这里单独读写
		userTask.getAttributes().remove(ApproveUserTask.REJECT_ABLE);

		ApproveUserTask approveUserTask = new ApproveUserTask();
		// setValues copies the parsed task's fields. The XML row and column are set separately so
		// that validation messages can point at the source position.
		approveUserTask.setValues(userTask);
		approveUserTask.setXmlRowNumber(userTask.getXmlRowNumber());
		approveUserTask.setXmlColumnNumber(userTask.getXmlColumnNumber());
		// parseBoolean gives false for a missing attribute and for anything other than "true" in
		// any letter case, so the flag defaults to off.
		approveUserTask.setRejectAble(Boolean.parseBoolean(rejectAble));
		return approveUserTask;
	}

	@Override
	protected void writeAdditionalAttributes(BaseElement element, BpmnModel model, XMLStreamWriter xtw) throws Exception {
		super.writeAdditionalAttributes(element, model, xtw);
		// Always written, including the value false, so a saved element always carries the
		// attribute. The element must be an ApproveUserTask, or this cast throws.
		writeQualifiedAttribute(ApproveUserTask.REJECT_ABLE, String.valueOf(((ApproveUserTask) element).isRejectAble()), xtw);
	}

}
