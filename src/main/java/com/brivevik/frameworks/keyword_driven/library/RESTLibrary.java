/*
 * Runs keyword-driven REST test steps: each public method performs one step, which may send an
 * HTTP request through a new APIService built from the URI, read a value from a saved response
 * file, or assert a value, and most write their results into the shared Properties under keys
 * built from "V_" plus the reporter's current test step. Request bodies read from payload files
 * have ${name} placeholders filled from those same properties, so values stored by earlier steps
 * feed later requests. Request and response bodies are written to timestamped files whose paths
 * are stored and attached to the report. Headers set with setHeader or setHeaders stay in a map
 * that is sent with every later request until removeHeaders clears it. A failing step logs its
 * stack trace, reports a failure and rethrows, so the run stops at that step.
 */
package com.brivevik.frameworks.keyword_driven.library;

import com.brivevik.frameworks.keyword_driven.exceptions.IAFException;
import com.brivevik.frameworks.keyword_driven.reports.ReporterIntr;
import com.brivevik.frameworks.keyword_driven.utils.IAFProperties;

import io.restassured.RestAssured;
import io.restassured.http.Header;
import io.restassured.http.Headers;
import io.restassured.path.json.JsonPath;
import io.restassured.path.xml.XmlPath;
import io.restassured.response.Response;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class RESTLibrary {

	private static Logger logger = LogManager.getLogger(RESTLibrary.class);

	/**
	 * Set to false by the catch blocks of most steps; nothing in this class sets it back to true,
	 * so after one failed step it stays false for the life of this instance.
	 */
	protected boolean checkStatus = true;
	/**
	 * Replaced by every request method, so getHeader reads from the most recent request; before
	 * any request has run it is still null, so getHeader must come after one.
	 */
	APIService service;
	/**
	 * Sent with every request; setHeader overwrites an existing key, and setHeaders clears the map
	 * before refilling it.
	 */
	private Map<String, String> headers = new HashMap<String, String>();
	/**
	 * Supplies the current test step, workbook name and sheet name used in property keys and saved
	 * file names, and receives pass and fail entries.
	 */
	private ReporterIntr reporter = null;
	/**
	 * Variable store shared with the rest of the run: steps write results here, and request
	 * payload placeholders are read from here.
	 */
	private Properties prop1 = null;

	/**
	 * Keeps the given reporter and properties by reference, so later writes to prop1 are visible
	 * to the caller's Properties object.
	 */
	public RESTLibrary(ReporterIntr reporter, Properties prop) {
		this.reporter = reporter;
		this.prop1 = prop;

	}

	/**
	 * The value must be "host:port"; for example "gw:8080" splits into host "gw" and port 8080.
	 * Without a colon, proxy[1] throws and the step is reported as failed; any text after a second
	 * colon is ignored.
	 */
	public void restSetProxy(String value) {

		try {
			String[] proxy = value.split(":");
			// RestAssured.proxy sets static configuration, so the proxy applies to every later
			// request made through RestAssured in this JVM, not just this instance.
			RestAssured.proxy(proxy[0], Integer.parseInt(proxy[1]));
			reporter.pass("Proxy has been set successfully with host " + proxy[0] + "and port " + proxy[1], new Date());
		}

		catch (Exception e) {
			reporter.createStackTraceLog(e.getStackTrace(), e.getMessage());

			checkStatus = false;
			reporter.fail(null, e.getMessage(), "Error in performing the REST set proxy", new Date());
			throw new IAFException(
					"Error in performing the REST set proxy " + " operation: " + e.getMessage());
		}

	}
	
	/**
	 * Turns off HTTPS certificate checks in RestAssured's static configuration for the whole JVM;
	 * unlike the other steps it has no try block and writes nothing to the report.
	 */
	public void sslCertiVerification() {
		RestAssured.useRelaxedHTTPSValidation();

	}

	/**
	 * POSTs a payload file, then saves the raw response and a second copy in which certain JSON
	 * fields are masked. The raw file path goes into the properties and the masked file goes into
	 * the report. Besides the status code, file and content type, it stores every response header
	 * under V_<step>_<headerName>; unlike post it stores no _RESPONSE property.
	 */
	public void getResponseHeaders(String uri, String requestFile) throws Exception {

		logger.trace("--- entering into getResponseHeaders method");

		int statusCode = -1;
		String response = null;
		String responseTemp = null;
		String responseContentType = "";
		String request = "";
		String request_Temp = "";
		String fileExtension = "";

		try {
			// get the entire file name of the request file
			String reqFileFullName = getReqFileFullName(requestFile);
			// get the request file extension
			fileExtension = getFileExtension(reqFileFullName);
			// get the request file content
			request = getRequestFileContent(reqFileFullName);
			// save the request file
			String reqFile = saveRequestFile(request, fileExtension, "POST");
			// The request body is the payload with all placeholders already replaced, and
			// saveRequestFile has run before the call, so the report shows exactly what was sent
			// even if the call fails.
			service = new APIService(uri);
			statusCode = service.post(request, headers);
			System.out.println(statusCode);
			response = service.getResponse();
			Response response1 = service.getResponses();
			responseContentType = service.getResponseContentType();

			// responseTemp is the copy that gets masked; response stays untouched and is what the
			// stored _RESPONSE_FILE path points to.
			responseTemp = service.getResponse();

			// Masking runs only for JSON content types; the test is a case-insensitive substring
			// check, so "application/json; charset=UTF-8" qualifies.
			if (responseContentType.toUpperCase().contains("JSON")) {
				JsonPath jsonPath = new JsonPath(responseTemp);

				String jsonValue = "";

				// Only the first of email, alertMessage and pin that is present is examined, in
				// that order. String.replace changes every occurrence of that value's text
				// anywhere in the body, not only inside that field.
				if (jsonPath.getString("email") != null) {
					jsonValue = jsonPath.getString("email");
					responseTemp = responseTemp.replace(jsonValue, "********@hotmail.com");

				} else if (jsonPath.getString("alertMessage") != null) {
					jsonValue = jsonPath.getString("alertMessage");
					// An alertMessage is replaced only when it contains the marker phrase; any
					// other message is left as it is.
					if (jsonValue.contains("4-digit PIN")) {
						responseTemp = responseTemp.replace(jsonValue,
								"We have sent a 4-digit PIN to ********. Please enter it here to continue.");

					}

				}

				else if (jsonPath.getString("pin") != null) {
					jsonValue = jsonPath.getString("pin");
					// As with alertMessage, the pin value is rewritten only when it contains the
					// marker text.
					if (jsonValue.contains("(4-digit)")) {
						responseTemp = responseTemp.replace(jsonValue,
								"We have sent a **** (4-digit) PIN to ********. Please enter it here to continue.");

					}

				}

			}

			logger.debug("statusCode = " + statusCode);
			logger.debug("response: \n" + responseTemp);
			logger.debug("responseContentType = " + responseContentType);


			// Two files are written: the raw one, whose path is stored in the properties, and the
			// masked one, which is attached to the report.
			String respFileName = saveResponseFile(response, responseContentType, "POST");
			String respFileNameTemp = saveResponseFile(responseTemp, responseContentType, "POST");
			// For a step named "TS_05" and status 200 this stores V_TS_05_STATUS_CODE = "200".
			String var_name = "V_" + reporter.getTestStep() + "_STATUS_CODE";
			prop1.setProperty(var_name, (new Integer(statusCode)).toString());

			// set the response file name
			var_name = "V_" + reporter.getTestStep() + "_RESPONSE_FILE";
			prop1.setProperty(var_name, respFileName);

			// set the response content type (could be JSON or XML)
			var_name = "V_" + reporter.getTestStep() + "_RESPONSE_TYPE";
			prop1.setProperty(var_name, responseContentType);

			// Each header becomes a property; for example Content-Type is stored as
			// V_TS_05_Content-Type. When a header name repeats, setProperty overwrites it, so the
			// last value wins.
			Headers allHeaders = response1.getHeaders();
			for (Header header : allHeaders) {
				var_name = "V_" + reporter.getTestStep() + "_" + header.getName();

				prop1.setProperty(var_name, header.getValue());
			}

			reporter.pass(new File(reqFile), new File(respFileNameTemp),
					"REST get response headers with post Operation is complete. URL: {b}"
							+ "   statusCode: {b}",
					new Date(), uri, (new Integer(statusCode)).toString());
		}

		catch (Exception e) {
			reporter.createStackTraceLog(e.getStackTrace(), e.getMessage());

			checkStatus = false;
			reporter.fail(null, e.getMessage(),
					"Error in performing the REST getResponseHeaders operation. " + "URL: {b}"
							+ "   statusCode: {b}",
					new Date(), uri, (new Integer(statusCode)).toString());
			throw new IAFException(
					"Error in performing the REST getResponseHeaders " + " operation: " + e.getMessage());
		}

	}

	/**
	 * fileName is a path that is read whole as UTF-8, with no placeholder substitution; the
	 * trimmed text is stored under V_<step>, so leading and trailing whitespace and newlines are
	 * dropped.
	 */
	public void readTextFile(String fileName) {

		logger.trace("--- Entering into readTextFile method");

		try {
			String content = getResponseFileContent(fileName);
			content = content.trim();
			prop1.setProperty("V_" + reporter.getTestStep(), content);
			reporter.pass("Content of the file {b}", new Date(), content);
		}

		catch (Exception e) {
			reporter.createStackTraceLog(e.getStackTrace(), e.getMessage());

			checkStatus = false;
			reporter.fail(null, e.getMessage(), "Error in performing reading the text from the file: " + "{b}"
					+ "   statusCode: {b}", new Date());
			throw new IAFException("Error in performing the REST readTextFile operation: " + e.getMessage());
		}
	}

	/**
	 * Sends a GET request with the current header map and stores four properties for the step:
	 * status code, response file path, content type and the raw response body.
	 */
	public void get(String uri) throws Exception {
		logger.trace("--- entering into rest_get method");

		int statusCode = -1;
		String response = "";
		String responseContentType = "";

		try {
			// A new service is created per call, which also replaces the one getHeader reads from.
			service = new APIService(uri);
			statusCode = service.get(headers);
			response = service.getResponse();
			responseContentType = service.getResponseContentType();

			logger.debug("statusCode = " + statusCode);
			logger.debug("response: \n" + response);
			logger.debug("responseContentType = " + responseContentType);
			// saves the content of the response in a file and returns the
			// created file name.
			String FileName = saveResponseFile(response, responseContentType, "GET");

			// set the statuscode
			String var_name = "V_" + reporter.getTestStep() + "_STATUS_CODE";
			prop1.setProperty(var_name, (new Integer(statusCode)).toString());

			// set the response file name
			var_name = "V_" + reporter.getTestStep() + "_RESPONSE_FILE";
			prop1.setProperty(var_name, FileName);

			// set the response content type (could be JSON or XML)
			var_name = "V_" + reporter.getTestStep() + "_RESPONSE_TYPE";
			prop1.setProperty(var_name, responseContentType);

			// set the response
			var_name = "V_" + reporter.getTestStep() + "_RESPONSE";
			prop1.setProperty(var_name, response);

			// add the response file to the report
			reporter.pass(null, new File(FileName), "REST GET Operation is complete. URL: {b}" + "   statusCode: {b}",
					new Date(), uri, (new Integer(statusCode)).toString());

		} catch (Exception e) {
			reporter.createStackTraceLog(e.getStackTrace(), e.getMessage());
			checkStatus = false;
			reporter.fail(null, e.getMessage(), "Error in performing the REST GET operation. " + "URL: {b}"
					+ "   statusCode: {b}", new Date(), uri, (new Integer(statusCode)).toString());
			throw new IAFException("Error in performing the REST GET operation: " + e.getMessage());
		}
		// Reached only on success, because the catch block always rethrows.
		logger.trace("--- Exiting rest_get method");

	}

	/**
	 * reqDetails is passed as given to the service rather than read from a payload file, so no
	 * ${name} placeholders are replaced. Like getResponseHeaders, it stores each response header
	 * as a property and stores no _RESPONSE property.
	 */
	public void postURLEncoded(String uri, String reqDetails) throws Exception {
		logger.trace("--- entering into postURLEncoded method");

		int statusCode = -1;
		String response = null;
		String responseContentType = "";

		try {

			logger.debug("Request Params: " + reqDetails);
			service = new APIService(uri);
			statusCode = service.postURLEncoded(reqDetails, headers);
			System.out.println(statusCode);
			response = service.getResponse();
			Response response1 = service.getResponses();
			responseContentType = service.getResponseContentType();

			logger.debug("statusCode = " + statusCode);
			logger.debug("response: \n" + response);
			logger.debug("responseContentType = " + responseContentType);

			String respFileName = saveResponseFile(response, responseContentType, "POST");
			// set the statuscode
			String var_name = "V_" + reporter.getTestStep() + "_STATUS_CODE";
			prop1.setProperty(var_name, (new Integer(statusCode)).toString());

			// set the response file name
			var_name = "V_" + reporter.getTestStep() + "_RESPONSE_FILE";
			prop1.setProperty(var_name, respFileName);

			// set the response content type (could be JSON or XML)
			var_name = "V_" + reporter.getTestStep() + "_RESPONSE_TYPE";
			prop1.setProperty(var_name, responseContentType);

			// Header properties use the same V_<step>_<headerName> scheme as getResponseHeaders,
			// so a later step can reference them as placeholders.
			Headers allHeaders = response1.getHeaders();
			for (Header header : allHeaders) {
				var_name = "V_" + reporter.getTestStep() + "_" + header.getName();

				prop1.setProperty(var_name, header.getValue());
			}

			reporter.pass(null, new File(respFileName),
					"REST get response headers with post Operation is complete. URL: {b}" + "   statusCode: {b}",
					new Date(), uri, (new Integer(statusCode)).toString());

		}

		catch (Exception e) {
			reporter.createStackTraceLog(e.getStackTrace(), e.getMessage());

			checkStatus = false;
			reporter.fail(null, e.getMessage(),
					"Error in performing the REST getResponseHeaders operation. " + "URL: {b}" + "   statusCode: {b}",
					new Date(), uri, (new Integer(statusCode)).toString());
			throw new IAFException(
					"Error in performing the REST getResponseHeaders " + " operation: " + e.getMessage());
		}
	}
	
	/**
	 * reqDetails goes straight to service.postFormData and no request file is saved, so the report
	 * attaches only the response file.
	 */
	public void postFormData(String uri, String reqDetails) throws Exception {
		logger.trace("--- entering into rest_postFormData method");

		int statusCode = -1;
		String response = "";
		String responseContentType = "";
		String request = "";
		String fileExtension = "";

		try {
			
			service = new APIService(uri);
			
			logger.debug("Request Params = " + reqDetails);
			
			// The status code is returned by the service, while the body and content type are read
			// back from it afterwards, so those reads must follow this call.
			statusCode = service.postFormData(reqDetails, headers);
			
			response = service.getResponse();
			responseContentType = service.getResponseContentType();

			logger.debug("statusCode = " + statusCode);
			logger.debug("response: \n" + response);
			logger.debug("responseContentType = " + responseContentType);

			String respFileName = saveResponseFile(response, responseContentType, "POST");

			// set the statuscode
			String var_name = "V_" + reporter.getTestStep() + "_STATUS_CODE";
			prop1.setProperty(var_name, (new Integer(statusCode)).toString());

			// set the response file name
			var_name = "V_" + reporter.getTestStep() + "_RESPONSE_FILE";
			prop1.setProperty(var_name, respFileName);

			// set the response content type (could be JSON or XML)
			var_name = "V_" + reporter.getTestStep() + "_RESPONSE_TYPE";
			prop1.setProperty(var_name, responseContentType);

			// set the response
			var_name = "V_" + reporter.getTestStep() + "_RESPONSE";
			prop1.setProperty(var_name, response);

			// add the response file to the report

			reporter.pass(null, new File(respFileName),
					"REST POST FormData Operation is complete. URL: {b}" + "   statusCode: {b}", new Date(), uri,
					(new Integer(statusCode)).toString());

		} catch (Exception e) {
			reporter.createStackTraceLog(e.getStackTrace(), e.getMessage());
			checkStatus = false;
			reporter.fail(null, e.getMessage(), "Error in performing the REST POST FormData operation. " + "URL: {b}"
					+ "   statusCode: {b}", new Date(), uri, (new Integer(statusCode)).toString());
			throw new IAFException("Error in performing the REST POST FormData operation: " + e.getMessage());
		}
		logger.trace("--- Exiting rest_post method");

	}

	/**
	 * Like get, but value is passed to service.getFormData; the response file is named with "GET".
	 */
	public void getFormData(String uri, String value) throws Exception {
		logger.trace("--- entering into rest_getFormData method");

		int statusCode = -1;
		String response = "";
		String responseContentType = "";

		try {
			service = new APIService(uri);
			statusCode = service.getFormData(value, headers);
			response = service.getResponse();
			responseContentType = service.getResponseContentType();

			logger.debug("statusCode = " + statusCode);
			logger.debug("response: \n" + response);
			logger.debug("responseContentType = " + responseContentType);
			// saves the content of the response in a file and returns the
			// created file name.
			String FileName = saveResponseFile(response, responseContentType, "GET");

			// set the statuscode
			String var_name = "V_" + reporter.getTestStep() + "_STATUS_CODE";
			prop1.setProperty(var_name, (new Integer(statusCode)).toString());

			// set the response file name
			var_name = "V_" + reporter.getTestStep() + "_RESPONSE_FILE";
			prop1.setProperty(var_name, FileName);

			// set the response content type (could be JSON or XML)
			var_name = "V_" + reporter.getTestStep() + "_RESPONSE_TYPE";
			prop1.setProperty(var_name, responseContentType);

			// set the response
			var_name = "V_" + reporter.getTestStep() + "_RESPONSE";
			prop1.setProperty(var_name, response);

			// add the response file to the report

			reporter.pass(null, new File(FileName), "REST GET FormData Operation is complete. URL: {b}" + "   statusCode: {b}",
					new Date(), uri, (new Integer(statusCode)).toString());

		} catch (Exception e) {
			reporter.createStackTraceLog(e.getStackTrace(), e.getMessage());
			checkStatus = false;
			reporter.fail(null, e.getMessage(), "Error in performing the REST GET FormData operation. " + "URL: {b}"
					+ "   statusCode: {b}", new Date(), uri, (new Integer(statusCode)).toString());
			throw new IAFException("Error in performing the REST GET FormData operation: " + e.getMessage());
		}
		logger.trace("--- Exiting rest_get method");

	}

	/**
	 * Sends a DELETE request with the current headers; an empty response body is still written to
	 * a .txt, .json or .xml file chosen from the content type.
	 */
	public void delete(String uri) throws Exception {
		logger.trace("--- entering into rest_delete method");

		int statusCode = -1;
		String response = "";
		String responseContentType = "";

		try {

			service = new APIService(uri);
			statusCode = service.delete(headers);
			response = service.getResponse();

			responseContentType = service.getResponseContentType();

			logger.debug("statusCode = " + statusCode);
			logger.debug("response: \n" + response);
			logger.debug("responseContentType = " + responseContentType);

			String FileName = saveResponseFile(response, responseContentType, "DELETE");

			// set the statuscode
			String var_name = "V_" + reporter.getTestStep() + "_STATUS_CODE";
			prop1.setProperty(var_name, (new Integer(statusCode)).toString());

			// set the response file name
			var_name = "V_" + reporter.getTestStep() + "_RESPONSE_FILE";
			prop1.setProperty(var_name, FileName);

			// set the response content type (could be JSON or XML)
			var_name = "V_" + reporter.getTestStep() + "_RESPONSE_TYPE";
			prop1.setProperty(var_name, responseContentType);

			// set the response
			var_name = "V_" + reporter.getTestStep() + "_RESPONSE";
			prop1.setProperty(var_name, response);

			// add the response file to the report

			reporter.pass(null, new File(FileName),
					"REST DELETE Operation is complete. URL: {b}" + "   statusCode: {b}", new Date(), uri,
					(new Integer(statusCode)).toString());

		}

		catch (Exception e) {
			reporter.createStackTraceLog(e.getStackTrace(), e.getMessage());

			checkStatus = false;
			reporter.fail(null, e.getMessage(), "Error in performing the REST DELETE operation. " + "URL: {b}"
					+ "   statusCode: {b}", new Date(), uri, (new Integer(statusCode)).toString());
			throw new IAFException("Error in performing the REST DELETE operation: " + e.getMessage());
		}
		logger.trace("--- Exiting rest_delete method");

	}

	/**
	 * Resolves the payload file name, replaces its placeholders, saves the resolved request, and
	 * POSTs it. For example, "login.json" is read from the payload directory, its ${...} values
	 * are filled in, and the request copy is saved as a .json file.
	 */
	public void post(String uri, String requestFile) throws Exception {
		logger.trace("--- entering into rest_post method");

		int statusCode = -1;
		String response = "";
		String responseContentType = "";
		String request = "";
		String fileExtension = "";

		try {

			// get the entire file name of the request file
			String reqFileFullName = getReqFileFullName(requestFile);
			// get the request file extension
			fileExtension = getFileExtension(reqFileFullName);
			// get the request file content
			request = getRequestFileContent(reqFileFullName);
			// save the request file
			String reqFile = saveRequestFile(request, fileExtension, "POST");

			service = new APIService(uri);
			statusCode = service.post(request, headers);
			response = service.getResponse();
			responseContentType = service.getResponseContentType();

			logger.debug("statusCode = " + statusCode);
			logger.debug("response: \n" + response);
			logger.debug("responseContentType = " + responseContentType);

			String respFileName = saveResponseFile(response, responseContentType, "POST");

			// set the statuscode
			String var_name = "V_" + reporter.getTestStep() + "_STATUS_CODE";
			prop1.setProperty(var_name, (new Integer(statusCode)).toString());

			// set the response file name
			var_name = "V_" + reporter.getTestStep() + "_RESPONSE_FILE";
			prop1.setProperty(var_name, respFileName);

			// set the response content type (could be JSON or XML)
			var_name = "V_" + reporter.getTestStep() + "_RESPONSE_TYPE";
			prop1.setProperty(var_name, responseContentType);

			// set the response
			var_name = "V_" + reporter.getTestStep() + "_RESPONSE";
			prop1.setProperty(var_name, response);

			// add the request and response files to the report

			reporter.pass(new File(reqFile), new File(respFileName),
					"REST POST Operation is complete. URL: {b}" + "   statusCode: {b}", new Date(), uri,
					(new Integer(statusCode)).toString());

		} catch (Exception e) {
			reporter.createStackTraceLog(e.getStackTrace(), e.getMessage());
			checkStatus = false;
			reporter.fail(null, e.getMessage(), "Error in performing the REST POST operation. " + "URL: {b}"
					+ "   statusCode: {b}", new Date(), uri, (new Integer(statusCode)).toString());
			throw new IAFException("Error in performing the REST POST operation: " + e.getMessage());
		}
		logger.trace("--- Exiting rest_post method");

	}

	/**
	 * Same flow as post, except that the request copy is saved after the call. If the PUT throws,
	 * no request file is written and the failure report has no request attached.
	 */
	public void put(String uri, String requestFile) throws Exception {
		logger.trace("--- entering into rest_put method");

		int statusCode = -1;
		String response = "";
		String responseContentType = "";
		String request = "";

		try {

			// get the entire file name of the request file
			String reqFileFullName = getReqFileFullName(requestFile);
			// get the request file content
			request = getRequestFileContent(reqFileFullName);

			service = new APIService(uri);
			statusCode = service.put(request, headers);
			response = service.getResponse();
			responseContentType = service.getResponseContentType();

			logger.debug("statusCode = " + statusCode);
			logger.debug("response: \n" + response);
			logger.debug("responseContentType = " + responseContentType);
			// save the response and request files

			String FileName = saveResponseFile(response, responseContentType, "PUT");
			// getFileExtension is applied to the resolved path, so the saved copy keeps the
			// payload's json, xml or txt type.
			String reqFile = saveRequestFile(request, getFileExtension(reqFileFullName), "PUT");
			// set the statuscode
			String var_name = "V_" + reporter.getTestStep() + "_STATUS_CODE";
			prop1.setProperty(var_name, (new Integer(statusCode)).toString());

			// set the response file name
			var_name = "V_" + reporter.getTestStep() + "_RESPONSE_FILE";
			prop1.setProperty(var_name, FileName);

			// set the response content type (could be JSON or XML)
			var_name = "V_" + reporter.getTestStep() + "_RESPONSE_TYPE";
			prop1.setProperty(var_name, responseContentType);

			// set the response
			var_name = "V_" + reporter.getTestStep() + "_RESPONSE";
			prop1.setProperty(var_name, response);

			// add the request and response files to the report

			reporter.pass(new File(reqFile), new File(FileName),
					"REST PUT Operation is complete. URL: {b}" + "   statusCode: {b}", new Date(), uri,
					(new Integer(statusCode)).toString());

		} catch (Exception e) {
			reporter.createStackTraceLog(e.getStackTrace(), e.getMessage());
			checkStatus = false;
			reporter.fail(null, e.getMessage(), "Error in performing the REST PUT operation. " + "URL: {b}"
					+ "   statusCode: {b}", new Date(), uri, (new Integer(statusCode)).toString());
			throw new IAFException("Error in performing the REST PUT operation: " + e.getMessage());
		}
		logger.trace("--- Exiting rest_put method");

	}

	/**
	 * Only a null value fails; an empty string passes. V_<step> is set to "false" before the
	 * throw, so the result is recorded even though the step then stops.
	 */
	public void assertNotNull(String param) {
		logger.trace("--- Entering into rest_assertNotNull method");
		try {
			if (param == null) {
				prop1.setProperty("V_" + reporter.getTestStep(), "false");
				throw new Exception("Assertion failed in rest_assertNotNull");
			}
			prop1.setProperty("V_" + reporter.getTestStep(), "true");
			reporter.pass("The {b} value is not null", new Date(), param);
		} catch (Exception e) {
			reporter.createStackTraceLog(e.getStackTrace(), e.getMessage());
			checkStatus = false;
			reporter.fail(null, e.getMessage(), "Error in rest_assertNotNull. Value is {b}", new Date(), param);
			throw new IAFException("rest_assertNotNull: " + e.getMessage());
		}

		logger.trace("--- Exiting from rest_assertNotNull method");

	}

	/**
	 * Compares param.length() with expLength parsed as a decimal int; for example "abcd" with "4"
	 * passes. A non-numeric expLength throws during parsing, before V_<step> is written, and the
	 * report then shows the measured length.
	 */
	public void assertLength(String param, String expLength) {
		logger.trace("--- Entering into rest_assertLength method");

		int actLength = -1;

		try {
			actLength = param.length();
			// A null param throws at length(), so actLength keeps -1 and the failure report shows
			// "-1".
			if (actLength != Integer.parseInt(expLength)) {
				prop1.setProperty("V_" + reporter.getTestStep(), "false");
				throw new Exception("Assertion failed in rest_assertLength");
			}
			prop1.setProperty("V_" + reporter.getTestStep(), "true");
			reporter.pass("The actual lentgth {b} for {b} is same as expected length {b} ", new Date(),
					Integer.toString(actLength), param, expLength);
		} catch (Exception e) {
			reporter.createStackTraceLog(e.getStackTrace(), e.getMessage());
			checkStatus = false;
			reporter.fail(null, e.getMessage(), "The actual lentgth {b} for {b} is not same as expected length {b}",
					new Date(), Integer.toString(actLength), param, expLength);
			throw new IAFException("rest_assertLength: " + e.getMessage());
		}

		logger.trace("--- Exiting from rest_assertLength method");
	}

	/**
	 * Exact, case-sensitive string comparison, so "200" against "200 " or "200.0" fails; no number
	 * parsing is done.
	 */
	public void assertStatusCode(String actualValue, String expectedValue) {
		logger.trace("--- Entering into rest_assertStatusCode method");

		try {
			if (!actualValue.equals(expectedValue)) {
				prop1.setProperty("V_" + reporter.getTestStep(), "false");
				throw new Exception("Assertion failed in rest_assertStatusCode");
			}
			prop1.setProperty("V_" + reporter.getTestStep(), "true");
			reporter.pass("Actual HTTP status code {b} matches the expected status code {b}", new Date(), actualValue,
					expectedValue);
		} catch (Exception e) {
			reporter.createStackTraceLog(e.getStackTrace(), e.getMessage());
			checkStatus = false;
			reporter.fail(null, e.getMessage(),
					"Error in rest_assertStatusCode. Actual HTTP status code: {b}"
							+ ", Expected status code: {b}",
					new Date(), actualValue, expectedValue);
			throw new IAFException("rest_assertStatusCode: " + e.getMessage());
		}

		logger.trace("--- Exiting into rest_assertStatusCode method");
	}

	/**
	 * Only the actual value is trimmed, so actual " ok " matches expected "ok", but actual "ok"
	 * does not match expected " ok".
	 */
	public void assertResponseValue(String actualValue, String expectedValue) {
		logger.trace("--- Entering into rest_assertResponseValue method");

		String TrimActualvalue = actualValue.trim();
		try {

			if (!TrimActualvalue.equals(expectedValue)) {
				prop1.setProperty("V_" + reporter.getTestStep(), "false");
				throw new Exception("Assertion failed in rest_assertResponseValue");
			}
			prop1.setProperty("V_" + reporter.getTestStep(), "true");
			reporter.pass("Actual Value {b} matches the expected Value {b}", new Date(), TrimActualvalue,
					expectedValue);
		} catch (Exception e) {
			reporter.createStackTraceLog(e.getStackTrace(), e.getMessage());
			checkStatus = false;
			reporter.fail(null, e.getMessage(), "Error: Actual Value: {b}" + ", Expected Value: {b}", new Date(),
					TrimActualvalue, expectedValue);
			throw new IAFException("rest_assertResponseValue: " + e.getMessage());
		}

		logger.trace("--- Exiting into rest_assertResponseValue method");
	}

	/**
	 * Passes when the actual content type contains the expected text, case-sensitively;
	 * "application/json; charset=UTF-8" passes for "json" but not for "JSON", and an empty
	 * expected value always passes.
	 */
	public void assertContentType(String actualValue, String expectedValue) {
		logger.trace("--- Entering into rest_assertContentType method");

		try {
			if (!actualValue.contains(expectedValue))

			{
				prop1.setProperty("V_" + reporter.getTestStep(), "false");
				throw new Exception("Assertion failed in rest_assertContentType");
			}
			prop1.setProperty("V_" + reporter.getTestStep(), "true");
			reporter.pass("Actual REST Content-Type {b} matches the " + "expected REST Content-Type {b}", new Date(),
					actualValue, expectedValue);
		} catch (Exception e) {
			reporter.createStackTraceLog(e.getStackTrace(), e.getMessage());
			checkStatus = false;
			reporter.fail(null, e.getMessage(),
					"Actual REST Content-Type: {b}" + ", Expected REST Content-Type: {b}", new Date(), actualValue,
					expectedValue);
			throw new IAFException("rest_assertContentType: " + e.getMessage());
		}
		logger.trace("--- Exiting into rest_assertContentType method");

	}

	/**
	 * JsonFile is a path to a saved response. The value at JsonPathExpr is read as an int and
	 * stored under V_<step> as a decimal string, for example 42 becomes "42".
	 */
	public void readJsonInt(String JsonFile, String JsonPathExpr) {
		logger.trace("--- Entering into rest_readJsonInt method");
		int jsonValue = -1;
		String jsonValueString = "";
		try {
			String content = getResponseFileContent(JsonFile);

			JsonPath jsonPath = new JsonPath(content);
			jsonValue = jsonPath.getInt(JsonPathExpr);
			jsonValueString = (new Integer(jsonValue)).toString();
			String var_name = "V_" + reporter.getTestStep();
			prop1.setProperty(var_name, jsonValueString);
			reporter.pass("Successful: Jsonpath expr = {}" + ",  Value = {b}", new Date(), JsonPathExpr,
					jsonValueString);

		} catch (Exception e) {
			reporter.createStackTraceLog(e.getStackTrace(), e.getMessage());
			checkStatus = false;
			reporter.fail(null, e.getMessage(), "Error. Jsonpath expr = {}" + ",  Value = {b}", new Date(), JsonPathExpr,
					jsonValueString);
			throw new IAFException("Error in rest_readJsonInt: " + e.getMessage());
		}
		logger.trace("--- Exiting into rest_readJsonInt method");

	}

	/**
	 * Reads the value at JsonPathExpr from the response file as text and stores it under V_<step>.
	 */
	public void readJsonStringValue(String JsonFile, String JsonPathExpr) {
		logger.trace("--- Entering into rest_readJsonStringValue method");

		String jsonValue = "";

		try {
			String content = getResponseFileContent(JsonFile);

			JsonPath jsonPath = new JsonPath(content);

			jsonValue = jsonPath.getString(JsonPathExpr);
			System.out.println("jsonValue " + jsonValue);
			// Properties rejects null values, so a missing path is stored as the literal text
			// "null", which later steps can compare against.
			if (jsonValue == null) {
				jsonValue = "null";
			}

			String var_name = "V_" + reporter.getTestStep();
			prop1.setProperty(var_name, jsonValue);
			reporter.pass("Successful: Jsonpath expr = {}" + ",  Value = {b}", new Date(), JsonPathExpr, jsonValue);

		} catch (Exception e) {
			reporter.createStackTraceLog(e.getStackTrace(), e.getMessage());
			checkStatus = false;
			reporter.fail(null, e.getMessage(), "Error. Jsonpath expr = {}" + ",  Value = {b}", new Date(), JsonPathExpr,
					jsonValue);
			throw new IAFException("Error in readJsonStringValue: " + e.getMessage());
		}
		logger.trace("--- Exiting into readJsonStringValue method");

	}

	/**
	 * Reads an integer from an XML file with RestAssured's XmlPath, whose expressions are
	 * GPath-style rather than XPath; for XPath use fetchXMLvalue. The value is stored under
	 * V_<step> as decimal text.
	 */
	public void readXmlIntValue(String XmlFile, String xmlPathExpr) {
		logger.trace("--- Entering into rest_readXmlIntValue method");
		String xmlStringValue = "";
		try {
			logger.debug("XmlFile :" + XmlFile);
			logger.debug("xmlPathExpr :" + xmlPathExpr);
			File file = new File(XmlFile);
			XmlPath xmlPath = new XmlPath(file);
			int xmlValue = xmlPath.getInt(xmlPathExpr);
			xmlStringValue = (new Integer(xmlValue)).toString();
			logger.debug("xmlValue :" + xmlValue);
			String var_name = "V_" + reporter.getTestStep();
			prop1.setProperty(var_name, xmlStringValue);
			reporter.pass("Successful: xmlPath expr = {b}" + ",  Value = {b}", new Date(), xmlPathExpr, xmlStringValue);

		} catch (Exception e) {
			reporter.createStackTraceLog(e.getStackTrace(), e.getMessage());
			checkStatus = false;
			reporter.fail(null, e.getMessage(), "Error. xmlPath expr = {b}" + ",  Value = {b}", new Date(), xmlPathExpr,
					xmlStringValue);
			throw new IAFException("Error in rest_readXmlIntValue: " + e.getMessage());
		}
		logger.trace("--- Exiting into rest_readXmlIntValue method");
	}

	/**
	 * Same as readXmlIntValue but reads the text value with getString, storing it without
	 * trimming.
	 */
	public void readXmlStringValue(String XmlFile, String xmlPathExpr) {
		logger.trace("--- Entering into rest_readXmlStringValue method");
		String xmlValue = "";
		try {

			logger.debug("XmlFile :" + XmlFile);
			logger.debug("xmlPathExpr :" + xmlPathExpr);
			File file = new File(XmlFile);
			XmlPath xmlPath = new XmlPath(file);
			xmlValue = xmlPath.getString(xmlPathExpr);
			logger.debug("xmlValue :" + xmlValue);
			String var_name = "V_" + reporter.getTestStep();
			prop1.setProperty(var_name, xmlValue);
			reporter.pass("Successful: xmlPath expr = {b}" + ",  Value = {b}", new Date(), xmlPathExpr, xmlValue);

		} catch (Exception e) {
			reporter.createStackTraceLog(e.getStackTrace(), e.getMessage());
			checkStatus = false;
			reporter.fail(null, e.getMessage(), "Error xmlPath expr = {b}" + ",  Value = {b}", new Date(), xmlPathExpr,
					xmlValue);
			throw new IAFException("Error in rest_readXmlStringValue: " + e.getMessage());
		}
		logger.trace("--- Exiting into rest_readXmlStringValue method");
	}

	/**
	 * Stores how many items JsonPathExpr selects: a JSON array of three elements gives "3".
	 */
	public void readJsonResourceCount(String JsonFile, String JsonPathExpr) {
		logger.trace("--- Entering into rest_readJsonResourceCount method");
		int count = 0;
		try {
			String content = getResponseFileContent(JsonFile);
			JsonPath jsonPath = new JsonPath(content);
			// getList fails with ClassCastException when the value at the path is not a list, for
			// example a single object; that case is counted as one resource.
			try {
				// do this if we get a list back
				List<Object> jsonValue = jsonPath.getList(JsonPathExpr);
				count = jsonValue.size();
			} catch (ClassCastException e) {
				// do this if this is a simple map
				count = 1;
			}

			String var_name = "V_" + reporter.getTestStep();
			prop1.setProperty(var_name, String.valueOf(count));
			reporter.pass("Successful: Jsonpath expr = {b}" + ",  Count = {b}", new Date(), JsonPathExpr,
					String.valueOf(count));

		} catch (Exception e) {
			e.printStackTrace();
			reporter.createStackTraceLog(e.getStackTrace(), e.getMessage());
			checkStatus = false;
			reporter.fail(null, e.getMessage(), "Error. Jsonpath expr = {b}" + ",  Count = {b}", new Date(), JsonPathExpr,
					String.valueOf(count));
			throw new IAFException("Error in rest_readJsonResourceCount: " + e.getMessage());
		}

		logger.trace("--- Exiting into rest_readJsonResourceCount method");
	}

	/**
	 * Reads a header from the most recent request's service and only logs and reports it; nothing
	 * is written to the properties, unlike the header loops in getResponseHeaders and
	 * postURLEncoded.
	 */
	public void getHeader(String headerName) throws Exception {
		logger.debug("Jordan RestLibrary rest_getHeaderValue");
		logger.trace("--- entering into rest_getHeaderValue method");

		String headerValue = "";

		try {

			headerValue = service.getHeader(headerName);
			logger.debug("Header : " + headerValue);
			reporter.pass("REST GetHeader Operation is complete. " + "HeaderName: {b}" + " HeaderValue: {b}",
					new Date(), headerName, headerValue);

		}

		catch (Exception e) {
			reporter.createStackTraceLog(e.getStackTrace(), e.getMessage());

			checkStatus = false;
			reporter.fail(null, e.getMessage(),
					"Error in performing the REST GetHeader operation. " + "HeaderName: {b}" + " HeaderValue: {b}",
					new Date(), headerName, headerValue);
			throw new IAFException(
					"Error in performing the REST GetHeaderValuer " + "operation: " + e.getMessage());
		}
		logger.trace("--- Exiting rest_get method");

	}

	/**
	 * Adds or replaces one header in the map sent with all later requests of this instance.
	 */
	public void setHeader(String key, String value) {

		logger.trace("--- Entering into rest_setHeader method");
		logger.debug("key: " + key + "    Value: " + value);
		try {
			headers.put(key, value);
			reporter.pass("Successfully set the http header {b} = {b}", new Date(), key, value);
		} catch (Exception e) {
			e.printStackTrace();
			reporter.createStackTraceLog(e.getStackTrace(), e.getMessage());
			checkStatus = false;
			reporter.fail(null, e.getMessage(), "Error in setting the header {b} = {b}", new Date(), key, value);
			throw new IAFException("Error in rest_setHeader: " + e.getMessage());
		}
		logger.trace("--- Exiting rest_setHeader method");

	}

	/**
	 * headers is JSON object text; for example {"Accept":"application/json","Retry":3} sets Accept
	 * and Retry = "3", since each value is turned into text with toString.
	 */
	public void setHeaders(String headers) {

		logger.trace("--- Entering into rest_setHeaders method");
		logger.debug("headers: " + headers);
		try {
			// Parsing happens before the clear, so malformed JSON fails the step and leaves the
			// previous headers in place.
			Map<Object, Object> objectMap = new JsonPath(headers).getMap("$");

			// Replaces rather than merges: any header not in the new JSON is dropped.
			this.headers.clear();

			for (Object key1 : objectMap.keySet()) {
				logger.debug("header created: key: " + key1.toString() + "   Value: " + objectMap.get(key1).toString());

				this.headers.put(key1.toString(), objectMap.get(key1).toString());
			}

			reporter.pass("Successfully set the http headers from {b}", new Date(), headers);
		} catch (Exception e) {
			e.printStackTrace();
			reporter.createStackTraceLog(e.getStackTrace(), e.getMessage());
			checkStatus = false;
			reporter.fail(null, e.getMessage(), "Error in reading the headers from the list {b}", new Date(), headers);
			throw new IAFException("Error in rest_setHeaders: " + e.getMessage());
		}
		logger.trace("--- Exiting rest_setHeaders method");
	}

	public void removeHeaders() {
		logger.trace("--- Entering into rest_removeHeaders method");
		try {
			headers.clear();

			reporter.pass("Successfully removed all the header parameters", new Date());
		} catch (Exception e) {
			e.printStackTrace();
			reporter.createStackTraceLog(e.getStackTrace(), e.getMessage());
			checkStatus = false;
			reporter.fail(null, e.getMessage(), "Error in removing the headers", new Date());
			throw new IAFException("Error in rest_removeHeaders: " + e.getMessage());
		}
		logger.trace("--- Exiting the rest_removeHeaders method");

	}

	/**
	 * Returns the text after the last dot, or "" when there is no dot or the only dot is at index
	 * 0; "body.json" gives "json", "a.b.xml" gives "xml", and ".env" or "payload" gives "".
	 */
	private static String getFileExtension(String fileName) {

		if (fileName.lastIndexOf(".") != -1 && fileName.lastIndexOf(".") != 0)
			return fileName.substring(fileName.lastIndexOf(".") + 1);
		else
			return "";
	}

	/**
	 * Writes the response to a new file in the REST response directory and returns its absolute
	 * path. The name is REST_<method>_response_<workbook>_<sheet>_<step>_<timestamp><ext>, where
	 * ext is .json or .xml when the content type contains those words in any case, and .txt
	 * otherwise.
	 */
	private String saveResponseFile(String response, String responseContentType, String methodType)
			throws IOException {

		logger.trace("--- Entering into saveResponseFile method");
		logger.debug("response: " + response + "   responseContentType: " + responseContentType + "   methodType: "
				+ methodType);
		String filename = "";
		String workbook = "";
		String fileExt = ".txt";

		// The timestamp has year, month, day, weekday, hour, minute, second, millisecond, time
		// zone and era, so saves made in different milliseconds get different names.
		String date = (new SimpleDateFormat("y-MM-dd-E-HH-mm-ss-SSS-z-G").format(Calendar.getInstance().getTime()));

		// JSON is checked before XML, so a content type that mentions both gives a .json file.
		if (responseContentType.toUpperCase().contains("JSON")) {

			fileExt = ".json";
		} else if (responseContentType.toUpperCase().contains("XML"))
			fileExt = ".xml";

		logger.debug("fileExt: " + fileExt);

		// Flatten the workbook path, e.g. /Configuration/WebMethods.xlsx
		// becomes Configuration_WebMethods.xlsx
		String workbookWithExt = reporter.getWbName();
		// The workbook name is trimmed before flattening, so surrounding spaces do not end up in
		// the file name.
		workbook = workbookWithExt.trim();
		if (workbook.startsWith("/")) {
			workbook = workbook.substring(1);
		}
		if (workbook.contains("/")) {
			workbook = workbook.replace("/", "_");
		}

		logger.debug("workbook: " + workbook);
		File dir = new File(IAFProperties.PATH_TO_REST_RESPONSE_DIRECTORY);
		// Creates any missing parent directories; if the directory already exists this does
		// nothing.
		dir.mkdirs();

		filename = dir.getAbsolutePath() + System.getProperty("file.separator") + "REST_" + methodType
				+ "_response" + "_" + workbook + "_" + reporter.getSheetName() + "_" + reporter.getTestStep()
				+ "_" + date + fileExt;

		logger.debug("filename: " + filename);
		// PrintWriter replaces any existing file of the same name; println appends a line
		// separator, and a null response is written as the text "null".
		PrintWriter writer = new PrintWriter(filename, "UTF-8");
		writer.println(response);
		// Closing flushes the buffered text; without it the file could be left empty when the path
		// is reported.
		writer.close();

		logger.debug("File created successfully and response added to it: " + filename);
		logger.trace("--- Exiting saveResponseFile method");

		return filename;

	}

	/**
	 * Mirrors saveResponseFile for request bodies, writing to the REST request directory; callers
	 * pass a file extension such as "json" as contentType, and it is matched the same
	 * case-insensitive way.
	 */
	private String saveRequestFile(String request, String contentType, String methodType) throws IOException {

		logger.trace("--- Entering into saveRequestFile method");
		logger.debug("request: " + request + "   ContentType: " + contentType + "   methodType: " + methodType);
		String filename = "";
		String workbook = "";
		String fileExt = ".txt";

		String date = (new SimpleDateFormat("y-MM-dd-E-HH-mm-ss-SSS-z-G").format(Calendar.getInstance().getTime()));

		if (contentType.toUpperCase().contains("JSON")) {

			fileExt = ".json";
		} else if (contentType.toUpperCase().contains("XML"))
			fileExt = ".xml";

		logger.debug("fileExt: " + fileExt);

		// Flatten the workbook path, e.g. /Configuration/WebMethods.xlsx
		// becomes Configuration_WebMethods.xlsx
		String workbookWithExt = reporter.getWbName();
		workbook = workbookWithExt.trim();
		if (workbook.startsWith("/")) {
			workbook = workbook.substring(1);
		}
		if (workbook.contains("/")) {
			workbook = workbook.replace("/", "_");
		}

		logger.debug("workbook: " + workbook);
		
		File dir = new File(IAFProperties.PATH_TO_REST_REQUEST_DIRECTORY);
		dir.mkdirs();

		filename = dir.getAbsolutePath() + System.getProperty("file.separator") + "REST_" + methodType
				+ "_request" + "_" + workbook + "_" + reporter.getSheetName() + "_" + reporter.getTestStep()
				+ "_" + date + fileExt;

		logger.debug("filename: " + filename);
		PrintWriter writer = new PrintWriter(filename, "UTF-8");
		writer.println(request);
		writer.close();

		logger.debug("File created successfully and request added to it: " + filename);
		logger.trace("--- Exiting saveRequestFile method");

		return filename;

	}

	/**
	 * Reads the payload as UTF-8 and repeatedly replaces the first ${name} placeholder with the
	 * property of that name until none remain. Names may contain letters, digits, dots and
	 * underscores; for example {"id":"${V_TS_01_ID}"} with V_TS_01_ID = 42 becomes {"id":"42"}.
	 */
	private String getRequestFileContent(String FileName) throws Exception {
		String content = "";
		content = new String(Files.readAllBytes(Paths.get(FileName)), StandardCharsets.UTF_8);
		boolean contentProcessing = true;

		// replace each ${name} placeholder with the value of the property "name"
		while (contentProcessing) {
			Pattern pattern = Pattern.compile("\\$\\{[A-Za-z0-9._]+\\}");
			Matcher matcher = pattern.matcher(content);
			// Each pass rescans the whole text from the start, so a placeholder that appears
			// inside a substituted value is expanded on a later pass too.
			if (matcher.find()) {
				// Strips the leading "${" and the trailing "}" to get the property name.
				String varName = content.substring(matcher.start() + 2, matcher.end() - 1);
				logger.debug("start: " + matcher.start() + "    end: " + matcher.end());
				logger.debug("Variable Name: " + varName);
				String propValue = prop1.getProperty(varName);
				// An undefined property fails the whole step before any request is sent, rather
				// than sending the placeholder text as it is.
				if (propValue == null) {
					throw new Exception("Value of the variable ${" + varName + "} cannot be set to null");
				}
				// quoteReplacement makes any $ or \ in the value be inserted literally instead of
				// being read as group references.
				content = matcher.replaceFirst(Matcher.quoteReplacement(propValue));
			} else {
				contentProcessing = false;
			}

		}

		return content;

	}

	/**
	 * Reads the whole file as UTF-8 with no placeholder substitution; a missing file throws, and
	 * the calling step reports that as a failure.
	 */
	private String getResponseFileContent(String FileName) throws Exception {
		String content = "";
		content = new String(Files.readAllBytes(Paths.get(FileName)), StandardCharsets.UTF_8);

		return content;
	}

	/**
	 * A name containing the platform file separator is used as given; any other name is appended
	 * directly to the payload directory constant, with no separator added. On Windows the
	 * separator is "\", so "dir/body.json" is still treated as a bare name.
	 */
	private String getReqFileFullName(String fileName) {
		String retVal = "";
		if (fileName.contains(System.getProperty("file.separator"))) {
			retVal = fileName;
		}

		else {
			retVal = IAFProperties.PATH_TO_REST_PAYLOAD_DIRECTORY + fileName;
		}
		return retVal;

	}

	/**
	 * Evaluates a standard XPath expression against the XML file and stores the string result
	 * under V_<step>. Per XPath string conversion, this is the text of the first matching node in
	 * document order, and "" when nothing matches.
	 */
	public void fetchXMLvalue(String target, String filePath)
			throws IOException, Exception {
		logger.trace("--- Entering into rest_fetchXMLvalue method");
		try {

			logger.debug("XmlFile :" + filePath);
			logger.debug("xmlPathExpr :" + target);

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// do not resolve external entities
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setExpandEntityReferences(false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(new File(filePath));
			XPathFactory xPathfactory = XPathFactory.newInstance();
			XPath xpath = xPathfactory.newXPath();
			XPathExpression expr = xpath.compile(target);
			String value = expr.evaluate(doc);
			logger.debug("xmlValue :" + value);
			// An empty result is stored as "" and still passes; a non-empty result is stored
			// trimmed, while the report shows it untrimmed.
			if (value.isEmpty()) {
				prop1.setProperty("V_" + reporter.getTestStep(), "");
				logger.trace("The value in the XML corresponding to the given xPath is empty");
				reporter.pass("The value in the XML corresponding to the given xPath is empty", new Date());
			} else {
				prop1.setProperty("V_" + reporter.getTestStep(), value.trim());
				logger.trace("The value in the XML corresponding to the given xPath is \"" + value + "\"");
				reporter.pass("The value in the XML corresponding to the given xPath is {bi}", new Date(), value);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Two failure entries are written: one naming the expression and file path, and one
			// naming only the expression.
			reporter.fail(null, e.getMessage(), "Error xmlPath expr = {b}" + ",  Value = {b}", new Date(), target,
					filePath);
			reporter.createStackTraceLog(e.getStackTrace(), e.getMessage());
			reporter.fail(null, e.getMessage(), "Error occured while trying to fetch value " + "using xPath = {bi}",
					new Date(), target);
			throw new IAFException("Error in rest_fetchXMLvalue: " + e.getMessage());
		}
	}

	/**
	 * Counts the nodes an XPath expression selects in the XML file and stores the count under
	 * V_<step> as text, for example "3".
	 */
	public void getXMLNodeCount(String target, String filePath)
			throws IOException, Exception {
		// Logs both arguments on entry; the matching traceExit runs only on success.
		logger.entry(new Object[] { target, filePath });
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// do not resolve external entities
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setExpandEntityReferences(false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(new File(filePath));
			XPathFactory xPathfactory = XPathFactory.newInstance();
			XPath xpath = xPathfactory.newXPath();

			XPathExpression expr = xpath.compile(target);

			// Asking for NODESET makes an expression that does not yield nodes, such as
			// count(//item), throw, so use a path like //item here.
			NodeList nl = (NodeList) expr.evaluate(doc, XPathConstants.NODESET);

			String length = Integer.toString(nl.getLength());
			prop1.setProperty("V_" + reporter.getTestStep(), length);
			logger.trace("The number of nodes in the XML for the given XPath is " + length);
			reporter.pass("The number of nodes in the XML for the given XPath is {bi}", new Date(), length);
		} catch (Exception e) {
			e.printStackTrace();
			reporter.createStackTraceLog(e.getStackTrace(), e.getMessage());
			reporter.fail(null, e.getMessage(), "Error occured while trying to fetch the node count "
					+ "using xPath = {bi}", new Date(), target);
			// Only a fixed message is thrown, so the underlying cause appears in the report and
			// stack trace log but not in the thrown exception.
			throw new Exception("Error occured while trying to fetch XML node count");
		}
		logger.traceExit();
	}

}
