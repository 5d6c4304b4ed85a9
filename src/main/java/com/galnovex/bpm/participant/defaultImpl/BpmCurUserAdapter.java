/*
 * Resolves the current user as the only participant. It takes the assignee from the base class and
 * loads that user through the engine configuration's user service. The entity then goes to
 * getResult, so the mail and same-org rules apply.
 */
package com.galnovex.bpm.participant.defaultImpl;

import com.galnovex.bpm.core.entity.UserEntity;
import com.galnovex.bpm.engine.conf.BpmEngineConfiguration;
import com.galnovex.bpm.participant.Participant;
import com.galnovex.bpm.participant.ProcessParticipantItem;
import com.galnovex.bpm.participant.adapter.AbstractParticipantAdapter;
import com.galnovex.bpm.participant.context.ParticipantContext;

import java.util.List;

import org.activiti.engine.ActivitiObjectNotFoundException;
import org.activiti.engine.impl.context.Context;

public class BpmCurUserAdapter extends AbstractParticipantAdapter{

	@Override
	public List<Participant> find(ProcessParticipantItem processParticipantItem, ParticipantContext context) {
		BpmEngineConfiguration bpmEngineConfiguration = (BpmEngineConfiguration) Context.getProcessEngineConfiguration();
		String userId = getCurrentUser(context);
		if(userId == null || "".equals(userId.trim())){
			throw new ActivitiObjectNotFoundException("当前登录用户为空！");
		}
		UserEntity userEntity = bpmEngineConfiguration.getUserService().getUserById(userId);
		// An unknown user id yields null rather than an exception, while a blank id has already
		// thrown above.
		if(userEntity == null){
			return null;
		}
		return getResult(processParticipantItem,userEntity);
	}

}
