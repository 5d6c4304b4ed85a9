/*
 * Reads reject settings while an Activiti command runs. isRejectAble checks a property on an
 * activity. getRuntimeRejectUser takes the RejectInfoItem that the running command stored under
 * the attribute rejectInfoItem_ and, when that item targets the activity now executing, returns
 * the ids of its participants.
 */
package com.galnovex.bpm.utils;

import com.galnovex.bpm.BpmException;
import com.galnovex.bpm.core.reject.RejectInfoItem;
import com.galnovex.bpm.participant.Participant;

import java.util.ArrayList;
import java.util.List;

import org.activiti.engine.impl.context.Context;
import org.activiti.engine.impl.context.ExecutionContext;
import org.activiti.engine.impl.interceptor.Command;
import org.activiti.engine.impl.pvm.PvmActivity;
import org.activiti.engine.impl.pvm.process.ActivityImpl;

/**
 * 
 * @title: RejectInfoUtils
 * @description: 功能描述： RejectInfoUtils
 */
public class RejectInfoUtils {

    /**
     * Only a property holding Boolean.FALSE blocks rejection. With rejectAble absent, getProperty
     * yields null and the result is true, and a string such as "false" also gives true.
     */
    public static boolean isRejectAble(PvmActivity pvmActivity) {
        return !Boolean.FALSE.equals(pvmActivity.getProperty("rejectAble"));
    }


    /**
     * Null means no reject info applies: there is no command, no item of the right type, or the
     * item is for another activity. An empty list means the matching item names no participants,
     * and a blank activity id on the item throws BpmException before any match is tried.
     */
    public static List<String> getRuntimeRejectUser() {

        Command command = Context.getCommandContext().getCommand();
        if (command == null) {
            return null;
        }
        RejectInfoItem rejectInfo = null;
        Object rejectinfoParam = Context.getCommandContext().getAttribute("rejectInfoItem_");
        if (rejectinfoParam == null || (!(rejectinfoParam instanceof RejectInfoItem))) {
            return null;
        }

        rejectInfo = (RejectInfoItem) rejectinfoParam;
        List<String> list = new ArrayList<>();

        ExecutionContext executionContext = Context.getExecutionContext();
        ActivityImpl activityImpl = executionContext.getExecution().getActivity();

        RejectInfoItem rejectInfoItemResult = null;
        if (rejectInfo.getActivityId() == null || "".equals(rejectInfo.getActivityId().trim())) {
            throw new BpmException("指派信息活动ID不能为空！");
        }

        if (activityImpl.getId().equals(rejectInfo.getActivityId())) {
            rejectInfoItemResult = rejectInfo;
        }

        if (rejectInfoItemResult == null) {
            return null;

        } else {
            Participant[] participants = rejectInfoItemResult.getParticipants();
            if (participants == null || participants.length == 0) {
                return list;
            }

            for (Participant participant : participants) {
                // Ids are copied as they are, without the blank filtering done in
                // ParticipantUtils.getUser.
                list.add(participant.getId());
            }
            return list;

        }
    }

}
