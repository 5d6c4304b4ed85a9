/*
 * Bean pairing one activity, by id and display name, with the Participant array chosen for it;
 * AssignInfo holds an array of these, and the participants array is kept as passed, with no copy
 * or null check.
 */
package com.galnovex.bpm.core.assign;

import com.galnovex.bpm.participant.Participant;

/**
 * 一个环节的指派：环节及其参与者
 */
public class AssignInfoItem {

	private String activityId;

	private String activityName;

	private Participant[] participants;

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

	public Participant[] getParticipants() {
		return participants;
	}

	public void setParticipants(Participant[] participants) {
		this.participants = participants;
	}

}
