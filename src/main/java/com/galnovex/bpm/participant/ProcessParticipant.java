/*
 * Top-level participant description bound from JSON, an array of items that are resolved one by
 * one; the array stays null when the JSON lacks the key, and the service then finds no
 * participants.
 */
package com.galnovex.bpm.participant;

/**
 * 环节的参与者描述：流程定义中 ${bpmBean.getUser("<json>")} 的json，由json-lib转换而来，
 * 如 {'processParticipantItems':[{'type':'USER','details':[{'id':'u1'},{'id':'u2'}]},{'type':'CURRENT_USER'}]}
 */
public class ProcessParticipant {

	private ProcessParticipantItem[] processParticipantItems;

	public ProcessParticipantItem[] getProcessParticipantItems() {
		return processParticipantItems;
	}

	public void setProcessParticipantItems(ProcessParticipantItem[] processParticipantItems) {
		this.processParticipantItems = processParticipantItems;
	}

}
