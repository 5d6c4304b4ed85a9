/*
 * Resolves the assignee ids of the activity now executing, using the current Activiti command
 * context and execution context. When no assignment applies, it falls back to RejectInfoUtils. It
 * must be called inside a command that has an active execution context.
 */
package com.galnovex.bpm.utils;

import com.galnovex.bpm.core.assign.AssignInfo;
import com.galnovex.bpm.core.assign.AssignInfoItem;
import com.galnovex.bpm.participant.Participant;

import java.util.ArrayList;
import java.util.List;

import org.activiti.engine.impl.context.Context;
import org.activiti.engine.impl.pvm.process.ActivityImpl;

/**
 * 指派信息：命令上下文中的指派信息（属性ASSIGNINFO）给出某些环节的参与者，优先于环节的参与者描述
 */
public class AssignInfoUtils {

	/** 命令上下文中指派信息（AssignInfo）的属性名 */
	public static final String ASSIGNINFO = "bpmAssigninfo_";

	public static boolean isAssignAble(ActivityImpl activityImpl) {
		return true;
	}

	/**
	 * 当前环节的指派用户：命令上下文中指派信息里当前环节的参与者；指派信息中没有当前环节时为驳回（RejectToActivityCmd）
	 * 到当前环节所带的参与者（RejectInfoUtils.getRuntimeRejectUser）；都没有时为null
	 */
	public static List<String> getRuntimeAssignUser() {
		Object assignInfoParam = Context.getCommandContext().getAttribute(ASSIGNINFO);
		// The instanceof test also covers a missing attribute, so a null value goes straight to
		// the reject fallback.
		if (!(assignInfoParam instanceof AssignInfo)) {
			return RejectInfoUtils.getRuntimeRejectUser();
		}
		AssignInfoItem[] assignInfoItems = ((AssignInfo) assignInfoParam).getAssignInfoItems();
		if (assignInfoItems == null) {
			return RejectInfoUtils.getRuntimeRejectUser();
		}
		// Needs a current execution context. The id is compared with each item's activity id, and
		// the first matching item wins.
		String activityId = Context.getExecutionContext().getExecution().getActivity().getId();
		for (AssignInfoItem assignInfoItem : assignInfoItems) {
			if (activityId.equals(assignInfoItem.getActivityId())) {
				List<String> list = new ArrayList<String>();
				Participant[] participants = assignInfoItem.getParticipants();
				// A matching item with no participants yields an empty list, not null, so the
				// reject fallback is not consulted.
				if (participants != null) {
					for (Participant participant : participants) {
						list.add(participant.getId());
					}
				}
				return list;
			}
		}
		return RejectInfoUtils.getRuntimeRejectUser();
	}

}
