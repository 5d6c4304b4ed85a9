/*
 * Declares the storage operations for form fields and for variables as two parallel sets: lookup
 * by id, paged list and count by a query param object, and add, modify and delete of a single
 * entity. Writes return an int and counts a long. IBpmFormService extends this interface, so every
 * form service also carries the field and variable operations.
 */
package com.galnovex.bpm.core.form;

import com.galnovex.bpm.core.entity.BpmFormField;
import com.galnovex.bpm.core.entity.BpmVariable;
import com.galnovex.bpm.core.impl.BpmFormFieldQueryParam;
import com.galnovex.bpm.core.impl.BpmVariableQueryParam;

public abstract interface IBpmFormFieldService
{
  public abstract BpmFormField queryFieldById(String paramString);
  
  public abstract BpmFormField[] queryFieldsByParam(BpmFormFieldQueryParam paramBpmFormFieldQueryParam);
  
  public abstract long queryFieldCountByParam(BpmFormFieldQueryParam paramBpmFormFieldQueryParam);
  
  public abstract int addField(BpmFormField paramBpmFormField);
  
  public abstract int modifyField(BpmFormField paramBpmFormField);
  
  public abstract int deleteField(BpmFormField paramBpmFormField);
  
  public abstract BpmVariable queryVariableById(String paramString);
  
  public abstract BpmVariable[] queryVariablesByParam(BpmVariableQueryParam paramBpmVariableQueryParam);
  
  public abstract long queryVariableCountByParam(BpmVariableQueryParam paramBpmVariableQueryParam);
  
  public abstract int addVariable(BpmVariable paramBpmVariable);
  
  public abstract int modifyVariable(BpmVariable paramBpmVariable);
  
  public abstract int deleteVariable(BpmVariable paramBpmVariable);
}
