package com.brivevik.frameworks.keyword_driven.integration;

import com.brivevik.frameworks.keyword_driven.exceptions.IAFException;
import com.brivevik.frameworks.keyword_driven.reports.AIOFailedTCInfo;
import com.brivevik.frameworks.keyword_driven.utils.UserProperties;

import io.restassured.RestAssured;
import io.restassured.path.json.JsonPath;
import io.restassured.response.Response;
import io.restassured.specification.RequestSpecification;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Updates the result of a test case in an AIO Tests cycle: finds the case of the cycle whose key or
 * title is the sheet name, posts a run with the status and the effort, optionally uploads the
 * zipped report to the run and raises a Jira issue for a failure.
 * AIO.BaseURL is either the AIO API itself (cloud: .../aio-tcms/api/v1, Jira server:
 * .../rest/aio-tcms-api/1.0) or the Jira server URL, to which /rest/aio-tcms-api/1.0 is added.
 * AIO.JIRA.Token goes in the Authorization header: "AioAuth" for the cloud API, "Bearer" (a Jira
 * personal access token) inside Jira, where Jira issues can also be created.
 */
public class AIOTestManagementHandler {

	/** The class logger. */
	private static Logger logger = LogManager.getLogger(AIOTestManagementHandler.class);

	/**
	 * Updates the AIO test run of the sheet.
	 *
	 * @param workbookName the work book (folder) name
	 * @param workSheetName the sheet name
	 * @param status the status of the TestCase, "Passed" or "Failed"
	 * @param reportFile the report file to upload
	 * @param testExecTime the execution time, sent as the effort in seconds
	 */
	public static void updateAIOStatus(String workbookName, String workSheetName, String status, File reportFile,
			String testExecTime) {
		logger.traceEntry(workbookName, workSheetName, status, reportFile, testExecTime);
		try {
			String testCaseKey = getTestCaseKey(workSheetName);
			if (testCaseKey == null) {
				logger.info("No AIO test case in cycle " + UserProperties.AIO_TESTCYCLE_KEY + " matches " + workSheetName
						+ ", result not updated");
				return;
			}
			// The messages the run collected for a failed case go into the run comments and the
			// Jira issue.
			List<String> failureMessages = status.equalsIgnoreCase("Failed") ? getFailureMessages(workSheetName)
					: new ArrayList<String>();

			int runId = updateStatus(testCaseKey, status, testExecTime, failureMessages);
			logger.info("AIO test case " + testCaseKey + " updated as " + status + " in run " + runId);

			if (UserProperties.AIO_UPLOAD_ATTACHMENT.trim().equalsIgnoreCase("true")) {
				addAttachment(runId, workbookName, workSheetName, reportFile);
			}
			if (status.equalsIgnoreCase("Failed") && UserProperties.AIO_CREATE_JIRA_ISSUE.trim().equalsIgnoreCase("true")) {
				createJiraIssue(workbookName, workSheetName, testCaseKey, runId, failureMessages);
			}
		} catch (Exception e) {
			// Failures are logged and not rethrown, so the run goes on.
			logger.error("Unable to update the AIO testcase " + workbookName + "[" + workSheetName + "] status: "
					+ e.getMessage());
		}
		logger.traceExit();
	}

	/**
	 * Gets the key of the cycle's test case whose key or title is the sheet name (with or without
	 * its extension, case ignored).
	 *
	 * @param workSheetName the sheet name
	 * @return the test case key, or null if none matches
	 */
	private static String getTestCaseKey(String workSheetName) {
		logger.traceEntry(workSheetName);
		String sheetName = removeExtension(workSheetName);

		Response response = getRequest().get("project/" + UserProperties.AIO_PROJECTKEY + "/testcycle/"
				+ UserProperties.AIO_TESTCYCLE_KEY + "/testcase");
		logger.debug("List of testcases for the cycle " + UserProperties.AIO_TESTCYCLE_KEY + ": " + response.asString());
		JsonPath jsonPathEvaluator = response.jsonPath();
		List<String> keys = jsonPathEvaluator.getList("items.key", String.class);
		List<String> titles = jsonPathEvaluator.getList("items.title", String.class);

		for (int i = 0; i < keys.size(); i++) {
			String title = titles.get(i);
			if (keys.get(i).equalsIgnoreCase(sheetName) || sheetName.equalsIgnoreCase(title)
					|| workSheetName.equalsIgnoreCase(title)) {
				return logger.traceExit(keys.get(i));
			}
		}
		return logger.traceExit((String) null);
	}

	/**
	 * Posts a new run of the test case in the cycle.
	 *
	 * @param testCaseKey the test case key
	 * @param status "Passed" or "Failed"
	 * @param testExecTime the effort in seconds
	 * @param comments the run comments
	 * @return the id of the run
	 */
	private static int updateStatus(String testCaseKey, String status, String testExecTime, List<String> comments) {
		logger.traceEntry(testCaseKey, status, testExecTime);
		JSONObject runDetails = new JSONObject();
		runDetails.put("testRunStatus", status);
		runDetails.put("isAutomated", true);
		try {
			runDetails.put("effort", Integer.parseInt(testExecTime.trim()));
		} catch (Exception e) {
			logger.debug("Effort not sent: " + testExecTime);
		}
		if (!comments.isEmpty()) {
			JSONArray runComments = new JSONArray();
			runComments.addAll(comments);
			runDetails.put("comments", runComments);
		}

		RequestSpecification request = getRequest();
		request.body(runDetails.toJSONString());
		Response response = request.post("project/" + UserProperties.AIO_PROJECTKEY + "/testcycle/"
				+ UserProperties.AIO_TESTCYCLE_KEY + "/testcase/" + testCaseKey + "/testrun");
		logger.debug("Run response " + response.getStatusCode() + ": " + response.asString());

		Integer runId = response.jsonPath().get("ID");
		if (runId == null) {
			throw new IAFException("AIO returned no run id (" + response.getStatusCode() + ")");
		}
		return logger.traceExit(runId);
	}

	/**
	 * Uploads the zipped report to the run.
	 *
	 * @param runId the run id
	 * @param workbookName the work book name
	 * @param workSheetName the sheet name
	 * @param reportFile the report file
	 */
	private static void addAttachment(int runId, String workbookName, String workSheetName, File reportFile) {
		logger.traceEntry();
		if (reportFile == null || !reportFile.exists()) {
			logger.info("Reports file not available to upload to AIO");
			return;
		}
		// Folder separators become "_" so the zip lands directly in the tmp folder.
		String archiveName = (workbookName + "_" + removeExtension(workSheetName)).replaceAll("[\\\\/]+", "_");
		String attachmentFilePath = TestMgmtHandler.prepareReportsAttachement(archiveName, reportFile);
		if (attachmentFilePath == null) {
			logger.info("Failed to create archive file for " + reportFile);
			return;
		}

		RequestSpecification request = RestAssured.given();
		request.baseUri(getApiBaseUrl());
		request.header("Authorization", getAuthorization());
		request.header("X-Atlassian-Token", "nocheck");
		request.multiPart("file", new File(attachmentFilePath));
		Response response = request.post("project/" + UserProperties.AIO_PROJECTKEY + "/testcycle/"
				+ UserProperties.AIO_TESTCYCLE_KEY + "/testrun/" + runId + "/attachment");
		logger.info("Response Attachment " + response.getStatusCode() + ": " + response.asString());
		logger.traceExit();
	}

	/**
	 * Creates a Jira Bug in the project for a failed test case. Needs AIO inside Jira server.
	 *
	 * @return the key of the issue, or null
	 */
	private static String createJiraIssue(String workbookName, String workSheetName, String testCaseKey, int runId,
			List<String> failureMessages) {
		logger.traceEntry(workbookName, workSheetName, testCaseKey);
		String apiBaseUrl = getApiBaseUrl();
		if (!apiBaseUrl.contains("/rest/")) {
			logger.info("Jira issues are created only with AIO on a Jira server, AIO.BaseURL: " + apiBaseUrl);
			return logger.traceExit((String) null);
		}
		String jiraBaseUrl = apiBaseUrl.substring(0, apiBaseUrl.indexOf("/rest/"));

		StringBuilder description = new StringBuilder();
		description.append("Automated test ").append(workbookName).append("[").append(workSheetName)
				.append("] failed in AIO test cycle ").append(UserProperties.AIO_TESTCYCLE_KEY).append(", test case ")
				.append(testCaseKey).append(", run ").append(runId).append(".");
		for (String message : failureMessages) {
			description.append("\n").append(message);
		}
		JSONObject project = new JSONObject();
		project.put("key", UserProperties.AIO_PROJECTKEY);
		JSONObject issueType = new JSONObject();
		issueType.put("name", "Bug");
		JSONObject fields = new JSONObject();
		fields.put("project", project);
		fields.put("summary", "Test case " + removeExtension(workSheetName) + " (" + testCaseKey + ") failed");
		fields.put("description", description.toString());
		fields.put("issuetype", issueType);
		JSONObject issue = new JSONObject();
		issue.put("fields", fields);

		RequestSpecification request = RestAssured.given();
		request.baseUri(jiraBaseUrl);
		request.header("Authorization", getAuthorization());
		request.header("Content-Type", "application/json");
		request.body(issue.toJSONString());
		Response response = request.post("/rest/api/2/issue");
		String issueKey = response.jsonPath().get("key");
		logger.info("Jira issue " + issueKey + " created for failed test case " + testCaseKey + " (response "
				+ response.getStatusCode() + ")");
		return logger.traceExit(issueKey);
	}

	/**
	 * Gets the failure messages collected during the run for the sheet, as "srNo. message".
	 */
	private static List<String> getFailureMessages(String workSheetName) {
		List<String> messages = new ArrayList<String>();
		String sheetName = removeExtension(workSheetName);
		List<AIOFailedTCInfo> failures;
		synchronized (UserProperties.listOfAIOFailureSteps_Messages) {
			failures = new ArrayList<AIOFailedTCInfo>(UserProperties.listOfAIOFailureSteps_Messages);
		}
		for (AIOFailedTCInfo failure : failures) {
			String testCaseName = failure.getTestCaseName();
			if (workSheetName.equalsIgnoreCase(testCaseName) || sheetName.equalsIgnoreCase(testCaseName)) {
				messages.add(failure.getSrNo() + ". " + failure.getErrorMessageInfo());
			}
		}
		return messages;
	}

	/**
	 * A JSON request to the AIO API with the token.
	 */
	private static RequestSpecification getRequest() {
		RequestSpecification request = RestAssured.given();
		request.baseUri(getApiBaseUrl());
		request.header("Authorization", getAuthorization());
		request.header("Content-Type", "application/json");
		request.header("Accept", "application/json");
		return request;
	}

	/**
	 * AIO.BaseURL without a trailing "/", with /rest/aio-tcms-api/1.0 added to a plain Jira server URL.
	 */
	private static String getApiBaseUrl() {
		String baseUrl = UserProperties.AIO_BASEURL.trim().replaceAll("/+$", "");
		if (!baseUrl.contains("aio-tcms")) {
			baseUrl = baseUrl + "/rest/aio-tcms-api/1.0";
		}
		return baseUrl;
	}

	private static String getAuthorization() {
		String scheme = getApiBaseUrl().contains("/rest/") ? "Bearer " : "AioAuth ";
		return scheme + UserProperties.AIO_JIRA_TOKEN.trim();
	}

	/**
	 * "Login.csv" gives "Login"; a name without a dot is returned as it is.
	 */
	private static String removeExtension(String workSheetName) {
		int idx = workSheetName.lastIndexOf('.');
		return idx > 0 ? workSheetName.substring(0, idx) : workSheetName;
	}
}
