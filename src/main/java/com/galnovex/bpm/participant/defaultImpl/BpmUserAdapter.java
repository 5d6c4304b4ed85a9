/*
 * Resolves participants from the user ids listed in the item's details. The ids are deduplicated
 * and queried through the user service obtained via BpmServiceUtils, and the found users go to
 * getResult. If none are found, placeholder users built from each detail's id, code and name are
 * used instead.
 */
package com.galnovex.bpm.participant.defaultImpl;

import com.galnovex.bpm.core.entity.UserEntity;
import com.galnovex.bpm.core.impl.UserQueryParam;
import com.galnovex.bpm.engine.conf.BpmEngineConfiguration;
import com.galnovex.bpm.participant.Participant;
import com.galnovex.bpm.participant.ProcessParticipantDetail;
import com.galnovex.bpm.participant.ProcessParticipantItem;
import com.galnovex.bpm.participant.adapter.AbstractParticipantAdapter;
import com.galnovex.bpm.participant.context.ParticipantContext;
import com.galnovex.bpm.server.BpmServiceUtils;

import java.util.ArrayList;
import java.util.List;

public class BpmUserAdapter extends AbstractParticipantAdapter {

	@Override
	public List<Participant> find(ProcessParticipantItem processParticipantItem,ParticipantContext context) {
		if (processParticipantItem == null) {
			throw new IllegalArgumentException("'processParticipantItem' can not be null");
		}

		ProcessParticipantDetail[] processParticipantDetails = processParticipantItem.getDetails();
		if (processParticipantDetails == null || processParticipantDetails.length == 0) {
			return null;
		}

		// Deduplicates while keeping first-seen order; for example, detail ids u1, u2, u1 give the
		// list u1, u2, and a null id would also be kept once.
		List<String> ids = new ArrayList<String>(processParticipantDetails.length);
		for (int i = 0; i < processParticipantDetails.length; i++) {
			String tempStr = processParticipantDetails[i].getId();
			if (!ids.contains(tempStr)) {
				ids.add(tempStr);
			}
		}

		if (ids.size() == 0) {
			return null;
		}

		// 也在命令之外调用（控制台、REST响应中把用户ID转换为用户），那时Context中没有引擎配置
		BpmEngineConfiguration bpmEngineConfiguration = BpmServiceUtils.getBpmEngineConfiguration();

		UserQueryParam userQueryParam = new UserQueryParam();
		userQueryParam.setIds(ids);

		 List<UserEntity> userList = (List<UserEntity>) bpmEngineConfiguration.getUserService().query(userQueryParam);
		// The fallback walks the raw details, not the deduplicated ids, so repeated ids produce
		// repeated participants; for example, u1, u2, u1 yields three.
		if (userList == null || userList.size() == 0) {
			userList = new ArrayList<UserEntity>();
			for (int i = 0; i < processParticipantDetails.length; i++) {
				ProcessParticipantDetail temp = processParticipantDetails[i];
				UserEntity userEntity = new UserEntity();
				userEntity.setId(temp.getId());
				userEntity.setCode(temp.getCode());
				userEntity.setName(temp.getName());
				userList.add(userEntity);
			}
		}
		return getResult(processParticipantItem,userList.toArray(new UserEntity[0]));
	}

}
