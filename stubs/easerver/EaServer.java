/*
 * Stand-in for the university's teaching-administration server that the app
 * reaches at Declare.DOMAIN, which can't be had here. It answers the login, the
 * server status, the user's rights (requesttype maindata) and each function's
 * page from the accounts in accounts.json beside it. The tests and the start
 * example run it in-process on a free port of this machine's loopback.
 */
package easerver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class EaServer {
	private final JSONObject accounts;
	private final Map<String, String> sessions = new ConcurrentHashMap<String, String>(); //sessionid -> username
	private final HttpServer server;

	public EaServer() throws IOException {
		try (InputStream in = EaServer.class.getResourceAsStream("accounts.json")) {
			accounts = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} catch (JSONException e) {
			throw new IOException(e);
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String url() {
		return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
	}

	private void handle(HttpExchange ex) throws IOException {
		Map<String, String> form = form(ex.getRequestURI().getRawQuery());
		form.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		String path = ex.getRequestURI().getPath();
		try {
			if (path.equals("/appdata/netstatus")) {
				send(ex, 200, "application/json", new JSONObject().put("success", "success").toString());
			} else if (path.equals("/login/remotelogin")) {
				send(ex, 200, "application/json", login(form).toString());
			} else if (path.equals("/home")) {
				home(ex, form);
			} else {
				send(ex, 404, "text/html", "<html><body>404</body></html>");
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	private JSONObject login(Map<String, String> form) throws JSONException {
		String username = form.getOrDefault("username", "");
		JSONObject account = accounts.optJSONObject(username);
		if (account == null || !account.getString("password").equals(form.get("password"))
				|| !account.getString("usertype").equals(form.get("usertype"))) {
			return new JSONObject().put("success", "fail");
		}
		if (username.equals(sessions.get(form.getOrDefault("sessionid", "")))) {
			return new JSONObject().put("success", "rebuild");
		}
		String sessionid = UUID.randomUUID().toString();
		sessions.put(sessionid, username);
		return new JSONObject().put("success", "success").put("homeurl", url() + "/home").put("sessionid", sessionid);
	}

	//POST requesttype=maindata: the user's rights; any other requesttype: that function's page
	private void home(HttpExchange ex, Map<String, String> form) throws IOException, JSONException {
		String username = sessions.get(form.getOrDefault("sessionid", ""));
		String requesttype = form.getOrDefault("requesttype", "");
		if (requesttype.equals("maindata")) {
			JSONObject answer = new JSONObject().put("success", username == null ? "fail" : "success");
			for (String key : new String[] {"sfwcpj", "infocode", "cxxminfo", "bmxminfo"}) {
				answer.putOpt(key, username == null ? null : accounts.getJSONObject(username).opt(key));
			}
			send(ex, 200, "application/json", answer.toString());
		} else if (username == null) {
			send(ex, 403, "text/html", "<html><body><h1>会话已失效，请重新登录</h1></body></html>");
		} else {
			send(ex, 200, "text/html", "<html><body><h1>" + requesttype + "</h1><p>"
					+ accounts.getJSONObject(username).getString("name") + "</p></body></html>");
		}
	}

	private static Map<String, String> form(String encoded) {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : encoded == null ? new String[0] : encoded.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}

	private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
