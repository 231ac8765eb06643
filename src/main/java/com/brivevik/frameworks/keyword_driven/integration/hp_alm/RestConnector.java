package com.brivevik.frameworks.keyword_driven.integration.hp_alm;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.HttpCookie;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The one HTTP client of the ALM REST API. It holds the server URL set by ALMSession and the
 * session cookies the server sets, and sends those cookies with every request.
 */
public class RestConnector {

	private static Logger logger = LogManager.getLogger(RestConnector.class);
	private static final RestConnector instance = new RestConnector();

	/** Cookie name to value, as last set by the server. */
	private final Map<String, String> cookies = new ConcurrentHashMap<String, String>();
	private String serverUrl;

	private RestConnector() {
	}

	public static RestConnector getInstance() {
		return instance;
	}

	/**
	 * Sets the server and clears the cookies of an earlier session.
	 *
	 * @param serverUrl the ALM base URL, e.g. http://alm.example:8080/qcbin
	 */
	public void init(String serverUrl) {
		logger.traceEntry(serverUrl);
		// A trailing "/" is dropped so buildUrl never doubles it.
		this.serverUrl = serverUrl.trim().replaceAll("/+$", "");
		cookies.clear();
		logger.traceExit();
	}

	/**
	 * @param path a path below the server URL, e.g. rest/domains/D/projects/P/runs
	 * @return the server URL, "/" and the path
	 */
	public String buildUrl(String path) {
		return serverUrl + "/" + path;
	}

	/**
	 * Sends a GET.
	 *
	 * @param url the full URL, from buildUrl
	 * @param queryString name=value pairs joined by "&", not encoded (e.g. query={name[x]}), or null
	 * @param headers request headers, or null
	 */
	public Response httpGet(String url, String queryString, Map<String, String> headers) throws IOException {
		if (queryString != null && !queryString.isEmpty()) {
			url = url + "?" + encodeQuery(queryString);
		}
		return doHttp("GET", url, null, headers);
	}

	/**
	 * Sends a POST with the given body.
	 */
	public Response httpPost(String url, byte[] data, Map<String, String> headers) throws IOException {
		return doHttp("POST", url, data, headers);
	}

	private Response doHttp(String method, String url, byte[] data, Map<String, String> headers) throws IOException {
		logger.traceEntry(method, url);
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setRequestMethod(method);
		if (headers != null) {
			for (Map.Entry<String, String> header : headers.entrySet()) {
				con.setRequestProperty(header.getKey(), header.getValue());
			}
		}
		String cookieString = getCookieString();
		if (!cookieString.isEmpty()) {
			con.setRequestProperty("Cookie", cookieString);
		}
		// Newer ALM servers want the XSRF-TOKEN cookie echoed in a header on changing requests.
		if (!"GET".equals(method) && cookies.containsKey("XSRF-TOKEN")) {
			con.setRequestProperty("X-XSRF-TOKEN", cookies.get("XSRF-TOKEN"));
		}
		if (data != null) {
			con.setDoOutput(true);
			try (OutputStream out = con.getOutputStream()) {
				out.write(data);
			}
		}
		int statusCode = con.getResponseCode();
		Map<String, List<String>> responseHeaders = new TreeMap<String, List<String>>(String.CASE_INSENSITIVE_ORDER);
		for (Map.Entry<String, List<String>> header : con.getHeaderFields().entrySet()) {
			// The status line comes with a null name.
			if (header.getKey() != null) {
				responseHeaders.put(header.getKey(), new ArrayList<String>(header.getValue()));
			}
		}
		updateCookies(responseHeaders.get("Set-Cookie"));
		byte[] body = readBody(statusCode >= HttpURLConnection.HTTP_BAD_REQUEST ? con.getErrorStream() : con.getInputStream());
		con.disconnect();
		logger.debug(method + " " + url + " -> " + statusCode);
		return logger.traceExit(new Response(statusCode, responseHeaders, body));
	}

	private static String encodeQuery(String queryString) {
		StringBuilder encoded = new StringBuilder();
		for (String pair : queryString.split("&")) {
			if (encoded.length() > 0) {
				encoded.append('&');
			}
			int idx = pair.indexOf('=');
			if (idx < 0) {
				encoded.append(encode(pair));
			} else {
				encoded.append(encode(pair.substring(0, idx))).append('=').append(encode(pair.substring(idx + 1)));
			}
		}
		return encoded.toString();
	}

	private static String encode(String text) {
		return URLEncoder.encode(text, StandardCharsets.UTF_8).replace("+", "%20");
	}

	private void updateCookies(List<String> setCookies) {
		if (setCookies == null) {
			return;
		}
		for (String setCookie : setCookies) {
			try {
				for (HttpCookie cookie : HttpCookie.parse(setCookie)) {
					cookies.put(cookie.getName(), cookie.getValue());
				}
			} catch (IllegalArgumentException e) {
				logger.debug("Ignoring cookie header: " + setCookie);
			}
		}
	}

	private String getCookieString() {
		StringBuilder cookieString = new StringBuilder();
		for (Map.Entry<String, String> cookie : cookies.entrySet()) {
			if (cookieString.length() > 0) {
				cookieString.append("; ");
			}
			cookieString.append(cookie.getKey()).append('=').append(cookie.getValue());
		}
		return cookieString.toString();
	}

	private static byte[] readBody(InputStream in) throws IOException {
		if (in == null) {
			return new byte[0];
		}
		try (InputStream body = in; ByteArrayOutputStream out = new ByteArrayOutputStream()) {
			byte[] buffer = new byte[4096];
			int length;
			while ((length = body.read(buffer)) > 0) {
				out.write(buffer, 0, length);
			}
			return out.toByteArray();
		}
	}
}
