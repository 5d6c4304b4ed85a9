/*
 * Stores and reads categories and their links through MyBatis, running each call as an Activiti
 * command on the injected CommandExecutor. The constructor makes sure the category statements are
 * registered in the SqlSessionFactory before any call is made. setCommandExecutor must be called
 * before use, and each command opens its own session from the factory. List reads share the
 * selectList helper.
 */
package com.galnovex.bpm.core.impl;

import com.galnovex.bpm.core.cmdimpl.BpmSaveCmd;
import com.galnovex.bpm.core.category.Category;
import com.galnovex.bpm.core.category.CategoryLink;
import com.galnovex.bpm.core.category.CategoryService;
import com.galnovex.bpm.core.dao.BaseDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.activiti.engine.impl.interceptor.Command;
import org.activiti.engine.impl.interceptor.CommandContext;
import org.activiti.engine.impl.interceptor.CommandExecutor;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;

/**
 * 目录服务: 语句在 com/galnovex/bpm/db/mapping/Category.xml.
 */
@SuppressWarnings("rawtypes")
public class CategoryServiceImpl implements CategoryService {

	/**
	 * Classpath path of the mapping file, loaded only when its statements are not yet known to the
	 * factory.
	 */
	private static final String RESOURCE = "com/galnovex/bpm/db/mapping/Category.xml";

	private SqlSessionFactory sqlSessionFactory;

	private CommandExecutor commandExecutor;

	public CategoryServiceImpl(SqlSessionFactory sqlSessionFactory) {
		this.sqlSessionFactory = sqlSessionFactory;
		// Called from the constructor, so an override in a subclass runs before that subclass's
		// own field initialisers.
		initMappingResource();
	}

	/**
	 * 加载本服务的映射文件（引擎配置未加载时）; 子类可追加自己的映射文件
	 */
	protected void initMappingResource() {
		// selectCategoryById serves as the marker: if it is already mapped, the file is taken as
		// loaded and is not added again, which avoids registering the same statements twice.
		if (!sqlSessionFactory.getConfiguration().getMappedStatementNames().contains("selectCategoryById")) {
			new BaseDao(sqlSessionFactory).addClassResource(RESOURCE);
		}
	}

	@Override
	public int save(Category category) {
		// Revision 0 means the category was never stored, so it is inserted; any other revision is
		// an update.
		String statement = category.getRevision() == 0 ? "insertCategory" : "updateCategory";
		return commandExecutor.execute(new BpmSaveCmd<Category>(category, statement));
	}

	@Override
	public int delete(final Category category) {
		return commandExecutor.execute(new Command<Integer>() {
			@Override
			public Integer execute(CommandContext commandContext) {
				SqlSession session = sqlSessionFactory.openSession();
				// Links are removed first, by category id, so no link row is left pointing at the
				// deleted category. The returned count covers only the rows removed by
				// deleteCategory.
				session.delete("deleteCategoryLinksByCategoryId", category.getId());
				return session.delete("deleteCategory", category);
			}
		});
	}

	@Override
	public Category getCategoryById(final String id) {
		return commandExecutor.execute(new Command<Category>() {
			@Override
			public Category execute(CommandContext commandContext) {
				return (Category) sqlSessionFactory.openSession().selectOne("selectCategoryById", id);
			}
		});
	}

	@Override
	public List getList(CategoryQueryParam categoryQueryParam) {
		return selectList("selectCategoriesByQueryCriteria", categoryQueryParam);
	}

	@Override
	public List findAllCategory() {
		// Passes null as the parameter, so the statement runs without filters.
		return selectList("selectAllCategories", null);
	}

	@Override
	public List findAuthorizedCategoriesByUserId(CategoryLinkQueryParam categoryLinkQueryParam) {
		String userId = categoryLinkQueryParam.getUserId();
		String[] roleIds = categoryLinkQueryParam.getRoleIds();
		// With neither a user id nor any role id there is nothing to match, so an empty list is
		// returned without querying. For example, userId "" with roleIds null gives an empty list.
		if ((userId == null || userId.length() == 0) && (roleIds == null || roleIds.length == 0)) {
			return new ArrayList(0);
		}
		return selectList("selectAuthorizedCategories", categoryLinkQueryParam);
	}

	@Override
	public int save(CategoryLink categoryLink) {
		// Wraps the single link in a one-element list, so it takes the same insert-or-update path
		// as the list version.
		return save(Collections.singletonList(categoryLink));
	}

	@Override
	public int save(final List<CategoryLink> categoryLinks) {
		return commandExecutor.execute(new Command<Integer>() {
			@Override
			public Integer execute(CommandContext commandContext) {
				SqlSession session = sqlSessionFactory.openSession();
				int result = 0;
				for (CategoryLink link : categoryLinks) {
					// A null or blank id (after trim) marks a new link: it gets an id from the
					// engine's IdGenerator, written back onto the link object, and is inserted.
					// Any other id is updated.
					if (link.getId() == null || link.getId().trim().length() == 0) {
						link.setId(commandContext.getProcessEngineConfiguration().getIdGenerator().getNextId());
						result += session.insert("insertCategoryLink", link);
					} else {
						result += session.update("updateCategoryLink", link);
					}
				}
				// Sum of the row counts each insert or update reports; for example, 2 inserts and
				// 1 update that each touch one row give 3.
				return result;
			}
		});
	}

	@Override
	public int delete(final List<CategoryLink> categoryLinks) {
		return commandExecutor.execute(new Command<Integer>() {
			@Override
			public Integer execute(CommandContext commandContext) {
				SqlSession session = sqlSessionFactory.openSession();
				int result = 0;
				for (CategoryLink link : categoryLinks) {
					// One delete per link; an empty list deletes nothing and returns 0.
					result += session.delete("deleteCategoryLink", link);
				}
				return result;
			}
		});
	}

	@Override
	public List getList(CategoryLinkQueryParam categoryLinkQueryParam) {
		return selectList("selectCategoryLinksByQueryCriteria", categoryLinkQueryParam);
	}

	/**
	 * Shared read helper: runs the named statement with the given parameter inside a command and
	 * returns every row, with no paging.
	 */
	protected List selectList(final String statement, final Object parameter) {
		return commandExecutor.execute(new Command<List>() {
			@Override
			public List execute(CommandContext commandContext) {
				return sqlSessionFactory.openSession().selectList(statement, parameter);
			}
		});
	}

	public SqlSessionFactory getSqlSessionFactory() {
		return sqlSessionFactory;
	}

	public CommandExecutor getCommandExecutor() {
		return commandExecutor;
	}

	public void setCommandExecutor(CommandExecutor commandExecutor) {
		this.commandExecutor = commandExecutor;
	}

}
