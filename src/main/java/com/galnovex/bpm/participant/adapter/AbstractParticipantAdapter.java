/*
 * Shared base for participant adapters, where subclasses supply find and the contains and
 * getResult methods build on it. getResult turns user entities into participants. It uses each
 * user's mail as the id when the item's rtype is MAIL and the user id otherwise, with an optional
 * same-organisation limit.
 */
package com.galnovex.bpm.participant.adapter;

import com.galnovex.bpm.core.entity.UserEntity;
import com.galnovex.bpm.engine.impl.BpmAuthentication;
import com.galnovex.bpm.participant.Participant;
import com.galnovex.bpm.participant.ProcessParticipantItem;
import com.galnovex.bpm.participant.context.ParticipantContext;

import java.util.ArrayList;
import java.util.List;

import org.activiti.engine.ActivitiObjectNotFoundException;

public abstract class AbstractParticipantAdapter implements ParticipantAdapter{

	public abstract List<Participant> find(ProcessParticipantItem processParticipantItem, ParticipantContext context);

	/**
	 * A null or blank id throws IllegalArgumentException before find runs. A null or empty find
	 * result gives false; otherwise the first participant with an equal id gives true.
	 */
	public boolean contains(ProcessParticipantItem processParticipantItem, ParticipantContext context, String id) {
		if(id == null || "".equals(id.trim())){
			throw new IllegalArgumentException("'id' can not be null");
		}
		List<Participant> list = find(processParticipantItem,context);
		if(list == null || list.size() == 0){
			return false;
		}
		for(Participant participant:list){
			if(id.equals(participant.getId())){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Reads the assignee statically from ParticipantContext and does not consult the passed
	 * context.
	 */
	public String getCurrentUser(ParticipantContext context){
		return ParticipantContext.getAssignee();
	}
	
	/**
	 * Gives null, not an empty list, when no users are passed. In mail mode, any user with a
	 * missing or blank mail throws, and the whole result is discarded.
	 */
	public List<Participant> getResult(ProcessParticipantItem processParticipantItem,UserEntity ... userList){
		if(userList == null || userList.length == 0){
			return null;
		}
		Participant participant = null;
		List<Participant> list = new ArrayList<Participant>(userList.length);
		boolean isMail = isMail(processParticipantItem);
		
		if(isMail){
			for(int i=0; i<userList.length; i++){
				UserEntity userEntity = userList[i];
				String mail = userEntity.getMail();
				if(mail == null || "".equals(mail.trim())){
					throw new ActivitiObjectNotFoundException("根据用户ID'"+userEntity.getId() +"'找不到用户邮箱");
				}
				participant = new Participant(mail, userEntity.getCode(), userEntity.getName());
				list.add(participant);
			}
		}else{
			for(int i=0; i<userList.length; i++){
				participant = null;
				UserEntity userEntity = userList[i];
				// Users without an org are skipped. The authenticated org id is required only once
				// a user with an org is reached. For example, orgs A, null and B with current org
				// A keep one participant.
				if(processParticipantItem.isSameorg()){
					if(userEntity.getOrg() == null){
						continue;
					}
					String orgId = BpmAuthentication.getAuthenticatedOrgId();
					if(orgId == null){
						throw new ActivitiObjectNotFoundException("当前公司不能为空！");
					}else{
						//同组织
						if(userEntity.getOrg().equals(orgId)){
							participant = new Participant(userEntity.getId(), userEntity.getCode(), userEntity.getName());
						}
					}
				}else{
					participant = new Participant(userEntity.getId(), userEntity.getCode(), userEntity.getName());
				}
				if(participant != null){
					list.add(participant);	
				}
			}
		}
	
		return list;
	}
	
	public boolean isMail(ProcessParticipantItem processParticipantItem){
		String type = processParticipantItem.getFromOthers("rtype");
		return "MAIL".equalsIgnoreCase(type);
	}
	
}
