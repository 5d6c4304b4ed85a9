/*
 * Resolves participants from the post ids listed in the item's details. The ids are deduplicated
 * and looked up through the user service of the command context's engine configuration. The
 * returned users are converted by getResult, where the mail and same-org rules apply.
 */
package com.galnovex.bpm.participant.defaultImpl;

import com.galnovex.bpm.core.entity.UserEntity;
import com.galnovex.bpm.engine.conf.BpmEngineConfiguration;
import com.galnovex.bpm.participant.Participant;
import com.galnovex.bpm.participant.ProcessParticipantDetail;
import com.galnovex.bpm.participant.ProcessParticipantItem;
import com.galnovex.bpm.participant.adapter.AbstractParticipantAdapter;
import com.galnovex.bpm.participant.context.ParticipantContext;

import java.util.ArrayList;
import java.util.List;

import org.activiti.engine.impl.context.Context;

public class BpmUserPostAdapter extends AbstractParticipantAdapter {

	@Override
	public List<Participant> find(ProcessParticipantItem processParticipantItem,ParticipantContext context) {
		if (processParticipantItem == null) {
			throw new IllegalArgumentException("'processParticipantItem' can not be null");
		}

		ProcessParticipantDetail[] processParticipantDetails = processParticipantItem.getDetails();
		if (processParticipantDetails == null || processParticipantDetails.length == 0) {
			return null;
		}

		// Duplicates are removed while keeping first-seen order; for example, p1, p2, p1 becomes
		// p1, p2.
		List<String> ids = new ArrayList<String>(processParticipantDetails.length);
		for (int i = 0; i < processParticipantDetails.length; i++) {
			String tempStr = processParticipantDetails[i].getId();
			if (!ids.contains(tempStr)) {
				ids.add(tempStr);
			}
		}

		BpmEngineConfiguration bpmEngineConfiguration = (BpmEngineConfiguration) Context.getProcessEngineConfiguration();
		
		// The post lookup must return a list, as it is converted without a null check; an empty
		// result leads getResult to return null.
		List<UserEntity> userList = (List<UserEntity>) bpmEngineConfiguration.getUserService().getUsersByPosts(ids.toArray(new String[0]));
		
		return getResult(processParticipantItem,userList.toArray(new UserEntity[0]));
	}

}
