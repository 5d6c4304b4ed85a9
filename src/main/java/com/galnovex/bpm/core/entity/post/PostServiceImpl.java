/*
 * Post service that runs every operation through a CommandExecutor, which setCommandExecutor must
 * supply first. Saves wrap the post in a BpmSaveCmd whose mapped statement depends on the
 * revision, and deletes use a BpmDeleteCmd. Queries fill a fresh PostQueryImpl from the caller's
 * PostQuery before running it.
 */
package com.galnovex.bpm.core.entity.post;

import com.galnovex.bpm.core.TenantData;
import com.galnovex.bpm.core.cmdimpl.BpmDeleteCmd;
import com.galnovex.bpm.core.cmdimpl.BpmSaveCmd;
import com.galnovex.bpm.core.entity.PostEntity;
import com.galnovex.bpm.utils.BeanUtils;

import java.util.List;

import org.activiti.engine.impl.interceptor.CommandExecutor;
import org.apache.ibatis.session.SqlSessionFactory;

public class PostServiceImpl implements IPostService {

	private  SqlSessionFactory sqlSessionFactory;

	private CommandExecutor commandExecutor;

	public PostServiceImpl(SqlSessionFactory sqlSessionFactory) {
		this.sqlSessionFactory = sqlSessionFactory;
	}

	public CommandExecutor getCommandExecutor() {
		return commandExecutor;
	}

	public void setCommandExecutor(CommandExecutor commandExecutor) {
		this.commandExecutor = commandExecutor;
	}

	@Override
	public int savePost(PostEntity post) {
		BpmSaveCmd<TenantData> saveCmd = null;
		// Revision 0 sends the post to bpminsertPost; any other revision, e.g. 2, sends it to
		// bpmupdatePost.
		if (post.getRevision()==0)
			saveCmd = new BpmSaveCmd<TenantData>(post, "bpminsertPost");
		else
			saveCmd = new BpmSaveCmd<TenantData>(post, "bpmupdatePost");
		return commandExecutor.execute(saveCmd);
	}

	@Override
	public int updatePost(PostEntity post) {
		BpmSaveCmd<TenantData> saveCmd = null;
		// Same choice as savePost, so updating a revision-0 post inserts it.
		if (post.getRevision()==0)
			saveCmd = new BpmSaveCmd<TenantData>(post, "bpminsertPost");
		else
			saveCmd = new BpmSaveCmd<TenantData>(post, "bpmupdatePost");
		return commandExecutor.execute(saveCmd);
	}

	@Override
	public int deletePost(PostEntity post) {
		// Stays -1 when post is not a TenantData, including when it is null; otherwise it holds
		// the delete command's result.
		int result = -1;
		if(post instanceof TenantData){
			BpmDeleteCmd<TenantData> cmd = new BpmDeleteCmd<TenantData>(post, "bpmdeletePost");
			result=commandExecutor.execute(cmd);
		}
		
		return result;
	}

	@Override
	public List<? extends Post> getPosts(PostQuery queryParam) {
		PostQueryImpl queryImpl = new PostQueryImpl();
		BeanUtils.copyProperties(queryImpl, queryParam);
		// Attaching the executor lets listPage run the query; first result and max results are the
		// values copied from the caller.
		queryImpl.setCommandExecutor(commandExecutor);
		return queryImpl.listPage(queryImpl.getFirstResult(), queryImpl.getMaxResults());
	}

	@Override
	public long count(PostQuery queryParam) {
		PostQueryImpl cmd = new PostQueryImpl();
		BeanUtils.copyProperties(cmd, queryParam);
		cmd.setCommandExecutor(commandExecutor);
		return cmd.count();
	}
}
