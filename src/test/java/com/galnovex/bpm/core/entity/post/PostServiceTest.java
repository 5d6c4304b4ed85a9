/*
 * Integration test of the post service: three enabled posts are saved across two orgs of one
 * tenant, then one is found by code, the first org is listed with a page of one and counted, the
 * post is renamed and finally deleted.
 */
package com.galnovex.bpm.core.entity.post;

import static org.junit.Assert.assertEquals;

import com.galnovex.bpm.BpmTestHome;
import com.galnovex.bpm.core.entity.PostEntity;
import com.galnovex.bpm.server.BpmServiceUtils;

import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class PostServiceTest {

	private static IPostService service;

	@BeforeClass
	public static void start() {
		BpmTestHome.start();
		service = BpmServiceUtils.getBpmEngineConfiguration().getPostService();
	}

	/**
	 * Builds an enabled, unsaved post in the shared test tenant.
	 */
	private static PostEntity post(String code, String name, String org) {
		PostEntity post = new PostEntity();
		post.setCode(code);
		post.setName(name);
		post.setOrg(org);
		post.setTenantId("h3p-tenant");
		post.setEnable(true);
		return post;
	}

	@Test
	public void savesQueriesUpdatesAndDeletesPosts() {
		PostEntity manager = post("h3p-manager", "Manager", "h3p-org-1");
		assertEquals(1, service.savePost(manager));
		service.savePost(post("h3p-clerk", "Clerk", "h3p-org-1"));
		service.savePost(post("h3p-driver", "Driver", "h3p-org-2"));

		PostQueryParam byCode = new PostQueryParam();
		byCode.code("h3p-manager");
		List<? extends Post> found = service.getPosts(byCode);
		assertEquals(1, found.size());
		PostEntity stored = (PostEntity) found.get(0);
		assertEquals(manager.getId(), stored.getId());

		PostQueryParam inOrg = new PostQueryParam();
		inOrg.tenantId("h3p-tenant");
		inOrg.orgIds(Arrays.asList("h3p-org-1"));
		inOrg.orderByCreateTimeDesc();
		inOrg.setMaxResults(1);
		// The page size caps the list at one post, while count ignores it and reports both posts
		// of the first org.
		assertEquals(1, service.getPosts(inOrg).size());
		assertEquals(2, service.count(inOrg));

		stored.setName("Head");
		assertEquals(1, service.updatePost(stored));
		assertEquals("Head", ((Post) service.getPosts(byCode).get(0)).getName());

		assertEquals(1, service.deletePost(stored));
		// Counting with the code filter confirms the post is gone.
		assertEquals(0, service.count(byCode));
	}
}
