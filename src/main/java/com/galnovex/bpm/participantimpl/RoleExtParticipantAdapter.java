/*
 * Resolves the participants for a role-based assignment and narrows each role using limit records
 * configured per process model and node. During assign-check or retreat commands it returns the
 * parent role lookup unchanged. Otherwise it queries the limit records for each role detail. Roles
 * without records fall back to the parent lookup, type "101" records go to GivenDeptQuery, and
 * other non-empty types go to RelativeDepartment with the current assignee. All results gather in
 * one list.
 */
package com.galnovex.bpm.participantimpl;

import com.galnovex.bpm.engine.cmd.AssignCheckCmd;
import com.galnovex.bpm.engine.cmd.RetreatCmd;
import com.galnovex.bpm.filter.role.dao.HGRoleInfoDaoF;
import com.galnovex.bpm.filter.role.entity.HGRoleInfo;
import com.galnovex.bpm.filter.role.query.GivenDeptQuery;
import com.galnovex.bpm.filter.role.query.RelativeDepartment;
import com.galnovex.bpm.participant.Participant;
import com.galnovex.bpm.participant.ProcessParticipantDetail;
import com.galnovex.bpm.participant.ProcessParticipantItem;
import com.galnovex.bpm.participant.context.ParticipantContext;

import java.util.ArrayList;
import java.util.List;

import org.activiti.engine.impl.context.Context;

/**
 * 角色扩展取值方式，适用于排除取值，排除掉角色下的某部门
 */
public class RoleExtParticipantAdapter extends RoleParticipantAdapter {
	@Override
	public List<Participant> find(
			ProcessParticipantItem processParticipantItem,
			ParticipantContext participantContext) {
		// 连签、传阅、回退时不走流程，直接返回源参与者信息-得到所有信息
		if (Context.getCommandContext()!=null&&ParticipantContext.getCommand()!=null) {
			if(ParticipantContext.getCommand() instanceof AssignCheckCmd) {
				// 连签、传阅直接返回所有数据
				return super.find(processParticipantItem, participantContext);
			} else if(ParticipantContext.getCommand() instanceof RetreatCmd) {
				return super.find(processParticipantItem, participantContext);
			}
		}
		List<Participant> participants=new ArrayList<Participant>();
		ProcessParticipantDetail[] processParticipantDetails = processParticipantItem.getDetails();
		if(processParticipantDetails==null||processParticipantDetails.length==0){
			//没有角色
			return participants;
		}
		// 当前任务的办理人
		String userId = "";
		// userId stays empty when there is no task; a null assignee makes it null, which skips the
		// relative-department branch below.
		if (ParticipantContext.getTask() != null) {
			userId = ParticipantContext.getTask().getAssignee();
		}

		// 获取流程定义ID
		String processDefinitionId = participantContext.getProcessDefinition().getId();
		// 过滤基准
		String modelId = processDefinitionId.substring(0, processDefinitionId.indexOf(":"));
		// 当前节点ID
		String activityId = participantContext.getExecution().getActivityId();

		// The lookup key is the model id, cut from the definition id before its first colon (e.g.
		// "leave:3:1001" gives "leave"); an id with no colon makes substring throw.
		HGRoleInfoDaoF dao = new HGRoleInfoDaoF();
		for (ProcessParticipantDetail processParticipantDetail : processParticipantDetails) {
			String roleId = processParticipantDetail.getId();
			String viewValue = processParticipantDetail.getFromOthers("viewValue");
			String appValue = processParticipantDetail.getFromOthers("appValue");
			HGRoleInfo hgRole = new HGRoleInfo();
			hgRole.setActivityId(activityId);
			hgRole.setProcessDefinitionId(modelId);
			hgRole.setRoleId(roleId);
			List<HGRoleInfo> roleInfoList = dao.queryList(hgRole);
			if (roleInfoList.size() < 1) {
				// 未配置限定的角色：只取该角色的全部人员
				ProcessParticipantItem roleItem = new ProcessParticipantItem();
				// A role with no limit records yields all its members, by wrapping only this
				// detail in a fresh item for the parent lookup.
				roleItem.setDetails(new ProcessParticipantDetail[] { processParticipantDetail });
				List<Participant> temp = super.find(roleItem, participantContext);
				participants.addAll(temp);
			}
			for (HGRoleInfo hg : roleInfoList) {
				
				// Records with no limit type add nothing.
				if (hg.getLimitType() == null || "".equals(hg.getLimitType())) {
					continue;
				}
				// 用于排除掉指定部门的情况
				if (hg.getLimitType().equals("101")) {
					// An empty result here skips to the next record.
					GivenDeptQuery givenDeptQuery = new GivenDeptQuery();
					List<Participant> temp = givenDeptQuery.find(hg,  roleId, viewValue, appValue);
					if(temp==null||temp.size()==0){
						continue;
					}
					participants.addAll(temp);
				}
				
				// 相关部门
				if (userId != null && !hg.getLimitType().equals("101")) {
					// Every other non-empty limit type resolves related departments from the
					// current assignee, and an empty userId still reaches this call.
					RelativeDepartment relativeDept = new RelativeDepartment();
					List<Participant> temp = relativeDept.find(userId,hg,  roleId, viewValue, appValue);
					if(temp==null||temp.size()==0){
						continue;
					}
					participants.addAll(temp);
				}
				
			}
		}
		// No deduplication is done, so one person may appear once per matching role or record.
		return participants;
	}
}
