/*
 * Pulls an organization tree from the cloud service and saves each node into BPM storage. quStores
 * posts a user id to the qustores endpoint, checks the reply, and starts a depth-first walk over
 * the returned catalogue entries through quUserStores. quUserStores saves one node with
 * importToBpm. For any keycode other than 2, it then posts that node's id, keycode and domain to
 * the child endpoint and recurses, passing the saved node's id as each child's parent. A single
 * lazily created UserImportUtils held in imports serves the whole walk.
 */
package com.galnovex.bpm.web.ctrl.bpm.user.hsclouds;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.LongNode;
import com.fasterxml.jackson.databind.node.TextNode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * QUApi 企业云api 组织机构级人员信息获取
 */
public class QUApi extends HsCloudsApi {
	private final Logger logger = LoggerFactory.getLogger(getClass());
	/**
	 * Created on first use by importToBpm and reused for every later node saved by this instance.
	 */
	private UserImportUtils imports = null;

	/**
	 * 组织人员信息同步(初始化用)
	 *
	 * @param userid 用户id(企业云)
	 */
	public void quStores(long userid, String domain) throws Exception {
		String quStore = hsCloudsConfig.getDomain() + hsCloudsConfig.getQustores();

		Map<String, Object> respData = null;
		try {
			respData = httpJsonPost(quStore, "id", new LongNode(userid));
		} catch (Exception e) {
			logger.error("synch users failed at init", e);
			throw e;
		}

		// A null reply ends the sync with nothing saved, whereas a failed call above is rethrown
		// so the caller sees the failure.
		if (respData == null) {// 返回参数异常
			if (logger.isInfoEnabled()) {
				logger.info("synch users,but api had no response.");
			}
			return;
		}

		String desc = (String) respData.get("desc");
		// Any non-blank desc counts as an error, and the whole reply is serialized into the thrown
		// exception's message.
		if (desc != null && desc.trim().length() > 0) {
			logger.error("synch users failed at init.desc=" + desc);
			throw new Exception(objectMapper.writeValueAsString(respData));
		}

		Map<String, Object> dataMap = (Map<String, Object>) respData.get("data");

		// 首次获取到的dept信息省略
		List<Map<String, String>> mydeptList = (List<Map<String, String>>) dataMap.get("mydept");

		// 用户信息
		List<Map<String, String>> catalogueList = (List<Map<String, String>>) dataMap.get("catalogue");
		// 递归获取下一级
		for (Map<String, String> catalogue : catalogueList) {
			// Top-level entries get an empty parent id, so root nodes are saved with parentId "".
			quUserStores(catalogue, "", domain);
		}
	}

	/**
	 * 用户的corp/dept/user信息同步
	 *
	 * @param catalogue
	 * @param domain 企业云对应的domain id
	 */
	public void quUserStores(Map<String, String> catalogue, String parentId, String domain) {
		// The node is saved before its children are fetched, so dataId is the id each child will
		// record as its parent.
		String dataId = importToBpm(catalogue, parentId,domain);
		String keycode = catalogue.get("keycode");
		if ("2".equals(keycode)) {// keycode 0 公司     1部门    2 用户
			return;
		}

		// 组合起来,递归获取db
		String quUserStore = hsCloudsConfig.getDomain() + hsCloudsConfig.getQsuserstores();

		Map<String, JsonNode> params = new HashMap<>();
		params.put("id", new TextNode(catalogue.get("id")));
		params.put("keycode", new TextNode(keycode));
		params.put("domain", new TextNode(domain));// 企业云domain id

		Map<String, Object> respData = null;
		try {
			// Unlike in quStores, a failure here is logged and swallowed: the branch below this
			// node is skipped while its siblings continue.
			respData = httpJsonPost(quUserStore, params, true);
		} catch (Exception e) {
			logger.error("synch users failed at init", e);
		}
		if (respData == null) {
			return;
		}

		String desc = (String) respData.get("desc");
		if (desc != null && desc.trim().length() > 0) {
			logger.error("synch child users failed.desc=" + respData.get("desc"));
			return;
		}
		List<Map<String, String>> catalogueList = (List<Map<String, String>>) respData.get("data");
		// 递归下一级
		for (Map<String, String> subCatalogue : catalogueList) {
			quUserStores(subCatalogue, dataId,domain);
		}
	}

	// 导入云端组织信息到数据库
	protected String importToBpm(Map<String, String> catalogue, String parentId,String domain) {
		String keycode = catalogue.get("keycode");
		if (logger.isDebugEnabled()) {
			logger.debug("save corp/dept/user info.keycode=" + keycode + ",name=" + catalogue.get("corpname") +
					",parentId=" + parentId);
		}
		if (imports == null) {
			imports = new UserImportUtils();
		}
		// An unknown keycode saves nothing and returns null, and that null then becomes the parent
		// id of any children fetched below it.
		String retId = null;
		if ("0".equals(keycode)) {// corp
			String name = catalogue.get("corpname");
			retId = imports.saveCorporation(catalogue.get("id"), name, parentId).getId();
		} else if ("1".equals(keycode)) {// dept
			String name = catalogue.get("deptname");
			retId=imports.saveDepartment(catalogue.get("id"), name, parentId, domain).getId();
		} else if ("2".equals(keycode)) {// user
			String name = catalogue.get("username");
			// Users are keyed by the userid field rather than id, and parentId, the enclosing
			// node's saved id, becomes their org.
			retId=imports.saveUser(catalogue.get("userid"), name, parentId, catalogue.get("mobile"), domain).getId();
		}

		System.out.println("save corp/dept/user info.keycode=" + keycode + ",name=" + catalogue.get("corpname") +
				",parentId=" + parentId+",return object id="+retId);
		return retId;
	}

}
