package com.brivevik.frameworks.keyword_driven.reports;

import java.io.File;
import java.util.Date;
import java.util.Set;

/**
 * The reporter a test run writes to: the engine (TestsExecutor) and every action library get one
 * (libraries through their (ReporterIntr, Properties) constructor). ReporterImpl writes local HTML
 * reports, ReporterDBImpl sends the results to the reporting server.
 *
 * Messages may hold the placeholders {}, {b}, {i}, {u} (or a mix such as {bu}); each takes the
 * next of the values, in bold, italic and/or underlined.
 */
public interface ReporterIntr {

	/* Test case */

	/** Sets the folder (workbook), the test case file (sheet) and the reusable blocks it calls. */
	void setTestCaseDetails(String wbName, String sheetName, Set<String> reusableSheetSet);

	/** Starts the report of the test case set by setTestCaseDetails and returns its file, if any. */
	File createLogs();

	/** Starts the report of one data row of the test case, named with the given row id. */
	File createLogsForMultipleTestData(String multiTestDataCount);

	/** Ends the report of the test case. */
	void createLogsFooter(Date startDate, Date endDate);

	/** Counts the test case with its status (passed, failed, skipped or stopped). */
	void setStaticFields(String status, Date startDate, Date endDate, int rerun_attempted_counter);

	void setProjectType(String projectType);

	String getProjectType();

	void setNoOfTestSteps(int size);

	void setTestCaseId(int testCaseId);

	/* Test step */

	/** Sets the step that the next result lines belong to; status "y" marks it for REPORTS=selected. */
	void setTestStepDetails(String testStep, String action, String comment, String Status);

	void setTestStepStartDate(Date startDate);

	String getTestStep();

	String getSheetName();

	String getWbName();

	String getComment();

	String getReportStatus();

	/* Result lines */

	void pass(String message, Date testStepEndTime, String... values);

	/** Passed line of an API call with its request (may be null) and response files. */
	void pass(File request, File response, String message, Date testStepEndTime, String... values);

	void fail(File screenshot, String exceptionMessage, String message, Date testStepEndTime, String... values);

	void log(String message, Date testStepEndDate);

	void log(String message, File screenShot, Date testStepEndDate);

	/** Failed line with the cause and an optional screenshot. */
	void log(String message, String exceptionMessage, File screenShot, Date testStepEndDate);

	/** Failed line with the cause, an optional screenshot and the page source. */
	void log(String message, String exceptionMessage, File screenShot, File htmlSourceCode, Date testStepEndDate);

	void createStackTraceLog(StackTraceElement[] stack, String message);

	/* Reporting server (no-ops in the local HTML reporter) */

	void setUserUUID(String userId);

	/** Records the test case on the reporting server and returns its id. */
	int setTestCaseData(int runId, String workbookName, String workSheetName, Set<String> reusableSheetSet, Date sheetStartDate,
			Date sheetEndDate, String projectType);

	void setTestStepData(int testCaseId, String execptionmessage, String teststep, String action);

	void updateTestCaseDB(int runId, int testCaseId, String status, Date sheetEndDate, int rerunattempted_counter);
}
