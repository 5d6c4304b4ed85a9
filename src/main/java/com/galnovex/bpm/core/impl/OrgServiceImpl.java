/*
 * Manages organization records by turning each call into a command run through the Activiti
 * CommandExecutor. Saves and deletes wrap the entity in BpmSaveCmd or BpmDeleteCmd together with a
 * named mapped statement, while lookups, paging and counts build a BpmOrgQueryImpl and hand it the
 * same executor. Construction registers the Org mapping file with the MyBatis factory when its
 * statements are not yet known. setCommandExecutor has to be called before any other method,
 * because every operation goes through the executor.
 */
package com.galnovex.bpm.core.impl;

import com.galnovex.bpm.core.TenantData;
import com.galnovex.bpm.core.cmdimpl.BpmBatchSaveCmd;
import com.galnovex.bpm.core.cmdimpl.BpmDeleteCmd;
import com.galnovex.bpm.core.cmdimpl.BpmOrgQueryImpl;
import com.galnovex.bpm.core.cmdimpl.BpmSaveCmd;
import com.galnovex.bpm.core.dao.BaseDao;
import com.galnovex.bpm.core.entity.OrgEntity;
import com.galnovex.bpm.core.org.Org;
import com.galnovex.bpm.core.org.OrgService;
import com.galnovex.bpm.utils.BeanUtils;

import java.util.List;

import org.activiti.engine.impl.interceptor.CommandExecutor;
import org.apache.ibatis.session.SqlSessionFactory;

public class OrgServiceImpl implements OrgService{

	private static final String RESOURCE="com/galnovex/bpm/entity/Org.xml";
	
	private SqlSessionFactory sqlSessionFactory;
	
	private CommandExecutor commandExecutor;
	
	public OrgServiceImpl(SqlSessionFactory sqlSessionFactory) {
		this.sqlSessionFactory=sqlSessionFactory;
		this.initMappingResource();
	}
	
	/**
	 * The presence of bpmSelectOrgsByQueryCriteria marks Org.xml as already loaded, so a second
	 * service built over the same factory does not add the resource again. When it is added, the
	 * field is replaced with the factory that BaseDao returns.
	 */
	protected void initMappingResource(){
		if (!sqlSessionFactory.getConfiguration().getMappedStatementNames().contains("bpmSelectOrgsByQueryCriteria")) {
			BaseDao baseDao=new BaseDao(sqlSessionFactory);
			sqlSessionFactory=baseDao.addClassResource(RESOURCE).getSqlSessionFactory();
		}
	}
	
	@Override
	public int save(OrgEntity org) {
		// Revision 0 marks an org that was never stored, so it goes to the insert statement; any
		// other revision goes to the update statement.
		if (org.getRevision()==0) {
			BpmSaveCmd<TenantData> bpmSaveCmd=new BpmSaveCmd<TenantData>(org,"extbpminsertOrg");
			return commandExecutor.execute(bpmSaveCmd);
		}else 	{
			BpmSaveCmd<TenantData> bpmSaveCmd=new BpmSaveCmd<TenantData>(org,"extbpmupdateOrg");
			return commandExecutor.execute(bpmSaveCmd);
		}
	}

	@Override
	public int delete(Org org) {
		// Stays -1 without touching the store when the org is not a TenantData, since BpmDeleteCmd
		// only takes that type.
		int result=-1;
		if (org instanceof TenantData) {
			BpmDeleteCmd<TenantData> bpmDeleteCmd=new BpmDeleteCmd<TenantData>((TenantData)org,"extbpmdeleteOrg");
			result=commandExecutor.execute(bpmDeleteCmd);
		}
		return result;
	}

	@Override
	public Org getOrgById(String id) {
		BpmOrgQueryImpl bpmOrgQueryImpl=new BpmOrgQueryImpl();
		bpmOrgQueryImpl.id(id);
		bpmOrgQueryImpl.setCommandExecutor(commandExecutor);
		return bpmOrgQueryImpl.singleResult();
	}

	@Override
	public List<? extends Org> query(OrgQueryParam orgQueryParam) {
		BpmOrgQueryImpl bpmOrgQueryImpl=new BpmOrgQueryImpl();
		// The caller's criteria are copied onto the query object, but paging is read straight from
		// the param: firstResult 20 with maxResults 10 asks for rows 21 to 30.
		BeanUtils.copyProperties(bpmOrgQueryImpl, orgQueryParam);
		bpmOrgQueryImpl.setCommandExecutor(commandExecutor);
		return bpmOrgQueryImpl.listPage(orgQueryParam.getFirstResult(), orgQueryParam.getMaxResults());
	}

	@Override
	public long count(OrgQueryParam orgQueryParam) {
		BpmOrgQueryImpl bpmOrgQueryImpl=new BpmOrgQueryImpl();
		BeanUtils.copyProperties(bpmOrgQueryImpl, orgQueryParam);
		bpmOrgQueryImpl.setCommandExecutor(commandExecutor);
		return bpmOrgQueryImpl.count();
	}

	@Override
	public int insertOrgs(List<OrgEntity> orgs) {
		// Null or empty input returns 0 and runs no command.
		if (orgs==null||orgs.size()==0) {
			return 0;
		}
		BpmBatchSaveCmd bpmBatchSaveCmd=new BpmBatchSaveCmd(orgs, "extbpminsertOrgs");
		return commandExecutor.execute(bpmBatchSaveCmd);
	}

	public CommandExecutor getCommandExecutor() {
		return commandExecutor;
	}

	public void setCommandExecutor(CommandExecutor commandExecutor) {
		this.commandExecutor = commandExecutor;
	}

	
}
