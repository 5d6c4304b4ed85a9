/*
 * Pairs one activity, given by id and name, with the participants chosen for it.
 */
package com.galnovex.bpm.rest.service.api.runtime.process;

import java.util.List;

/**
 * 指派信息中的一个环节及给它指定的参与者
 */
public class BpmRestAssignInfoItem {

	protected String activityId;

	protected String activityName;

	/**
	 * Null until set. The setter stores the list as given, so a caller that keeps its own
	 * reference shares the list with this item.
	 */
	protected List<BpmRestParticipant> participants;

	public String getActivityId() {
		return activityId;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public String getActivityName() {
		return activityName;
	}

	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}

	public List<BpmRestParticipant> getParticipants() {
		return participants;
	}

	public void setParticipants(List<BpmRestParticipant> participants) {
		this.participants = participants;
	}

}
