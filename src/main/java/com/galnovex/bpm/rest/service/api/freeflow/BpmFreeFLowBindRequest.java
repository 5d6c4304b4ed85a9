/*
 * Carries four String ids in one request body: form, model, process and instance. Nothing in this
 * class checks that they are set or that they belong together, so any such check falls to the code
 * that reads them.
 */
package com.galnovex.bpm.rest.service.api.freeflow;

/**
 * POST repository/freeflow/bindforminstance: 把表单实例与自由流的模型、流程定义及流程实例绑定
 */
public class BpmFreeFLowBindRequest {

	protected String formId;

	protected String modelId;

	protected String processId;

	protected String instanceId;

	public String getFormId() {
		return formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}

	public String getModelId() {
		return modelId;
	}

	public void setModelId(String modelId) {
		this.modelId = modelId;
	}

	public String getProcessId() {
		return processId;
	}

	public void setProcessId(String processId) {
		this.processId = processId;
	}

	public String getInstanceId() {
		return instanceId;
	}

	public void setInstanceId(String instanceId) {
		this.instanceId = instanceId;
	}

}
