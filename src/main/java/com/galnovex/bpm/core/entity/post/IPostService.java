package com.galnovex.bpm.core.entity.post;

import com.galnovex.bpm.core.entity.PostEntity;

import java.util.List;

/**
 * In PostServiceImpl, savePost and updatePost both insert at revision 0 and update otherwise.
 * getPosts returns a raw List.
 */
public interface IPostService {

	/**
	 * @param post
	 * @return 插入或者更新岗位
	 */
	public int savePost(PostEntity post);

	/**
	 * @param post
	 * @return 更新岗位
	 */
	public int  updatePost(PostEntity post);

	/**
	 * @param post
	 * @return 删除岗位
	 */
	public int  deletePost(PostEntity post);

	/**
	 * 查询
	 * 
	 * @param queryParam
	 * @return
	 */
	public List getPosts(PostQuery queryParam);

	/**
	 * 按条件查询岗位数量
	 * 
	 * @param queryparam
	 * @return
	 */
	public long count(PostQuery queryparam);

}
