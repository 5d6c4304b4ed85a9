/*
 * Resolves participants from the current user's user groups. It looks up the user-group links of
 * the assignee and collects their target ids. It then asks the user service for the users of those
 * group ids and hands them to getResult.
 */
package com.galnovex.bpm.participant.defaultImpl;

import com.galnovex.bpm.core.entity.UserEntity;
import com.galnovex.bpm.core.entity.UserLinkEntity;
import com.galnovex.bpm.core.impl.UserLinkQueryParam;
import com.galnovex.bpm.engine.conf.BpmEngineConfiguration;
import com.galnovex.bpm.participant.Participant;
import com.galnovex.bpm.participant.ProcessParticipantItem;
import com.galnovex.bpm.participant.adapter.AbstractParticipantAdapter;
import com.galnovex.bpm.participant.context.ParticipantContext;

import java.util.ArrayList;
import java.util.List;

import org.activiti.engine.ActivitiObjectNotFoundException;
import org.activiti.engine.impl.context.Context;

public class BpmCurUserGroupAdapter extends AbstractParticipantAdapter{

	@Override
	public List<Participant> find(ProcessParticipantItem processParticipantItem, ParticipantContext context) {
		List<String> ids = new ArrayList<String>(2);
		BpmEngineConfiguration bpmEngineConfiguration = (BpmEngineConfiguration) Context.getProcessEngineConfiguration();
		String userId = getCurrentUser(context);
		if(userId == null || "".equals(userId.trim())){
			throw new ActivitiObjectNotFoundException("当前登录用户为空！");
		}
		UserLinkQueryParam userGroupLinkQueryParam = new UserLinkQueryParam();
		userGroupLinkQueryParam.setType(UserLinkQueryParam.TYPE_USERGROUP);
		userGroupLinkQueryParam.setUserId(userId);
		List<UserLinkEntity> userGroupLinkEntityLinks =  (List<UserLinkEntity>) bpmEngineConfiguration.getUserService().query(userGroupLinkQueryParam);
		// When the user has no group links, the user id itself is sent as the only group id, so
		// the lookup below never receives an empty id array.
		if(userGroupLinkEntityLinks == null || userGroupLinkEntityLinks.size() == 0){
			ids.add(userId);
		}else{
			for(UserLinkEntity userLinkEntity:userGroupLinkEntityLinks){
				ids.add(userLinkEntity.getTargetId());
			}
		}
		List<UserEntity> userList = (List<UserEntity>) bpmEngineConfiguration.getUserService().getUsersByUserGroupIds(ids.toArray(new String[0]));
		// A null or empty user list returns null before getResult, matching the base class's
		// null-for-none convention.
		if(userList == null || userList.size() == 0){
			return null;
		}
		return getResult(processParticipantItem,userList.toArray(new UserEntity[0]));
	}

}
