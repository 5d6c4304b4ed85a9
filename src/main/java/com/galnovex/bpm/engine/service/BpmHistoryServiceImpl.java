/*
 * Extends the Activiti history service with @TracePoint deletion methods and with factories that
 * hand back this package's own historic query and command types. Every query and command runs on
 * the inherited commandExecutor. Process-instance deletion calls the parent method, while task
 * deletion and the identity-link lookup go straight to custom commands.
 */
package com.galnovex.bpm.engine.service;

import com.galnovex.bpm.engine.cmd.BpmDeleteHistoricTaskInstanceCmd;
import com.galnovex.bpm.engine.cmd.BpmGetHistoricIdentityLinksForTasksCmd;
import com.galnovex.bpm.engine.impl.BpmHistoricActivityInstanceQueryImpl;
import com.galnovex.bpm.engine.impl.BpmHistoricProcessInstanceQueryImpl;
import com.galnovex.bpm.engine.impl.BpmHistoricTaskInstanceQueryImpl;
import com.galnovex.bpm.trace.TracePoint;
import com.galnovex.bpm.trace.TraceTarget;
import com.galnovex.bpm.trace.TraceValue;

import java.util.List;
import java.util.Set;

import org.activiti.engine.history.HistoricActivityInstanceQuery;
import org.activiti.engine.history.HistoricIdentityLink;
import org.activiti.engine.history.HistoricProcessInstanceQuery;
import org.activiti.engine.history.HistoricTaskInstanceQuery;
import org.activiti.engine.impl.HistoryServiceImpl;
import org.activiti.engine.impl.cfg.ProcessEngineConfigurationImpl;

@TraceTarget("BpmHistoryService")
public class BpmHistoryServiceImpl extends HistoryServiceImpl {

    public BpmHistoryServiceImpl(ProcessEngineConfigurationImpl processEngineConfiguration) {
        super(processEngineConfiguration);
    }

    @TracePoint
    public void deleteHistoricProcessInstance(@TraceValue("ProcessInstanceID") String processInstanceId) {
        super.deleteHistoricProcessInstance(processInstanceId);
    }

    @TracePoint
    public void deleteHistoricTaskInstance(@TraceValue("TaskId") String taskId) {
        // Runs BpmDeleteHistoricTaskInstanceCmd on the command executor instead of calling super,
        // so the parent's task deletion logic is not used here.
        commandExecutor.execute(new BpmDeleteHistoricTaskInstanceCmd(taskId));
    }

    public HistoricProcessInstanceQuery createHistoricProcessInstanceQuery() {
        // Unlike the parent, this returns the Bpm query type, which runs on the same
        // commandExecutor as the other services.
        return new BpmHistoricProcessInstanceQueryImpl(commandExecutor);
    }

    public HistoricActivityInstanceQuery createHistoricActivityInstanceQuery() {
        return new BpmHistoricActivityInstanceQueryImpl(commandExecutor);
    }

    public HistoricTaskInstanceQuery createHistoricTaskInstanceQuery() {
        // Only the task query also receives the configured database type, taken from the
        // processEngineConfiguration passed to the constructor.
        return new BpmHistoricTaskInstanceQueryImpl(commandExecutor, processEngineConfiguration.getDatabaseType());
    }

    public List<HistoricIdentityLink> getHistoricIdentityLinksForTasks(Set<String> taskIds) {
        // Fetches the identity links for the whole set of task ids with one command.
        return commandExecutor.execute(new BpmGetHistoricIdentityLinksForTasksCmd(taskIds));
    }


}
