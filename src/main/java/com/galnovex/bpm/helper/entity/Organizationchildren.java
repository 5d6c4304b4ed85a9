/*
 * Subclasses the SDK OrganizationChildren entity, adding only JAXB root-element binding and a
 * serial version.
 */
package com.galnovex.bpm.helper.entity;

import cn.gov.customs.casp.sdk.h4a.entity.OrganizationChildren;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class Organizationchildren extends OrganizationChildren {

	private static final long serialVersionUID = 1L;

}
