/*
 * Subclasses the Activiti form service so that task-form and start-form submission go through
 * @TracePoint methods, which pass every argument unchanged to the inherited implementation and
 * label the id arguments with @TraceValue.
 */
package com.galnovex.bpm.engine.service;

import com.galnovex.bpm.trace.TracePoint;
import com.galnovex.bpm.trace.TraceTarget;
import com.galnovex.bpm.trace.TraceValue;

import java.util.Map;

import org.activiti.engine.impl.FormServiceImpl;
import org.activiti.engine.runtime.ProcessInstance;

@TraceTarget("BpmFormService")
public class BpmFormServiceImpl extends FormServiceImpl {
    @TracePoint
    public void submitTaskFormData(@TraceValue("TaskId") String taskId, Map<String, String> properties) {
        super.submitTaskFormData(taskId, properties);
    }

    /**
     * Returns the process instance that the inherited start-form submission creates; the business
     * key is labelled next to the definition id, but the form properties are not.
     */
    @TracePoint
    public ProcessInstance submitStartFormData(@TraceValue("ProcessDefinitionID") String processDefinitionId, @TraceValue("BusinessKey") String businessKey, Map<String, String> properties) {
        return super.submitStartFormData(processDefinitionId, businessKey, properties);
    }
}
