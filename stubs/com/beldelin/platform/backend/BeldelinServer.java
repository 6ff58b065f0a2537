/* Stand-in for the platform's backend (see README): /login makes a user of the channel and the
 * token; /order gives a new order_id to a player it logged in. */
package com.beldelin.platform.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class BeldelinServer {
	private final HttpServer server;
	private final Set<String> players = ConcurrentHashMap.newKeySet();
	private final AtomicInteger orders = new AtomicInteger();

	public BeldelinServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				try {
					byte[] answer = answer(exchange.getRequestURI().getPath(), new JSONObject(request))
							.toString().getBytes(StandardCharsets.UTF_8);
					exchange.sendResponseHeaders(200, answer.length);
					exchange.getResponseBody().write(answer);
				} catch (JSONException e) {
					exchange.sendResponseHeaders(400, -1);
				}
				exchange.close();
			}
		});
		server.start();
	}

	/** Where meta-data Beldelin.serverUrl is pointed. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private JSONObject answer(String path, JSONObject request) throws JSONException {
		String channel = request.getString("channel");
		JSONObject answer = new JSONObject().put("code", 0).put("message", "ok");
		if (path.equals("/login")) {
			String token = new JSONObject(request.getString("data")).optString("token");
			if (token.isEmpty() || token.equals("null")) {
				return answer.put("code", 1).put("message", "invalid token");
			}
			players.add(channel + "_" + token);
			return answer.put("user", new JSONObject().put("uid", channel + "_" + token));
		}
		if (!players.contains(request.optString("uid"))) {
			return answer.put("code", 2).put("message", "player not logged in");
		}
		return answer.put("data", new JSONObject().put("order_id", channel + "-" + orders.incrementAndGet()));
	}
}
