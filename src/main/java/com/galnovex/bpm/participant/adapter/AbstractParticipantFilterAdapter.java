/*
 * Base class for filter adapters; the inherited filter returns null whatever list and context it
 * gets, so subclasses override it.
 */
package com.galnovex.bpm.participant.adapter;

import com.galnovex.bpm.participant.Participant;
import com.galnovex.bpm.participant.context.ParticipantContext;

import java.util.List;

public abstract class AbstractParticipantFilterAdapter implements ParticipantFilterAdapter{

	@Override
	public List<Participant> filter(List<Participant> fromAdapter, ParticipantContext context) {
		return null;
	}

}
