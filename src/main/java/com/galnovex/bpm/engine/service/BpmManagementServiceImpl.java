/*
 * Subclasses the Activiti management service so that job deletion, execution and retry changes go
 * through @TracePoint methods labelled with the job id. Job queries are built as BpmJobQueryImpl
 * on the inherited commandExecutor.
 */
package com.galnovex.bpm.engine.service;

import com.galnovex.bpm.engine.impl.BpmJobQueryImpl;
import com.galnovex.bpm.trace.TracePoint;
import com.galnovex.bpm.trace.TraceTarget;
import com.galnovex.bpm.trace.TraceValue;

import org.activiti.engine.impl.ManagementServiceImpl;
import org.activiti.engine.runtime.JobQuery;

@TraceTarget("BpmManagementService")
public class BpmManagementServiceImpl extends ManagementServiceImpl {
    @TracePoint
    public void deleteJob(@TraceValue("JobId") String jobId) {
        super.deleteJob(jobId);
    }

    @TracePoint
    public void executeJob(@TraceValue("JobId") String jobId) {
        super.executeJob(jobId);
    }

    /**
     * Only the job id is labelled; the retry count goes to the parent unchanged.
     */
    @TracePoint
    public void setJobRetries(@TraceValue("JobId") String jobId, int retries) {
        super.setJobRetries(jobId, retries);
    }

    public JobQuery createJobQuery() {
        return new BpmJobQueryImpl(commandExecutor);
    }

}
