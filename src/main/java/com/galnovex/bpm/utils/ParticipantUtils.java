/*
 * Resolves process participant definitions into concrete participants and user ids. getParticipant
 * binds the items of a ProcessParticipant into a ParticipantContext. It passes that context to the
 * participant service of the engine configuration that Activiti's Context holds for the current
 * thread, and getUser reduces the resulting list to usable ids.
 */
package com.galnovex.bpm.utils;

import com.galnovex.bpm.engine.conf.BpmEngineConfiguration;
import com.galnovex.bpm.participant.Participant;
import com.galnovex.bpm.participant.ParticipantService;
import com.galnovex.bpm.participant.ProcessParticipant;
import com.galnovex.bpm.participant.ProcessParticipantItem;
import com.galnovex.bpm.participant.context.ParticipantContext;
import com.galnovex.bpm.participant.context.ParticipantContextBuilder;

import java.util.ArrayList;
import java.util.List;

import org.activiti.engine.impl.cfg.ProcessEngineConfigurationImpl;
import org.activiti.engine.impl.context.Context;

/**
 * 
 * @title: ParticipantUtils
 * @description: 功能描述： 参与者工具类
 */
public class ParticipantUtils {

    /**
     * Returns null, not an empty list, for a null argument; the service is read only when the
     * current configuration is a BpmEngineConfiguration.
     */
    public static List<Participant> getParticipant(ProcessParticipant processParticipant) {
        if (processParticipant == null) {
            return null;
        }
        ProcessParticipantItem[] processParticipantItems = processParticipant.getProcessParticipantItems();
        ParticipantContext participantContext = new ParticipantContextBuilder().bindAllProcessParticipantItems(processParticipantItems);
        ProcessEngineConfigurationImpl processEngineConfiguration = Context.getProcessEngineConfiguration();
        ParticipantService participantService = null;
        if (processEngineConfiguration != null && processEngineConfiguration instanceof BpmEngineConfiguration) {
            BpmEngineConfiguration bpmEngineConfiguration = (BpmEngineConfiguration) processEngineConfiguration;
            participantService = bpmEngineConfiguration.getParticipantService();
        }

        return participantService.getParticipants(participantContext);

    }

    /**
     * Returns null when there are no participants at all, but an empty list when every id is null
     * or blank. The ids that are kept stay in the service's order, and duplicates are not removed.
     */
    public static List<String> getUser(ProcessParticipant processParticipant) {
        List<Participant> list = getParticipant(processParticipant);
        if (list == null || list.size() == 0) {
            return null;
        }
        List<String> resultList = new ArrayList<>();
        for (Participant participant : list) {
            String userId = participant.getId();
            if (userId == null || "".equals(userId.trim())) {
                continue;
            }
            resultList.add(userId);
        }
        return resultList;
    }

}
