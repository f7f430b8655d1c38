/*
 * Sends a form-encoded POST and parses the whole reply as one JSON object; one shared instance is
 * made at application start. Parameters are joined as name=value pairs with '&', and each part is
 * URL-encoded as UTF-8, so name a with value 'x y' becomes a=x+y. An I/O failure, an error status
 * or a reply that is not JSON yields null instead of an exception. Any connection that was opened
 * is disconnected in finally.
 */
package com.example.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/*向服务器POST表单参数，返回其JSON应答
 * */
public class JsonParser {
	public static JsonParser instance = null;

	//连不上服务器或应答不是JSON时返回null
	public JSONObject getJSONFromUrl(String url, List<NameValuePair> params, Integer timeout) {
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			if (params != null) {
				for (NameValuePair p : params) {
					if (body.length() > 0) {
						body.append('&');
					}
					// A null value is sent as empty, so the pair becomes just 'name='.
					body.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
							.append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
				}
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			// A null timeout leaves the connection's default timeouts in place.
			if (timeout != null) {
				conn.setConnectTimeout(timeout);
				conn.setReadTimeout(timeout);
			}
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				answer.write(buf, 0, n);
			}
			return new JSONObject(answer.toString("UTF-8"));
		} catch (IOException | JSONException e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
