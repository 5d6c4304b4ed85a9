/*
 * Extends the form response with one boolean flag per form attribute, each marking whether that
 * attribute was changed in a request. All flags start false and are read and written through plain
 * getters and setters.
 */
package com.galnovex.bpm.rest.service.api.form;

/**
 * As a subclass of BpmFormResponse, a request carries all the form attributes the response does,
 * plus these flags.
 */
public class BpmFormRequest extends BpmFormResponse {

	private static final long serialVersionUID = 1L;

	/**
	 * Flags default to false, so a request object built without calling any setter reports every
	 * attribute as unchanged.
	 */
	protected boolean formIdChanged = false;

	protected boolean organizationKeyChanged = false;

	protected boolean processIdChanged = false;

	protected boolean activityIdChanged = false;

	protected boolean titleChanged = false;

	protected boolean descriptionChanged = false;

	protected boolean fieldsOrderChanged = false;

	protected boolean phoneEnabledChanged = false;

	protected boolean processdefKeyChanged = false;

	protected boolean modelIdChanged = false;

	protected boolean tableNameChanged = false;

	/**
	 * The accessors for this flag are named ispIdChanged and setpIdChanged, keeping the lowercase
	 * p of the field name.
	 */
	protected boolean pIdChanged = false;

	protected boolean formContentChanged = false;

	public boolean isModelIdChanged() {
		return modelIdChanged;
	}

	public boolean isFormIdChanged() {
		return formIdChanged;
	}

	public void setFormIdChanged(boolean formIdChanged) {
		this.formIdChanged = formIdChanged;
	}

	public boolean isOrganizationKeyChanged() {
		return organizationKeyChanged;
	}

	public void setOrganizationKeyChanged(boolean organizationKeyChanged) {
		this.organizationKeyChanged = organizationKeyChanged;
	}

	public boolean isProcessIdChanged() {
		return processIdChanged;
	}

	public void setProcessIdChanged(boolean processIdChanged) {
		this.processIdChanged = processIdChanged;
	}

	public boolean isActivityIdChanged() {
		return activityIdChanged;
	}

	public void setActivityIdChanged(boolean activityIdChanged) {
		this.activityIdChanged = activityIdChanged;
	}

	public boolean isDescriptionChanged() {
		return descriptionChanged;
	}

	public void setDescriptionChanged(boolean descriptionChanged) {
		this.descriptionChanged = descriptionChanged;
	}

	public boolean isFieldsOrderChanged() {
		return fieldsOrderChanged;
	}

	public void setFieldsOrderChanged(boolean fieldsOrderChanged) {
		this.fieldsOrderChanged = fieldsOrderChanged;
	}

	public boolean isProcessdefKeyChanged() {
		return processdefKeyChanged;
	}

	public void setProcessdefKeyChanged(boolean processdefKeyChanged) {
		this.processdefKeyChanged = processdefKeyChanged;
	}

	public boolean isPhoneEnabledChanged() {
		return phoneEnabledChanged;
	}

	public boolean isTitleChanged() {
		return titleChanged;
	}

	public void setTitleChanged(boolean titleChanged) {
		this.titleChanged = titleChanged;
	}

	public void setPhoneEnabledChanged(boolean phoneEnabledChanged) {
		this.phoneEnabledChanged = phoneEnabledChanged;
	}

	public void setModelIdChanged(boolean modelIdChanged) {
		this.modelIdChanged = modelIdChanged;
	}

	public boolean isTableNameChanged() {
		return tableNameChanged;
	}

	public void setTableNameChanged(boolean tableNameChanged) {
		this.tableNameChanged = tableNameChanged;
	}

	public boolean ispIdChanged() {
		return pIdChanged;
	}

	public void setpIdChanged(boolean pIdChanged) {
		this.pIdChanged = pIdChanged;
	}

	public boolean isFormContentChanged() {
		return formContentChanged;
	}

	public void setFormContentChanged(boolean formContentChanged) {
		this.formContentChanged = formContentChanged;
	}
}
