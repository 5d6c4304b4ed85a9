/*
 * Resolves participants from the groups named in the item's details, limited to users holding a
 * galnovex_orgmgr link to the authenticated organisation. It first collects the group ids, then
 * the user ids linked to the current org. It then queries users with both the id list and the
 * group list set, and passes them to getResult.
 */
package com.galnovex.bpm.participant.defaultImpl;

import com.galnovex.bpm.core.entity.UserEntity;
import com.galnovex.bpm.core.impl.UserLinkQueryParam;
import com.galnovex.bpm.core.impl.UserQueryParam;
import com.galnovex.bpm.core.user.UserLink;
import com.galnovex.bpm.engine.conf.BpmEngineConfiguration;
import com.galnovex.bpm.engine.impl.BpmAuthentication;
import com.galnovex.bpm.participant.Participant;
import com.galnovex.bpm.participant.ProcessParticipantDetail;
import com.galnovex.bpm.participant.ProcessParticipantItem;
import com.galnovex.bpm.participant.adapter.AbstractParticipantAdapter;
import com.galnovex.bpm.participant.context.ParticipantContext;

import java.util.ArrayList;
import java.util.List;

import org.activiti.engine.ActivitiException;
import org.activiti.engine.impl.context.Context;

public class BpmUserGroupOrgLimit4GalnovexAdapter extends AbstractParticipantAdapter {

	@Override
	public List<Participant> find(ProcessParticipantItem processParticipantItem,ParticipantContext context) {
		if (processParticipantItem == null) {
			throw new IllegalArgumentException("'processParticipantItem' can not be null");
		}
		ProcessParticipantDetail[] processParticipantDetails = processParticipantItem.getDetails();
		if (processParticipantDetails == null || processParticipantDetails.length == 0) {
			return null;
		}
		List<String> groupIds = new ArrayList<String>(processParticipantDetails.length);
		for (int i = 0; i < processParticipantDetails.length; i++) {
			String tempStr = processParticipantDetails[i].getId();
			if (!groupIds.contains(tempStr)) {
				groupIds.add(tempStr);
			}
		}
		
		String targetId = BpmAuthentication.getAuthenticatedOrgId();
		// A null or blank authenticated org id throws ActivitiException, so this adapter cannot
		// run without an organisation in the authentication context.
		if(targetId == null || "".equals(targetId.trim())){
			throw new ActivitiException("当前组织为必输！");
		}
		UserLinkQueryParam queryParam = new UserLinkQueryParam();
		// Links are fetched by type galnovex_orgmgr with the current org as target; when there are
		// no links there are no participants, and null is returned.
		queryParam.setType("galnovex_orgmgr");
		queryParam.setTargetId(targetId);
		BpmEngineConfiguration bpmEngineConfiguration = (BpmEngineConfiguration) Context.getProcessEngineConfiguration();
		List<? extends UserLink> userLinks = bpmEngineConfiguration.getUserService().query(queryParam);
		if(userLinks == null || userLinks.size() == 0){
			return null;
		}
		
		List<String> userIds = new ArrayList<String>(userLinks.size());
		// Each linked user id is kept once in first-seen order; for example, links for u1, u1, u2
		// give u1, u2.
		for(int i=0; i<userLinks.size(); i++){
			String tempStr = userLinks.get(i).getUserId();
			if (!userIds.contains(tempStr)) {
				userIds.add(tempStr);
			}
		}
		if (userIds.size() == 0) {
			return null;
		}
		UserQueryParam userQueryParam = new UserQueryParam();
		userQueryParam.setIds(userIds);
		userQueryParam.setGroupIds(groupIds);
		// The combined query's list is converted directly, so the service must return a list; an
		// empty one makes getResult return null.
		List<UserEntity> userList = (List<UserEntity>) bpmEngineConfiguration.getUserService().query(userQueryParam);
		return getResult(processParticipantItem,userList.toArray(new UserEntity[0]));
	}

}
