package com.brivevik.frameworks.keyword_driven.reports;

import com.brivevik.frameworks.keyword_driven.exceptions.IAFException;
import com.brivevik.frameworks.keyword_driven.utils.IAFProperties;
import com.brivevik.frameworks.keyword_driven.utils.UserProperties;
import com.brivevik.frameworks.keyword_driven.vo.TestRunDBVO;
import com.brivevik.frameworks.keyword_driven.vo.TestStepAttachmentsDBVO;
import com.brivevik.frameworks.keyword_driven.vo.TestStepsDBVO;

import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * <p>
 * Title: ReporterDBImpl
 * </p>
 * <p>
 * Description: This class is used to insert the results into Database to
 * store and retrieve the records.
 * </p>
 */
public class ReporterDBImpl implements ReporterDBIntr {

	/**
	 * Log output from this class goes out under the logger name of ReporterImpl, so settings for
	 * that name apply here.
	 */
	private static Logger logger = LogManager.getLogger(ReporterImpl.class);

	private String wbName = null, sheetName = null;

	private Set<String> reusableSheetSet = null;

	/**
	 * Per-step state: setTestStepDetails fills testStep, action and comment, and every log and
	 * pass call records a step from the values held here at that moment.
	 */
	private String browserName = null, webDriverVersion = null, browserVersion = null, testStep = null, action = null, comment = null, currentWbName = null,
			workbookFilePath = null;

	private HtmlReporter htmlReporter = null;
	private String projectType = null, screenshotName = null;

	private boolean flag;
	private int runId = 0;
	/**
	 * Static, so the rerun count written by updateTestRunDB is the last one passed to
	 * updateTestCaseDB by any instance.
	 */
	private static int rerunattempted_counter = 0;
	private int testCaseId = 0;

	private static String userUUID = "";
	private DBReports dbReports = null;

	private String PrintStatus = null;
	/**
	 * These four counters are static and shared by all instances. updateTestCaseDB adds to them,
	 * and updateTestRunDB writes them to the run and then resets them to zero.
	 */
	private static int passedTestCases;
	private static int failedTestCases;
	private static int skippedTestCases;
	private static int stoppedTestCases;
	private Date testStepEndDate = null, testStepStartDate = null;
	/**
	 * Static and overwritten on each construction and each setTestRunDBDetails call, so all
	 * instances build attachment paths from the most recently read value.
	 */
	public static String serverFileUploadPath = null;
	/**
	 * Step sequence number per instance, starting at 1. This class never resets it, so a reused
	 * instance keeps counting.
	 */
	int testStepCount = 1;
	/**
	 * reportComment is cleared after each recorded step, so a comment attaches to one step only.
	 * result carries over between calls unless the calling method sets it.
	 */
	private String reportComment = "", result = "";

	@Override
	public String getProjectType() {
		return projectType;
	}

	@Override
	public void setProjectType(final String projectType) {
		this.projectType = projectType;
	}

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(final boolean flag) {
		this.flag = flag;
	}

	public ReporterDBImpl() {

		htmlReporter = new HtmlReporter();
		dbReports = new DBReports();
		serverFileUploadPath = DBReports.getServerFileUploadPath();
	}

	/**
	 * This method is used to set the workbook name and sheet name
	 *
	 * @param wbName
	 * @param sheetName
	 */
	@Override
	public void setTestCaseDetails(final String wbName, final String sheetName, final Set<String> reusableSheetSet) {
		this.wbName = wbName;
		this.sheetName = sheetName;
		this.reusableSheetSet = reusableSheetSet;
		// Only '/' is treated as a separator, and the slash itself is kept: "suite/Login.xlsx"
		// gives "/Login.xlsx". A null wbName throws NullPointerException here.
		currentWbName = wbName.contains("/") ? wbName.substring(wbName.lastIndexOf('/')) : wbName;

		workbookFilePath = IAFProperties.PATH_TO_TESTCASES_FOLDER + IAFProperties.FILE_SEPARATOR + wbName;

	}

	/**
	 * This method is used to set the test step details
	 *
	 * @param testStep
	 * @param action
	 * @param comment
	 */
	@Override
	public void setTestStepDetails(final String testStep, final String action, final String comment, final String Status) {
		// A null or empty status becomes "N", so "selected" reporting mode skips the step unless
		// the status is "y" in any case.
		if (Status != null && !Status.isEmpty() && Status.length() != 0)
			PrintStatus = Status;
		else
			PrintStatus = "N";
		this.testStep = testStep;
		this.action = action;
		this.comment = comment;
	}

	/**
	 * This method is used to get the Test Step.
	 *
	 * @return testStep
	 */
	@Override
	public String getTestStep() {
		return testStep;
	}

	/**
	 * This method is used to get the Sheet name.
	 *
	 * @return sheetName
	 */
	@Override
	public String getSheetName() {
		return sheetName;
	}

	/**
	 * This method is used to get the status of reports.
	 *
	 * @return PrintStatus
	 */
	@Override
	public String getReportStatus() {
		return PrintStatus;
	}

	/**
	 * This method is used to set the Browser details
	 *
	 * @param browserName
	 * @param browserVersion
	 * @param webDriverVersion
	 * @param OSVersion
	 */
	@Override
	public void setBrowserDetails(final String browserName, final String browserVersion, final String webDriverVersion, final String OSVersion) {
		this.browserName = browserName;
		this.browserVersion = browserVersion;
		this.webDriverVersion = webDriverVersion;
	}

	/**
	 * This method is used to create logs of test case based on defined headers
	 *
	 * @return File
	 */
	@Override
	public File createLogs() {
		// Always returns null; the work is done through side effects on wbName, logFileName and
		// the reusable-sheet record.
		createReportLogs();
		return null;
	}

	private int screenShotNum = 0;

	private String logFileName = null;

	private static boolean multipleTestDataStatus = false;

	/** Reusable list of the test case whose log createLogs made, until setTestCaseId stores it. */
	private String reusableSheetNames = null;

	/**
	 * Rewrites wbName in place into a flat log name and derives logFileName from it. Since wbName
	 * is overwritten, setTestCaseDetails must supply the original name again before the next call,
	 * and getWbName afterwards returns the flattened name.
	 */
	private void createReportLogs() {
		logger.traceEntry();
		// Must run before wbName is rewritten below, because it needs the workbook name as given.
		workbookFilePath = IAFProperties.PATH_TO_TESTCASES_FOLDER + IAFProperties.FILE_SEPARATOR + wbName;

		wbName = wbName + IAFProperties.FILE_SEPARATOR + sheetName;
		// Cuts at the last '.', which also drops the sheet part when the sheet name has no dot.
		// With a "/" separator, "suite/Login.xlsx" and "TC01" give "suite/Login.xlsx/TC01", then
		// "suite/Login", then "suite_Login", and logFileName becomes "suite_Login.csv". A name
		// with no '.' at all makes substring throw StringIndexOutOfBoundsException, and because
		// this is outside the try the exception reaches the caller.
		wbName = wbName.substring(0, wbName.lastIndexOf('.'));
		if (wbName.contains("/")) {
			wbName = wbName.replace("/", "_");

		}
		if (wbName.contains("\\")) {
			wbName = wbName.replace("\\", "_");
		}
		logFileName = wbName + ".csv";
		try {
			String reportLine = "";

			// For BrowserStack / ExperiTest multi browser runs
			if (UserProperties.DEFAULT_BROWSER.equalsIgnoreCase("BrowserStackMultiBrowser")
					|| UserProperties.DEFAULT_BROWSER.equalsIgnoreCase("ExperiTestMultiBrowser")) {

				String browserStackSheetName = sheetName;

				// Only the first suffix found, in this list order, is removed, so "TC01_CHROME"
				// shows as "TC01".
				for (final String matchText : new String[] { "_CHROME", "_FIREFOX", "_EDGE", "_IE", "_SAFARI" }) {

					if (browserStackSheetName.contains(matchText)) {

						browserStackSheetName = browserStackSheetName.replace(matchText, "");
						break;

					}
				}

				reportLine = "<h3 style=\"color:Black;\">Workbook Name:" + "<a href=" + workbookFilePath + ">" + wbName + "</a> "
						+ ", Test Script : " + browserStackSheetName;
			} else {
				reportLine = "<h3 style=\"color:Black;\">Test Suite:" + "<a href=" + workbookFilePath + ">" + wbName + "</a> "
						+ ", Test Script : " + sheetName;
			}

			final String reusableLabel = ", Reusable Workbooks: ";

			final StringBuilder reusableSheets = new StringBuilder();
			File file;
			String path = null, name = null;
			// A null or empty set adds no label, but an empty string is still stored as the
			// reusable-sheet value below when testCaseId is set.
			if (reusableSheetSet != null) {
				if (reusableSheetSet.size() > 0) {
					reportLine += reusableLabel;
					final int count = reusableSheetSet.size();
					int i = 1;
					for (final Iterator<String> iter = reusableSheetSet.iterator(); iter.hasNext();) {
						final String reusablenamefile = iter.next().toString();
						// An entry without a '.' ends the run, because the IAFException is caught
						// below, which shows a dialog and exits.
						if (!reusablenamefile.contains(".")) {

							throw new IAFException("error in given reusablePath, Please check given reusable path in test case");
						}

						// Entries take the form workbook.sheet. nameParts[1] is the text between
						// the first and second dot, and anything after a second dot is ignored.
						final String[] nameParts = reusablenamefile.split("\\.");
						final String reusableworkbookname = nameParts[0];
						String[] pathParts = null;
						String actualreusableworkbookname = null;
						String subFolderPath = "";
						path = null;
						name = null;
						final String slash = "\\";

						// A backslash in the workbook part marks subfolders under the reusable
						// folder, so "common\Login.TC01" splits into subfolder "common", workbook
						// "Login" and sheet "TC01".
						if (reusableworkbookname.contains(slash)) {
							pathParts = reusableworkbookname.replaceAll(Pattern.quote(slash), "\\\\").split("\\\\");
							actualreusableworkbookname = pathParts[pathParts.length - 1];
							for (int k = 0; k < pathParts.length - 1; k++) {
								subFolderPath += IAFProperties.FILE_SEPARATOR + pathParts[k];
								// The leading separator is stripped only when FILE_SEPARATOR is a
								// backslash; with any other separator subFolderPath keeps it.
								if (subFolderPath.startsWith(slash)) {

									subFolderPath = subFolderPath.substring(1);
								}
							}
							path = IAFProperties.WORKING_DIRECTORY + IAFProperties.FILE_SEPARATOR + "reusable" + IAFProperties.FILE_SEPARATOR
									+ subFolderPath + IAFProperties.FILE_SEPARATOR + actualreusableworkbookname + IAFProperties.FILE_SEPARATOR
									+ nameParts[1] + ".csv";
							// The displayed name keeps the subfolders, unlike the plain case
							// below, which shows only the sheet file name.
							name = subFolderPath + IAFProperties.FILE_SEPARATOR + actualreusableworkbookname + IAFProperties.FILE_SEPARATOR + nameParts[1]
									+ ".csv";

						} else {

							path = IAFProperties.WORKING_DIRECTORY + IAFProperties.FILE_SEPARATOR + IAFProperties.TEST_ARTEFACTS_FOLDER_NAME + "reusable"
									+ IAFProperties.FILE_SEPARATOR + reusableworkbookname + IAFProperties.FILE_SEPARATOR + nameParts[1] + ".csv";
							name = nameParts[1] + ".csv";
						}

						file = new File(path);
						// Every entry but the last is followed by a comma, so two sheets are
						// stored as "a.csv,b.csv".
						if (i < count) {
							reportLine += "<a href=" + file + ">" + name + "," + "</a> ";

							reusableSheets.append(name).append(",");

						} else {
							reportLine += "<a href=" + file + ">" + name + "</a> ";
							reusableSheets.append(name);
						}
						i++;
					}
				}
			}
			// Stored by setTestCaseId, which the engine calls after createLogs with this test case's
			// id; the id held now is the previous test case's.
			reusableSheetNames = reusableSheets.toString();

		} catch (final Exception e) {
			// Any failure while building the header, including a bad reusable entry, shows a
			// dialog and stops the JVM with exit status 0.
			e.printStackTrace();
			logger.error("Error creating log file Exception:: " + e.getMessage());
			JOptionPane.showMessageDialog(null, "Error creating log file ");
			System.exit(0);
		}
		logger.traceExit();
	}

	/**
	 * This method is used to log a passed statement.
	 *
	 * @param message
	 * @param values
	 */
	@Override
	public void pass(final String message, Date testStepEndTime, final String... values) {
		// pass sets result and comment itself before recording.
		result = "passed";
		reportComment = comment;
		// "ALL" records every step, "selected" records only steps whose status is "y", and any
		// other REPORTS value records nothing. PrintStatus is null until setTestStepDetails runs,
		// and in "selected" mode that throws NullPointerException.
		if (UserProperties.REPORTS.equalsIgnoreCase("ALL")) {
			final String parsedMessage = parseMessage(message, values);
			log(parsedMessage, testStepEndTime);
		} else if (UserProperties.REPORTS.equalsIgnoreCase("selected") && PrintStatus.equalsIgnoreCase("y")) {
			final String parsedMessage = parseMessage(message, values);
			log(parsedMessage, testStepEndTime);
		}
	}

	/**
	 * This method is used to log a passed statement with screenshot.
	 *
	 * @param screenshot
	 * @param message
	 * @param values
	 */
	@Override
	public void pass(final File screenshot, final String message, Date testStepEndDate, final String... values) {
		// pass sets result itself before recording.
		result = "passed";
		if (UserProperties.REPORTS.equalsIgnoreCase("ALL")) {
			final String parsedMessage = parseMessage(message, values);
			log(parsedMessage, screenshot, testStepEndDate);
		} else if (UserProperties.REPORTS.equalsIgnoreCase("selected") && PrintStatus.equalsIgnoreCase("y")) {
			final String parsedMessage = parseMessage(message, values);
			log(parsedMessage, screenshot, testStepEndDate);
		}
	}

	/**
	 * This method is used to log a failed statement
	 *
	 * @param screenshot
	 * @param exceptionMessage
	 * @param message
	 * @param values
	 */
	@Override
	public void fail(final File screenshot, final String exceptionMessage, final String message, Date testStepEndTime, final String... values) {
		// Failures ignore the REPORTS setting and are always recorded.
		final String parsedMessage = parseMessage(message, values);
		log(parsedMessage, exceptionMessage, screenshot, testStepEndTime);
	}

	/**
	 * This method is used to create the footer after the reports completed.
	 */
	@Override
	public void createLogsFooter(Date startDate, Date endDate) {

	}

	/**
	 * This method is used to parse the message to html format.
	 *
	 * @param message
	 * @param values
	 * @return
	 */
	private String parseMessage(String message, final String... values) {
		// Placeholders are "{}" or braces holding up to three of b, i and u, such as "{b}" or
		// "{bu}". Each one takes the next value in order. More placeholders than values throws
		// ArrayIndexOutOfBoundsException from values[i], which the try below does not cover.
		logger.entry(message, values);
		final Pattern pattern = Pattern.compile("\\{[biu]?[biu]?[biu]?\\}");
		// The matcher walks the original text, while each replaceFirst replaces the first
		// remaining occurrence of that placeholder in the edited message.
		final Matcher matcher = pattern.matcher(message);
		int i = 0;
		while (matcher.find()) {
			String matched = matcher.group();
			String replaceText = values[i];
			// Tags nest with b innermost and u outermost whatever the letter order, so "{ub}" with
			// "x" gives "<u><b>x</b></u>".
			if (matched.contains("b")) {
				replaceText = "<b>" + replaceText + "</b>";
			}
			if (matched.contains("i")) {
				replaceText = "<i>" + replaceText + "</i>";
			}
			if (matched.contains("u")) {
				replaceText = "<u>" + replaceText + "</u>";
			}

			try {
				// The placeholder is used as a regex, so its braces are escaped. quoteReplacement
				// keeps "$" and "\" in the value literal.
				matched = matched.replace("{", "\\{");
				matched = matched.replace("}", "\\}");
				message = message.replaceFirst(matched, Matcher.quoteReplacement(replaceText));

				// i advances only after a successful replacement, so if one throws, the next
				// placeholder takes the same value.
				i++;
			} catch (final Exception e) {
				logger.error("Exception Occured :" + e.getMessage());

			}
		}
		logger.traceExit();
		return message;
	}

	/**
	 * This method is used to set the values to static variables: the run's summary and pass
	 * percentage, counted as the local reporter counts them.
	 *
	 * @param status
	 * @param startDate
	 * @param endDate
	 */
	@Override
	public synchronized void setStaticFields(final String status, final Date startDate, final Date endDate,
			final int rerun_attempted_counter) {
		logger.traceEntry();
		// createLogs has turned wbName into the report's name; the folder stands in workbookFilePath
		HtmlReporter.countTestCase(workbookFilePath.substring(IAFProperties.PATH_TO_TESTCASES_FOLDER.length() + 1) + "/" + sheetName, status);
	}

	/**
	 * This method is used to create the dashboard that contains link for all test
	 * cases executed.
	 *
	 * @param startTime
	 * @param endTime
	 */
	public static void createDashboard(final Date startTime, final Date endTime) {
		HtmlReporter.createDashboard(startTime, endTime);
	}

	/**
	 * This method is used to create the directory to save the reports and create
	 * the initial template to dashboard.
	 */
	public static void createReportsDirectory() {
		// Resets passedTests and its siblings, which are separate from the passedTestCases
		// counters written to the database.
		exePath = HtmlReporter.createReportsDirectory();
		passedTests = 0;
		failedTests = 0;
		skippedTests = 0;
		stoppedTests = 0;
	}

	/**
	 * This method is used to create the Execution Overview reports for a test suite
	 * after the execution.
	 *
	 * @param startTime
	 * @param endTime
	 */
	public static void createExecutionReports(final Date startTime, final Date endTime) {
		HtmlReporter.createExecutionReports(startTime, endTime);
	}

	/**
	 * This method is used to create the consolidated execution overview reports for
	 * all executed test suite.
	 */
	public static void createCompleteExecutionReports() {
		HtmlReporter.createCompleteExecutionReports();
	}

	/**
	 * This method is used to set the initial values for fields used in Reporter
	 * Class
	 */
	public static void clearFields() {
		HtmlReporter.clearFields();
	}

	/**
	 * This method is used to log the message.
	 *
	 * @param message
	 */
	@Override
	public void log(final String message, Date testStepEndDate) {
		logger.entry(message, testStepEndDate);

		// Records the step as "passed" whatever earlier calls set, filtered by REPORTS the same
		// way as pass.
		result = "passed";
		this.testStepEndDate = testStepEndDate;
		reportComment = comment;
		if (UserProperties.REPORTS.equalsIgnoreCase("ALL")) {
			setTestCaseResult(result, message, null, null, null);
		} else if (UserProperties.REPORTS.equalsIgnoreCase("selected") && PrintStatus.equalsIgnoreCase("y")) {
			setTestCaseResult(result, message, null, null, null);
		}
		logger.traceExit();
	}

	/**
	 * This method is used to log the message.
	 *
	 * @param message
	 * @param screenShot
	 */
	@Override
	public void log(final String message, final File screenShot, Date testStepEndDate) {
		logger.traceEntry(message, screenShot, testStepEndDate);

		try {
			this.testStepEndDate = testStepEndDate;
			reportComment = comment;
			File screenShotFile = null;
			if (screenShot != null) {
				final File file = new File(UserProperties.UPLOADED_FILES);
				if (!file.exists()) {
					file.mkdir();
				}
				// Copies are numbered per instance starting at 1. With logFileName
				// "suite_Login.csv", step "3" and the fifth shot, the name is
				// "suite_Login.csv_3_5.jpg". logFileName is null until createLogs runs, which puts
				// "null" into the name.
				screenShotFile = new File(file.getAbsolutePath() + IAFProperties.FILE_SEPARATOR + logFileName + "_" + testStep + "_" + (++screenShotNum)
						+ ".jpg");
				FileUtils.copyFile(screenShot, screenShotFile);
			}
			if (UserProperties.REPORTS.equalsIgnoreCase("ALL")) {
				setTestCaseResult(result, message, null, screenShotFile, null);
			} else if (UserProperties.REPORTS.equalsIgnoreCase("selected") && PrintStatus.equalsIgnoreCase("y")) {
				setTestCaseResult(result, message, null, screenShotFile, null);
			}
		} catch (final Exception e) {
			// Copy or record failures are only logged, and the step is then not recorded.
			logger.error("Error logging statement with screenshot " + e.getMessage());
		}
		logger.traceExit();
	}

	/**
	 * This method is used to log the message with 2 file types.
	 *
	 * @param message
	 * @param file1
	 * @param file2
	 */
	public void log(final String message, final File file1, final File file2, Date testStepEndDate) {
		logger.entry(message, file1, file2, testStepEndDate);
		this.testStepEndDate = testStepEndDate;
		result = "passed";
		reportComment = comment;
		try {
			File repFile1 = null;
			File repFile2 = null;
			// Nothing is recorded when both files are null. Files keep their original names in
			// UPLOADED_FILES, so a later file with the same name replaces the earlier copy.
			if (file1 != null || file2 != null) {
				String extension = "";
				final File file = new File(UserProperties.UPLOADED_FILES);
				if (!file.exists()) {
					file.mkdir();
				}
				if (file1 != null) {
					final int i = file1.getName().lastIndexOf(".");
					if (i > 0) {
						extension = file1.getName().substring(i);
					}
					repFile1 = new File(file.getAbsolutePath() + IAFProperties.FILE_SEPARATOR + file1.getName());
					FileUtils.copyFile(file1, repFile1);
				}
				if (file2 != null) {
					final int i = file2.getName().lastIndexOf(".");
					if (i > 0) {
						extension = file2.getName().substring(i);
					}
					repFile2 = new File(file.getAbsolutePath() + IAFProperties.FILE_SEPARATOR + file2.getName());
					FileUtils.copyFile(file2, repFile2);
				}
				setTestCaseResult(result, message, null, repFile1, repFile2);
			}
		} catch (final Exception e) {
			e.printStackTrace();
			logger.trace("Error logging statement with screenshot");
		}
		logger.traceExit();
	}

	/**
	 * This method is used to log the message with exception and screenshot.
	 *
	 * @param message
	 * @param exceptionMessage
	 * @param screenShot
	 */
	@Override
	public void log(final String message, String exceptionMessage, final File screenShot, Date testStepEndDate) {
		logger.entry(message, exceptionMessage, screenShot, testStepEndDate);
		this.testStepEndDate = testStepEndDate;
		result = "failed";
		reportComment = comment;
		File screenShotFile = null;
		try {
			if (exceptionMessage != null) {
				// Keeps only the first line, and for messages containing "WARNING" keeps the text
				// before the first '('. For example, "Element not found\nBuild info: ..." becomes
				// "Element not found". A "WARNING" message with no '(' throws here, and the step
				// is then not recorded.
				if (exceptionMessage.contains("\n")) {
					exceptionMessage = exceptionMessage.substring(0, exceptionMessage.indexOf("\n"));
				}
				if (exceptionMessage.contains("WARNING")) {
					exceptionMessage = exceptionMessage.substring(0, exceptionMessage.indexOf("("));
				}
			} else {
				exceptionMessage = "";
			}
			if (screenShot != null) {
				final File file = new File(UserProperties.UPLOADED_FILES);
				if (!file.exists()) {
					file.mkdir();
				}
				screenShotFile = new File(file.getAbsolutePath() + IAFProperties.FILE_SEPARATOR + logFileName + "_" + testStep + "_" + (++screenShotNum)
						+ ".jpg");
				FileUtils.copyFile(screenShot, screenShotFile);
			}
			setTestCaseResult(result, message, exceptionMessage, screenShotFile, null);
		} catch (final Exception e) {
			e.printStackTrace();
			logger.error("Error logging statement with screenshot" + e.getMessage());
		}
		logger.traceExit();
	}

	/**
	 * This method is used to log the message with exception, screenshot and html
	 * source code page.
	 *
	 * @param message
	 * @param exceptionMessage
	 * @param screenShot
	 * @param htmlSourceCode
	 */
	@Override
	public void log(final String message, String exceptionMessage, final File screenShot, final File htmlSourceCode, Date testStepEndDate) {
		logger.entry(message, exceptionMessage, screenShot, htmlSourceCode, testStepEndDate);

		result = "failed";
		reportComment = comment;
		this.testStepEndDate = testStepEndDate;
		File htmlSourceCodeFile = null;
		File screenShotFile = null;
		try {
			if (exceptionMessage != null) {
				if (exceptionMessage.contains("\n")) {
					exceptionMessage = exceptionMessage.substring(0, exceptionMessage.indexOf("\n"));
				}
				if (exceptionMessage.contains("WARNING")) {
					exceptionMessage = exceptionMessage.substring(0, exceptionMessage.indexOf("("));
				}
			} else {
				exceptionMessage = "";
			}
			File htmlSourceFile;
			final File file = new File(UserProperties.UPLOADED_FILES);
			if (screenShot != null) {
				if (!file.exists()) {
					file.mkdir();
				}
				screenShotFile = new File(file.getAbsolutePath() + IAFProperties.FILE_SEPARATOR + logFileName + "_" + testStep + "_" + (++screenShotNum)
						+ ".jpg");
				FileUtils.copyFile(screenShot, screenShotFile);
			}
			// The source copy happens only when CAPTURE_HTML_SOURCECODE_ON_FAIL is "true" in any
			// case.
			if (UserProperties.CAPTURE_HTML_SOURCECODE_ON_FAIL.equalsIgnoreCase("true") && htmlSourceCode != null) {
				htmlSourceFile = new File(file.getAbsolutePath() + IAFProperties.FILE_SEPARATOR + "htmlSourceCode");
				if (!htmlSourceFile.exists()) {
					htmlSourceFile.mkdir();
				}

				// Reuses screenShotNum without advancing it, so the source file shares the number
				// of this call's screenshot, or of the previous one when no screenshot was passed.
				htmlSourceCodeFile = new File(htmlSourceFile.getAbsolutePath() + IAFProperties.FILE_SEPARATOR + logFileName + "_" + testStep + "_"
						+ screenShotNum + ".txt");
				FileUtils.copyFile(htmlSourceCode, htmlSourceCodeFile);
			}
			setTestCaseResult(result, message, exceptionMessage, screenShotFile, htmlSourceCodeFile);
		} catch (final Exception e) {
			logger.error("Error logging statement with screenshot " + e.getMessage());
		}
		logger.traceExit();
	}

	/**
	 * This method is used to create the screenshot file for supplied screenshot
	 * file.
	 *
	 * @param message
	 * @param exceptionMessage
	 * @param screenShot
	 */
	@Override
	public void screenshot(final String message, String exceptionMessage, final File screenShot) {
		logger.entry(message, exceptionMessage, screenShot);
		// Stamps the end time with the current time instead of taking one from the caller.
		testStepEndDate = new Date();
		reportComment = comment;
		try {
			if (exceptionMessage != null) {
				if (exceptionMessage.contains("\n")) {
					exceptionMessage = exceptionMessage.substring(0, exceptionMessage.indexOf("\n"));
				}
				if (exceptionMessage.contains("WARNING")) {
					exceptionMessage = exceptionMessage.substring(0, exceptionMessage.indexOf("("));
				}
			} else {
				exceptionMessage = "";
			}
			if (screenShot != null) {
				final File file = new File(UserProperties.UPLOADED_FILES);
				if (!file.exists()) {
					file.mkdir();
				}
				final File screenShotFile = new File(file.getAbsolutePath() + IAFProperties.FILE_SEPARATOR + logFileName + "_" + testStep + "_"
						+ (++screenShotNum) + ".jpg");
				FileUtils.copyFile(screenShot, screenShotFile);
			}
			// The step records the name of the file passed in; the numbered copy above is stored
			// separately. The result is whatever the previous call set.
			setTestCaseResult(result, message, exceptionMessage, screenShot, null);

		} catch (final Exception e) {
			logger.error("Error capturing screenshot" + e.getMessage());
		}
		logger.traceExit();
	}

	/**
	 * This method is used to create stacktrace log information.
	 *
	 * @param stack
	 * @param message
	 */
	@Override
	public void createStackTraceLog(final StackTraceElement[] stack, final String message) {
		htmlReporter.createStackTraceLog(stack, message);
	}

	public static String exePath = "";
	public static int passedTests, failedTests, skippedTests, stoppedTests;

	@Override
	public String getWbName() {
		return wbName;
	}

	@Override
	public void setWbName(final String wbName) {
		this.wbName = wbName;
	}

	@Override
	public String getAction() {
		return action;
	}

	@Override
	public void setAction(final String action) {
		this.action = action;
	}

	@Override
	public String getComment() {
		return comment;
	}

	@Override
	public void setComment(final String comment) {
		this.comment = comment;
	}

	@Override
	public void setSheetName(final String sheetName) {
		this.sheetName = sheetName;

	}

	@Override
	public void setTestStep(final String testStep) {
		this.testStep = testStep;

	}

	@Override
	public String getCurrentWbName() {
		return currentWbName;
	}

	@Override
	public void setCurrentWbName(final String currentWbName) {
		this.currentWbName = currentWbName;

	}

	/**
	 * This method is used to create API reports like request and response of an
	 * API.
	 *
	 *
	 * @param request
	 * @param response
	 * @param message
	 * @param values
	 */
	@Override
	public void pass(File request, File response, String message, Date testStepEndTime, final String... values) {

		logger.trace("-- entered pass(---) --");
		// Filtering by REPORTS happens here because the file-pair log overload does not filter.
		if (UserProperties.REPORTS.equalsIgnoreCase("ALL")) {
			log(parseMessage(message, values), request, response, testStepEndTime);
		} else if (UserProperties.REPORTS.equalsIgnoreCase("selected") && PrintStatus.equalsIgnoreCase("y")) {
			log(parseMessage(message, values), request, response, testStepEndTime);
		}

	}

	/**
	 * This method is used to create the directory and dashboard at local machine.
	 */
	public static void createLocalReportsDirectory() {
		HtmlReporter.createLocalReportsDirectory();
	}

	public String getWorkbookFilePath() {
		return workbookFilePath;
	}

	public void setWorkbookFilePath(final String workbookFilePath) {
		this.workbookFilePath = workbookFilePath;
	}

	/**
	 * This method is used to set the test run details in database.
	 *
	 * @param noofTestCases
	 * @param sheetStartDate
	 * @param sheetEndDate
	 * @param userId
	 * @return
	 */
	public static int setTestRunDBDetails(final int noofTestCases, final Date sheetStartDate,
			final Date sheetEndDate, final String userId) {
		// Refreshes the shared upload path before the run record is created.
		serverFileUploadPath = DBReports.getServerFileUploadPath();
		return DBReports.setTestRunDBDetails(noofTestCases, sheetStartDate, sheetEndDate, userId);
	}

	/**
	 * This method is used to set the test case details in database.
	 *
	 * @param runId
	 * @param workbookName
	 * @param workSheetName
	 * @param reusableSheetSet
	 * @param sheetStartDate
	 * @param projectType
	 * @return TestCaseId
	 */
	@Override
	public int setTestCaseData(final int runId, final String workbookName, final String workSheetName, final Set<String> reusableSheetSet,
			final Date sheetStartDate, Date sheetEndDateint, final String projectType) {
		// sheetEndDateint is not passed on; only the start date goes to the database here.
		return dbReports.setTestCaseDetails(runId, workbookName, workSheetName, reusableSheetSet, sheetStartDate, projectType);
	}

	/**
	 * This method is used to update the test run end time and result counts in
	 * database.
	 *
	 * @param runId
	 * @param sheetEndDate
	 */
	public static void updateTestRunDB(final int runId, final Date sheetEndDate) {
		// The run total includes stopped cases.
		int totalTestCases = passedTestCases + failedTestCases + skippedTestCases + stoppedTestCases;
		System.out.println(" -- totalTestCases -- " + totalTestCases);
		DBReports.updateTestRunDB(runId, sheetEndDate, passedTestCases, failedTestCases, skippedTestCases, stoppedTestCases, totalTestCases,
				rerunattempted_counter);
		// Counters are reset only after the write, so the next run counts from zero.
		// rerunattempted_counter is not reset and keeps the last value given to updateTestCaseDB.
		passedTestCases = 0;
		failedTestCases = 0;
		skippedTestCases = 0;
		stoppedTestCases = 0;
		totalTestCases = 0;

	}

	/**
	 * This method is used to update the test case status and end time in database.
	 *
	 * @param runId
	 * @param testCaseId
	 * @param status
	 * @param sheetEndDate
	 * @param rerunattempted_counter
	 */
	@Override
	public void updateTestCaseDB(final int runId, final int testCaseId, final String status, final Date sheetEndDate,
			final int rerunattempted_counter) {
		this.runId = runId;
		ReporterDBImpl.rerunattempted_counter = rerunattempted_counter;
		// Any status other than passed, failed or skipped, compared case-insensitively, counts as
		// stopped. A null status throws NullPointerException before anything is counted or
		// written.
		switch (status.toLowerCase()) {
		case "passed":
			passedTestCases++;
			break;
		case "failed":
			failedTestCases++;
			break;
		case "skipped":
			skippedTestCases++;
			break;
		default:
			stoppedTestCases++;
			break;

		}

		// Counters are raised before the write and the progress update, so resultsPeek already
		// includes this case.
		dbReports.updateTestCaseDB(runId, testCaseId, status, sheetEndDate, browserName, browserVersion, webDriverVersion);
		resultsPeek();
	}

	/**
	 * This method is used to check the latest update in the single test case and
	 * update these counts in database
	 */
	private void resultsPeek() {
		logger.traceEntry();
		final TestRunDBVO testRun = new TestRunDBVO();
		testRun.setTotalPassed(passedTestCases);
		testRun.setTotalFailed(failedTestCases);
		testRun.setTotalNotRun(skippedTestCases);
		// This in-progress total leaves out stopped cases, while the final total in
		// updateTestRunDB includes them.
		testRun.setTotalTestCases(passedTestCases + failedTestCases + skippedTestCases);
		testRun.setRunId(runId);
		// Marks the run "In Progress" after every finished test case, using the runId stored by
		// updateTestCaseDB.
		testRun.setStatus("In Progress");
		DBReports.updateExecutionData(testRun);
		logger.traceExit();
	}

	@Override
	public void setTestCaseId(final int testCaseId) {
		this.testCaseId = testCaseId;
		if (testCaseId > 0 && reusableSheetNames != null) {
			dbReports.setReusableSheet(reusableSheetNames, testCaseId);
			reusableSheetNames = null;
		}
		// Also passed to htmlReporter. addTestSteps and the reusable-sheet write read the id kept
		// here.
		htmlReporter.setTestCaseId(testCaseId);
	}

	@Override
	public void setNoOfTestSteps(final int size) {
		htmlReporter.setNoOfTestSteps(size);
	}

	public static String getUserUUID() {
		return userUUID;
	}

	@Override
	public void deleteTestSteps(final int testCaseId) {
		dbReports.deleteTestSteps(testCaseId);
	}

	@Override
	public void setTestStepStartDate(final Date startDate) {
		testStepStartDate = startDate;
		htmlReporter.setTestStepStartDate(testStepStartDate);
	}

	/**
	 * this Method is used to get the test step start date
	 *
	 */

	@Override
	public Date getTestStepStartDate() {

		return testStepStartDate;
	}

	/**
	 * This method is used toSet the Test step end date
	 *
	 */

	@Override
	public void setTestStepEndDate(final Date endDate) {

		testStepEndDate = endDate;
	}

	/**
	 * This method is used to get the Test step end Date
	 *
	 */

	@Override
	public Date getTestStepEndDate() {
		return testStepEndDate;
	}

	/**
	 * This method is used to set the test step details
	 *
	 */
	@Override
	public void setTestStepData(final int testCaseId, final String execptionmessage, final String teststep, final String action) {
		// Records a failed step directly, with the current time as start and no end time or
		// attachments, outside the REPORTS filter and the step counter.
		final TestStepsDBVO tsvo = new TestStepsDBVO();
		tsvo.setTestCaseId(testCaseId);
		tsvo.setStepNo(teststep);
		tsvo.setAction(action);
		tsvo.setResult("failed");
		tsvo.setFailureCause(execptionmessage);
		tsvo.setStartTime(new Timestamp(new Date().getTime()));
		dbReports.setTestStepData(tsvo, null, null);
	}

	/**
	 * this method is used to set the user defined screen shot name
	 *
	 */
	@Override
	public void setScreenShotName(final String screenshotName) {

	}

	/**
	 * This method is used to get the user defined screenShot name
	 *
	 */
	@Override
	public String getScrenShotName() {
		return screenshotName;
	}

	/**
	 * This method is used to create logs for multiple test data
	 */
	@Override
	public File createLogsForMultipleTestData(final String multiTestDataCount) {
		createLogsForMultipleTestDataReport(multiTestDataCount);
		return null;
	}

	/**
	 * This method is used to create logs for multiple test data
	 *
	 * @param multiTestDatacount
	 */
	private void createLogsForMultipleTestDataReport(final String multiTestDatacount) {
		// Static, so once set it stays true for every instance; this class never clears it.
		multipleTestDataStatus = true;
		workbookFilePath = IAFProperties.PATH_TO_TESTCASES_FOLDER + IAFProperties.FILE_SEPARATOR + wbName;

		// The suffix is kept in sheetName, so repeated calls stack: "TC01" with "2" and then "3"
		// becomes "TC01_2_3". The rest of the naming follows createReportLogs.
		sheetName = sheetName + "_" + multiTestDatacount;
		wbName = wbName + IAFProperties.FILE_SEPARATOR + sheetName;
		wbName = wbName.substring(0, wbName.lastIndexOf('.'));
		if (wbName.contains("/")) {
			wbName = wbName.replace("/", "_");

		}
		if (wbName.contains("\\")) {
			wbName = wbName.replace("\\", "_");
		}
		logFileName = wbName + ".csv";
		try {
			String reportLine = "";

			// For BrowserStack / ExperiTest multi browser runs
			if (UserProperties.DEFAULT_BROWSER.equalsIgnoreCase("BrowserStackMultiBrowser")
					|| UserProperties.DEFAULT_BROWSER.equalsIgnoreCase("ExperiTestMultiBrowser")) {

				String browserStackSheetName = sheetName;

				for (final String matchText : new String[] { "_CHROME", "_FIREFOX", "_EDGE", "_IE", "_SAFARI" }) {

					if (browserStackSheetName.contains(matchText)) {

						browserStackSheetName = browserStackSheetName.replace(matchText, "");
						break;

					}
				}

				reportLine = "<h3 style=\"color:Black;\">Workbook Name:" + "<a href=" + workbookFilePath + ">" + wbName + "</a> "
						+ ", Test Script : " + browserStackSheetName;
			} else {
				reportLine = "<h3 style=\"color:Black;\">Test Suite:" + "<a href=" + workbookFilePath + ">" + wbName + "</a> "
						+ ", Test Script : " + sheetName;
			}

			final String reusableLabel = ", Reusable Workbooks: ";

			final StringBuilder reusableSheets = new StringBuilder();
			File file;
			String path = null, name = null;
			if (reusableSheetSet != null) {
				if (reusableSheetSet.size() > 0) {
					reportLine += reusableLabel;
					final int count = reusableSheetSet.size();
					int i = 1;
					for (final Iterator<String> iter = reusableSheetSet.iterator(); iter.hasNext();) {
						final String reusablenamefile = iter.next().toString();
						if (!reusablenamefile.contains(".")) {

							throw new IAFException("error in given reusablePath, Please check given reusable path in test case");
						}

						final String[] nameParts = reusablenamefile.split("\\.");
						final String reusableworkbookname = nameParts[0];
						String[] pathParts = null;
						String actualreusableworkbookname = null;
						String subFolderPath = "";
						path = null;
						name = null;
						final String slash = "\\";

						if (reusableworkbookname.contains(slash)) {
							pathParts = reusableworkbookname.replaceAll(Pattern.quote(slash), "\\\\").split("\\\\");
							actualreusableworkbookname = pathParts[pathParts.length - 1];
							for (int k = 0; k < pathParts.length - 1; k++) {
								subFolderPath += IAFProperties.FILE_SEPARATOR + pathParts[k];
								if (subFolderPath.startsWith(slash)) {

									subFolderPath = subFolderPath.substring(1);
								}
							}
							path = IAFProperties.WORKING_DIRECTORY + IAFProperties.FILE_SEPARATOR + "reusable" + IAFProperties.FILE_SEPARATOR
									+ subFolderPath + IAFProperties.FILE_SEPARATOR + actualreusableworkbookname + IAFProperties.FILE_SEPARATOR
									+ nameParts[1] + ".csv";
							name = subFolderPath + IAFProperties.FILE_SEPARATOR + actualreusableworkbookname + IAFProperties.FILE_SEPARATOR + nameParts[1]
									+ ".csv";

						} else {

							path = IAFProperties.WORKING_DIRECTORY + IAFProperties.FILE_SEPARATOR + IAFProperties.TEST_ARTEFACTS_FOLDER_NAME + "reusable"
									+ IAFProperties.FILE_SEPARATOR + reusableworkbookname + IAFProperties.FILE_SEPARATOR + nameParts[1] + ".csv";
							name = nameParts[1] + ".csv";
						}

						file = new File(path);
						if (i < count) {
							reportLine += "<a href=" + file + ">" + name + "," + "</a> ";

							reusableSheets.append(name).append(",");

						} else {
							reportLine += "<a href=" + file + ">" + name + "</a> ";
							reusableSheets.append(name);
						}
						i++;
					}
				}
			}
			if (testCaseId > 0) {
				dbReports.setReusableSheet(reusableSheets.toString(), testCaseId);
			}

		} catch (final Exception e) {
			e.printStackTrace();
			logger.error("Error creating log file Exception:: " + e.getMessage());
			JOptionPane.showMessageDialog(null, "Error creating log file ");
			System.exit(0);
		}
		logger.traceExit();
	}

	/**
	 * This method is used to set database report for both normal and multiple test
	 * data
	 *
	 * @param result
	 * @param message
	 * @param exceptionResult
	 * @param screenShotFile
	 * @param htmlSourceCodeFile
	 */
	private void setTestCaseResult(final String result, final String message, final String exceptionResult, final File screenShotFile,
			final File htmlSourceCodeFile) {

		final TestStepsDBVO tsvo = new TestStepsDBVO();

		tsvo.setStepNo(testStep);
		tsvo.setAction(action);
		tsvo.setComments(reportComment);

		tsvo.setDetails(message);
		// testStepStartDate must be set through setTestStepStartDate first, or this throws
		// NullPointerException. The end time is optional.
		tsvo.setStartTime(new Timestamp(testStepStartDate.getTime()));
		if (testStepEndDate != null) {
			tsvo.setEndTime(new Timestamp(testStepEndDate.getTime()));
		}
		tsvo.setResult(result);
		tsvo.setFailureCause(exceptionMessage(exceptionResult));
		tsvo.setUserUUID(userUUID);
		final List<TestStepAttachmentsDBVO> testStepAttachments = new ArrayList<TestStepAttachmentsDBVO>();
		if (screenShotFile != null) {
			final TestStepAttachmentsDBVO attachScreenShot = new TestStepAttachmentsDBVO();
			attachScreenShot.setFileName(screenShotFile.getName());
			testStepAttachments.add(attachScreenShot);
			// The server path is the upload root followed directly by userUUID, with no separator
			// added here.
			attachScreenShot.setFilePath(serverFileUploadPath + userUUID);
		}
		if (htmlSourceCodeFile != null) {
			final TestStepAttachmentsDBVO attachHtmlSourceCode = new TestStepAttachmentsDBVO();
			attachHtmlSourceCode.setFileName(htmlSourceCodeFile.getName());
			testStepAttachments.add(attachHtmlSourceCode);
			attachHtmlSourceCode.setFilePath(serverFileUploadPath + userUUID);
		}

		tsvo.setTestStepAttachments(testStepAttachments);
		// Cleared before the step is stored, so the comment is not repeated on the next step.
		reportComment = "";
		addTestSteps(tsvo, screenShotFile, htmlSourceCodeFile);

	}

	@Override
	public void setUserUUID(final String userId) {
		// userUUID is static, so setting it on one instance changes it for all.
		userUUID = userId;
	}

	/**
	 * This method is used to clean the exception message and provide the exact
	 * cause instead of all messages.
	 *
	 * @param exceptionMessage
	 * @return
	 */
	private String exceptionMessage(String exceptionMessage) {
		// Same trimming as in the log methods: first line only, and the text before '(' for
		// "WARNING" messages. Null becomes "".
		if (exceptionMessage != null) {
			if (exceptionMessage.contains("\n")) {
				exceptionMessage = exceptionMessage.substring(0, exceptionMessage.indexOf("\n"));
			}
			if (exceptionMessage.contains("WARNING")) {
				exceptionMessage = exceptionMessage.substring(0, exceptionMessage.indexOf("("));
			}
		} else {
			exceptionMessage = "";
		}
		return exceptionMessage;
	}

	/**
	 * 
	 * This method is used to create a test step and save it in the database.
	 * 
	 * 
	 * @param tsvo
	 * @param screenShotFile
	 * @param htmlSourceCodeFile
	 */

	private void addTestSteps(TestStepsDBVO tsvo, File screenShotFile, File htmlSourceCodeFile) {

		// Post-increment, so the first step of an instance gets count 1.
		int testCnt = testStepCount++;
		System.out.println(" - testStepCount - : - " + testCnt);
		tsvo.setTestCaseId(testCaseId);
		tsvo.setTestCount(testCnt);
		dbReports.setTestStepData(tsvo, screenShotFile, htmlSourceCodeFile);

	}
}
