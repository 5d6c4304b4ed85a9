/*
 * Query parameter object for forms. It is a BpmFormQueryImpl with shortcuts that set orderBy to
 * the create or modify time column, ascending or with DESC.
 */
package com.galnovex.bpm.core.impl;

import com.galnovex.bpm.core.cmdimpl.BpmFormQueryImpl;

public class BpmFormQueryParam
  extends BpmFormQueryImpl
{
  protected static final long serialVersionUID = 1L;
  
  /**
   * Unlike the field param, these columns have no RES. qualifier. A later shortcut call overwrites
   * an earlier one.
   */
  public BpmFormQueryParam orderByCreateTime()
  {
    this.orderBy = "CREATE_TIME_";
    return this;
  }
  
  public BpmFormQueryParam orderByCreateTimeDesc()
  {
    this.orderBy = "CREATE_TIME_ DESC";
    return this;
  }
  
  public BpmFormQueryParam orderByModifyTime()
  {
    this.orderBy = "MODIFY_TIME_";
    return this;
  }
  
  public BpmFormQueryParam orderByModifyTimeDesc()
  {
    this.orderBy = "MODIFY_TIME_ DESC";
    return this;
  }
}
