/*
 * Shared base for the MyBatis-backed queries: the fluent setters store filter values in protected
 * fields and return the query cast to its own type, and the getters expose the same fields to the
 * mapped statements. Ordering is split across orderBy, direction and getOrderBy, so a bare column
 * name can receive a direction later and an unset order stays null. getRowBounds turns either an
 * engine Page or the query's own firstResult and maxResults into MyBatis RowBounds.
 */
package com.galnovex.bpm.core.cmdimpl;

import com.galnovex.bpm.core.base.Query;

import java.util.Date;
import java.util.List;

import org.activiti.engine.impl.AbstractQuery;
import org.activiti.engine.impl.Direction;
import org.activiti.engine.impl.Page;
import org.apache.ibatis.session.RowBounds;

/**
 * 核心查询的基类（租户、组织、岗位、表单、用户等查询）.
 * <p>
 * 基于 Activiti 的 {@link AbstractQuery}: 本身是一个 Command, 通过引擎的命令执行器
 * (setCommandExecutor) 执行; 子类实现 executeCount / executeList / executeSingleResult,
 * 把自身作为参数交给 MyBatis 的语句, 语句通过下面的 getter 读取查询条件.
 * 
 * @param <T>
 *            查询接口的类型
 * @param <U>
 *            结果的类型
 */
public abstract class AbstractQueryImpl<T extends Query<?, ?>, U> extends AbstractQuery<T, U> {

	private static final long serialVersionUID = 1L;

	/**
	 * Single id filter; BpmFormFieldQueryImpl and BpmVariableQueryImpl also use it as the only key
	 * for executeSingleResult.
	 */
	protected String id;

	protected List<String> ids;

	/**
	 * Set only through setKeyWord; no fluent method fills it.
	 */
	protected String keyWord;

	protected String name;

	/**
	 * Like the other Like fields, set only through its bean setter; how the pattern is matched is
	 * up to the mapped statement.
	 */
	protected String nameLike;

	protected String nameLikeIgnoreCase;

	protected String code;

	protected String codeLike;

	protected String codeLikeIgnoreCase;

	protected List<String> codes;

	protected String tenantId;

	/**
	 * Both flags start false; enable() and unable() only ever set them true, so each filter is off
	 * unless called or set through its setter.
	 */
	protected boolean enable;

	protected boolean unable;

	/**
	 * Date bounds set only through their setters.
	 */
	protected Date createBefore;

	protected Date createAfter;

	/** orderBy(String) 设置的排序语句, 等待 asc()/desc() 补上方向 */
	private transient String pendingOrderBy;

	@SuppressWarnings("unchecked")
	public T id(String id) {
		this.id = id;
		// The cast relies on each subclass naming, as its first type argument, a type it
		// implements; each fluent setter below returns this the same way.
		return (T) this;
	}

	@SuppressWarnings("unchecked")
	public T ids(List<String> ids) {
		this.ids = ids;
		return (T) this;
	}

	@SuppressWarnings("unchecked")
	public T tenantId(String tenantId) {
		this.tenantId = tenantId;
		return (T) this;
	}

	@SuppressWarnings("unchecked")
	public T code(String code) {
		this.code = code;
		return (T) this;
	}

	@SuppressWarnings("unchecked")
	public T name(String name) {
		this.name = name;
		return (T) this;
	}

	@SuppressWarnings("unchecked")
	public T enable() {
		this.enable = true;
		return (T) this;
	}

	@SuppressWarnings("unchecked")
	public T unable() {
		this.unable = true;
		return (T) this;
	}

	/**
	 * 排序语句, 如 "CREATE_TIME_ DESC"; 也可以只给列名, 再调用 asc()/desc() 指定方向.
	 * 
	 * @param orderBy
	 *            排序语句
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public T orderBy(String orderBy) {
		// The text becomes the full order at once, so a caller that includes a direction, such as
		// CREATE_TIME_ DESC, needs nothing more.
		setOrderBy(orderBy);
		// Kept so that a following asc() or desc() can append a direction to this text.
		this.pendingOrderBy = orderBy;
		return (T) this;
	}

	@SuppressWarnings("unchecked")
	@Override
	public T direction(Direction direction) {
		// Taken only when no Activiti orderProperty is set and orderBy(String) left text waiting;
		// e.g. orderBy("NAME_") then desc() sets NAME_ followed by a space and the direction's
		// name.
		if (orderProperty == null && pendingOrderBy != null) {
			setOrderBy(pendingOrderBy + " " + direction.getName());
			// Cleared so that a second asc() or desc() falls through to the inherited handling
			// instead of appending again.
			pendingOrderBy = null;
			return (T) this;
		}
		// With an orderProperty set, or no pending text, the inherited direction handling applies.
		return super.direction(direction);
	}

	/**
	 * 分页: 有 page 时用 page; 否则（经命令执行器执行 listPage 时 page 为 null）用本查询的
	 * firstResult / maxResults（默认 0 / Integer.MAX_VALUE, 即不分页）.
	 * 
	 * @param page
	 * @return
	 */
	protected RowBounds getRowBounds(Page page) {
		if (page != null) {
			return new RowBounds(page.getFirstResult(), page.getMaxResults());
		}
		// Math.max clamps a negative firstResult, e.g. -5, to offset 0; maxResults passes through
		// unchanged.
		return new RowBounds(Math.max(firstResult, 0), maxResults);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public List<String> getIds() {
		return ids;
	}

	public void setIds(List<String> ids) {
		this.ids = ids;
	}

	public String getKeyWord() {
		return keyWord;
	}

	public void setKeyWord(String keyWord) {
		this.keyWord = keyWord;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNameLike() {
		return nameLike;
	}

	public void setNameLike(String nameLike) {
		this.nameLike = nameLike;
	}

	public String getNameLikeIgnoreCase() {
		return nameLikeIgnoreCase;
	}

	public void setNameLikeIgnoreCase(String nameLikeIgnoreCase) {
		this.nameLikeIgnoreCase = nameLikeIgnoreCase;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getCodeLike() {
		return codeLike;
	}

	public void setCodeLike(String codeLike) {
		this.codeLike = codeLike;
	}

	public String getCodeLikeIgnoreCase() {
		return codeLikeIgnoreCase;
	}

	public void setCodeLikeIgnoreCase(String codeLikeIgnoreCase) {
		this.codeLikeIgnoreCase = codeLikeIgnoreCase;
	}

	public List<String> getCodes() {
		return codes;
	}

	public void setCodes(List<String> codes) {
		this.codes = codes;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public boolean isUnable() {
		return unable;
	}

	public void setUnable(boolean unable) {
		this.unable = unable;
	}

	public Date getCreateBefore() {
		return createBefore;
	}

	public void setCreateBefore(Date createBefore) {
		this.createBefore = createBefore;
	}

	public Date getCreateAfter() {
		return createAfter;
	}

	public void setCreateAfter(Date createAfter) {
		this.createAfter = createAfter;
	}

	/**
	 * 排序语句; 没有设置时为 null（不用 Activiti 默认的 "RES.ID_ asc"）, 映射文件可据此判断.
	 */
	@Override
	public String getOrderBy() {
		// Both orderBy(String) and direction(...) write through setOrderBy, so this returns
		// whichever of them ran last.
		return orderBy;
	}

	public void setOrderBy(String orderBy) {
		this.orderBy = orderBy;
	}

}
