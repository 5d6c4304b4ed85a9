/*
 * Stand-in for the China Customs H4A SDK (cn.gov.customs.casp.sdk), written from its callers in this project.
 * It reads the local directory file customs-h4a-directory.json instead of calling the customs web services.
 * An object found by a directory search (guid of the organisation, user or group).
 * Not mapped to XML itself (@XmlTransient): the JAXB classes of com.galnovex.bpm.helper.entity that extend it
 * take its fields as their own.
 */
package cn.gov.customs.casp.sdk.h4a.entity;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlTransient;

@XmlTransient
public class QueryOguByCondition implements Serializable {

	private static final long serialVersionUID = 1L;

	private String guid;
	private String objectclass;
	private String display_name;

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getObjectclass() {
		return objectclass;
	}

	public void setObjectclass(String objectclass) {
		this.objectclass = objectclass;
	}

	public String getDisplay_name() {
		return display_name;
	}

	public void setDisplay_name(String display_name) {
		this.display_name = display_name;
	}
}
