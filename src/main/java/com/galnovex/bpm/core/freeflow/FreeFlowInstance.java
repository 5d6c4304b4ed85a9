/*
 * Entity contract for a free-flow instance record: getter and setter pairs for the model, form,
 * user, process definition and process instance ids, plus the tenant and time-tag data inherited
 * from its two parent interfaces.
 */
package com.galnovex.bpm.core.freeflow;

import com.galnovex.bpm.core.TenantData;
import com.galnovex.bpm.core.TimeTagData;

/**
 * @ClassName FreeFlowInstance.java
 * @Description 自由流流转实例
 */
public  interface FreeFlowInstance extends TenantData, TimeTagData{

	String getModelId();
	void setModelId(String modelId);

	String getFormId();
	void setFormId(String formId);
	
	String getUserId();
	void setUserId(String userId);

	String getProcessDefinitionId();
	void setProcessDefinitionId(String processDefinitionId);

	String getProcessInstanceId();
	void setProcessInstanceId(String processInstanceId);
	
}
