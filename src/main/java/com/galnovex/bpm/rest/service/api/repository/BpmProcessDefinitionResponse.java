/*
 * Extends the engine's process-definition REST response with a nested deployment response, so
 * deployment data can travel in the same JSON object.
 */
package com.galnovex.bpm.rest.service.api.repository;

import org.activiti.rest.service.api.repository.DeploymentResponse;
import org.activiti.rest.service.api.repository.ProcessDefinitionResponse;

public class BpmProcessDefinitionResponse extends ProcessDefinitionResponse{
	
	/**
	 * Null until setDeploymentResponse is called.
	 */
	private DeploymentResponse deploymentResponse;

	public DeploymentResponse getDeploymentResponse() {
		return deploymentResponse;
	}

	public void setDeploymentResponse(DeploymentResponse deploymentResponse) {
		this.deploymentResponse = deploymentResponse;
	}
	
	
}
