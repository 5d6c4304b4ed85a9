package com.galnovex.bpm.core.doc;

import com.galnovex.bpm.core.impl.DocItemQueryParam;
import com.galnovex.bpm.core.impl.DocQueryParam;

import java.util.List;

/**
 * 文档项服务
 */
public interface DocService {

	/**
	 * 创建文档或更新文档
	 * 
	 * @param doc
	 * @return
	 */
	public int save(Doc doc);

	/**
	 * 删除文档
	 * 
	 * @param doc
	 * @return
	 */
	public int delete(Doc doc);

	/**
	 * 按id查询文档
	 * 
	 * @param id
	 * @return
	 */
	public Doc getDocById(String id);

	/**
	 * 按条件查询文档
	 * 
	 * @param docQueryParam
	 * @return
	 */
	public List<? extends Doc> query(DocQueryParam docQueryParam);

	/**
	 * 按条件查询文档数量
	 * 
	 * @param docQueryParam
	 * @return
	 */
	public long count(DocQueryParam docQueryParam);

	/**
	 * 插入多个文档
	 * 
	 * @param docs
	 * @return
	 */
	int insertDocs(List<? extends Doc> docs);

	/**
	 * 创建文档或更新文档项
	 * 
	 * @param docItem
	 * @return
	 */
	public int save(DocItem docItem);

	/**
	 * 删除文档项
	 * 
	 * @param docItem
	 * @return
	 */
	public int delete(DocItem docItem);

	/**
	 * 按id查询文档项
	 * 
	 * @param id
	 * @return
	 */
	public DocItem getDocItemById(String id);

	/**
	 * 按条件查询文档项
	 * 
	 * @param docItemQueryParam
	 * @return
	 */
	public List<? extends DocItem> query(DocItemQueryParam docItemQueryParam);

	/**
	 * 按条件查询文档项数量
	 * 
	 * @param docItemQueryParam
	 * @return
	 */
	public long count(DocItemQueryParam docItemQueryParam);

	/**
	 * 插入多个文档项
	 * 
	 * @param docItems
	 * @return
	 */
	int insertDocItems(List<? extends DocItem> docItems);

}
