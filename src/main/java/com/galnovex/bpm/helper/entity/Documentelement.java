/*
 * Groups six arrays of related records, each typed by a subclass of an SDK entity, so JAXB can
 * bind repeated XML elements of each kind into one object. An array stays null when its elements
 * are absent.
 */
package com.galnovex.bpm.helper.entity;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * <p>Description:[h4a接口返回用户与组机构关联信息]</p>
 * 
 */
@XmlRootElement
public class Documentelement implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Getters return the stored array itself and setters keep the passed array, so changing an
	 * element through either side changes this object's data.
	 */
	private Usersinroles[] usersinroles;
	private Ouviews[] ouviews;
	private Rootdepartment[] rootdepartment;
	private Organizationchildren[] organizationchildren;
	private Usersingroups[] usersingroups;
	private Oguinfos[] oguinfos;
	/**
	 * Each getter may return null, so code that loops over a result must check it first.
	 */
	public Usersinroles[] getUsersinroles() {
		return usersinroles;
	}
	public void setUsersinroles(Usersinroles[] usersinroles) {
		this.usersinroles = usersinroles;
	}
	public Ouviews[] getOuviews() {
		return ouviews;
	}
	public void setOuviews(Ouviews[] ouviews) {
		this.ouviews = ouviews;
	}
	public Rootdepartment[] getRootdepartment() {
		return rootdepartment;
	}
	public void setRootdepartment(Rootdepartment[] rootdepartment) {
		this.rootdepartment = rootdepartment;
	}
	public Organizationchildren[] getOrganizationchildren() {
		return organizationchildren;
	}
	public void setOrganizationchildren(
			Organizationchildren[] organizationchildren) {
		this.organizationchildren = organizationchildren;
	}
	public Usersingroups[] getUsersingroups() {
		return usersingroups;
	}
	public void setUsersingroups(Usersingroups[] usersingroups) {
		this.usersingroups = usersingroups;
	}
	public Oguinfos[] getOguinfos() {
		return oguinfos;
	}
	public void setOguinfos(Oguinfos[] oguinfos) {
		this.oguinfos = oguinfos;
	}
	
}
