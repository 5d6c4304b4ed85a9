/*
 * Copies a REST-layer assignment request into the core AssignInfo model, field by field, going
 * from the request down to its items and from each item down to its participants. Each list on the
 * REST side becomes an array on the core side, and the input objects are only read.
 */
package com.galnovex.bpm.rest.utils;

import com.galnovex.bpm.core.assign.AssignInfo;
import com.galnovex.bpm.core.assign.AssignInfoItem;
import com.galnovex.bpm.participant.Participant;
import com.galnovex.bpm.rest.service.api.runtime.process.BpmRestAssignInfo;
import com.galnovex.bpm.rest.service.api.runtime.process.BpmRestAssignInfoItem;
import com.galnovex.bpm.rest.service.api.runtime.process.BpmRestParticipant;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: BpmRestAssignInfoUtils
 * @Description: 将REST层的指派信息转换为核心AssignInfo
 */
public class BpmRestAssignInfoUtils {

	/**
	 * Null input gives null; otherwise execution and task ids are copied unchanged, even when
	 * null.
	 */
	public static AssignInfo getAssignInfo(BpmRestAssignInfo restAssignInfo) {
		if (restAssignInfo == null) {
			return null;
		}
		AssignInfo assignInfo = new AssignInfo();
		assignInfo.setExecutionId(restAssignInfo.getExecutionId());
		assignInfo.setTaskId(restAssignInfo.getTaskId());
		List<BpmRestAssignInfoItem> assignInfoItems = restAssignInfo.getAssignInfoItems();
		// A null or empty item list leaves the core item array unset instead of setting an empty
		// array.
		if (assignInfoItems != null && assignInfoItems.size() > 0) {
			List<AssignInfoItem> assignInfoItemList = new ArrayList<AssignInfoItem>();
				for (BpmRestAssignInfoItem bpmRestAssignInfoItem : assignInfoItems) {
					AssignInfoItem assignInfoItem = new AssignInfoItem();
					assignInfoItem.setActivityId(bpmRestAssignInfoItem.getActivityId());
					assignInfoItem.setActivityName(bpmRestAssignInfoItem.getActivityName());
					List<BpmRestParticipant> bpmRestParticipants = bpmRestAssignInfoItem.getParticipants();
					// An item with no participants keeps its participant array unset but is still
					// added to the result.
					if (bpmRestParticipants != null && bpmRestParticipants.size() > 0) {
							List<Participant> participants = new ArrayList<Participant>();
							for (BpmRestParticipant bpmRestParticipant : bpmRestParticipants) {
								Participant participant = new Participant();
								participant.setCode(bpmRestParticipant.getCode());
								participant.setId(bpmRestParticipant.getId());
								participant.setName(bpmRestParticipant.getName());
								participant.setPriority(bpmRestParticipant.getPriority());
								participant.setType(bpmRestParticipant.getType());
								participants.add(participant);
							}
							assignInfoItem.setParticipants(participants.toArray(new Participant[0]));
						}
					assignInfoItemList.add(assignInfoItem);
					}
					// The order is kept, so three REST items give a three-element array in the
					// same order.
					assignInfo.setAssignInfoItems(assignInfoItemList.toArray(new AssignInfoItem[0]));
			}
		return assignInfo;
	}
	
}
