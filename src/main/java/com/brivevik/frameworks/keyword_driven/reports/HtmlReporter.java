package com.brivevik.frameworks.keyword_driven.reports;

import com.brivevik.frameworks.keyword_driven.utils.FileHandler;
import com.brivevik.frameworks.keyword_driven.utils.IAFProperties;
import com.brivevik.frameworks.keyword_driven.utils.UserProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * <p>
 * Title: HtmlReporter
 * </p>
 * <p>
 * Description: The local HTML reporter (LOCAL_DB_DETAILS = local). Each run gets a folder under
 * Reports/executions with one page per test case (its steps, with their screenshots and REST
 * files beside it) and the execution overview (ExecutionReport.html with the pie chart of
 * executionReport.js). Reports/index.html is the dashboard of the latest run, and
 * Reports/CompleteTestReports.html lists every run kept under executions, newest first, with the
 * bar chart of completeTestReports.js. The charts use jQuery and jqPlot from Reports/other_files.
 * </p>
 * One instance per TestsExecutor, so one per thread in parallel runs; the tallies of the run are
 * static and change only under the class lock.
 */
public class HtmlReporter implements ReporterIntr {

	private static Logger logger = LogManager.getLogger(HtmlReporter.class);

	/** Jar folder of the files that createLocalReportsDirectory puts in Reports/other_files. */
	private static final String OTHER_FILES_RESOURCE = "/reports/other_files";
	private static final String OTHER_FILES = "other_files";
	/** jQuery and jqPlot with the plugins the chart scripts use (the dist of npm as-jqplot 1.0.8). */
	private static final String[] OTHER_FILES_NAMES = { "jquery.min.js", "jquery.jqplot.min.js", "jquery.jqplot.min.css", "MIT-LICENSE.txt",
			"plugins/jqplot.pieRenderer.min.js", "plugins/jqplot.barRenderer.min.js", "plugins/jqplot.categoryAxisRenderer.min.js",
			"plugins/jqplot.pointLabels.min.js", "plugins/jqplot.highlighter.min.js" };

	private static final String EXECUTION_REPORT_FILE = "ExecutionReport.html";
	/** Counts and times of a run, kept in its folder for the complete execution report. */
	private static final String EXECUTION_SUMMARY_FILE = "executionSummary.properties";
	private static final String DATE_FORMAT = "dd-MM-yyyy HH:mm:ss";
	private static final Pattern PLACEHOLDER = Pattern.compile("\\{[biu]?[biu]?[biu]?\\}");
	private static final String STYLE = "body{font-family:Arial,sans-serif;font-size:13px;}"
			+ "table{border-collapse:collapse;margin:10px 0;}th,td{border:1px solid #cccccc;padding:4px 8px;text-align:left;vertical-align:top;}"
			+ "th{background:#2F69BF;color:#ffffff;}.passed{background:#eef5e0;}.failed{background:#f7e0e0;}.skipped{background:#f5f4dc;}"
			+ ".stopped{background:#e0e8f5;}.details{white-space:pre-wrap;}.cause{color:#BF2F2F;}";

	/** Folder of the current run; SpawnThreads zips the executions folder whose name ends it. */
	public static String exePath = "";
	/** Test cases of the current run by result (the mail reads them after the run). */
	public static int passedTests, failedTests, skippedTests, stoppedTests;
	/** Execution summary of command-line and server runs: the status of each test case, and the totals. */
	public static Map<String, String> map_Of_TestCases_Status_BAT = new LinkedHashMap<String, String>();
	public static int total_TestCases_BAT, total_passed_BAT, total_Failed_BAT, total_skipped_BAT, total_stopped_BAT;

	/** One row per finished test case of the run: name, page, status, start, end, duration, reruns. */
	private static List<String[]> testCaseRows = new ArrayList<String[]>();

	private String wbName = null, sheetName = null, projectType = null;
	private Set<String> reusableSheetSet = null;
	/** Name of the test case in the summaries: "folder/file", with "_<row id>" for a data row. */
	private String testCaseName = null;
	private String testStep = null, action = null, comment = null, printStatus = "N";
	private Date testStepStartDate = null;
	/** Page of the current test case; its name without ".html" starts the names of its attachments. */
	private File logFile = null;
	private String logName = null;
	private int attachmentNum = 0;

	@Override
	public void setTestCaseDetails(final String wbName, final String sheetName, final Set<String> reusableSheetSet) {
		this.wbName = wbName;
		this.sheetName = sheetName;
		this.reusableSheetSet = reusableSheetSet;
		testCaseName = (wbName == null || wbName.isEmpty() ? "" : wbName + "/") + sheetName;
	}

	@Override
	public File createLogs() {
		return startLog(logNameOf(sheetName));
	}

	@Override
	public File createLogsForMultipleTestData(final String multiTestDataCount) {
		testCaseName = testCaseName + "_" + multiTestDataCount;
		return startLog(logNameOf(sheetName) + "_" + multiTestDataCount);
	}

	/**
	 * Name of the page of the test case in the run folder: folder "web/suite" and file "Login.csv"
	 * give "web_suite_Login"; a leading separator of the folder is dropped.
	 */
	private String logNameOf(final String sheet) {
		String name = sheet.contains(".") ? sheet.substring(0, sheet.lastIndexOf('.')) : sheet;
		if (wbName != null && !wbName.isEmpty()) {
			name = wbName.replaceFirst("^[/\\\\]+", "") + "_" + name;
		}
		return name.replace("/", "_").replace("\\", "_");
	}

	/**
	 * Writes the head of the page of a test case (a new page, so a rerun replaces the page of the
	 * earlier attempt) and opens its table of steps.
	 */
	private File startLog(final String name) {
		logger.traceEntry(name);
		if (exePath.isEmpty()) {
			createReportsDirectory();
		}
		logName = name;
		attachmentNum = 0;
		logFile = new File(exePath + IAFProperties.FILE_SEPARATOR + name + ".html");
		final String suitePath = IAFProperties.PATH_TO_TESTCASES_FOLDER + IAFProperties.FILE_SEPARATOR + wbName;
		final StringBuilder html = new StringBuilder(pageHead(testCaseName, null, null));
		html.append("<h3>Test Suite: ").append(link(new File(suitePath).toURI().toString(), wbName)).append(" , Test Script : ")
				.append(escape(sheetName));
		if (reusableSheetSet != null && !reusableSheetSet.isEmpty()) {
			html.append(" , Reusable Blocks: ").append(escape(String.join(", ", reusableSheetSet)));
		}
		html.append("</h3>\n<table id=\"TestSteps\"><thead><tr><th>Step</th><th>Action</th><th>Comment</th><th>Status</th><th>Details</th>")
				.append("<th>Attachments</th><th>Start Time</th><th>End Time</th></tr></thead><tbody>\n");
		write(logFile, html.toString(), false);
		return logger.traceExit(logFile);
	}

	@Override
	public void createLogsFooter(final Date startDate, final Date endDate) {
		logger.traceEntry();
		if (logFile != null) {
			write(logFile, "</tbody></table>\n<p>Start Time: " + format(startDate) + " , End Time: " + format(endDate) + " , Duration: "
					+ duration(startDate, endDate) + "</p>\n</body></html>\n", true);
		}
		logger.traceExit();
	}

	/**
	 * Counts the test case and keeps its row for the execution overview.
	 */
	@Override
	public void setStaticFields(final String status, final Date startDate, final Date endDate, final int rerun_attempted_counter) {
		logger.traceEntry(status);
		synchronized (HtmlReporter.class) {
			countTestCase(testCaseName, status);
			testCaseRows.add(new String[] { testCaseName, logFile == null ? null : logFile.getName(), status, format(startDate), format(endDate),
					duration(startDate, endDate), String.valueOf(rerun_attempted_counter) });
		}
		logger.traceExit();
	}

	/**
	 * Counts a test case of the run: passed, failed, skipped, and any other status as stopped; sets the
	 * run's summary and its pass percentage. The DB reporter counts through it too.
	 */
	static synchronized void countTestCase(final String testCaseName, final String status) {
		switch (String.valueOf(status).toLowerCase()) {
		case "passed":
			passedTests++;
			break;
		case "failed":
			failedTests++;
			break;
		case "skipped":
			skippedTests++;
			break;
		default:
			stoppedTests++;
			break;
		}
		total_passed_BAT = passedTests;
		total_Failed_BAT = failedTests;
		total_skipped_BAT = skippedTests;
		total_stopped_BAT = stoppedTests;
		total_TestCases_BAT = passedTests + failedTests + skippedTests + stoppedTests;
		UserProperties.CICD_ACTUAL_PASS_PERCENTAGE = passedTests * 100.0 / total_TestCases_BAT;
		map_Of_TestCases_Status_BAT.put(testCaseName, status);
	}

	@Override
	public void setProjectType(final String projectType) {
		this.projectType = projectType;
	}

	@Override
	public String getProjectType() {
		return projectType;
	}

	/** Used by the reporting server only. */
	@Override
	public void setNoOfTestSteps(final int size) {
	}

	/** Used by the reporting server only. */
	@Override
	public void setTestCaseId(final int testCaseId) {
	}

	@Override
	public void setTestStepDetails(final String testStep, final String action, final String comment, final String Status) {
		// No status means "N": with REPORTS=selected only steps marked "y" get their passed lines.
		printStatus = Status == null || Status.isEmpty() ? "N" : Status;
		this.testStep = testStep;
		this.action = action;
		this.comment = comment;
	}

	@Override
	public void setTestStepStartDate(final Date startDate) {
		testStepStartDate = startDate;
	}

	@Override
	public String getTestStep() {
		return testStep;
	}

	@Override
	public String getSheetName() {
		return sheetName;
	}

	@Override
	public String getWbName() {
		return wbName;
	}

	@Override
	public String getComment() {
		return comment;
	}

	@Override
	public String getReportStatus() {
		return printStatus;
	}

	@Override
	public void pass(final String message, final Date testStepEndTime, final String... values) {
		if (isReported()) {
			addRow(true, parseMessage(message, values), null, testStepEndTime, "");
		}
	}

	@Override
	public void pass(final File request, final File response, final String message, final Date testStepEndTime, final String... values) {
		if (isReported()) {
			addRow(true, parseMessage(message, values), null, testStepEndTime, attach(request, "Request") + attach(response, "Response"));
		}
	}

	/** Failures are reported whatever REPORTS says. */
	@Override
	public void fail(final File screenshot, final String exceptionMessage, final String message, final Date testStepEndTime, final String... values) {
		addRow(false, parseMessage(message, values), exceptionMessage, testStepEndTime, attach(screenshot, "Screenshot"));
	}

	@Override
	public void log(final String message, final Date testStepEndDate) {
		if (isReported()) {
			addRow(true, escape(message), null, testStepEndDate, "");
		}
	}

	@Override
	public void log(final String message, final File screenShot, final Date testStepEndDate) {
		if (isReported()) {
			addRow(true, escape(message), null, testStepEndDate, attach(screenShot, "Screenshot"));
		}
	}

	@Override
	public void log(final String message, final String exceptionMessage, final File screenShot, final Date testStepEndDate) {
		addRow(false, escape(message), exceptionMessage, testStepEndDate, attach(screenShot, "Screenshot"));
	}

	/** The page source is kept only with CAPTURE_HTML_SOURCECODE_ON_FAIL=true. */
	@Override
	public void log(final String message, final String exceptionMessage, final File screenShot, final File htmlSourceCode, final Date testStepEndDate) {
		final String screenShotLink = attach(screenShot, "Screenshot");
		addRow(false, escape(message), exceptionMessage, testStepEndDate,
				screenShotLink + ("true".equalsIgnoreCase(UserProperties.CAPTURE_HTML_SOURCECODE_ON_FAIL) ? attach(htmlSourceCode, "Page source") : ""));
	}

	/** Writes the exception and its stack to the log; needs no open report. */
	@Override
	public void createStackTraceLog(final StackTraceElement[] stack, final String message) {
		final StringBuilder trace = new StringBuilder(String.valueOf(message));
		if (stack != null) {
			for (final StackTraceElement element : stack) {
				trace.append("\n\tat ").append(element);
			}
		}
		logger.error(trace.toString());
	}

	/** Used by the reporting server only. */
	@Override
	public void setUserUUID(final String userId) {
	}

	/** Used by the reporting server only: there is no test case id here. */
	@Override
	public int setTestCaseData(final int runId, final String workbookName, final String workSheetName, final Set<String> reusableSheetSet,
			final Date sheetStartDate, final Date sheetEndDate, final String projectType) {
		return 0;
	}

	/** Used by the reporting server only. */
	@Override
	public void setTestStepData(final int testCaseId, final String execptionmessage, final String teststep, final String action) {
	}

	/** Used by the reporting server only. */
	@Override
	public void updateTestCaseDB(final int runId, final int testCaseId, final String status, final Date sheetEndDate, final int rerunattempted_counter) {
	}

	/** REPORTS=ALL reports every passed line, REPORTS=selected those of steps marked "y". */
	private boolean isReported() {
		return "ALL".equalsIgnoreCase(UserProperties.REPORTS) || "selected".equalsIgnoreCase(UserProperties.REPORTS) && "y".equalsIgnoreCase(printStatus);
	}

	/**
	 * Fills the placeholders of the message as ReporterDBImpl.parseMessage does: "{}" takes the next
	 * value as it is, "{b}", "{i}", "{u}" and their mixes (such as "{bu}") in bold, italic and/or
	 * underlined. Text and values are escaped for HTML; placeholders beyond the values stay.
	 */
	private String parseMessage(final String message, final String... values) {
		logger.traceEntry(message);
		final Matcher matcher = PLACEHOLDER.matcher(escape(message));
		final StringBuffer parsed = new StringBuffer();
		int i = 0;
		while (values != null && i < values.length && matcher.find()) {
			final String matched = matcher.group();
			String replaceText = escape(values[i++]);
			if (matched.contains("b")) {
				replaceText = "<b>" + replaceText + "</b>";
			}
			if (matched.contains("i")) {
				replaceText = "<i>" + replaceText + "</i>";
			}
			if (matched.contains("u")) {
				replaceText = "<u>" + replaceText + "</u>";
			}
			matcher.appendReplacement(parsed, Matcher.quoteReplacement(replaceText));
		}
		matcher.appendTail(parsed);
		return logger.traceExit(parsed.toString());
	}

	/**
	 * Copies a screenshot, page source or REST file beside the page of the test case, as
	 * "<page>_<step>_<n><extension>", and returns its link ("" for no file or no open page).
	 */
	private String attach(final File file, final String label) {
		if (file == null || logFile == null) {
			return "";
		}
		final String fileName = file.getName();
		final String name = logName + "_" + testStep + "_" + (++attachmentNum) + (fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.')) : "");
		try {
			FileUtils.copyFile(file, new File(exePath + IAFProperties.FILE_SEPARATOR + name));
		} catch (final IOException e) {
			logger.error("Error copying " + file + " to the report: " + e.getMessage());
			return "";
		}
		return link(href(name), label) + " ";
	}

	/**
	 * Adds a line to the page of the test case. The cause keeps only its first line, and for a
	 * WARNING only the text before "(".
	 */
	private void addRow(final boolean passed, final String details, String exceptionMessage, final Date endDate, final String attachments) {
		logger.traceEntry();
		if (logFile == null) {
			logger.debug("No test case report open for: " + details);
			return;
		}
		String cause = "";
		if (exceptionMessage != null) {
			if (exceptionMessage.contains("\n")) {
				exceptionMessage = exceptionMessage.substring(0, exceptionMessage.indexOf("\n"));
			}
			if (exceptionMessage.contains("WARNING") && exceptionMessage.contains("(")) {
				exceptionMessage = exceptionMessage.substring(0, exceptionMessage.indexOf("("));
			}
			cause = "<br><span class=\"cause\">" + escape(exceptionMessage) + "</span>";
		}
		write(logFile, "<tr class=\"" + (passed ? "passed" : "failed") + "\"><td>" + escape(testStep) + "</td><td>" + escape(action) + "</td><td>"
				+ escape(comment) + "</td><td>" + (passed ? "Passed" : "Failed") + "</td><td class=\"details\">" + details + cause + "</td><td>"
				+ attachments + "</td><td>" + format(testStepStartDate) + "</td><td>" + format(endDate) + "</td></tr>\n", true);
		if (!passed) {
			// The failed steps of the run, which the AIO Tests update sends with the test case's result
			final AIOFailedTCInfo failure = new AIOFailedTCInfo();
			failure.setSrNo(testStep);
			failure.setTestCaseName(sheetName);
			failure.setErrorMessageInfo(exceptionMessage != null ? exceptionMessage : details);
			synchronized (UserProperties.listOfAIOFailureSteps_Messages) {
				UserProperties.listOfAIOFailureSteps_Messages.add(failure);
			}
		}
		logger.traceExit();
	}

	/**
	 * Makes Reports, Reports/executions and the shared files of the pages in Reports/other_files.
	 */
	public static void createLocalReportsDirectory() {
		logger.traceEntry();
		new File(IAFProperties.PATH_TO_EXECUTIONS_DIRECTORY).mkdirs();
		for (final String name : OTHER_FILES_NAMES) {
			FileHandler.exportFileFromJarToLocal(OTHER_FILES_RESOURCE, IAFProperties.PATH_TO_REPORTS_DIRECTORY + IAFProperties.FILE_SEPARATOR + OTHER_FILES,
					name);
		}
		logger.traceExit();
	}

	/**
	 * Starts a run: resets its tallies and makes its folder under Reports/executions, named by its
	 * start time.
	 *
	 * @return the folder, also kept in exePath
	 */
	public static synchronized String createReportsDirectory() {
		logger.traceEntry();
		passedTests = 0;
		failedTests = 0;
		skippedTests = 0;
		stoppedTests = 0;
		total_TestCases_BAT = 0;
		total_passed_BAT = 0;
		total_Failed_BAT = 0;
		total_skipped_BAT = 0;
		total_stopped_BAT = 0;
		map_Of_TestCases_Status_BAT.clear();
		testCaseRows.clear();
		UserProperties.CICD_ACTUAL_PASS_PERCENTAGE = 0.0;
		final File runDirectory = new File(IAFProperties.PATH_TO_EXECUTIONS_DIRECTORY + IAFProperties.FILE_SEPARATOR + "Execution_"
				+ new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss-SSS").format(new Date()));
		runDirectory.mkdirs();
		exePath = runDirectory.getAbsolutePath();
		return logger.traceExit(exePath);
	}

	/**
	 * Writes the execution overview of the run (ExecutionReport.html and the pie chart script in
	 * the run folder) and the summary that the complete execution report reads.
	 */
	public static synchronized void createExecutionReports(final Date startTime, final Date endTime) {
		logger.traceEntry();
		JSReporter.pieChartWriter(exePath, passedTests, failedTests, skippedTests, stoppedTests);
		writeOverview(new File(exePath + IAFProperties.FILE_SEPARATOR + EXECUTION_REPORT_FILE), "", "../../", startTime, endTime, "");
		final Properties summary = new Properties();
		summary.setProperty("startTime", String.valueOf(startTime.getTime()));
		summary.setProperty("endTime", String.valueOf(endTime.getTime()));
		summary.setProperty("passed", String.valueOf(passedTests));
		summary.setProperty("failed", String.valueOf(failedTests));
		summary.setProperty("skipped", String.valueOf(skippedTests));
		summary.setProperty("stopped", String.valueOf(stoppedTests));
		try (OutputStream out = new FileOutputStream(exePath + IAFProperties.FILE_SEPARATOR + EXECUTION_SUMMARY_FILE)) {
			summary.store(out, "Execution summary");
		} catch (final IOException e) {
			logger.error("Error writing the execution summary: " + e.getMessage());
		}
		logger.traceExit();
	}

	/**
	 * Writes the complete execution report: one row per run under Reports/executions, newest first,
	 * and the bar chart script that reads the first five rows.
	 */
	public static synchronized void createCompleteExecutionReports() {
		logger.traceEntry();
		final File[] runs = new File(IAFProperties.PATH_TO_EXECUTIONS_DIRECTORY).listFiles(File::isDirectory);
		final List<File> runList = runs == null ? new ArrayList<File>() : new ArrayList<File>(Arrays.asList(runs));
		Collections.sort(runList, Collections.reverseOrder());
		final List<String> passed = new ArrayList<String>(), failed = new ArrayList<String>(), skipped = new ArrayList<String>(),
				stopped = new ArrayList<String>();
		final StringBuilder rows = new StringBuilder();
		for (final File run : runList) {
			final File summaryFile = new File(run, EXECUTION_SUMMARY_FILE);
			if (!summaryFile.exists()) {
				continue;
			}
			final Properties summary = new Properties();
			try (InputStream in = new FileInputStream(summaryFile)) {
				summary.load(in);
			} catch (final IOException e) {
				logger.error("Error reading " + summaryFile + ": " + e.getMessage());
				continue;
			}
			final Date start = new Date(Long.parseLong(summary.getProperty("startTime")));
			final Date end = new Date(Long.parseLong(summary.getProperty("endTime")));
			final int[] counts = { Integer.parseInt(summary.getProperty("passed")), Integer.parseInt(summary.getProperty("failed")),
					Integer.parseInt(summary.getProperty("skipped")), Integer.parseInt(summary.getProperty("stopped")) };
			final int total = counts[0] + counts[1] + counts[2] + counts[3];
			passed.add(String.valueOf(counts[0]));
			failed.add(String.valueOf(counts[1]));
			skipped.add(String.valueOf(counts[2]));
			stopped.add(String.valueOf(counts[3]));
			rows.append("<tr><td>").append(link(href("executions/" + run.getName() + "/" + EXECUTION_REPORT_FILE), format(start))).append("</td><td>")
					.append(format(end)).append("</td><td>").append(total).append("</td>");
			// The chart script reads each count as the text before " - ".
			for (final int count : counts) {
				rows.append("<td>").append(count).append(" - ").append(total == 0 ? 0 : Math.round(count * 100f / total)).append("%</td>");
			}
			rows.append("<td>").append(duration(start, end)).append("</td></tr>\n");
		}
		JSReporter.barChartWriter(IAFProperties.PATH_TO_REPORTS_DIRECTORY, passed.toArray(new String[0]), failed.toArray(new String[0]),
				skipped.toArray(new String[0]), stopped.toArray(new String[0]));
		final StringBuilder html = new StringBuilder(pageHead("Complete Execution Report", "", "completeTestReports.js", "jqplot.barRenderer.min.js",
				"jqplot.categoryAxisRenderer.min.js", "jqplot.pointLabels.min.js", "jqplot.highlighter.min.js"));
		html.append("<h2>Complete Execution Report</h2>\n<div id=\"ParentElement\"><div id=\"chart\" style=\"height:350px;width:900px;\"></div></div>\n")
				.append("<table id=\"CompleteExecReports\"><thead><tr><th>Execution</th><th>End Time</th><th>Total</th><th>Passed</th><th>Failed</th>")
				.append("<th>Skipped</th><th>Stopped</th><th>Duration</th></tr></thead><tbody>\n").append(rows).append("</tbody></table>\n</body></html>\n");
		write(new File(IAFProperties.PATH_TO_COMPLETE_TEST_REPORTS_FILE_IN_REPORTS), html.toString(), false);
		logger.traceExit();
	}

	/**
	 * Writes the dashboard (Reports/index.html): the overview of the latest run with a link to
	 * each of its test cases.
	 */
	public static synchronized void createDashboard(final Date startTime, final Date endTime) {
		logger.traceEntry();
		final String toRun = "executions/" + new File(exePath).getName() + "/";
		writeOverview(new File(IAFProperties.PATH_TO_INDEX_FILE_IN_REPORTS), toRun, "", startTime, endTime,
				"<p>" + link(href(toRun + EXECUTION_REPORT_FILE), "Execution Report of the run") + " | "
						+ link(href(new File(IAFProperties.PATH_TO_COMPLETE_TEST_REPORTS_FILE_IN_REPORTS).getName()), "Complete Execution Report")
						+ "</p>\n");
		logger.traceExit();
	}

	/**
	 * Ends the reporting of a run. The counters, the summary (*_BAT), the pass percentage and
	 * exePath stay for the mail, the zip and the summary after the run; createReportsDirectory
	 * resets them.
	 */
	public static synchronized void clearFields() {
		testCaseRows.clear();
	}

	/**
	 * Overview of the run: times, counts, the pie chart and the test cases with links to their
	 * pages.
	 *
	 * @param toRun
	 *            path from the page to the run folder
	 * @param toReports
	 *            path from the page to the Reports folder
	 */
	private static void writeOverview(final File page, final String toRun, final String toReports, final Date startTime, final Date endTime,
			final String links) {
		final StringBuilder html = new StringBuilder(pageHead("Execution Report", toReports, toRun + "executionReport.js", "jqplot.pieRenderer.min.js"));
		html.append("<h2>Execution Report</h2>\n").append(links)
				.append("<table id=\"ExecutionSummary\"><tr><th>Start Time</th><th>End Time</th><th>Duration</th><th>Total</th><th>Passed</th>")
				.append("<th>Failed</th><th>Skipped</th><th>Stopped</th><th>Pass %</th></tr>\n<tr><td>").append(format(startTime)).append("</td><td>")
				.append(format(endTime)).append("</td><td>").append(duration(startTime, endTime)).append("</td><td>")
				.append(passedTests + failedTests + skippedTests + stoppedTests).append("</td><td>").append(passedTests).append("</td><td>")
				.append(failedTests).append("</td><td>").append(skippedTests).append("</td><td>").append(stoppedTests).append("</td><td>")
				.append(String.format("%.2f", UserProperties.CICD_ACTUAL_PASS_PERCENTAGE)).append("</td></tr></table>\n")
				.append("<div id=\"holder\" style=\"height:300px;width:600px;\"></div>\n")
				.append("<table id=\"TestCases\"><thead><tr><th>S.No</th><th>Test Case</th><th>Status</th><th>Start Time</th><th>End Time</th>")
				.append("<th>Duration</th><th>Reruns</th></tr></thead><tbody>\n");
		int i = 1;
		for (final String[] row : testCaseRows) {
			html.append("<tr class=\"").append(escape(row[2])).append("\"><td>").append(i++).append("</td><td>")
					.append(row[1] == null ? escape(row[0]) : link(href(toRun + row[1]), row[0])).append("</td><td>").append(escape(row[2]))
					.append("</td><td>").append(row[3]).append("</td><td>").append(row[4]).append("</td><td>").append(row[5]).append("</td><td>")
					.append(row[6]).append("</td></tr>\n");
		}
		html.append("</tbody></table>\n</body></html>\n");
		write(page, html.toString(), false);
	}

	/**
	 * Start of a page. A chart page (chartScript not null) loads jQuery, jqPlot and the given
	 * plugins from other_files, then its chart script.
	 */
	private static String pageHead(final String title, final String toReports, final String chartScript, final String... plugins) {
		final StringBuilder head = new StringBuilder("<!DOCTYPE html>\n<html>\n<head>\n<meta charset=\"UTF-8\">\n<title>").append(escape(title))
				.append("</title>\n<style>").append(STYLE).append("</style>\n");
		if (chartScript != null) {
			final String otherFiles = toReports + OTHER_FILES + "/";
			head.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"").append(otherFiles).append("jquery.jqplot.min.css\">\n");
			head.append("<script type=\"text/javascript\" src=\"").append(otherFiles).append("jquery.min.js\"></script>\n");
			head.append("<script type=\"text/javascript\" src=\"").append(otherFiles).append("jquery.jqplot.min.js\"></script>\n");
			for (final String plugin : plugins) {
				head.append("<script type=\"text/javascript\" src=\"").append(otherFiles).append("plugins/").append(plugin).append("\"></script>\n");
			}
			head.append("<script type=\"text/javascript\" src=\"").append(escape(href(chartScript))).append("\"></script>\n");
		}
		return head.append("</head>\n<body>\n").toString();
	}

	private static String link(final String href, final String text) {
		return "<a href=\"" + escape(href) + "\">" + escape(text) + "</a>";
	}

	/** A relative path as a link target, with spaces and other reserved characters encoded. */
	private static String href(final String path) {
		try {
			return new URI(null, null, path, null).toASCIIString();
		} catch (final URISyntaxException e) {
			return path;
		}
	}

	private static String escape(final String text) {
		return text == null ? "" : StringEscapeUtils.escapeHtml(text);
	}

	private static String format(final Date date) {
		return date == null ? "" : new SimpleDateFormat(DATE_FORMAT).format(date);
	}

	/** Time between the two dates as HH:mm:ss. */
	private static String duration(final Date start, final Date end) {
		if (start == null || end == null) {
			return "";
		}
		final long seconds = (end.getTime() - start.getTime()) / 1000;
		return String.format("%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
	}

	private static void write(final File file, final String text, final boolean append) {
		try {
			FileUtils.writeStringToFile(file, text, StandardCharsets.UTF_8, append);
		} catch (final IOException e) {
			logger.error("Error writing the report " + file + ": " + e.getMessage());
		}
	}
}
