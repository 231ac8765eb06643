package com.brivevik.frameworks.keyword_driven.integration.hp_alm;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Logs into ALM and opens and closes the REST session. The cookies the server sets stay in the
 * shared RestConnector, which sends them with every later request.
 */
public class ALMSession {

	private static Logger logger = LogManager.getLogger(ALMSession.class);
	private RestConnector con;

	/**
	 * @param url the ALM base URL, e.g. http://alm.example:8080/qcbin
	 * @param domain the ALM domain
	 * @param project the ALM project
	 */
	public ALMSession(String url, String domain, String project) {
		logger.traceEntry(url, domain, project);
		con = RestConnector.getInstance();
		con.init(url);
		logger.traceExit();
	}

	/**
	 * Authenticates with HTTP Basic authentication; the server answers with its SSO cookie.
	 *
	 * @return true if the server accepted the user
	 */
	public boolean login(String username, String password) throws IOException {
		logger.traceEntry(username);
		String credentials = Base64.getEncoder()
				.encodeToString((username + ":" + password).getBytes(StandardCharsets.UTF_8));
		Map<String, String> requestHeaders = new HashMap<String, String>();
		requestHeaders.put("Authorization", "Basic " + credentials);
		Response response = con.httpGet(con.buildUrl("authentication-point/authenticate"), null, requestHeaders);
		logger.debug("ALM login returned " + response.getStatusCode());
		return logger.traceExit(response.getStatusCode() == HttpURLConnection.HTTP_OK);
	}

	/**
	 * Opens the site session after login; the server answers with the session cookies.
	 *
	 * @return true if the session was opened
	 */
	public boolean startSession() throws IOException {
		logger.traceEntry();
		Map<String, String> requestHeaders = new HashMap<String, String>();
		requestHeaders.put("Content-Type", "application/xml");
		String sessionXml = "<session-parameters><client-type>REST client</client-type></session-parameters>";
		Response response = con.httpPost(con.buildUrl("rest/site-session"),
				sessionXml.getBytes(StandardCharsets.UTF_8), requestHeaders);
		logger.debug("ALM site session returned " + response.getStatusCode());
		return logger.traceExit(response.getStatusCode() == HttpURLConnection.HTTP_OK
				|| response.getStatusCode() == HttpURLConnection.HTTP_CREATED);
	}

	/**
	 * Logs out, which also ends the site session.
	 *
	 * @return true if the server confirmed the logout
	 */
	public boolean logout() throws IOException {
		logger.traceEntry();
		Response response = con.httpGet(con.buildUrl("authentication-point/logout"), null, null);
		return logger.traceExit(response.getStatusCode() == HttpURLConnection.HTTP_OK);
	}
}
