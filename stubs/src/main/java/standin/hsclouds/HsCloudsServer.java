/*
 * Stand-in for the enterprise-cloud ("HsClouds") HTTP API that the console's user sync
 * (com.galnovex.bpm.web.ctrl.bpm.user.hsclouds.QUApi) reads, written from that caller. It serves, on this machine,
 * the small directory file hsclouds-directory.json (classpath) through the two JSON-over-HTTP calls QUApi makes:
 *   POST <qustores>      {"id": account}                    -> {"desc": "", "data": {"mydept": [...], "catalogue": [stores]}}
 *   POST <qsuserstores>  {"id": store, "keycode", "domain"} -> {"desc": "", "data": [the store's child stores]}
 * A store is a company (keycode "0", corpname), a department ("1", deptname) or a user ("2", userid, username, mobile).
 * Unknown ids answer with a non-empty "desc".
 */
package standin.hsclouds;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

public class HsCloudsServer {

	public static final String RESOURCE = "/hsclouds-directory.json";

	private final ObjectMapper mapper = new ObjectMapper();
	private final Map<Long, JsonNode> accounts = new HashMap<Long, JsonNode>();
	private final Map<String, JsonNode> stores = new HashMap<String, JsonNode>();
	private final String qustores;
	private final String qsuserstores;
	private HttpServer server;

	/**
	 * @param qustores
	 *            path of the account's stores call
	 * @param qsuserstores
	 *            path of the child stores call
	 */
	public HsCloudsServer(String qustores, String qsuserstores) throws IOException {
		this.qustores = qustores;
		this.qsuserstores = qsuserstores;
		InputStream in = HsCloudsServer.class.getResourceAsStream(RESOURCE);
		try {
			JsonNode directory = mapper.readTree(in);
			for (JsonNode account : directory.get("accounts")) {
				accounts.put(account.get("id").asLong(), account);
			}
			index(directory.get("stores"));
		} finally {
			in.close();
		}
	}

	private void index(JsonNode list) {
		if (list == null) {
			return;
		}
		for (JsonNode store : list) {
			stores.put(store.get("id").asText(), store);
			index(store.get("children"));
		}
	}

	/**
	 * Starts on a free port of the loopback address.
	 * 
	 * @return the base URL, e.g. http://127.0.0.1:54321
	 */
	public String start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext(qustores, new JsonHandler() {
			@Override
			ObjectNode answer(JsonNode request) {
				JsonNode account = accounts.get(request.path("id").asLong());
				if (account == null) {
					return failure("no such account: " + request.path("id"));
				}
				ObjectNode data = mapper.createObjectNode();
				data.set("mydept", account.get("mydept"));
				ArrayNode catalogue = data.putArray("catalogue");
				for (JsonNode id : account.get("catalogue")) {
					catalogue.add(withoutChildren(stores.get(id.asText())));
				}
				ObjectNode answer = success();
				answer.set("data", data);
				return answer;
			}
		});
		server.createContext(qsuserstores, new JsonHandler() {
			@Override
			ObjectNode answer(JsonNode request) {
				JsonNode store = stores.get(request.path("id").asText());
				if (store == null) {
					return failure("no such store: " + request.path("id"));
				}
				ObjectNode answer = success();
				ArrayNode data = answer.putArray("data");
				if (store.has("children")) {
					for (JsonNode child : store.get("children")) {
						data.add(withoutChildren(child));
					}
				}
				return answer;
			}
		});
		server.start();
		return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
		}
	}

	private ObjectNode withoutChildren(JsonNode store) {
		ObjectNode copy = store.deepCopy();
		copy.remove("children");
		return copy;
	}

	private ObjectNode success() {
		return mapper.createObjectNode().put("desc", "");
	}

	private ObjectNode failure(String desc) {
		return mapper.createObjectNode().put("desc", desc);
	}

	private abstract class JsonHandler implements HttpHandler {

		abstract ObjectNode answer(JsonNode request);

		@Override
		public void handle(HttpExchange exchange) throws IOException {
			try {
				byte[] body = mapper.writeValueAsBytes(answer(mapper.readTree(exchange.getRequestBody())));
				exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			} finally {
				exchange.close();
			}
		}
	}
}
