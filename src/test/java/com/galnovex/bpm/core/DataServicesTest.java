/*
 * Integration tests that start the shared test home and exercise five engine data services against
 * one in-memory database. Each test saves records built with its own h4d-prefixed codes, checks
 * the row counts returned by save, update and delete, and reads the data back through ids or query
 * params. Three of the tests delete everything they created; the free-flow test deletes nothing
 * and the registration test removes only one of its two rows.
 */
package com.galnovex.bpm.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.galnovex.bpm.BpmTestHome;
import com.galnovex.bpm.core.designer.userextends.IUserExtendsService;
import com.galnovex.bpm.core.designer.userextends.UserExtendsDesEntity;
import com.galnovex.bpm.core.doc.DocItem;
import com.galnovex.bpm.core.doc.DocService;
import com.galnovex.bpm.core.entity.DocEntity;
import com.galnovex.bpm.core.entity.DocItemEntity;
import com.galnovex.bpm.core.entity.FreeFlowInstanceEntity;
import com.galnovex.bpm.core.entity.ProcessAccessEntity;
import com.galnovex.bpm.core.entity.RegisterConfirmEntity;
import com.galnovex.bpm.core.freeflow.FreeFlowInstance;
import com.galnovex.bpm.core.freeflow.FreeFlowInstanceService;
import com.galnovex.bpm.core.impl.DocItemQueryParam;
import com.galnovex.bpm.core.impl.DocQueryParam;
import com.galnovex.bpm.core.impl.FreeFlowInstanceQueryParam;
import com.galnovex.bpm.core.impl.ProcessAccessQueryParam;
import com.galnovex.bpm.core.processaccess.IBpmProcessAccessService;
import com.galnovex.bpm.core.register.RegisterService;
import com.galnovex.bpm.engine.conf.BpmEngineConfiguration;
import com.galnovex.bpm.server.BpmServiceUtils;

import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Process access, docs, free-flow instances, registration confirmations and the designer's user extensions.
 */
public class DataServicesTest {

	/**
	 * Engine configuration shared by all tests, set once after the home has started.
	 */
	private static BpmEngineConfiguration conf;

	@BeforeClass
	public static void start() {
		// Safe to call from every test class: start only initialises the context when getInstance
		// reports it does not exist yet.
		BpmTestHome.start();
		conf = BpmServiceUtils.getBpmEngineConfiguration();
	}

	@Test
	public void savesQueriesAndDeletesAProcessAccess() {
		IBpmProcessAccessService service = conf.getProcessAccessService();
		ProcessAccessEntity access = new ProcessAccessEntity();
		access.setModelid("h4d-model");
		access.setAccesstype(ProcessAccessEntity.start);
		access.setAuthtype("userGroup");
		access.setAuthid("h4d-group");
		// Save reports one row and fills the entity's id, which the later lookups by id depend on.
		assertEquals(1, service.saveProcessAccess(access));

		access.setAccesstype(ProcessAccessEntity.view);
		assertEquals(1, service.updateprocessAccess(access));
		assertEquals(ProcessAccessEntity.view, service.findprocessAccessById(access.getId()).getAccesstype());
		assertEquals(1, service.getList(new ProcessAccessQueryParam().modelid("h4d-model").authid("h4d-group")).size());
		// The access type is now view, so filtering this model by start finds nothing.
		assertEquals(0, service.getList(new ProcessAccessQueryParam().modelid("h4d-model").accesstype("start")).size());

		assertEquals(1, service.deleteprocessAccess(access));
		// After deletion the id lookup yields null rather than throwing.
		assertNull(service.findprocessAccessById(access.getId()));
	}

	/**
	 * Builds an unsaved string-typed item of the given doc with an explicit order value; below,
	 * items are saved out of that order.
	 */
	private static DocItemEntity item(String docId, String code, int order) {
		DocItemEntity item = new DocItemEntity();
		item.setDocId(docId);
		item.setCode(code);
		item.setType(DocItem.TYPE_STRING);
		item.setOrder(order);
		return item;
	}

	@Test
	public void savesQueriesAndDeletesADocWithItsItems() {
		DocService service = conf.getDocService();
		DocEntity doc = new DocEntity();
		doc.setCode("h4d-doc");
		doc.setName("Doc");
		doc.setTenantId("h4d-tenant");
		// The first save inserts and fills the doc id; saving the same entity again later updates
		// it.
		assertEquals(1, service.save(doc));
		assertEquals(1, service.save(item(doc.getId(), "second", 2)));
		// The batch insert returns the number of rows written, here two.
		assertEquals(2, service.insertDocItems(Arrays.asList(item(doc.getId(), "first", 1), item(doc.getId(), "third", 3))));

		doc.setName("Renamed");
		assertEquals(1, service.save(doc));
		assertEquals("Renamed", service.getDocById(doc.getId()).getName());
		assertEquals(1, service.count(new DocQueryParam().code("h4d-doc").tenantId("h4d-tenant")));
		DocItemQueryParam items = new DocItemQueryParam().docId(doc.getId());
		List<? extends DocItem> found = service.query(items);
		// Items were saved as second, then first and third, yet come back as first, second, third.
		assertEquals(Arrays.asList("first", "second", "third"),
				Arrays.asList(found.get(0).getCode(), found.get(1).getCode(), found.get(2).getCode()));

		assertEquals(1, service.delete(found.get(2)));
		// Only one item was deleted by hand, yet no items of the doc remain afterwards, so
		// deleting the doc also removes its remaining two items.
		assertEquals(1, service.delete(doc));
		assertNull(service.getDocById(doc.getId()));
		assertEquals(0, service.count(items));
	}

	@Test
	public void savesAndQueriesAFreeFlowInstance() {
		FreeFlowInstanceService service = conf.getFreeFlowInstanceService();
		FreeFlowInstance instance = new FreeFlowInstanceEntity();
		instance.setFormId("h4d-form");
		instance.setProcessInstanceId("h4d-pi");
		assertEquals(1, service.save(instance));
		instance.setProcessInstanceId("h4d-pi-2");
		// The second save of the same entity updates it rather than inserting, again reporting one
		// row.
		assertEquals(1, service.save(instance));

		FreeFlowInstance read = service.getFreeFlowInstanceById(instance.getId());
		assertEquals("h4d-pi-2", read.getProcessInstanceId());
		// Both timestamps are filled by the service, since the test never sets them.
		assertNotNull(read.getCreateTime());
		assertNotNull(read.getModifyTime());
		assertEquals(instance.getId(), service.query(new FreeFlowInstanceQueryParam()).get(0).getId());
	}

	@Test
	public void savesFindsAndDeletesARegisterConfirmation() throws InterruptedException {
		RegisterService service = conf.getRegisterService();
		RegisterConfirmEntity older = new RegisterConfirmEntity();
		older.setUserId("h4d-user");
		older.setCode("111");
		assertEquals(1, service.save(older));
		// The pause gives the second confirmation a later time, and lookup by user is expected to
		// return that newer one.
		Thread.sleep(5);
		RegisterConfirmEntity newer = new RegisterConfirmEntity();
		newer.setUserId("h4d-user");
		newer.setCode("222");
		service.save(newer);

		assertEquals("222", service.getRegistorConfirmByUserId("h4d-user").getCode());
		newer.setCode("333");
		assertEquals(1, service.save(newer));
		assertEquals("333", service.getRegistorConfirmById(newer.getId()).getCode());

		assertEquals(1, service.delete(newer));
		// With the newer confirmation gone, lookup by user returns the older one.
		assertEquals(older.getId(), service.getRegistorConfirmByUserId("h4d-user").getId());
	}

	@Test
	public void savesQueriesAndDeletesADesignerUserExtension() {
		IUserExtendsService service = conf.getUserExtendsService();
		UserExtendsDesEntity extension = new UserExtendsDesEntity();
		extension.setCode("h4d-ext");
		extension.setType("userTask");
		extension.setImpClass("com.example.Ext");
		extension.setTenantId("h4d-tenant");
		assertEquals(1, service.insertUserExtendsDesiger(extension));

		extension.setName("Extension");
		assertEquals(1, service.updateUserExtendsDesiger(extension));
		// The update changed only the name, which reads back by id.
		assertEquals("Extension", service.getUserExtendsDesigerById(extension.getId()).getName());
		assertEquals(1, service.getUserExtendsDesigerByTenantId("h4d-tenant").size());

		assertEquals(1, service.deleteUserExtendsDesiger(extension));
		assertNull(service.getUserExtendsDesigerById(extension.getId()));
	}
}
