/*
 * Pairs a flag that says whether rejection is allowed with the activities it may go back to.
 */
package com.galnovex.bpm.core.reject;

/**
 * 驳回检查（RejectCheckCmd）的结果：当前环节是否可驳回，及可驳回到的环节
 */
public class RejectCheckResult {

	private boolean rejectAble;

	/**
	 * null until set, whatever the flag says, so callers should check it before use.
	 */
	private RejectInfo rejectInfo;

	public boolean isRejectAble() {
		return rejectAble;
	}

	public void setRejectAble(boolean rejectAble) {
		this.rejectAble = rejectAble;
	}

	public RejectInfo getRejectInfo() {
		return rejectInfo;
	}

	public void setRejectInfo(RejectInfo rejectInfo) {
		this.rejectInfo = rejectInfo;
	}

}
