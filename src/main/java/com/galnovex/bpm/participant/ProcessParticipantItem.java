/*
 * Bean for one item of a participant description. Its type selects the configuration whose adapter
 * resolves the item, and the details, the flag and the attribute map are the inputs that adapter
 * reads.
 */
package com.galnovex.bpm.participant;

import java.util.HashMap;
import java.util.Map;

/**
 * 参与者描述的一项：参与者类型（参与者配置的编码，决定由哪个适配器查找）及其明细（用户、用户组、组织、岗位...）
 */
public class ProcessParticipantItem {

	/** 参与者类型，即参与者配置的编码 */
	private String type;

	/**
	 * Null when the JSON omits details; adapters receive the array exactly as it was set.
	 */
	private ProcessParticipantDetail[] details;

	/** 只取与当前组织相同组织的用户 */
	private boolean sameorg;

	/** 扩展属性，如 rtype=MAIL（取用户邮箱） */
	private Map<String, String> others = new HashMap<String, String>();

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public ProcessParticipantDetail[] getDetails() {
		return details;
	}

	public void setDetails(ProcessParticipantDetail[] details) {
		this.details = details;
	}

	public boolean isSameorg() {
		return sameorg;
	}

	public void setSameorg(boolean sameorg) {
		this.sameorg = sameorg;
	}

	public Map<String, String> getOthers() {
		return others;
	}

	public void setOthers(Map<String, String> others) {
		this.others = others;
	}

	/**
	 * Returns null when the map was set to null or has no such key, so callers cannot tell these
	 * two cases apart.
	 */
	public String getFromOthers(String key) {
		return others == null ? null : others.get(key);
	}

}
