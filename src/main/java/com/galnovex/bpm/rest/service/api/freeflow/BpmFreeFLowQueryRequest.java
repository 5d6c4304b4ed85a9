/*
 * Holds a process definition id, a list of user ids and a counter-sign flag for one request.
 */
package com.galnovex.bpm.rest.service.api.freeflow;

import java.util.List;

/**
 * POST repository/freeflow/addactivity: 给流程定义（processId）加一个审批环节，由 userIdList 中的用户审批；
 * counterSign 为 true 时是会签（多实例）环节
 */
public class BpmFreeFLowQueryRequest {

	protected String processId;

	protected List<String> userIdList;

	/**
	 * A Boolean object, so it has three states: true, false, or null when the request omits it.
	 * Code that unboxes it must handle null.
	 */
	protected Boolean counterSign;

	public String getProcessId() {
		return processId;
	}

	public void setProcessId(String processId) {
		this.processId = processId;
	}

	public List<String> getUserIdList() {
		return userIdList;
	}

	public void setUserIdList(List<String> userIdList) {
		this.userIdList = userIdList;
	}

	public Boolean getCounterSign() {
		return counterSign;
	}

	public void setCounterSign(Boolean counterSign) {
		this.counterSign = counterSign;
	}

}
