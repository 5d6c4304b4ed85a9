/*
 * Holds one application record as a flat bean of text fields plus a nested Viewapplications
 * holder, so JAXB can bind it as an XML root element. Every value, including counts, ordering keys
 * and times, is kept as a String, so nothing is parsed or checked here and callers convert values
 * themselves. Each field is read and written through a public getter and setter pair, which is
 * what JAXB's default access maps to XML elements.
 */
package com.galnovex.bpm.helper.entity;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * <p>Description:[h4a统一认证appLocate应用实体]</p>
 * 
 */
@XmlRootElement
public class Application  implements Serializable{

	/**
	 * Fixed serial version, so serialized instances stay readable while the field set is
	 * unchanged; change it when fields change incompatibly.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Identity and display fields; each stays null until its setter runs, since no constructor
	 * fills them.
	 */
	private String app_id;
	private String application_name;
	private String code_name;
	private String app_description;
	private String sort_id;
	
	/**
	 * children_count is text, not a number, so code that needs a count must parse it and handle
	 * null or non-numeric values itself.
	 */
	private String resource_level;
	private String folder_type;
	private String add_subapp;
	private String children_count;
	private String parent_id;
	private String parent_code;
	
	/**
	 * Scope flags, scopes and create and modify times, all raw strings with no format check on
	 * set.
	 */
	private String enabled_buscope;
	private String enabled_ouscope;
	private String enabled_time_scope;
	private String enabled_app;
	private String org_scope;
	private String business_scope;
	private String time_scope;
	private String create_time;
	private String modify_time;
	
	/**
	 * The only nested object; JAXB binds it as a child element through the getter and setter
	 * below.
	 */
	private Viewapplications viewapplications;
	

	public Viewapplications getViewapplications() {
		return viewapplications;
	}

	public void setViewapplications(Viewapplications viewapplications) {
		this.viewapplications = viewapplications;
	}

	/**
	 * Property names keep their underscores, so JAXB derives element names such as app_id straight
	 * from these method names; renaming a method renames the XML element.
	 */
	public String getApp_id() {
		return app_id;
	}

	public void setApp_id(String app_id) {
		this.app_id = app_id;
	}

	public String getApplication_name() {
		return application_name;
	}

	public void setApplication_name(String application_name) {
		this.application_name = application_name;
	}

	public String getCode_name() {
		return code_name;
	}

	public void setCode_name(String code_name) {
		this.code_name = code_name;
	}

	public String getApp_description() {
		return app_description;
	}

	public void setApp_description(String app_description) {
		this.app_description = app_description;
	}

	public String getSort_id() {
		return sort_id;
	}

	public void setSort_id(String sort_id) {
		this.sort_id = sort_id;
	}

	public String getResource_level() {
		return resource_level;
	}

	public void setResource_level(String resource_level) {
		this.resource_level = resource_level;
	}

	public String getFolder_type() {
		return folder_type;
	}

	public void setFolder_type(String folder_type) {
		this.folder_type = folder_type;
	}

	public String getAdd_subapp() {
		return add_subapp;
	}

	public void setAdd_subapp(String add_subapp) {
		this.add_subapp = add_subapp;
	}

	public String getChildren_count() {
		return children_count;
	}

	public void setChildren_count(String children_count) {
		this.children_count = children_count;
	}

	public String getParent_id() {
		return parent_id;
	}

	public void setParent_id(String parent_id) {
		this.parent_id = parent_id;
	}

	public String getParent_code() {
		return parent_code;
	}

	public void setParent_code(String parent_code) {
		this.parent_code = parent_code;
	}

	public String getEnabled_buscope() {
		return enabled_buscope;
	}

	public void setEnabled_buscope(String enabled_buscope) {
		this.enabled_buscope = enabled_buscope;
	}

	public String getEnabled_ouscope() {
		return enabled_ouscope;
	}

	public void setEnabled_ouscope(String enabled_ouscope) {
		this.enabled_ouscope = enabled_ouscope;
	}

	public String getEnabled_time_scope() {
		return enabled_time_scope;
	}

	public void setEnabled_time_scope(String enabled_time_scope) {
		this.enabled_time_scope = enabled_time_scope;
	}

	public String getEnabled_app() {
		return enabled_app;
	}

	public void setEnabled_app(String enabled_app) {
		this.enabled_app = enabled_app;
	}

	public String getOrg_scope() {
		return org_scope;
	}

	public void setOrg_scope(String org_scope) {
		this.org_scope = org_scope;
	}

	public String getBusiness_scope() {
		return business_scope;
	}

	public void setBusiness_scope(String business_scope) {
		this.business_scope = business_scope;
	}

	public String getTime_scope() {
		return time_scope;
	}

	public void setTime_scope(String time_scope) {
		this.time_scope = time_scope;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getModify_time() {
		return modify_time;
	}

	public void setModify_time(String modify_time) {
		this.modify_time = modify_time;
	}
	
	
}
