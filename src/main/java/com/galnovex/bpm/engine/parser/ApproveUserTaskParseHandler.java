/*
 * Parse handler for approval tasks. It first runs every handler the parser has registered for
 * UserTask on the element, then stores the element's reject flag as a property of the activity
 * they built. The steps must run in that order.
 */
package com.galnovex.bpm.engine.parser;

import com.galnovex.bpm.model.ApproveUserTask;

import java.util.Collection;
import java.util.Collections;

import org.activiti.bpmn.model.BaseElement;
import org.activiti.bpmn.model.UserTask;
import org.activiti.engine.impl.bpmn.parser.BpmnParse;
import org.activiti.engine.impl.pvm.process.ActivityImpl;
import org.activiti.engine.parse.BpmnParseHandler;

/**
 * 审批任务的解析：交给引擎中处理UserTask的全部解析器（活动、任务定义、历史），
 * 再在活动上记下是否可驳回（属性rejectAble）。
 */
public class ApproveUserTaskParseHandler implements BpmnParseHandler {

	@Override
	public Collection<Class<? extends BaseElement>> getHandledTypes() {
		// Registered only for ApproveUserTask, so plain user tasks keep the engine's handlers
		// alone.
		return Collections.<Class<? extends BaseElement>> singleton(ApproveUserTask.class);
	}

	@Override
	public void parse(BpmnParse bpmnParse, BaseElement element) {
		// Running the UserTask handlers gives approval tasks the same activity, task definition
		// and history setup as ordinary user tasks.
		for (BpmnParseHandler handler : bpmnParse.getBpmnParserHandlers().getHandlersFor(UserTask.class)) {
			handler.parse(bpmnParse, element);
		}
		// The activity exists only after the handlers above have created it in the current scope.
		ActivityImpl activity = bpmnParse.getCurrentScope().findActivity(element.getId());
		activity.setProperty(ApproveUserTask.REJECT_ABLE, ((ApproveUserTask) element).isRejectAble());
	}

}
