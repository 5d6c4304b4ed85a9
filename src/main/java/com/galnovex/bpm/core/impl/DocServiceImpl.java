/*
 * Stores and reads documents and document items through MyBatis statements, wrapping each database
 * call in an Activiti command that the injected command executor runs. Saves insert when the id is
 * blank and update otherwise; inserts first get a random UUID id and a creation time. Queries turn
 * the parameter's first-result and max-results values into row bounds for paging. Bulk inserts
 * pick an Oracle-specific statement when the engine reports that database type. The executor has
 * no default and must be set through its setter before any method is called.
 */
package com.galnovex.bpm.core.impl;

import com.fasterxml.jackson.annotation.ObjectIdGenerators;
import com.galnovex.bpm.core.doc.Doc;
import com.galnovex.bpm.core.doc.DocItem;
import com.galnovex.bpm.core.doc.DocService;
import com.galnovex.bpm.core.entity.DocEntity;
import com.galnovex.bpm.core.entity.DocItemEntity;

import java.util.Date;
import java.util.List;

import org.activiti.engine.impl.interceptor.Command;
import org.activiti.engine.impl.interceptor.CommandContext;
import org.activiti.engine.impl.interceptor.CommandExecutor;
import org.apache.ibatis.session.RowBounds;
import org.apache.ibatis.session.SqlSessionFactory;

/**
 * doc查询服务类
 *
 */
public class DocServiceImpl implements DocService {
	private SqlSessionFactory sqlSessionFactory;
	/**
	 * Every database call runs as a command, and the command context also supplies the database
	 * type for bulk inserts.
	 */
	private CommandExecutor commandExecutor;
	

	public DocServiceImpl(SqlSessionFactory sqlSessionFactory) {
		this.sqlSessionFactory = sqlSessionFactory;
	}

	/**
	 * Inserts when the id is null or only whitespace and updates otherwise, returning the affected
	 * row count.
	 */
	@Override
	public int save(final Doc doc) {
		int result = 0;
		// A blank id on an object that is not a DocEntity matches neither branch, so nothing is
		// written and 0 is returned.
		if (doc.getId()==null || "".equals(doc.getId().trim())){
			if (doc instanceof DocEntity) {// 新增
				// The id and creation time are set on the caller's object before the insert, so
				// after the call the passed document carries them.
				String id = new ObjectIdGenerators.UUIDGenerator().generateId(doc).toString();
				doc.setCreateTime(new Date());
				doc.setId(id);
				result = commandExecutor.execute(new Command<Integer>(){
					@Override
					public Integer execute(CommandContext commandContext){
						return sqlSessionFactory.openSession().insert("extbpminsertDoc", doc);
					}
				});
			}
		}else{// 更新
			// An update leaves the creation time as it is and passes the whole object to the
			// statement.
			result = commandExecutor.execute(new Command<Integer>(){
				@Override
				public Integer execute(CommandContext commandContext){
					return sqlSessionFactory.openSession().update("extbpmupdateDoc", doc);
				}
			});
		}
		return result;
	}
	
	
	/**
	 * The whole document is the statement parameter, so the mapped statement chooses which fields
	 * identify the row; returns the deleted row count.
	 */
	@Override
	public int delete(final Doc doc){
		return commandExecutor.execute(new Command<Integer>(){
			@Override
			public Integer execute(CommandContext commandContext){
				return sqlSessionFactory.openSession().delete("extbpmdeleteDoc", doc);
			}
		});
	}

	/**
	 * Yields null when no row matches, and MyBatis selectOne throws if more than one row does.
	 */
	@Override
	public Doc getDocById(final String docId){
		return commandExecutor.execute(new Command<Doc>(){
			@Override
			public Doc execute(CommandContext commandContext){
				return (Doc) sqlSessionFactory.openSession().selectOne("extbpmselectDocById", docId);
			}
		});
	}

	@Override
    public List<? extends Doc> query(final DocQueryParam docQueryParam) {
        // RowBounds skips firstResult rows and keeps at most maxResults; for example, 20 and 10
        // return rows 21 to 30 of the matching set.
        final RowBounds rowBounds = new RowBounds(docQueryParam.getFirstResult(), docQueryParam.getMaxResults());
        return commandExecutor.execute(new Command<List<? extends Doc>>(){
			@Override
			public List<? extends Doc> execute(CommandContext commandContext){
        		 return sqlSessionFactory.openSession().selectList("bpmSelectDocsByQueryCriteria", docQueryParam, rowBounds);
			}        	
        });
    }
	
	/**
	 * Runs without row bounds, and the cast expects the mapped statement to return a Long.
	 */
	@Override
	public long count(final DocQueryParam docQueryParam) {
		return commandExecutor.execute(new Command<Long>(){
			@Override
			public Long execute(CommandContext commandContext) {
				return (Long) sqlSessionFactory.openSession().selectOne("bpmSelectDocCountByQueryCriteria", docQueryParam);
			}
		});
	}


	/**
	 * Fills in missing ids, then inserts the whole list with one statement and returns its row
	 * count.
	 */
	@Override
	public int insertDocs(final List<? extends Doc> docs) {
		// A null or empty list returns 0 before any command runs.
		if(docs==null||docs.size()==0){
			return 0;
		}
		for (Doc doc : docs) {
			if (doc.getId()==null || "".equals(doc.getId().trim())){
					String id = new ObjectIdGenerators.UUIDGenerator().generateId(doc).toString();
					doc.setId(id);
			}
			// Every item gets a fresh creation time, including items that already had an id.
			doc.setCreateTime(new Date());
		}
		return commandExecutor.execute(new Command<Integer>(){
			@Override
			public Integer execute(CommandContext commandContext){
			String dbType =commandContext.getProcessEngineConfiguration().getDatabaseType();
			// The comparison ignores case, so a type of Oracle or ORACLE also selects the _oracle
			// statement.
			if("oracle".equalsIgnoreCase(dbType)){
					return sqlSessionFactory.openSession().insert("extbpminsertDocs_oracle", docs);
			}else{
					return sqlSessionFactory.openSession().insert("extbpminsertDocs", docs);
				}
			}
		});
	}

	/**
	 * Follows the same rules as the Doc save: a blank id on a DocItemEntity inserts with a new
	 * UUID and creation time, a blank id on any other DocItem returns 0, and a non-blank id
	 * updates.
	 */
	@Override
	public int save(final DocItem docItem) {
		int result = 0;
		if (docItem.getId()==null || "".equals(docItem.getId().trim())){
			if (docItem instanceof DocItemEntity) {// 新增
				String id = new ObjectIdGenerators.UUIDGenerator().generateId(docItem).toString();
				docItem.setCreateTime(new Date());
				docItem.setId(id);
				result = commandExecutor.execute(new Command<Integer>(){
					@Override
					public Integer execute(CommandContext commandContext){
						return sqlSessionFactory.openSession().insert("extbpminsertDocItem", docItem);
					}
				});
			}
		}else{// 更新
			result = commandExecutor.execute(new Command<Integer>(){
				@Override
				public Integer execute(CommandContext commandContext){
					return sqlSessionFactory.openSession().update("extbpmupdateDocItem", docItem);
				}
			});
		}
		return result;
	}
	
	
	@Override
	public int delete(final DocItem docItem){
		return commandExecutor.execute(new Command<Integer>(){
			@Override
			public Integer execute(CommandContext commandContext){
				return sqlSessionFactory.openSession().delete("extbpmdeleteDocItem", docItem);
			}
		});
	}

	@Override
	public DocItem getDocItemById(final String docItemId){
		return commandExecutor.execute(new Command<DocItem>(){
			@Override
			public DocItem execute(CommandContext commandContext){
				return (DocItem) sqlSessionFactory.openSession().selectOne("extbpmselectDocItemById", docItemId);
			}
		});
	}

	@Override
    public List<? extends DocItem> query(final DocItemQueryParam docItemQueryParam) {
        // Pages exactly as the Doc query does, from firstResult for up to maxResults rows.
        final RowBounds rowBounds = new RowBounds(docItemQueryParam.getFirstResult(), docItemQueryParam.getMaxResults());
        return commandExecutor.execute(new Command<List<? extends DocItem>>(){
			@Override
			public List<? extends DocItem> execute(CommandContext commandContext){
        		 return sqlSessionFactory.openSession().selectList("bpmSelectDocItemsByQueryCriteria", docItemQueryParam, rowBounds);
			}        	
        });
    }
	
	@Override
	public long count(final DocItemQueryParam docItemQueryParam) {
		return commandExecutor.execute(new Command<Long>(){
			@Override
			public Long execute(CommandContext commandContext) {
				return (Long) sqlSessionFactory.openSession().selectOne("bpmSelectDocItemCountByQueryCriteria", docItemQueryParam);
			}
		});
	}


	/**
	 * Mirrors insertDocs for items, including the shortcut for a null or empty list and the Oracle
	 * statement choice.
	 */
	@Override
	public int insertDocItems(final List<? extends DocItem> docItems) {
		if(docItems==null||docItems.size()==0){
			return 0;
		}
		for (DocItem docItem : docItems) {
			if (docItem.getId()==null || "".equals(docItem.getId().trim())){
					String id = new ObjectIdGenerators.UUIDGenerator().generateId(docItem).toString();
					docItem.setId(id);
			}
			docItem.setCreateTime(new Date());
		}
		return commandExecutor.execute(new Command<Integer>(){
			@Override
			public Integer execute(CommandContext commandContext){
			String dbType =commandContext.getProcessEngineConfiguration().getDatabaseType();
			if("oracle".equalsIgnoreCase(dbType)){
					return sqlSessionFactory.openSession().insert("extbpminsertDocItems_oracle", docItems);
			}else{
					return sqlSessionFactory.openSession().insert("extbpminsertDocItems", docItems);
				}
			}
		});
	}

	
	
	
	public CommandExecutor getCommandExecutor(){
		return commandExecutor;
	}
	
	public void setCommandExecutor(CommandExecutor commandExecutor){
		this.commandExecutor = commandExecutor;
	}
}
