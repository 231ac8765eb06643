package com.brivevik.frameworks.keyword_driven.reports;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.brivevik.frameworks.keyword_driven.utils.UserProperties;

/**
 * The counts of a run that the summary, the mail and the -PassPercentage gate read after it.
 */
class ReportCountsTest {

	@Test
	void eachStatusIsCountedWithThePassPercentageUntilTheNextRunStarts() {
		HtmlReporter.createReportsDirectory();
		finish("A.csv", "passed");
		finish("B.csv", "passed");
		finish("C.csv", "failed");
		finish("D.csv", "skipped");
		finish("E.csv", "stopped");
		// After the run the reporting ends before the mail and the summary read the counts
		ReporterImpl.clearFields();

		assertEquals("2 1 1 1", ReporterImpl.passedTests + " " + ReporterImpl.failedTests + " " + ReporterImpl.skippedTests + " "
				+ ReporterImpl.stoppedTests);
		assertEquals("5 2 1 1 1", HtmlReporter.total_TestCases_BAT + " " + HtmlReporter.total_passed_BAT + " " + HtmlReporter.total_Failed_BAT
				+ " " + HtmlReporter.total_skipped_BAT + " " + HtmlReporter.total_stopped_BAT);
		assertEquals(40.0, UserProperties.CICD_ACTUAL_PASS_PERCENTAGE);
		assertEquals(Map.of("Counts/A.csv", "passed", "Counts/B.csv", "passed", "Counts/C.csv", "failed", "Counts/D.csv", "skipped",
				"Counts/E.csv", "stopped"), HtmlReporter.map_Of_TestCases_Status_BAT);

		HtmlReporter.createReportsDirectory();
		assertEquals("0 0 0", ReporterImpl.passedTests + " " + HtmlReporter.total_TestCases_BAT + " " + HtmlReporter.total_Failed_BAT);
		assertEquals(0.0, UserProperties.CICD_ACTUAL_PASS_PERCENTAGE);
		assertTrue(HtmlReporter.map_Of_TestCases_Status_BAT.isEmpty());
	}

	/** A test case of folder Counts ends with the status, as the engine ends one. */
	private static void finish(String sheet, String status) {
		ReporterIntr reporter = new ReporterImpl();
		reporter.setTestCaseDetails("Counts", sheet, null);
		reporter.createLogs();
		reporter.createLogsFooter(new Date(), new Date());
		reporter.setStaticFields(status, new Date(), new Date(), 0);
	}
}
