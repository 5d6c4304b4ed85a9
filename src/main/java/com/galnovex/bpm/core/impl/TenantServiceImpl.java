/*
 * Handles tenants and tenant links by wrapping entities in save, delete and batch-save commands,
 * or by building BpmTenantQueryImpl and BpmTenantLinkQueryImpl queries. All of these run through
 * the CommandExecutor given at construction. Revision 0 means a new record to insert; any other
 * revision means an update. Tenant save and delete also evict the cached token keyed by the tenant
 * code, so later token lookups do not use the cached value.
 */
package com.galnovex.bpm.core.impl;

import com.galnovex.bpm.core.TenantData;
import com.galnovex.bpm.core.cmdimpl.BpmBatchSaveCmd;
import com.galnovex.bpm.core.cmdimpl.BpmDeleteCmd;
import com.galnovex.bpm.core.cmdimpl.BpmSaveCmd;
import com.galnovex.bpm.core.cmdimpl.BpmTenantLinkQueryImpl;
import com.galnovex.bpm.core.cmdimpl.BpmTenantQueryImpl;
import com.galnovex.bpm.core.entity.TenantEntity;
import com.galnovex.bpm.core.entity.TenantLinkEntity;
import com.galnovex.bpm.core.tenant.Tenant;
import com.galnovex.bpm.core.tenant.TenantCache;
import com.galnovex.bpm.core.tenant.TenantLink;
import com.galnovex.bpm.core.tenant.TenantLinkQuery;
import com.galnovex.bpm.core.tenant.TenantService;
import com.galnovex.bpm.engine.impl.BpmAuthentication;
import com.galnovex.bpm.utils.BeanUtils;

import java.util.ArrayList;
import java.util.List;

import org.activiti.engine.impl.interceptor.CommandExecutor;

public class TenantServiceImpl implements TenantService {

	private CommandExecutor commandExecutor;
	
	public TenantServiceImpl(CommandExecutor commandExecutor) {
		this.commandExecutor=commandExecutor;
	}
	
	@Override
	public int save(Tenant tenant) {
		// Stays -1 when the tenant is not a TenantEntity, and nothing is written. The cache entry
		// is still removed afterwards: a tenant with code A1 clears key TOKEN_A1 either way.
		int result=-1;
		if (tenant instanceof TenantEntity) {
			BpmSaveCmd<TenantEntity> save=null;
			// New tenants get the tenant id of the current security context, replacing any value
			// the caller set.
			if (tenant.getRevision()==0) {
				((TenantEntity)tenant).setTenantId(BpmAuthentication.getSecurityTenantId());
				save=new BpmSaveCmd<TenantEntity>((TenantEntity)tenant,"insertTenant");
			}else{
				save=new BpmSaveCmd<TenantEntity>((TenantEntity)tenant,"updateTenant");
			}
			result=commandExecutor.execute(save);
		}
		// 清除缓存
		TenantCache.removeToken("TOKEN_"+tenant.getCode());
		return result;
	}

	@Override
	public int delete(Tenant tenant) {
		int result=-1;
		if (tenant instanceof TenantEntity) {
			BpmDeleteCmd<TenantData> delete=new BpmDeleteCmd<TenantData>((TenantEntity)tenant,"deleteTenant");
			result=commandExecutor.execute(delete);
		}
		// 清除缓存
		TenantCache.removeToken("TOKEN_"+tenant.getCode());
		return result;
	}

	@Override
	public Tenant getTenantById(String id) {
		BpmTenantQueryImpl tenantQueryImpl=new BpmTenantQueryImpl();
		tenantQueryImpl.id(id);
		tenantQueryImpl.setCommandExecutor(commandExecutor);
		return tenantQueryImpl.singleResult();
	}

	@Override
	public List<? extends Tenant> query(TenantQueryParam tenantQueryParam) {
		BpmTenantQueryImpl tenantQueryImpl=new BpmTenantQueryImpl();
		BeanUtils.copyProperties(tenantQueryImpl,tenantQueryParam);
		tenantQueryImpl.setCommandExecutor(commandExecutor);
		return tenantQueryImpl.listPage(tenantQueryParam.getFirstResult(), tenantQueryParam.getMaxResults());
	}

	@Override
	public long count(TenantQueryParam tenantQueryParam) {
		BpmTenantQueryImpl tenantQueryImpl=new BpmTenantQueryImpl();
		BeanUtils.copyProperties(tenantQueryImpl,tenantQueryParam);
		tenantQueryImpl.setCommandExecutor(commandExecutor);
		return tenantQueryImpl.count();
	}

	@Override
	public int insertLink(TenantLink link) {
		// Stays 0 for links that are not TenantLinkEntity.
		int result=0;
		if (link instanceof TenantLinkEntity) {
			BpmSaveCmd<TenantData> bpmSaveCmd=null;
			if (link.getRevision()==0) {
				bpmSaveCmd=new BpmSaveCmd<TenantData>((TenantLinkEntity)link,"extBpmInsertTenantLink");
			}else{
				bpmSaveCmd=new BpmSaveCmd<TenantData>((TenantLinkEntity)link,"extBpmUpdateTenantLink");
			}
			result=commandExecutor.execute(bpmSaveCmd);
		}
		return result;
	}

	@Override
	public int insertLinks(List<TenantLink> links) {
		int result=0;
		// Links that are not TenantData are dropped before the batch. For example, three links
		// with one of another type produce a batch of two; if none remain, no command runs and 0
		// is returned.
		int size=links!=null?links.size():0;
		if (size>0) {
			List<TenantData> list=new ArrayList<TenantData>(size);
			for (TenantLink link : links) {
				if (link instanceof TenantData) {
					list.add((TenantData)link);
				}
			}
			size=list.size();
			if (size>0) {
				BpmBatchSaveCmd cmd=new BpmBatchSaveCmd(list, "extBpmInsertTenantLinks");
				result=commandExecutor.execute(cmd);
			}

		}
		return result;
	}

	@Override
	public int updateLink(TenantLink link) {
		// Same path as insertLink, so the revision still decides between insert and update.
		return insertLink(link);
	}

	@Override
	public int deleteLink(String id) {
		// The delete statement needs only the id, so a bare entity carries it.
		TenantLinkEntity entity=new TenantLinkEntity();
		entity.setId(id);
		BpmDeleteCmd<TenantData> delete=new BpmDeleteCmd<TenantData>(entity,"extBpmDeleteTenantLink");
		return commandExecutor.execute(delete);
	}

	@Override
	public TenantLink queryLinkById(String id) {
		BpmTenantLinkQueryImpl bpmTenantLinkQueryImpl=new BpmTenantLinkQueryImpl();
		bpmTenantLinkQueryImpl.id(id);
		bpmTenantLinkQueryImpl.setCommandExecutor(commandExecutor);
		return bpmTenantLinkQueryImpl.singleResult();
	}

	@Override
	public List<TenantLink> queryLinks(TenantLinkQuery query) {
		BpmTenantLinkQueryImpl cmd=new BpmTenantLinkQueryImpl();
		BeanUtils.copyProperties(cmd, query);
		cmd.setCommandExecutor(commandExecutor);
		// Paging is read back from the query object after the copy, so it uses the firstResult and
		// maxResults copied over from the TenantLinkQuery.
		return cmd.listPage(cmd.getFirstResult(), cmd.getMaxResults());
	}

	@Override
	public long count(TenantLinkQuery query) {
		BpmTenantLinkQueryImpl cmd=new BpmTenantLinkQueryImpl();
		BeanUtils.copyProperties(cmd, query);
		cmd.setCommandExecutor(commandExecutor);
		return cmd.count();
	}

	
}
