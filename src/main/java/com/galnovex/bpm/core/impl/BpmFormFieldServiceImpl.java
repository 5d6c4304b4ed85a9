/*
 * Implements the field and variable operations on top of Activiti's command executor. Each read
 * builds a fresh BpmFormFieldQueryImpl or BpmVariableQueryImpl, gives it the executor and runs it.
 * Each write wraps the entity in a BpmSaveCmd or BpmDeleteCmd that names a statement, sets the
 * BpmFormMapper namespace on it and runs it through the same executor. The constructor stores only
 * the session factory, so setCommandExecutor must be called before any operation.
 */
package com.galnovex.bpm.core.impl;

import com.galnovex.bpm.core.TenantData;
import com.galnovex.bpm.core.cmdimpl.BpmDeleteCmd;
import com.galnovex.bpm.core.cmdimpl.BpmFormFieldQueryImpl;
import com.galnovex.bpm.core.cmdimpl.BpmSaveCmd;
import com.galnovex.bpm.core.cmdimpl.BpmVariableQueryImpl;
import com.galnovex.bpm.core.entity.BpmFormField;
import com.galnovex.bpm.core.entity.BpmVariable;
import com.galnovex.bpm.core.form.IBpmFormFieldService;
import com.galnovex.bpm.utils.BeanUtils;

import java.util.List;

import org.activiti.engine.impl.interceptor.CommandExecutor;
import org.apache.ibatis.session.SqlSessionFactory;

public abstract class BpmFormFieldServiceImpl
  implements IBpmFormFieldService
{
  /**
   * Namespace set on every save and delete command, paired with the statement name each command is
   * given, such as addField or deleteVariable.
   */
  private static final String NAMESPACE = "com.galnovex.bpm.mapper.BpmFormMapper";
  protected SqlSessionFactory sqlSessionFactory;
  /**
   * Null until setCommandExecutor is called, and the write methods call execute on it directly.
   */
  protected CommandExecutor commandExecutor;
  
  public BpmFormFieldServiceImpl(SqlSessionFactory sqlSessionFactory)
  {
    this.sqlSessionFactory = sqlSessionFactory;
  }
  
  public BpmFormField queryFieldById(String id)
  {
    // A new query object per call keeps criteria from an earlier call out of this lookup.
    BpmFormFieldQueryImpl cmd = new BpmFormFieldQueryImpl();
    cmd.id(id);
    cmd.setCommandExecutor(this.commandExecutor);
    return cmd.singleResult();
  }
  
  public BpmFormField[] queryFieldsByParam(BpmFormFieldQueryParam param)
  {
    BpmFormFieldQueryImpl cmd = new BpmFormFieldQueryImpl();
    // Hands the new query and param to BeanUtils.copyProperties. Since param extends
    // BpmFormFieldQueryImpl, both share the same criteria properties, orderBy included.
    BeanUtils.copyProperties(cmd, param);
    cmd.setCommandExecutor(this.commandExecutor);
    // The page window comes from param's first-result and max-results values.
    List<BpmFormField> fields = cmd.listPage(param.getFirstResult(), param.getMaxResults());
    // A null list and an empty list both yield a zero-length array, so callers never receive null.
    int size = fields != null ? fields.size() : 0;
    if (size == 0) {
      return new BpmFormField[0];
    }
    return fields.toArray(new BpmFormField[0]);
  }
  
  public long queryFieldCountByParam(BpmFormFieldQueryParam param)
  {
    BpmFormFieldQueryImpl cmd = new BpmFormFieldQueryImpl();
    BeanUtils.copyProperties(cmd, param);
    cmd.setCommandExecutor(this.commandExecutor);
    return cmd.count();
  }
  
  public int addField(BpmFormField field)
  {
    // The string names the statement run within NAMESPACE, and the command's result is unboxed to
    // int.
    BpmSaveCmd<TenantData> cmd = new BpmSaveCmd(field, "addField");
    cmd.setNamespace(NAMESPACE);
    return this.commandExecutor.execute(cmd).intValue();
  }
  
  public int modifyField(BpmFormField field)
  {
    BpmSaveCmd<TenantData> cmd = new BpmSaveCmd(field, "modifyField");
    cmd.setNamespace(NAMESPACE);
    return this.commandExecutor.execute(cmd).intValue();
  }
  
  public int deleteField(BpmFormField field)
  {
    // Same pattern as add and modify, but built with BpmDeleteCmd.
    BpmDeleteCmd<TenantData> cmd = new BpmDeleteCmd(field, "deleteField");
    cmd.setNamespace(NAMESPACE);
    return this.commandExecutor.execute(cmd).intValue();
  }
  
  public BpmVariable queryVariableById(String id)
  {
    BpmVariableQueryImpl cmd = new BpmVariableQueryImpl();
    cmd.id(id);
    cmd.setCommandExecutor(this.commandExecutor);
    return cmd.singleResult();
  }
  
  public BpmVariable[] queryVariablesByParam(BpmVariableQueryParam param)
  {
    BpmVariableQueryImpl cmd = new BpmVariableQueryImpl();
    BeanUtils.copyProperties(cmd, param);
    cmd.setCommandExecutor(this.commandExecutor);
    // Same paging and null-to-empty handling as queryFieldsByParam, with the size test written the
    // other way round.
    List<BpmVariable> vars = cmd.listPage(param.getFirstResult(), param.getMaxResults());
    int size = vars != null ? vars.size() : 0;
    if (size > 0) {
      return vars.toArray(new BpmVariable[0]);
    }
    return new BpmVariable[0];
  }
  
  public long queryVariableCountByParam(BpmVariableQueryParam param)
  {
    BpmVariableQueryImpl cmd = new BpmVariableQueryImpl();
    BeanUtils.copyProperties(cmd, param);
    cmd.setCommandExecutor(this.commandExecutor);
    return cmd.count();
  }
  
  public int addVariable(BpmVariable variable)
  {
    BpmSaveCmd<TenantData> cmd = new BpmSaveCmd(variable, "addVariable");
    cmd.setNamespace(NAMESPACE);
    return this.commandExecutor.execute(cmd).intValue();
  }
  
  public int modifyVariable(BpmVariable variable)
  {
    BpmSaveCmd<TenantData> cmd = new BpmSaveCmd(variable, "modifyVariable");
    cmd.setNamespace(NAMESPACE);
    return this.commandExecutor.execute(cmd).intValue();
  }
  
  public int deleteVariable(BpmVariable variable)
  {
    BpmDeleteCmd<TenantData> cmd = new BpmDeleteCmd(variable, "deleteVariable");
    cmd.setNamespace(NAMESPACE);
    return this.commandExecutor.execute(cmd).intValue();
  }
  
  public CommandExecutor getCommandExecutor()
  {
    return this.commandExecutor;
  }
  
  /**
   * Must be called before any query or write method, since the constructor leaves the executor
   * unset.
   */
  public void setCommandExecutor(CommandExecutor commandExecutor)
  {
    this.commandExecutor = commandExecutor;
  }
}
