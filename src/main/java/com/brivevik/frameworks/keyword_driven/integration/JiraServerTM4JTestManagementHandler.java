/*
 * Logs into a Jira server session, records one test case's result in a TM4J test run, and then
 * uploads an archived report to that result. loginIntoTM4J first stores the workbook, sheet,
 * status and report file in static fields. It then posts the credentials to the session endpoint
 * and hands the login Response to each helper, which reuses its JSESSIONID cookie. getTestCaseKey
 * finds the key whose name matches the sheet, UpdateStatus PUTs the status and returns the result
 * id, and addAttachment posts the archive to that id. Because the state is static, concurrent
 * calls overwrite each other's values.
 */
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
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.simple.JSONObject;

public class JiraServerTM4JTestManagementHandler {
	
    /** The class logger. */
    private static Logger logger = LogManager.getLogger(JiraServerTM4JTestManagementHandler.class);
    /**
     * These fields are set at the start of loginIntoTM4J and read by the helpers; UpdateStatus
     * rewrites status and addAttachment rewrites Workbook_Name.
     */
    static String Workbook_Name = null;
    static String Sheet_Name = null;
    static String status = null;
    static File fileToUpload = null;
    
	/**
	 * Logs into jira-server and updates the TM4J test result of the sheet.
	 * @param wb the work book name
	 * @param sheet the sheet name
	 * @param result the status of the TestCase
	 * @param reportFile the file to upload
	 */
    public static void loginIntoTM4J(String wb, String sheet, String result, File reportFile) {
    	logger.traceEntry(wb, sheet, result, reportFile);
    	// This assignment must come before the helper calls, which read Sheet_Name, status,
    	// Workbook_Name and fileToUpload.
    	// The Jira names are compared with the test case name, without its .csv extension.
    	Workbook_Name = wb; Sheet_Name = sheet.replaceFirst("(?i)\\.csv$", ""); status = result; fileToUpload=reportFile;
    	// The configured value is used as is unless it carries the encrypted prefix checked below.
    	String password = UserProperties.JIRA_SERVER_TM4J_PASSWORD;
		
		try {
			RequestSpecification request = RestAssured.given();
	    	request.header("Content-Type", "application/json");
	    	
			
			if(UserProperties.JIRA_SERVER_TM4J_PASSWORD.startsWith("encrypted:")) {
				// substring(10) drops the 10-character "encrypted:" prefix, so "encrypted:abc"
				// passes "abc" to decrypt.
				password = EncryptionUtil.decrypt(UserProperties.JIRA_SERVER_TM4J_PASSWORD.substring(10));
			}
			JSONObject userDetailsJsonObject = new JSONObject();
			userDetailsJsonObject.put("username", UserProperties.JIRA_SERVER_TM4J_USER_NAME);
			userDetailsJsonObject.put("password", password);
			request.body(userDetailsJsonObject.toJSONString());
			
			logger.info(UserProperties.JIRA_SERVER_TM4J_BASEURL + "rest/auth/1/session");
			
			// The status code is only logged, not checked, so a failed login still proceeds and
			// the later calls send whatever JSESSIONID cookie this response holds.
			Response response = request.post(UserProperties.JIRA_SERVER_TM4J_BASEURL + "rest/auth/1/session");
			logger.info("Login Response     "+response.getStatusCode());
			String jsession = response.getCookie("JSESSIONID");
			logger.info("Login Success -- jsessionID received: "+(jsession != null));
	    	
	    	//Finds the TestCase key matching the sheet name in the test run
	    	String testCaseKey = getTestCaseKey(response);
	    	
	    	//Update the TestCase with proper status[Pass/Fail]
	    	int id =UpdateStatus(response,testCaseKey);
	    	
	    	//Publish the report
	    	addAttachment(response,id);
	    	
	    	logger.traceExit();
		} catch(Exception e) {
			logger.error("Failed to update Jira TM4J testcase result: "+ e.getMessage(), e);
		}
    }
    
    /**
     * Gets the test case key.
     *
     * @param response the response
     * @return the test case key
     */
    public static String getTestCaseKey(Response response) {
    	logger.traceEntry();
    	
    	RequestSpecification requestForTestcase = RestAssured.given();
        requestForTestcase.baseUri(UserProperties.JIRA_SERVER_TM4J_BASEURL+"rest/atm/1.0/");
        requestForTestcase.header("Content-Type", "application/json");

        requestForTestcase.cookie(response.getDetailedCookie("JSESSIONID"));
        
    	// The test run response lists its items, and each item's testCaseKey is collected below.
    	Response response_cycle = requestForTestcase.get("testrun/"+UserProperties.JIRA_SERVER_TM4J_CYCLE_KEY);
    	JsonPath jsonPathEvaluator = response_cycle.jsonPath();
    	
    	logger.debug("List of testcases for the cycleId "+UserProperties.JIRA_SERVER_TM4J_CYCLE_KEY+"  ");
    	logger.debug("==================================================================================");
    	logger.debug(response_cycle.getBody().prettyPrint());
    	logger.debug("==================================================================================");
    	System.out.println(response_cycle.getBody().prettyPrint());
    	ArrayList<String> TestcaseList = jsonPathEvaluator.get("items.testCaseKey");
    	Map<String,String> hashMapOfTestCaseKeyValues = new HashMap<String,String>();
    	String testCaseKeyToUpdateStatus =null;
    	
    	// This is a shortcut for when the sheet is named by its key: a sheet "ABC-T12" found in
    	// the list is returned without any per-key lookups.
    	if (TestcaseList.contains(Sheet_Name)) {
    		
    		return Sheet_Name;
    	}
    	
    	// This makes one GET per key to read the test case name, so the number of requests grows
    	// with the size of the run.
    	for (String key :TestcaseList) {
    		RequestSpecification requestForTestcaseUsingKey = RestAssured.given();
    		requestForTestcaseUsingKey.header("Content-Type", "application/json");
    		requestForTestcaseUsingKey.cookie(response.getDetailedCookie("JSESSIONID"));
	    	Response response_get = requestForTestcase.get("testcase/"+key);
	    	JsonPath jsonPathEvaluator_get = response_get.jsonPath();
	    	String TestcaseName = jsonPathEvaluator_get.get("name");
	    	hashMapOfTestCaseKeyValues.put(key, TestcaseName);
    	}
    	// Entries are scanned without breaking, so if several names equal the sheet name, the one
    	// HashMap iterates last is kept; with no match, null is returned.
    	for (Map.Entry<String,String> entry : hashMapOfTestCaseKeyValues.entrySet()) {
    		logger.debug("entry.getValue()  "+entry.getValue()+"Sheet name "+Sheet_Name);
    		if (entry.getValue().equals(Sheet_Name)) {
    			testCaseKeyToUpdateStatus =entry.getKey();
    			
    	}
    	
    }
    	logger.debug("TestCase key to update = "+testCaseKeyToUpdateStatus);
    	return testCaseKeyToUpdateStatus;
    }
    
    /**
     * Update status.
     *
     * @param response the response
     * @param testCaseKey the test case key
     * @return the int
     */
    public static int UpdateStatus(Response response,String testCaseKey) {
    	logger.traceEntry(testCaseKey);
    	RequestSpecification requestForTestcase = RestAssured.given();
        requestForTestcase.baseUri(UserProperties.JIRA_SERVER_TM4J_BASEURL+"rest/atm/1.0/");
        requestForTestcase.header("Content-Type", "application/json");

        requestForTestcase.cookie(response.detailedCookie("JSESSIONID"));
        
        // This maps the framework's "Passed"/"Failed" to TM4J's "Pass"/"Fail"; any other value is
        // sent unchanged.
        if (status.equals("Passed")) {
        	status = "Pass";
        }else if (status.equals("Failed")) {
        	status = "Fail";
        }
        
        JSONObject jSONObjectStatus = new JSONObject();
		jSONObjectStatus.put("status", status);
		requestForTestcase.body(jSONObjectStatus.toJSONString());
    	
		logger.debug("Request url to update the Status ---  "+UserProperties.JIRA_SERVER_TM4J_BASEURL +"rest/atm/1.0/"+"testrun/"+UserProperties.JIRA_SERVER_TM4J_CYCLE_KEY+"/testcase/"+testCaseKey+"/testresult" );
    	
    	Response response_cycle = requestForTestcase.put("testrun/"+UserProperties.JIRA_SERVER_TM4J_CYCLE_KEY+"/testcase/"+testCaseKey+"/testresult");
		logger.info("  "+response_cycle.getBody().prettyPrint());
		
    	JsonPath jsonPathEvaluator_get = response_cycle.jsonPath();
    	// The id of the created or updated test result is what addAttachment posts the report to.
    	int id = jsonPathEvaluator_get.get("id");
    	logger.info("ID =  "+id); 	
    	if(id != 0) {
    		logger.debug("status"+status+" is updated to the testcase " + Sheet_Name);
    	}
    	return id;
    }
    
    /**
     * Adds the attachment.
     *
     * @param response the response
     * @param id the id
     */
    public static void addAttachment(Response response,int id) {
    	logger.traceEntry();
    	// This cuts the name at ".xls", which covers both extensions: "Suite.xlsx" and "Suite.xls"
    	// both become "Suite".
    	if(Workbook_Name.contains(".xlsx") || Workbook_Name.contains(".xls"))
    	{
    		Workbook_Name = Workbook_Name.substring(0, Workbook_Name.indexOf(".xls"));
    	}
    	
    	// The archive is prepared under a name such as "Suite_Login". A null path means it could
    	// not be created, and the upload is skipped.
    	String attachmentFilePath = TestMgmtHandler.prepareReportsAttachement(Workbook_Name+"_"+Sheet_Name, fileToUpload);
		if(attachmentFilePath == null) {
			logger.info("Failed to create archive file for " + fileToUpload);
			return;
		}
		
		RequestSpecification requestForAttachment = RestAssured.given();
		requestForAttachment.baseUri(UserProperties.JIRA_SERVER_TM4J_BASEURL + "rest/atm/1.0/");
		requestForAttachment.cookie(response.detailedCookie("JSESSIONID"));
		// Jira rejects multipart attachment uploads with an XSRF check failure unless this header
		// is sent.
		requestForAttachment.header("X-Atlassian-Token","nocheck");
		requestForAttachment.multiPart(new File(attachmentFilePath));
		
		// The report is attached to the test result returned by UpdateStatus, not to the test case
		// itself.
		Response response_testResult = requestForAttachment.post("/testresult/"+id+"/attachments");
    	
		logger.info(" Response Attachement "+response_testResult.getBody().prettyPrint()); 	
		
    }
}
