/*
 * BPMN model element for a user task that carries an extra rejectAble flag, read and written by
 * ApproveUserTaskXMLConverter.
 */
package com.galnovex.bpm.model;

import org.activiti.bpmn.model.UserTask;

/**
 * 审批任务：可驳回（rejectAble）的人工任务。BPMN XML中为approveUserTask元素（ApproveUserTaskXMLConverter读写），
 * 引擎解析为userTask活动，活动属性rejectAble为其是否可驳回。
 */
public class ApproveUserTask extends UserTask {

	/** XML属性（activiti命名空间）及解析后活动属性的名称 */
	public static final String REJECT_ABLE = "rejectAble";

	/**
	 * Defaults to false until a value is set.
	 */
	private boolean rejectAble;

	public boolean isRejectAble() {
		return rejectAble;
	}

	public void setRejectAble(boolean rejectAble) {
		this.rejectAble = rejectAble;
	}

}
