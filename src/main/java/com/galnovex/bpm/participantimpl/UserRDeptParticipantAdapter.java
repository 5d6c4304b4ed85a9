/*
 * Its find returns null for every item and context, so this adapter never resolves any
 * participants.
 */
package com.galnovex.bpm.participantimpl;

import com.galnovex.bpm.participant.Participant;
import com.galnovex.bpm.participant.ProcessParticipantItem;
import com.galnovex.bpm.participant.context.ParticipantContext;

import java.util.List;

public class UserRDeptParticipantAdapter extends BaseParticipantAdapter {

	@Override
	public List<Participant> find(ProcessParticipantItem processParticipantItem, ParticipantContext participantContext) {
		return null;
	}
}
