package com.galnovex.bpm.rest.service.api.runtime.process;

import org.activiti.rest.service.api.runtime.process.BaseProcessInstanceResource;

/**
 * 本项目的流程实例资源的基础类
 */
public class BpmBaseProcessInstanceResource extends BaseProcessInstanceResource {

}
