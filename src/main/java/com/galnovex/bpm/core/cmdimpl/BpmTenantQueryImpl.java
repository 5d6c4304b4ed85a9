/*
 * Tenant filter object passed as the parameter to MyBatis statements that count tenants, list them
 * by page and look one up by id. Shared criteria such as id, ids, keyword, name, code, enable
 * state, creation window and ordering go through base-class setters. Address, admin, parent,
 * orParent and curl criteria are kept here and exposed through getters for the mapping. Every
 * fluent method returns this so calls chain. Unlike the form and organization queries, it does not
 * implement TenantLimit.
 */
package com.galnovex.bpm.core.cmdimpl;

import com.galnovex.bpm.core.tenant.Tenant;
import com.galnovex.bpm.core.tenant.TenantQuery;

import java.util.Date;
import java.util.List;

import org.activiti.engine.impl.Page;
import org.activiti.engine.impl.interceptor.CommandContext;

public class BpmTenantQueryImpl extends AbstractQueryImpl<TenantQuery, Tenant> implements TenantQuery {

	private static final long serialVersionUID = 1L;

	private String address;

	private String addressLike;

	private String admin;

	private String parent;

	private String orParent;

	private String curl;

	private String curlLike;

	@Override
	public TenantQuery tenantId(String tenantId) {
		// Sets only the inherited tenant field; there is no mirror field here.
		this.setTenantId(tenantId);
		return this;
	}

	@Override
	public TenantQuery id(String id) {
		super.setId(id);
		return this;
	}

	@Override
	public TenantQuery ids(List<String> ids) {
		super.setIds(ids);
		return this;
	}

	@Override
	public TenantQuery keyWord(String keyWord) {
		super.setKeyWord(keyWord);
		return this;
	}

	@Override
	public TenantQuery name(String name) {
		super.setName(name);
		return this;
	}

	@Override
	public TenantQuery nameLike(String nameLike) {
		super.setNameLike(nameLike);
		return this;
	}

	@Override
	public TenantQuery nameLikeIgnoreCase(String nameLikeIgnoreCase) {
		super.setNameLikeIgnoreCase(nameLikeIgnoreCase);
		return this;
	}

	@Override
	public TenantQuery code(String code) {
		super.setCode(code);
		return this;
	}

	@Override
	public TenantQuery codeLike(String codeLike) {
		super.setCodeLike(codeLike);
		return this;
	}

	@Override
	public TenantQuery codeLikeIgnoreCase(String codeLikeIgnoreCase) {
		super.setCodeLikeIgnoreCase(codeLikeIgnoreCase);
		return this;
	}

	@Override
	public TenantQuery codes(List<String> codes) {
		super.setCodes(codes);
		return this;
	}

	@Override
	public TenantQuery enable() {
		// enable() and unable() each set their own flag to true and neither clears the other, so
		// calling both leaves both set.
		super.setEnable(true);
		return this;
	}

	@Override
	public TenantQuery unable() {
		super.setUnable(true);
		return this;
	}

	@Override
	public TenantQuery createBefore(Date before) {
		// Before and after are separate fields, so setting both gives a creation-time window.
		super.setCreateBefore(before);
		return this;
	}

	@Override
	public TenantQuery createAfter(Date after) {
		super.setCreateAfter(after);
		return this;
	}

	@Override
	public TenantQuery orderBy(String orderBy) {
		super.setOrderBy(orderBy);
		return this;
	}

	@Override
	public TenantQuery address(String address) {
		this.address = address;
		return this;
	}

	@Override
	public TenantQuery addressLike(String addressLike) {
		this.addressLike = addressLike;
		return this;
	}

	@Override
	public TenantQuery admin(String admin) {
		this.admin = admin;
		return this;
	}

	@Override
	public TenantQuery parent(String parent) {
		// parent and orParent are independent fields; setting one leaves the other as it was.
		this.parent = parent;
		return this;
	}

	@Override
	public TenantQuery curl(String curl) {
		this.curl = curl;
		return this;
	}

	@Override
	public TenantQuery curlLike(String curlLike) {
		this.curlLike = curlLike;
		return this;
	}

	public TenantQuery orParent(String orParent) {
		this.orParent = orParent;
		return this;
	}

	@Override
	public long executeCount(CommandContext commandContext) {
		Object count = commandContext.getProcessEngineConfiguration().getSqlSessionFactory().openSession()
				.selectOne("selectTenantCount", this);
		// A null or non-Long result returns 0.
		if (count instanceof Long) {
			return (Long) count;
		}
		return 0;
	}

	@Override
	public List<Tenant> executeList(CommandContext commandContext, Page page) {
		// The explicit type witness lets the list be returned as List<Tenant> without the
		// unchecked suppression the other queries need.
		return commandContext.getProcessEngineConfiguration().getSqlSessionFactory().openSession()
				.<Tenant> selectList("selectTenants", this, getRowBounds(page));
	}

	@Override
	public Tenant executeSingleResult(CommandContext commandContext) {
		// Only getId() is sent; the other criteria are ignored for a single result.
		return (Tenant) commandContext.getProcessEngineConfiguration().getSqlSessionFactory().openSession()
				.selectOne("selectTenantById", getId());
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAddressLike() {
		return addressLike;
	}

	public void setAddressLike(String addressLike) {
		this.addressLike = addressLike;
	}

	public String getAdmin() {
		return admin;
	}

	public void setAdmin(String admin) {
		this.admin = admin;
	}

	public String getParent() {
		return parent;
	}

	public void setParent(String parent) {
		this.parent = parent;
	}

	public String getOrParent() {
		return orParent;
	}

	public void setOrParent(String orParent) {
		this.orParent = orParent;
	}

	public String getCurl() {
		return curl;
	}

	public void setCurl(String curl) {
		this.curl = curl;
	}

	public String getCurlLike() {
		return curlLike;
	}

	public void setCurlLike(String curlLike) {
		this.curlLike = curlLike;
	}

}
