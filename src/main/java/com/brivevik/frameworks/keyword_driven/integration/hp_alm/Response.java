package com.brivevik.frameworks.keyword_driven.integration.hp_alm;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * One reply of the ALM REST API: status code, headers and body. toString gives the body text.
 */
public class Response {

	private final int statusCode;
	private final Map<String, List<String>> responseHeaders;
	private final byte[] responseData;

	public Response(int statusCode, Map<String, List<String>> responseHeaders, byte[] responseData) {
		this.statusCode = statusCode;
		this.responseHeaders = responseHeaders;
		this.responseData = responseData;
	}

	public int getStatusCode() {
		return statusCode;
	}

	/**
	 * Header name (case ignored) to all its values, e.g. get("Location").
	 */
	public Map<String, List<String>> getResponseHeaders() {
		return responseHeaders;
	}

	/**
	 * The body as UTF-8 text, empty when the reply had none.
	 */
	@Override
	public String toString() {
		return responseData == null ? "" : new String(responseData, StandardCharsets.UTF_8);
	}
}
