/*
 * Carries flags and two strings in a request body, naming which extra parts of a historic process
 * instance a caller wants returned. It has no logic of its own. Each boolean is a primitive, so a
 * flag that is left out reads as false, and the two strings read as null when not sent.
 */
package com.galnovex.bpm.rest.service.api.history;

public class BpmHistoricProcessInstanceRequest {


	/**
	 * Primitive booleans can't hold null, so an absent flag is indistinguishable from an explicit
	 * false.
	 */
	private boolean returnVariables;

	private boolean returnHistoricTasks;

	private boolean returnHistoricTaskParticipants;

	private boolean includeHistoricTaskLocalVariables;

	private boolean returnTasks;

	private boolean returnTaskParticipants;

	private boolean returnHistoricActivityInstances;

	private boolean returnExecutions;

	/**
	 * Is a flag like the rest; nothing in this class links it to the other flags.
	 */
	private boolean includeSubProcessInstance;

	private boolean returnForm;

	/**
	 * Is independent of returnForm; both sub-form flags are set separately from their non-sub
	 * counterparts.
	 */
	private boolean returnSubForm;

	private boolean returnFormFields;

	private boolean returnFormData;

	private boolean returnSubFormData;

	/**
	 * Unlike the other return options this is a String, not a flag, and it stays null when the
	 * caller omits it.
	 */
	private String returnButtons;

	/**
	 * Stays null unless supplied; nothing here checks it against the other fields.
	 */
	private String taskId;

	public boolean isReturnSubForm() {
		return returnSubForm;
	}

	public void setReturnSubForm(boolean returnSubForm) {
		this.returnSubForm = returnSubForm;
	}

	public boolean isReturnSubFormData() {
		return returnSubFormData;
	}

	public void setReturnSubFormData(boolean returnSubFormData) {
		this.returnSubFormData = returnSubFormData;
	}

	public boolean isReturnFormData() {
		return returnFormData;
	}

	public void setReturnFormData(boolean returnFormData) {
		this.returnFormData = returnFormData;
	}

	/**
	 * Is one of two setters for returnFormFields; this one matches the getter's name.
	 */
	public void setReturnFormFields(boolean returnFormFields) {
		this.returnFormFields = returnFormFields;
	}

	public boolean isReturnVariables() {
		return returnVariables;
	}

	public void setReturnVariables(boolean returnVariables) {
		this.returnVariables = returnVariables;
	}

	public boolean isReturnHistoricTasks() {
		return returnHistoricTasks;
	}

	public void setReturnHistoricTasks(boolean returnHistoricTasks) {
		this.returnHistoricTasks = returnHistoricTasks;
	}

	public boolean isReturnTasks() {
		return returnTasks;
	}

	public void setReturnTasks(boolean returnTasks) {
		this.returnTasks = returnTasks;
	}

	public boolean isReturnTaskParticipants() {
		return returnTaskParticipants;
	}

	public void setReturnTaskParticipants(boolean returnTaskParticipants) {
		this.returnTaskParticipants = returnTaskParticipants;
	}

	public boolean isReturnHistoricActivityInstances() {
		return returnHistoricActivityInstances;
	}

	public void setReturnHistoricActivityInstances(boolean returnHistoricActivityInstances) {
		this.returnHistoricActivityInstances = returnHistoricActivityInstances;
	}

	public boolean isReturnExecutions() {
		return returnExecutions;
	}

	public void setReturnExecutions(boolean returnExecutions) {
		this.returnExecutions = returnExecutions;
	}

	public boolean isReturnForm() {
		return returnForm;
	}

	public void setReturnForm(boolean returnForm) {
		this.returnForm = returnForm;
	}

	public boolean isReturnFormFields() {
		return returnFormFields;
	}

	/**
	 * Writes the same field as setReturnFormFields, so a binder that goes by setter names accepts
	 * both "returnFormField" and "returnFormFields".
	 */
	public void setReturnFormField(boolean returnFormFields) {
		this.returnFormFields = returnFormFields;
	}

	public boolean isReturnHistoricTaskParticipants() {
		return returnHistoricTaskParticipants;
	}

	public void setReturnHistoricTaskParticipants(boolean returnHistoricTaskParticipants) {
		this.returnHistoricTaskParticipants = returnHistoricTaskParticipants;
	}

	/**
	 * Is a flag set apart from returnHistoricTasks; this class doesn't require one when the other
	 * is set.
	 */
	public boolean isIncludeHistoricTaskLocalVariables() {
		return includeHistoricTaskLocalVariables;
	}

	public void setIncludeHistoricTaskLocalVariables(boolean includeHistoricTaskLocalVariables) {
		this.includeHistoricTaskLocalVariables = includeHistoricTaskLocalVariables;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getReturnButtons() {
		return returnButtons;
	}

	public void setReturnButtons(String returnButtons) {
		this.returnButtons = returnButtons;
	}

	public boolean isIncludeSubProcessInstance() {
		return includeSubProcessInstance;
	}

	public void setIncludeSubProcessInstance(boolean includeSubProcessInstance) {
		this.includeSubProcessInstance = includeSubProcessInstance;
	}

}
