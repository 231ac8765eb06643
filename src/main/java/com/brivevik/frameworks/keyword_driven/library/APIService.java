/*
 * Holds one HTTP target and the outcome of the latest call to it, using RestAssured. The URI is
 * set through a constructor, initiate or setURI, and must be in place before any request method
 * runs. Each request method sends to that URI and then overwrites the shared fields with the raw
 * Response, status code, pretty-printed body and content type, and returns the code. The getters,
 * getJsonPath and getHeader read whatever the last request stored, so the results of earlier calls
 * are lost.
 */
package com.brivevik.frameworks.keyword_driven.library;

import com.brivevik.frameworks.keyword_driven.exceptions.IAFException;

import io.restassured.RestAssured;
import io.restassured.config.EncoderConfig;
import io.restassured.http.ContentType;
import io.restassured.path.json.JsonPath;
import io.restassured.response.Response;
import io.restassured.specification.RequestSpecification;

import java.util.Map;

@SuppressWarnings("unused")
class APIService {

	/**
	 * Target of every request; null until set.
	 */
	private String URI = null;
	private String response = null;
	private String userName = null;
	private String password = null;
	/**
	 * -1 means no request has run since construction or reset.
	 */
	private int responseCode = -1;
	private String responseContentType = "";
	/**
	 * Last raw Response; getHeader reads from it and getResponses returns it.
	 */
	private Response originalApiResponse = null;

	public String getURI() {
		return URI;
	}

	public void setURI(String uRI) {
		URI = uRI;
	}

	public Response getResponses() {
		return originalApiResponse;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getResponse() {
		return response;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public String getResponseContentType() {
		return responseContentType;
	}

	/*
	 * 
	 * HTTP Post method with Url Encoded data
	 * 
	 */

	public int postURLEncoded(String reqDetails, Map<String, String> headers) {

		// Reads reqDetails as a JSON object and sends each top-level entry as a form field, e.g.
		// {"user":"a","id":5} becomes user=a and id=5. Nested values are sent as their toString
		// text.
		try {
			int retCode = 0;
			RequestSpecification requestSpecification = RestAssured.given();
			Map<Object, Object> objectMap = new JsonPath(reqDetails).getMap("$");
			for (Object key : objectMap.keySet()) {
				// A null JSON value fails here with a NullPointerException, which the catch below
				// turns into an IAFException.
				requestSpecification.formParam(key.toString(), objectMap.get(key).toString());	
			}

			// The field spec is merged into a fresh given(). The encoder config maps the
			// x-www-form-urlencoded type to URL encoding, and the charset is fixed at UTF-8.
			Response apiResponse = RestAssured.given().spec(requestSpecification).config(RestAssured.config()
					.encoderConfig(EncoderConfig.encoderConfig().encodeContentTypeAs("x-www-form-urlencoded", ContentType.URLENC)))
					.contentType(ContentType.URLENC.withCharset("UTF-8")).headers(headers).post(URI);
			
			originalApiResponse = apiResponse;

			retCode = apiResponse.statusCode();
			responseCode = retCode;
			// prettyPrint also writes the body to standard output, and the string stored here is
			// the formatted version, not the raw bytes.
			response = apiResponse.prettyPrint();
			responseContentType = apiResponse.contentType();

			return retCode;
		} catch (Exception e) {
			// Any failure, whether parsing or network, surfaces as IAFException, with the cause's
			// message appended directly after the prefix with no separator.
			throw new IAFException("Error in postURLEncoded" + e.getMessage());

		}
	}
	/**
	 * Clears the stored target, credentials, body and code, and resets RestAssured's static
	 * configuration, which is shared by every RestAssured call in the process.
	 */
	public void reset() {
		URI = null;
		response = null;
		userName = null;
		password = null;
		responseCode = -1;
		RestAssured.reset();
	}

	/**
	 * Throws a NullPointerException before the first request or after reset, since there is then
	 * no body to parse.
	 */
	public JsonPath getJsonPath() throws NullPointerException {
		if (response == null) {
			throw new NullPointerException();
		}
		JsonPath jsonPath = new JsonPath(response);
		return jsonPath;
	}

	/**
	 * Needs a prior request, because it reads from the stored Response.
	 */
	public String getHeader(String headerName) {
		String headerValue = originalApiResponse.getHeader(headerName);
		return headerValue;
	}

	public void initiate(String uri) {
		URI = uri;
	}

	public void initiate(String uri, String username, String password) {
		URI = uri;
		this.userName = username;
		this.password = password;
	}

	/**
	 * Leaves URI null, so initiate or setURI must be called before any request is sent.
	 */
	public APIService() {

	}

	public APIService(String uri) {
		URI = uri;
	}

	public APIService(String uri, String username, String password) {
		initiate(uri, username, password);

	}

	/*
	 * get with headers
	 * 
	 */

	public int get(Map<String, String> headers) {
		// Sends a GET with only the given headers and no body.
		int retCode = 0;
		Response apiResponse = RestAssured.given().headers(headers).get(URI);
		originalApiResponse = apiResponse;
		retCode = apiResponse.statusCode();
		responseCode = retCode;

		response = apiResponse.prettyPrint();
		responseContentType = apiResponse.contentType();
		return retCode;
	}

	/*
	 * 
	 * Method to post with data (Content Type is in String format)
	 * 
	 */

	public int post(String Body, String ContentType) {
		// The single ContentType string is sent as both Accept and Content-Type, e.g.
		// application/json both asks for and declares JSON.
		int retCode = 0;
		Response apiResponse = RestAssured.given().body(Body).headers("Accept", ContentType, "Content-Type", ContentType)
				.post(URI);
		originalApiResponse = apiResponse;
		retCode = apiResponse.statusCode();
		responseCode = retCode;
		response = apiResponse.prettyPrint();
		responseContentType = apiResponse.contentType();
		return retCode;
	}

	/*
	 * 
	 * Method to post with data (Content Type is taken in map datatype)
	 * 
	 */

	public int post(String Body, Map<String, String> headers) {
		int retCode = 0;
		// Headers come entirely from the map, so the caller has to supply Content-Type there.
		Response apiResponse = RestAssured.given().body(Body).headers(headers).post(URI);
		originalApiResponse = apiResponse;
		retCode = apiResponse.statusCode();
		responseCode = retCode;
		response = apiResponse.prettyPrint();
		responseContentType = apiResponse.contentType();
		return retCode;
	}

	/*
	 * 
	 * HTTP Put method
	 * 
	 */

	public int put(String Body, Map<String, String> headers) {
		int retCode = 0;
		// Same flow as post with a header map, but sent with PUT.
		Response apiResponse = RestAssured.given().body(Body).headers(headers).put(URI);
		originalApiResponse = apiResponse;
		retCode = apiResponse.statusCode();
		responseCode = retCode;
		response = apiResponse.prettyPrint();
		responseContentType = apiResponse.contentType();
		return retCode;
	}

	/*
	 * 
	 * HTTP Get method with Form Data
	 * 
	 */

	public int getFormData(String reqDetails, Map<String, String> headers) {
		// Uses the same JSON-to-form-field mapping as postURLEncoded, but sends it with GET under
		// a multipart content type with a fixed boundary.
		try {
			int retCode = 0;
			RequestSpecification requestSpecification = RestAssured.given();

			Map<Object, Object> objectMap = new JsonPath(reqDetails).getMap("$");
			for (Object key : objectMap.keySet()) {
				requestSpecification.formParam(key.toString(), objectMap.get(key).toString());	
			}

			Response apiResponse = null;

			// The encoder config registers multipart/form-data to be encoded as text. The content
			// type sets the boundary string explicitly.
			apiResponse = RestAssured.given().spec(requestSpecification)
					.headers(headers)
					.config(RestAssured.config.encoderConfig(
							EncoderConfig.encoderConfig().encodeContentTypeAs("multipart/form-data", ContentType.TEXT)))
					.contentType("multipart/form-data; boundary=--MyBoundary")
					.get(URI);		

			originalApiResponse = apiResponse;
			retCode = apiResponse.statusCode();
			responseCode = retCode;
			response = apiResponse.prettyPrint();

			responseContentType = apiResponse.contentType();

			return retCode;
		} catch (Exception e) {
			throw new IAFException("Error in getFormData" + e.getMessage());

		}

	}

	/*
	 * 
	 * HTTP Post method with Form Data
	 * 
	 */

	public int postFormData(String reqDetails, Map<String, String> headers) {

		try {
			int retCode = 0;

			RequestSpecification requestSpecification = RestAssured.given();
			Map<Object, Object> objectMap = new JsonPath(reqDetails).getMap("$");
			for (Object key : objectMap.keySet()) {
				// Each JSON entry becomes its own multipart part instead of a URL-encoded form
				// field.
				requestSpecification.multiPart(key.toString(), objectMap.get(key).toString());	
			}

			Response apiResponse = null;

			apiResponse = RestAssured.given().spec(requestSpecification)
					.headers(headers)
					.config(RestAssured.config.encoderConfig(
							EncoderConfig.encoderConfig().encodeContentTypeAs("multipart/form-data", ContentType.TEXT)))
					.contentType("multipart/form-data; boundary=--MyBoundary")
					.post(URI);			

			originalApiResponse = apiResponse;
			retCode = apiResponse.statusCode();
			responseCode = retCode;
			response = apiResponse.prettyPrint();

			responseContentType = apiResponse.contentType();

			return retCode;
		} catch (Exception e) {
			throw new IAFException("Error in postFormData" + e.getMessage());

		}

	}

	/*
	 * 
	 * Method to delete with headers
	 * 
	 */

	public int delete(Map<String, String> headers) {
		// Sends a DELETE with headers only and overwrites the stored fields just as the other
		// requests do.
		int retCode = 0;
		Response apiResponse = RestAssured.given().headers(headers).delete(URI);
		originalApiResponse = apiResponse;
		retCode = apiResponse.statusCode();
		responseCode = retCode;
		response = apiResponse.prettyPrint();
		responseContentType = apiResponse.contentType();
		return retCode;
	}
}
