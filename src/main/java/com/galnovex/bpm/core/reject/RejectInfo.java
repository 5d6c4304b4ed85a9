/*
 * Holds the array of reject targets; it is null until set, and the getter returns the stored array
 * itself, not a copy.
 */
package com.galnovex.bpm.core.reject;

/**
 * 驳回信息：可驳回到的环节（名称同指派信息AssignInfo）
 */
public class RejectInfo {

	private RejectInfoItem[] assignInfoItems;

	public RejectInfoItem[] getAssignInfoItems() {
		return assignInfoItems;
	}

	public void setAssignInfoItems(RejectInfoItem[] assignInfoItems) {
		this.assignInfoItems = assignInfoItems;
	}

}
