/*
 * Fluent query over BpmVariable records: each method adds one criterion, a single value or an
 * array of values for variable id, organization key or model id, and returns a VariableQuery so
 * calls can chain.
 */
package com.galnovex.bpm.core.form;

import com.galnovex.bpm.core.base.Query;
import com.galnovex.bpm.core.entity.BpmVariable;

public abstract interface VariableQuery extends Query<VariableQuery, BpmVariable>
{
  public abstract VariableQuery variableId(String paramString);
  
  public abstract VariableQuery variableIds(String[] paramArrayOfString);
  
  public abstract VariableQuery organizationKey(String paramString);
  
  public abstract VariableQuery organizationKeys(String[] paramArrayOfString);
  
  public abstract VariableQuery modelId(String paramString);
  
  public abstract VariableQuery modelIds(String[] paramArrayOfString);
}
