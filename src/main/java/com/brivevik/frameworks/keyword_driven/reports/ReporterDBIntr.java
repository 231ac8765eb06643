package com.brivevik.frameworks.keyword_driven.reports;

import java.io.File;
import java.util.Date;

/**
 * The reporter of the reporting server (ReporterDBImpl): ReporterIntr plus the accessors and
 * extra result lines it offers.
 */
public interface ReporterDBIntr extends ReporterIntr {

	void setBrowserDetails(String browserName, String browserVersion, String webDriverVersion, String OSVersion);

	/** Passed line with a screenshot. */
	void pass(File screenshot, String message, Date testStepEndDate, String... values);

	/** Line with a screenshot, keeping the result of the previous line. */
	void screenshot(String message, String exceptionMessage, File screenShot);

	void setWbName(String wbName);

	String getAction();

	void setAction(String action);

	void setComment(String comment);

	void setSheetName(String sheetName);

	void setTestStep(String testStep);

	String getCurrentWbName();

	void setCurrentWbName(String currentWbName);

	/** Deletes the steps recorded for the test case on the reporting server. */
	void deleteTestSteps(int testCaseId);

	Date getTestStepStartDate();

	void setTestStepEndDate(Date endDate);

	Date getTestStepEndDate();

	void setScreenShotName(String screenshotName);

	String getScrenShotName();
}
