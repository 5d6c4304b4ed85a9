/*
 * Rejects a process instance back to a chosen activity by reusing the jump logic of
 * BaseJumpToActivityCmd. Before the jump it puts the reject item into the command context and
 * records a reject-specific delete reason.
 */
package com.galnovex.bpm.engine.cmd;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.galnovex.bpm.core.reject.RejectInfoItem;

import org.activiti.engine.impl.interceptor.CommandContext;
import org.activiti.engine.impl.persistence.entity.ExecutionEntity;

/**
 * 根据目标节点id和记录集驳回至特定环节
 */
public class RejectToActivityCmd extends BaseJumpToActivityCmd {
    /**
     * Command-context attribute key under which the reject item is published for code run during
     * the jump.
     */
    public static final String REJECTINFOITEM = "rejectInfoItem_";
    protected RejectInfoItem rejectInfoItem;

    public RejectToActivityCmd(String processInstanceId, String activityId, String comment) {
        super(processInstanceId, activityId, comment);
    }

    public RejectToActivityCmd(String processInstanceId, RejectInfoItem rejectInfoItem, String comment) {
        // The item must not be null, since its activity id is read before anything else.
        super(processInstanceId, rejectInfoItem.getActivityId(), comment);
        this.rejectInfoItem = rejectInfoItem;
    }

    @Override
    public ExecutionEntity execute(CommandContext commandContext) {
        // Added before super.execute so it is visible during the jump; null when built with the
        // activity-id constructor.
        commandContext.addAttribute(REJECTINFOITEM, rejectInfoItem);
        this.initParam(commandContext);
        commandContext.addAttribute("TASK_CREATE_TYPE", "");
        ObjectMapper mp = new ObjectMapper();
        ObjectNode objectNode = mp.createObjectNode();
        objectNode.put("activityId", this.activityId);
        // Example: target usertask1 gives the delete reason reject:{"activityId":"usertask1"}.
        this.setDeleteReason("reject:" + objectNode.toString());
        return super.execute(commandContext);
    }
}
