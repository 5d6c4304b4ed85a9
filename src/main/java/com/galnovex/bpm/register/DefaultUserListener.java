/*
 * Activiti task listener that completes the task it is notified about straight away and then sends
 * an automatic-audit notice through WeixinNotice.
 */
package com.galnovex.bpm.register;

import com.galnovex.bpm.engine.conf.BpmEngineConfiguration;
import com.galnovex.bpm.message.notice.WeixinNotice;

import org.activiti.engine.delegate.DelegateTask;
import org.activiti.engine.delegate.TaskListener;
import org.activiti.engine.impl.context.Context;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class DefaultUserListener implements TaskListener {

    private static final long serialVersionUID = 1L;

    private static Logger logger = LoggerFactory.getLogger(DefaultUserListener.class);

    public void notify(DelegateTask delegateTask) {
        // The configuration comes from the current Activiti command context, so notify only works
        // while the engine invokes it, and the cast needs a BpmEngineConfiguration engine.
        BpmEngineConfiguration bpmEngineConfiguration = (BpmEngineConfiguration) Context.getProcessEngineConfiguration();

        bpmEngineConfiguration.getTaskService().complete(delegateTask.getId());

        WeixinNotice.sampleAutoAuditNotice(bpmEngineConfiguration, delegateTask);

    }

}
