/*
 * Connects test runs to a TestLink server over its XML-RPC API and reports results there.
 * connectToTestLink must succeed first, because it fills the shared static client that every other
 * method calls through. The lookups turn names from UserProperties or from the arguments into ids.
 * They fetch the configured plan's builds, suites and cases and match names exactly, and most of
 * them return -1 or null when nothing matches. updateResult chains these lookups to record a
 * status and returns the execution id, which attachExecutionReport then uses to upload a report.
 */
package com.brivevik.frameworks.keyword_driven.integration.testlink;

import br.eti.kinoshita.testlinkjavaapi.TestLinkAPI;
import br.eti.kinoshita.testlinkjavaapi.constants.ExecutionStatus;
import br.eti.kinoshita.testlinkjavaapi.constants.TestCaseDetails;
import br.eti.kinoshita.testlinkjavaapi.model.Build;
import br.eti.kinoshita.testlinkjavaapi.model.ReportTCResultResponse;
import br.eti.kinoshita.testlinkjavaapi.model.TestCase;
import br.eti.kinoshita.testlinkjavaapi.model.TestProject;
import br.eti.kinoshita.testlinkjavaapi.model.TestSuite;

import com.brivevik.frameworks.keyword_driven.utils.UserProperties;

import java.io.File;
import java.net.URL;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@SuppressWarnings("unused")
public class TestLinkUtils {

	private static Logger logger = LogManager.getLogger(TestLinkUtils.class);
	/**
	 * Shared client. It stays null until connectToTestLink succeeds, and every lookup below
	 * dereferences it.
	 */
	public static TestLinkAPI testlink;
	/**
	 * connectToTestLink sets this to the outcome of its latest attempt.
	 */
	public static boolean IS_CONNECTION_ESTABLISHED = false;
	/**
	 * Required suffix of the configured URL: the connection is refused unless the URL ends with
	 * exactly this path.
	 */
	private static String URL_PATH = "/lib/api/xmlrpc/v1/xmlrpc.php";

	public static boolean connectToTestLink() {
		try {
			URL url = new URL(UserProperties.URL);
			// A URL that stops at the TestLink install folder fails here. The exception thrown is
			// caught just below, so the method logs it and returns false instead of propagating
			// it.
			if (!url.toString().endsWith(URL_PATH)) {
				throw new RuntimeException(
						"Invalid testlink URL Path. Expected format: http://ipAddress/testlinkXXX" + URL_PATH);
			}
			testlink = new TestLinkAPI(url, UserProperties.DEV_KEY);
			IS_CONNECTION_ESTABLISHED = true;
			logger.info("----Connection established to TestLink successfully---");
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			logger.info(e.getMessage());
			logger.info("----Connection to TestLink could not be established. "
					+ "--Please check testlink URL property");
			IS_CONNECTION_ESTABLISHED = false;
			return false;
		}
	}

	/**
	 * Scans every project for an exact match with UserProperties.PROJECT_NAME and returns the
	 * first match's id, or -1 when none matches.
	 */
	public static int getTestProjectId() {
		TestProject[] testProjects = testlink.getProjects();
		TestProject testProject = null;
		for (int i = 0; i < testProjects.length; i++) {
			if (testProjects[i].getName().equals(UserProperties.PROJECT_NAME)) {
				testProject = testProjects[i];
				testProject.setActive(true);
				break;
			}
		}
		return testProject == null ? -1 : testProject.getId();
	}

	public static int getTestPlanId() {
		// Expects the named plan to exist in the named project. The build, suite and case lookups
		// call this each time, so each of them costs an extra server round trip.
		return testlink.getTestPlanByName(UserProperties.PLAN_NAME, UserProperties.PROJECT_NAME).getId();
	}

	/**
	 * Unlike the other scans this loop has no break, so when several builds share
	 * UserProperties.BUILD_NAME the last one's id wins; -1 means no match.
	 */
	public static int getBuildIdByName() {
		int buildId = -1;
		Build[] builds = testlink.getBuildsForTestPlan(getTestPlanId());
		for (int i = 0; i < builds.length; i++) {
			if (builds[i].getName().equals(UserProperties.BUILD_NAME)) {
				buildId = builds[i].getId();
			}
		}
		return buildId;
	}

	/**
	 * Returns the first suite of the configured plan whose name equals testSuiteName exactly, or
	 * null.
	 */
	public static TestSuite getTestSuiteByName(String testSuiteName) {
		TestSuite[] testSuites = testlink.getTestSuitesForTestPlan(getTestPlanId());
		TestSuite testSuite = null;

		for (int i = 0; i < testSuites.length; i++) {
			if (testSuites[i].getName().equals(testSuiteName)) {
				testSuite = testSuites[i];
				break;
			}
		}
		return testSuite;
	}

	/**
	 * Expects the suite to exist, since the result of getTestSuiteByName is dereferenced directly.
	 */
	public static int getTestSuiteIdByName(String testSuiteName) {

		return getTestSuiteByName(testSuiteName).getId();
	}

	/**
	 * Needs the suite to exist; fetches the suite's cases with the true flag and FULL details,
	 * then returns the first exact name match or null.
	 */
	public TestCase getTestCaseByName(String testSuiteName, String testCaseName) {
		TestCase[] testCases = testlink.getTestCasesForTestSuite(getTestSuiteByName(testSuiteName).getId(), true,
				TestCaseDetails.FULL);
		TestCase testCase = null;
		for (int i = 0; i < testCases.length; i++) {
			if (testCases[i].getName().equals(testCaseName)) {
				testCase = testCases[i];
				break;
			}
		}
		return testCase;
	}

	/**
	 * Returns -1 when either the suite or the case is missing, instead of dereferencing a null
	 * suite.
	 */
	public static int getTestCaseIdByName(String testSuiteName, String testCaseName) {
		TestSuite testSuite = getTestSuiteByName(testSuiteName);
		if (testSuite == null) {
			return -1;
		}
		TestCase[] testCases = testlink.getTestCasesForTestSuite(testSuite.getId(), true,
				TestCaseDetails.FULL);

		int testCaseId = -1;
		for (int i = 0; i < testCases.length; i++) {
			if (testCases[i].getName().equals(testCaseName)) {
				testCaseId = testCases[i].getId();
				break;
			}
		}
		return testCaseId;
	}

	/**
	 * A null build array counts as no match and gives false.
	 */
	public static boolean isBuildExist(String buildName) {

		boolean flag = false;
		Build[] builds = testlink.getBuildsForTestPlan(getTestPlanId());
		if (builds != null) {
			for (int i = 0; i < builds.length; i++) {
				if (builds[i].getName().equals(buildName)) {
					flag = true;
					break;
				}
			}
		}
		return flag;
	}

	public static boolean isTestSuiteExist(String suiteName) {

		boolean flag = false;
		TestSuite[] testSuites = testlink.getTestSuitesForTestPlan(getTestPlanId());
		if (testSuites != null) {
			for (int i = 0; i < testSuites.length; i++) {
				if (testSuites[i].getName().equals(suiteName)) {
					flag = true;
					break;
				}
			}
		}
		return flag;
	}

	public static boolean isTestCaseExist(int testSuiteId, String caseName) {

		boolean flag = false;
		TestCase[] testCases = testlink.getTestCasesForTestSuite(testSuiteId, true, TestCaseDetails.FULL);
		if (testCases != null) {
			for (int i = 0; i < testCases.length; i++) {
				if (testCases[i].getName().equals(caseName)) {
					flag = true;
					break;
				}
			}
		}
		return flag;
	}

	/**
	 * Records status for the case and returns the execution id. It returns null, and sends
	 * nothing, when the suite or the case is not found.
	 */
	public static Integer updateResult(String testSuiteName, String testCaseName, ExecutionStatus status) {
		Integer executionID = null;
		ReportTCResultResponse res;
		int testPlanId = getTestPlanId();
		// buildId keeps this first value when the build is missing, so -1 is then passed to
		// setTestCaseExecutionResult.
		int buildId = getBuildIdByName();
		if (isBuildExist(UserProperties.BUILD_NAME)) {
			buildId = getBuildIdByName();
		} else {
			logger.info("Build name " + UserProperties.BUILD_NAME + " doen not exist in TestLink for Project ID "
					+ getTestProjectId());
		}
		// The suite check runs first, and && short-circuits, so getTestSuiteIdByName only runs for
		// a suite that exists.
		if (isTestSuiteExist(testSuiteName) && isTestCaseExist(getTestSuiteIdByName(testSuiteName), testCaseName)) {
			int testCaseId = getTestCaseIdByName(testSuiteName, testCaseName);
			res = testlink.setTestCaseExecutionResult(testCaseId, null, testPlanId, status, buildId,
					UserProperties.BUILD_NAME, "", true, "", 0, "", null, false);
			executionID = res.getExecutionId();
			logger.info("Status successfully updated to test case " + testCaseName + " in Test Suite "
					+ testSuiteName + " in TestLink");
		} else {
			logger.info("Test case : " + testCaseName + " not found in Test Suite " + testSuiteName
					+ "  of TestLink");
		}
		return executionID;
	}

	public static void attachExecutionReport(Integer executionID, String testSuiteName, String testCaseName,
			String attachmentFilePath, String fileContent) {

		String newTestSuiteName = "";

		// Drops one leading slash before the lookup, e.g. /Login becomes Login.
		if (testSuiteName.startsWith("/")) {
			newTestSuiteName = testSuiteName.substring(1);
		} else {
			newTestSuiteName = testSuiteName;
		}

		int testCaseId = getTestCaseIdByName(newTestSuiteName, testCaseName);
		if (testCaseId == -1) {
			logger.info("Test case : " + testCaseName + " not found in Test Suite " + newTestSuiteName
					+ "  of TestLink hence no attachment will be done.");
			return;
		}
		// Only the last segment of attachmentFilePath is sent as the file name, e.g.
		// reports/run1.html gives run1.html. The content comes from fileContent, not from reading
		// the file.
		testlink.uploadExecutionAttachment(executionID, "Reports.zip", "", new File(attachmentFilePath).getName(),
				"text/html", fileContent);
		logger.info("Execution report Attached to testsheet " + testCaseName + " successfully");
	}
}
