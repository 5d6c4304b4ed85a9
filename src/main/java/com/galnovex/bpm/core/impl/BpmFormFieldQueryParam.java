/*
 * Query parameter object for form fields. Because it is a BpmFormFieldQueryImpl, it carries every
 * field criterion, and it adds shortcuts that set the sort column to create or modify time.
 */
package com.galnovex.bpm.core.impl;

import com.galnovex.bpm.core.cmdimpl.BpmFormFieldQueryImpl;

public class BpmFormFieldQueryParam
  extends BpmFormFieldQueryImpl
{
  private static final long serialVersionUID = 1L;
  
  /**
   * Each shortcut replaces orderBy outright, so only the last one called applies. The columns are
   * written with the RES. qualifier.
   */
  public BpmFormFieldQueryParam orderByCreateTime()
  {
    this.orderBy = "RES.CREATE_TIME_";
    return this;
  }
  
  public BpmFormFieldQueryParam orderByCreateTimeDesc()
  {
    this.orderBy = "RES.CREATE_TIME_ DESC";
    return this;
  }
  
  public BpmFormFieldQueryParam orderByModifyTime()
  {
    this.orderBy = "RES.MODIFY_TIME_";
    return this;
  }
  
  public BpmFormFieldQueryParam orderByModifyTimeDesc()
  {
    this.orderBy = "RES.MODIFY_TIME_ DESC";
    return this;
  }
}
