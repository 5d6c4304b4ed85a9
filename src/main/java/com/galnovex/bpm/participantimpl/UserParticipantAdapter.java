/*
 * Resolves user items into Participants carrying an id, a code and a name. In AssignCheckCmd mode
 * each detail becomes a Participant whose id is the detail's JSON, tagged USER. Otherwise each
 * distinct, non-empty detail id is looked up in the engine's user service. If the id is missing
 * there, getUserDetail fetches it from the OGU reader by user GUID and saves it, and if that also
 * fails the raw id fills all three fields. A null item or an item without details yields an empty
 * list.
 */
package com.galnovex.bpm.participantimpl;

import cn.gov.customs.casp.sdk.h4a.entity.ObjectsDetail;
import cn.gov.customs.casp.sdk.h4a.enumdefines.ViewCategory;
import cn.gov.customs.casp.sdk.h4a.ogu.ws.IOguReaderGetObjectsDetailCupaaFaultArgsFaultFaultMessage;
import cn.gov.customs.casp.sdk.h4a.ogu.ws.ObjectCategory;

import com.galnovex.bpm.core.user.IUserService;
import com.galnovex.bpm.core.user.entity.UserEntity;
import com.galnovex.bpm.engine.cmd.AssignCheckCmd;
import com.galnovex.bpm.engine.conf.BpmEngineConfiguration;
import com.galnovex.bpm.helper.HGOguBeanReaderHelper;
import com.galnovex.bpm.participant.Participant;
import com.galnovex.bpm.participant.ProcessParticipantDetail;
import com.galnovex.bpm.participant.ProcessParticipantItem;
import com.galnovex.bpm.participant.context.ParticipantContext;
import com.galnovex.bpm.server.BpmServiceUtils;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONObject;

import org.activiti.engine.impl.context.Context;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserParticipantAdapter extends BaseParticipantAdapter {
	private final Logger logger = LoggerFactory.getLogger(UserParticipantAdapter.class);

	/**
	 * One reader helper per adapter instance, used only by getUserDetail.
	 */
	private HGOguBeanReaderHelper oguReader = new HGOguBeanReaderHelper();

	@Override
	public List<Participant> find(ProcessParticipantItem processParticipantItem, ParticipantContext participantContext) {
		if (processParticipantItem != null) {
			ProcessParticipantDetail[] details = processParticipantItem.getDetails();
			// Null details count as length 0, so they fall through to the empty list at the end.
			int len = (details != null) ? details.length : 0;
			if (len > 0) {
				List<Participant> list = new ArrayList<Participant>(len);
				if (Context.getCommandContext() != null && ParticipantContext.getCommand() != null
						&& ParticipantContext.getCommand() instanceof AssignCheckCmd) {
					for (ProcessParticipantDetail detail : details) {
						// Tags the detail with type USER before serializing, so the JSON id
						// records the participant kind.
						detail.addOthers("type", "USER");
						JSONObject jsonObj = JSONObject.fromObject(detail);
						Participant p = new Participant();
						p.setId(jsonObj.toString());
						p.setCode(detail.getId());
						p.setName(detail.getId());
						list.add(p);
					}
					return list;
				}
				BpmEngineConfiguration engine = BpmServiceUtils.getBpmEngineConfiguration();
				IUserService userService = engine.getUserService();
				// Tracks the ids already handled, so repeated detail ids produce one participant
				// each: details "a", "b", "a" yield two participants. The contains check is a
				// linear scan.
				List<String> ids = new ArrayList<String>(len);
				for (ProcessParticipantDetail detail : details) {
					// Null details and details with a null or "" id are skipped entirely and
					// produce no participant.
					if (detail != null && detail.getId() != null && !detail.getId().equals("")
							&& !ids.contains(detail.getId())) {
						Participant p = new Participant();
						UserEntity entity = userService.findUserById(detail.getId());
						if (entity != null) {
							p.setId(entity.getId());
							p.setCode(entity.getCode());
							p.setName(entity.getName());
						} else {
							// Falls back to the remote directory when the local user service has
							// no entity for this id.
							entity = getUserDetail(detail.getId(), userService);
							if (entity != null) {
								p.setId(entity.getId());
								p.setCode(entity.getCode());
								p.setName(entity.getName());
							} else {
								// When neither source knows the user, the raw detail id is used as
								// the id, the code and the name.
								p.setId(detail.getId());
								p.setCode(detail.getId());
								p.setName(detail.getId());
							}
						}
						list.add(p);
						ids.add(detail.getId());
					}
				}
				return list;
			}
		}
		// Reached for a null item or an empty details array; this returns an empty list, unlike
		// the role and group adapters, which return null.
		return new ArrayList<Participant>(0);
	}

	/**
	 * Returns a UserEntity built from the first directory record and saved through the user
	 * service, or null when nothing is found or the reader faults.
	 */
	private UserEntity getUserDetail(String userId, IUserService userService) {
		UserEntity user = new UserEntity();
		try {
			// Looks up the id as a USER_GUID with no view and empty values for the other string
			// arguments. Only the first element of the result is read.
			ObjectsDetail[] objectDetail = oguReader.getBeanObjectsDetail("", ViewCategory.None, userId, ObjectCategory.USER_GUID, "", null, "");
			if (objectDetail != null && objectDetail.length > 0) { 
				user.setCode(objectDetail[0].getOriginal_sort());
				user.setId(objectDetail[0].getUser_guid());
				user.setName(objectDetail[0].getDisplay_name());
				// Saves the fetched user through the user service before it is returned to find.
				userService.saveUser(user);
			}else {
				user = null;
			}
		} catch (IOguReaderGetObjectsDetailCupaaFaultArgsFaultFaultMessage e) {
			user = null;
			logger.error("Call H4A2002 interface to find personnel information error!!!");
		}
		return user; 
	}
}
