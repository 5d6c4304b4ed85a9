/*
 * Request body for the model endpoints, adding a createResource flag and a category code on top of
 * the standard model fields.
 */
package com.galnovex.bpm.rest.service.api.repository;

import org.activiti.rest.service.api.repository.ModelRequest;

public class BpmModelRequest extends ModelRequest
{

  protected boolean createResource;

  /**
   * When set, the controllers resolve this code to a category id and ignore the plain category
   * field.
   */
  protected String categoryCode;

  public boolean isCreateResource()
  {
    return this.createResource;
  }

  public void setCreateResource(boolean createResource) {
    this.createResource = createResource;
  }

  public String getCategoryCode() {
    return this.categoryCode;
  }

  public void setCategoryCode(String categoryCode) {
    this.categoryCode = categoryCode;
  }
}
