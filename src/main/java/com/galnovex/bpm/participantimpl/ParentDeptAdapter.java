/*
 * find() only checks that the current definition's deployment and any category resolve, throwing
 * if not; when they do it returns null.
 */
package com.galnovex.bpm.participantimpl;

import com.galnovex.bpm.participant.Participant;
import com.galnovex.bpm.participant.ProcessParticipantItem;
import com.galnovex.bpm.participant.context.ParticipantContext;

import java.util.List;

/**
 * <p>
 * Description:[父部门机构]
 * </p>
 */
public class ParentDeptAdapter extends BaseParticipantAdapter {

	@Override
	public List<Participant> find(ProcessParticipantItem processParticipantItem,
			ParticipantContext participantContext) {
		super.getCategory(participantContext);
		
		return null;
	}

}
