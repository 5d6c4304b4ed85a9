/*
 * Its find calls getCategory on the context, discards the value, and returns null for every item.
 */
package com.galnovex.bpm.participantimpl;

import com.galnovex.bpm.participant.Participant;
import com.galnovex.bpm.participant.ProcessParticipantItem;
import com.galnovex.bpm.participant.context.ParticipantContext;

import java.util.List;

/**
 * 单位选择器
 *
 */
public class TopDeptAdapter extends BaseParticipantAdapter {

	@Override
	public List<Participant> find(ProcessParticipantItem processParticipantItem, ParticipantContext participantContext) {
		getCategory(participantContext);
		return null;
	}
}
