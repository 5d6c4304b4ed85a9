/*
 * Mutable bean with no logic; the flag is false and the AssignInfo is null until the setters are
 * called.
 */
package com.galnovex.bpm.core.assign;

/**
 * 指派检查（AssignCheckCmd）的结果：后续环节是否可指派，及各环节与其参与者
 */
public class AssignCheckResult {

	private boolean assignAble;

	private AssignInfo assignInfo;

	public boolean isAssignAble() {
		return assignAble;
	}

	public void setAssignAble(boolean assignAble) {
		this.assignAble = assignAble;
	}

	public AssignInfo getAssignInfo() {
		return assignInfo;
	}

	public void setAssignInfo(AssignInfo assignInfo) {
		this.assignInfo = assignInfo;
	}

}
