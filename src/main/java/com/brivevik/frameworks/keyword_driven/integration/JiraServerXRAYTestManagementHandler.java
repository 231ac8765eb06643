package com.brivevik.frameworks.keyword_driven.integration;

import com.brivevik.frameworks.keyword_driven.utils.EncryptionUtil;
import com.brivevik.frameworks.keyword_driven.utils.UserProperties;

import io.restassured.RestAssured;
import io.restassured.path.json.JsonPath;
import io.restassured.response.Response;
import io.restassured.specification.RequestSpecification;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.simple.JSONObject;

/**
 * Login to the Jira instance, extract test key using Test Summary.
 * Updates the status and attachment of the test with the extracted test keys from jira
 *
 */

public class JiraServerXRAYTestManagementHandler {
	
	/** The class logger. */
	private static Logger logger = LogManager.getLogger(JiraServerXRAYTestManagementHandler.class);
	
	/** The work book name. */
	static String Workbook_Name = null;
    
    /** The sheet name. */
    static String Sheet_Name = null;
    
    /** The status of the TestCase. */
    static String status = null;
    
    /** The file to be uploaded to jira. */
    static File fileToUpload = null;
    
    /** Test Run ID of the testcase to be executed. */
    static Integer testRunId = null;
	
    /**
     * Update tests.
     *
     * @param loginResponse the login response
     * @param runID the run ID of the TestCase 
     * Update the Jira-XRAY test case with Test Run Id and proper test status[PASS/FAIL]
     */
	public static void updateTests(Response loginResponse, int runID) {
		// The status GET uses the static testRunId, while the PUT uses runID. When called from
		// updateJiraXrayTestCaseStatus, both come from getTestCaseKey.
		logger.entry(loginResponse, runID);
		String jiraTestcaseStatus = null;
		RequestSpecification requestForTestcaseStatus = RestAssured.given();
	    requestForTestcaseStatus.baseUri(UserProperties.JIRA_SERVER_TM4_XRAY_BASEURL + "/rest/raven/latest/api");

	    requestForTestcaseStatus.header("Content-Type", "application/json");
	    requestForTestcaseStatus.cookie(loginResponse.getDetailedCookie("JSESSIONID"));
	   
	    Response testCaseStatus = requestForTestcaseStatus.get("/testrun/" + testRunId + "/status");
		 // The raw response body is compared with "PASS" or "FAIL". The PUT is only sent when they
		 // differ.
		 jiraTestcaseStatus = testCaseStatus.asString();
		logger.debug(testCaseStatus.getBody().prettyPrint());
		
		{
			// Maps the local result names to Xray's "PASS" and "FAIL". Other values pass through
			// unchanged.
			if (status.equals("Passed")) {
	        	status = "PASS";
	        }else if (status.equals("Failed")) {
	        	status = "FAIL";
	        }
			
			if(!status.equals(jiraTestcaseStatus))	{
				RequestSpecification requestForTestcase = RestAssured.given();
				requestForTestcase.baseUri(UserProperties.JIRA_SERVER_TM4_XRAY_BASEURL + "/rest/raven/latest/api");
				requestForTestcase.header("Content-Type", "application/json");
				
				requestForTestcase.cookie(loginResponse.getDetailedCookie("JSESSIONID"));
				JSONObject jSONObjectStatus = new JSONObject();
				jSONObjectStatus.put("status", status);
				requestForTestcase.body(jSONObjectStatus.toJSONString());
				
				Response updatetestRun = requestForTestcase.put("/testrun/" + runID);
				JsonPath jsonPathEval = updatetestRun.jsonPath();	
				logger.debug( updatetestRun.prettyPrint());
				
				// A missing "id" makes unboxing throw, and updateJiraXrayTestCaseStatus catches
				// it.
				int id = jsonPathEval.get("id");
				if(id !=0)	{
					logger.debug("id= " + id);
					logger.debug("Testcase updated ");
				}else {
					logger.debug("unable to update the testcase");
				}
				
			}else	{
				logger.info("Executed Testcase status is same as JiraTestcase status");
			}
		}
	}
	
	/**
	 * Upload attachment JiraTM4 xray.
	 *
	 * @param loginResponse the login response
	 */
	public static void uploadAttachment_JiraTM4Xray(Response loginResponse) {
		logger.entry(loginResponse);
		
		// Workbook_Name is used as given. For example, "Suite.xlsx" and "Login" give
		// "Suite.xlsx_Login".
		String attachmentFilePath = TestMgmtHandler.prepareReportsAttachement(Workbook_Name+"_"+Sheet_Name, fileToUpload);
		if(attachmentFilePath == null) {
			logger.info("Failed to create archive file for " + fileToUpload);
			return;
		}
		RequestSpecification requestForTestsAttachment = RestAssured.given();
		requestForTestsAttachment.baseUri(UserProperties.JIRA_SERVER_TM4_XRAY_BASEURL);

	
		requestForTestsAttachment.cookie(loginResponse.getDetailedCookie("JSESSIONID"));
		requestForTestsAttachment.header("X-Atlassian-Token", "nocheck");
		requestForTestsAttachment.multiPart(new File(attachmentFilePath));
		
		// The archive is attached to the test execution issue, so every sheet's report lands on
		// that one issue.
		Response response_Attachment = requestForTestsAttachment.post("rest/api/2/issue/"+UserProperties.JIRA_SERVER_TM4_XRAY_EXECUTION_KEY+"/attachments");
	   
		logger.debug(response_Attachment.getStatusCode());
		logger.info("Response Attachement" + response_Attachment.getBody().prettyPrint());
	}
    
    /**
     * Gets the test case key.
     *
     * @param loginResponse the login response
     * @return TestRunId, the test run ID of Jira-XRAY
     * used to update the report and status of the test
     */
    public static int getTestCaseKey(Response loginResponse) {
		logger.entry(loginResponse);

		RequestSpecification requestForTestcase = RestAssured.given();
		requestForTestcase.baseUri(UserProperties.JIRA_SERVER_TM4_XRAY_BASEURL + "/rest/raven/latest/api");
		requestForTestcase.header("Content-Type", "application/json");
		requestForTestcase.cookie(loginResponse.getDetailedCookie("JSESSIONID"));
	
		Response response_cycle = requestForTestcase.get("/testexec/" + UserProperties.JIRA_SERVER_TM4_XRAY_EXECUTION_KEY + "/test");
		JsonPath jsonPathEvaluator = response_cycle.jsonPath();

		logger.debug("List of testcases for the testcase Execution Key " + UserProperties.JIRA_SERVER_TM4_XRAY_EXECUTION_KEY + "  ");
		logger.debug("==================================================================================");
		logger.debug(response_cycle.prettyPrint());

		ArrayList<String> TestcaseKeys = jsonPathEvaluator.get("key");
		logger.debug(TestcaseKeys.toString());

		HashMap<String, Integer> hashMap = new HashMap<String, Integer>();

		// Collects every run of each test, including runs in other executions. The key is
		// "<execKey>_<testKey>", for example "EXEC-1_TEST-7" maps to 42.
		for (int j = 0; j < TestcaseKeys.size(); j++) {
			Response getTestRunId = requestForTestcase.get("test/" + TestcaseKeys.get(j) + "/testruns");

			JsonPath jsonPathEvaluator_TestRun = getTestRunId.jsonPath();
			ArrayList<Integer> TestRunId = jsonPathEvaluator_TestRun.get("id");
			ArrayList<String> testCaseKey = jsonPathEvaluator_TestRun.get("testKey");
			ArrayList<String> testExecKey = jsonPathEvaluator_TestRun.get("testExecKey");

			// The id, testKey and testExecKey lists are read in parallel by index.
			for (int i = 0; i < TestRunId.size(); i++) {
				hashMap.put(testExecKey.get(i) + "_" + testCaseKey.get(i), TestRunId.get(i));
			}
		}
		
		RequestSpecification requestForTestcase_jira = RestAssured.given();
		requestForTestcase_jira.baseUri(UserProperties.JIRA_SERVER_TM4_XRAY_BASEURL);

		requestForTestcase_jira.header("Content-Type", "application/json");
		requestForTestcase_jira.cookie(loginResponse.getDetailedCookie("JSESSIONID"));
		
		// The first test whose summary matches the sheet name, ignoring case, wins. If nothing
		// matches, testRunId stays null.
		testRunId = null;
		for(int i = 0; i<TestcaseKeys.size();i++) {
			Response gettestcasename_UsingKey = requestForTestcase_jira.get("/rest/api/2/issue/" +TestcaseKeys.get(i));
			JsonPath jsonPathEvalu = gettestcasename_UsingKey.jsonPath();
			String testName = jsonPathEvalu.get("fields.summary");
			
			if(Sheet_Name.equalsIgnoreCase(testName)) {
				testRunId = hashMap.get(UserProperties.JIRA_SERVER_TM4_XRAY_EXECUTION_KEY + "_" +TestcaseKeys.get(i));
				break;
			}
		}
		
		// A null testRunId throws here on unboxing, and the caller's catch handles it.
		return testRunId;
	}
    
    /**
     * Update jira xray test case status.
     *
     * @param wb the work book name
     * @param sheet the sheet name
     * @param result the status of the TestCase
     * @param reportFile the report file
     */
    public static void updateJiraXrayTestCaseStatus(String wb, String sheet, String result, File reportFile) {
		logger.traceEntry(wb, sheet, result, reportFile);
		Workbook_Name = wb;
		// The Jira summaries are compared with the test case name, without its .csv extension.
		Sheet_Name = sheet.replaceFirst("(?i)\\.csv$", "");
		status = result;
		fileToUpload = reportFile;
		
		try {
			Response loginResponse = loginIntoJiraTM4XRAY(); 	
			int testcaseId =getTestCaseKey(loginResponse);
			updateTests(loginResponse,testcaseId);
			
			// The attachment is uploaded only when the property is "true", in any case.
			if(UserProperties.JIRA_SERVER_TM4_XRAY_ATTACHMENT_STATUS.equalsIgnoreCase("true")) {
				uploadAttachment_JiraTM4Xray(loginResponse);
			}
		
		} catch (Exception e) {	
				// Failures are logged with their stack trace and not rethrown.
				logger.error("Unable to update the testcase{} status", Workbook_Name + "[" + Sheet_Name + "]");
			e.printStackTrace();
		}
	}

	/**
	 * Login into jira TM4 xray.
	 *
	 * @return the response
	 */
	public static Response loginIntoJiraTM4XRAY() {
		logger.traceEntry();
		String password = UserProperties.JIRA_SERVER_TM4_XRAY_PASSWORD;
		Response response=null;
		
		try {
			RequestSpecification request = RestAssured.given();
	    	request.header("Content-Type", "application/json");
			
			// "encrypted:" is 10 characters long, so substring(10) leaves only the encrypted
			// payload.
			if(password.startsWith("encrypted:")) {
				password = EncryptionUtil.decrypt(password.substring(10));
			}
			
			JSONObject userDetailsJsonObject = new JSONObject();
			userDetailsJsonObject.put("username", UserProperties.JIRA_SERVER_TM4_XRAY_USER_NAME);
			userDetailsJsonObject.put("password", password);
			request.body(userDetailsJsonObject.toJSONString());
			
			logger.info(UserProperties.JIRA_SERVER_TM4_XRAY_BASEURL + "/rest/auth/1/session");
			
			response = request.post(UserProperties.JIRA_SERVER_TM4_XRAY_BASEURL + "/rest/auth/1/session");
			logger.info("Login Response     "+response.getStatusCode());
			String jsession = response.getCookie("JSESSIONID");
			logger.info("Login Success -- jsessionID received: "+(jsession != null));
	
		} catch(Exception e) {
			logger.debug("Failed to update Jira TM4J testcase result: "+ e.getMessage());
		}
		return response;
	}
	
}
