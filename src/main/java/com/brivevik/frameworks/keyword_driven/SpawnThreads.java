/*
 * Runs a batch of selected test sheets from start to finish. It reloads settings and user library
 * classes, opens any test-management link and, in DB mode, records a run in the report database.
 * It then picks a thread count and runs the sheets either in order on one TestsExecutor or on a
 * fixed thread pool, with one TestsExecutor per sheet or per sheet-and-browser pair. Afterwards it
 * writes reports, zips the Reports folder, can mail the zip, cleans up web drivers and writes
 * self-heal updates back to the object repository CSV. The testsExecutor array is the shared
 * state: each run replaces it, and both stopExecution and the driver cleanup walk whatever it
 * holds.
 */
package com.brivevik.frameworks.keyword_driven;

import au.com.bytecode.opencsv.CSVWriter;

import com.brivevik.frameworks.keyword_driven.exceptions.IAFException;
import com.brivevik.frameworks.keyword_driven.integration.TestMgmtHandler;
import com.brivevik.frameworks.keyword_driven.reports.ReporterDBImpl;
import com.brivevik.frameworks.keyword_driven.reports.ReporterImpl;
import com.brivevik.frameworks.keyword_driven.utils.IAFProperties;
import com.brivevik.frameworks.keyword_driven.utils.LibraryLoader;
import com.brivevik.frameworks.keyword_driven.utils.UserProperties;
import com.opencsv.CSVReader;
import com.opencsv.CSVReaderBuilder;
import com.opencsv.RFC4180Parser;
import com.opencsv.RFC4180ParserBuilder;

import iaf.Magix_Server_Controller;
import iaf.iAF_Controller;
import iaf.iAF_UI;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.DateFormat;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.owasp.esapi.ESAPI;

public class SpawnThreads {
	
	private static Logger logger = LogManager.getLogger(SpawnThreads.class);
	/**
	 * Path of the zip to attach to the mail; it is read again at mail time, so a change to the
	 * property before that point is picked up.
	 */
	String filename = UserProperties.Exp_ReportsZip_To;
	/**
	 * One executor per running unit of work, rebuilt by each run or validation; stopExecution and
	 * initiateWebDriversCleanUp iterate over whatever the most recent call left here.
	 */
	private TestsExecutor[] testsExecutor;
	/**
	 * Set just before the tests start and kept on the instance, because SendEmailTo later
	 * subtracts it from endTime to get the run duration.
	 */
	private Date startTime = null;
	private Date endTime = null;
	/**
	 * Stays 0 unless DB reporting is on and setTestRunDBDetails returns an id; it is passed
	 * unchanged to every executor.
	 */
	int runId = 0;

	public void startExecution(Set<String> selectedSheets, boolean isParallel, String userId) {
		logger.traceEntry();
		// In DB mode no local report folders are made, because results go to the report server
		// instead.
		if (!UserProperties.LOCAL_DB_DETAILS.equalsIgnoreCase("DB")) {
			ReporterImpl.createLocalReportsDirectory();
			ReporterImpl.createReportsDirectory();
		}

		try {
			// Properties are re-read and libraries loaded before anything runs; if either fails,
			// the method returns before any test, report or cleanup step.
			UserProperties.readPropertiesFile();
			LibraryLoader.loadLibraryClasses();
		} catch (IAFException e) {
			logger.debug("Execution cannot proceed. Failed to read application properties " + e.getMessage());
			return;
		}

		// The user library classes are installed on this thread's context loader before the
		// test-management connection and the executors are created.
		loadClasses();
		TestMgmtHandler.connectToTestMgmtIfReq();
		startTime = new Date();
		if (UserProperties.LOCAL_DB_DETAILS.equalsIgnoreCase("DB")) {
			try {
				// The run row is created with the number of selected sheets and the start time;
				// the end time is filled in later by updateTestRunDB.
				runId = ReporterDBImpl.setTestRunDBDetails(selectedSheets.size(), startTime, null, userId);
			} catch (Exception e) {
				// Any failure stops the run, since no valid run id was obtained.
				String reason = e.getMessage();
				// The connection-failure case only changes the log text; both branches end the run
				// here.
				if (reason != null && (reason.contains("Connection timed out") || reason.contains("Connection refused"))) {
					logger.error("Could not connect to report server. Reason : " + reason);
					return;
				}
				logger.error("Could not record test run in report server. Reason : " + reason);
				return;
			}
		}

		String startUpTc = null;
		String tearDownTc = null;
		// Start-up and tear-down cases are used only when one browser instance is shared across
		// test cases; a blank value after ESAPI canonicalization leaves the case null, and null
		// means skip.
		if (ESAPI.encoder().canonicalize(UserProperties.MULTIPLETESTCASES_SINGLEBROWSERINSTANCE, true).equalsIgnoreCase("true")) {
			if (!ESAPI.encoder().canonicalize(UserProperties.START_UP_TESTCASE, true).equals("")) {
				startUpTc = UserProperties.START_UP_TESTCASE;
			}
			if (!ESAPI.encoder().canonicalize(UserProperties.TEAR_DOWN_TESTCASE, true).equals("")) {
				tearDownTc = UserProperties.TEAR_DOWN_TESTCASE;
			}
		}

		int threadCount = 1;
		// The thread count decides the path. For MultiBrowser it is the number of "&"-separated
		// entries, so "chrome&firefox" gives 2, while a single entry gives 1 and runs
		// sequentially. For the device-list modes it is the list size, raised to at least 2 so
		// they always take the parallel path. Otherwise, in a parallel run it is the larger of
		// THREAD_COUNT and the sheet count: THREAD_COUNT 3 with 5 sheets gives 5.
		if (UserProperties.DEFAULT_BROWSER.equalsIgnoreCase("MultiBrowser")) {
			threadCount = UserProperties.Multi_Browser.split("&").length;

		} else if (UserProperties.DEFAULT_BROWSER.equalsIgnoreCase("BrowserStackMultiBrowser") || UserProperties.DEFAULT_BROWSER.equalsIgnoreCase("ExperiTestMultiBrowser")
				|| UserProperties.DEFAULT_BROWSER.equalsIgnoreCase("MobileEmulator")) {
			
			threadCount = UserProperties.browserListForDevicesAndBrowserStack.size();
			if (threadCount < 2) {
				threadCount = 2;
			}

		} else {
			if (isParallel) {
				threadCount = UserProperties.THREAD_COUNT;
				threadCount = selectedSheets.size() > threadCount ? selectedSheets.size() : threadCount;
			}
		}
		logger.trace("threadCount updated to : " + threadCount);

		// Only a count of exactly 1 selects the in-order run on the calling thread.
		if (threadCount == 1) {
			startSequentialExecution(runId, userId, selectedSheets, startUpTc, tearDownTc);
		} else {
			startParallelExecution(runId, userId, selectedSheets, threadCount, startUpTc, tearDownTc);
		}

		logger.info("Execution of testcases completed. Reports generation initiated...");

		// End time is taken after every executor has finished, because both execution paths block
		// until their work is done.
		endTime = new Date();
		if (UserProperties.LOCAL_DB_DETAILS.equalsIgnoreCase("DB")) {
			ReporterDBImpl.updateTestRunDB(runId, endTime);
		} else {
			ReporterImpl.createExecutionReports(startTime, endTime);
			ReporterImpl.createCompleteExecutionReports();
			ReporterImpl.createDashboard(startTime, endTime);
		}
		// Reporter fields are cleared only after the reports above have been built from them.
		ReporterImpl.clearFields();
		TestMgmtHandler.releaseTestMgmtConnectionIfExist();
		// The browser and environment drop-downs are reset only when the desktop UI is in use,
		// meaning neither the server version nor a batch run.
		if (Magix_Server_Controller.Magix_Server_version == false && !iAF_Controller.isBatchExecution) {
			iAF_UI.controller.setDefaultComBoxDropDownValues_Browser_Env();
		}
		logger.info("Reports generation Completed.");
		try {
			if (ESAPI.encoder().canonicalize(UserProperties.SEND_MAIL_AFTER_EVERY_EXECUTION, true).equalsIgnoreCase("true")) {
				logger.info("Sending Reports to mail initiated...");
				filename = UserProperties.Exp_ReportsZip_To;
				// The mail attachment is produced first at the configured path; a separate
				// LatestExecutionReport.zip is written below on every run, whether or not mail is
				// sent.
				zipFolder(IAFProperties.WORKING_DIRECTORY + IAFProperties.FILE_SEPARATOR + "Reports", filename);
				SpawnThreads.this.SendEmailTo(UserProperties.SEND_MAIL_FROM, UserProperties.SEND_MAIL_TO, UserProperties.HOST);
				logger.info("Sending Reports to mail completed.");
			}
			zipFolder(IAFProperties.WORKING_DIRECTORY + IAFProperties.FILE_SEPARATOR + "Reports", IAFProperties.PATH_TO_REPORTS_DIRECTORY + IAFProperties.FILE_SEPARATOR + "LatestExecutionReport.zip");
		
			logger.info("Cleanup activity initiated...");
			// Drivers are released after zipping, so the report files are complete before the
			// sessions close.
			initiateWebDriversCleanUp();
			
			// These two resets clear per-run state held in UserProperties so the next run starts
			// empty.
			UserProperties.API_Key_Status_Applitools=false;
			UserProperties.ListOfFileNameswithApplitoolsUrls.clear();
			
		}  catch (Exception e) {
			logger.debug(e.getMessage());
		} finally {
			// On Windows the driver processes are force-killed by image name even when zipping,
			// mail or cleanup threw an exception.
			if (System.getProperty("os.name").contains("Windows")) {
				try {
					Runtime.getRuntime().exec("taskkill /F /IM chromedriver.exe");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		logger.info("Click reports icon on toolbar to view the execution reports...");
		// Self-heal updates are written to the repository file only when the feature is on and at
		// least one update was collected; the list is then emptied so the updates are not applied
		// twice.
		if (UserProperties.LIST_OF_OBJECT_REPO_SELF_HEAL_DATA.size() >= 1 && UserProperties.ENABLE_SELF_HEAL) {
			updateObjectRepoSelfHeal();
			UserProperties.LIST_OF_OBJECT_REPO_SELF_HEAL_DATA.clear();
		}
		
		UserProperties.listOfAIOFailureSteps_Messages.clear();
		logger.traceExit();
	}

	/* Validations in TestcaseEditor */
	public boolean validateTestCase(String filePath, boolean reusableStatus) {
		// The executor array is replaced with one fresh executor, so a later stopExecution or
		// cleanup acts on this validation executor.
		this.testsExecutor = new TestsExecutor[1];
		this.testsExecutor[0] = new TestsExecutor();
	return	this.testsExecutor[0].validateTestCaseFromTCEditor(filePath,reusableStatus);
	}//validateTestCase 
	
	
	
	/**
	 * Each self-heal entry causes a full read and rewrite of the repository CSV. Entries are
	 * applied in list order, each one seeing the previous one's changes. An exception aborts the
	 * remaining entries, because the catch sits outside the loop.
	 */
	private void updateObjectRepoSelfHeal() {
		logger.traceEntry();
		try {
			String filePath = UserProperties.OBJECT_REPO_FILE_INFO;
			// each entry is "<key>=<uniqueId>&&&<column>&&&<newValue>"
			for (String data : UserProperties.LIST_OF_OBJECT_REPO_SELF_HEAL_DATA) {
				List<String[]> StringArray = new ArrayList<>();

				String[] values = data.split("&&&");

				// For "btnLogin=42&&&xpath&&&//a[1]", the text after "=" in the first part gives
				// id "42", the second part gives column "xpath" and the third gives the new value.
				String valueOfUniqueID = values[0].split("=")[1];
				String field_To_Update = values[1];
				String data_To_Update = values[2];
				RFC4180Parser rfc4180Parser = new RFC4180ParserBuilder().build();
				Reader reader = Files.newBufferedReader(Paths.get(filePath));
				CSVReaderBuilder csvReaderBuilder = new CSVReaderBuilder(reader).withCSVParser(rfc4180Parser);
				int headerRow = 1;
				String[] nextRecord;
				int column_Count = 0;
				try (CSVReader csvReader = csvReaderBuilder.build()) {
					while ((nextRecord = csvReader.readNext()) != null) {

						// The first record is the header. The target column index is found there
						// by case-insensitive name match; if no header matches, column_Count keeps
						// its start value of 0.
						if (headerRow == 1) {

							String[] headerInfo = new String[nextRecord.length];

							for (int i = 0; i < nextRecord.length; i++) {

								if (nextRecord[i].equalsIgnoreCase(field_To_Update)) {
									column_Count = i;
								}
								headerInfo[i] = nextRecord[i];
							}
							StringArray.add(headerInfo);

						} else if (nextRecord[0].equals(valueOfUniqueID)) {

							String[] dataRow = new String[nextRecord.length];

							for (int k = 0; k < nextRecord.length; k++) {
								if (k == column_Count) {
									dataRow[column_Count] = data_To_Update;
								} else {
									dataRow[k] = nextRecord[k];
								}
							}
							StringArray.add(dataRow);

						} else {
							StringArray.add(nextRecord);
						}
						headerRow++;
					}
				}
				// The file is overwritten in UTF-8 with the header and all rows in their original
				// order.
				FileOutputStream fileOutputStream = new FileOutputStream(filePath);
				CSVWriter writer = new CSVWriter(
						new OutputStreamWriter(fileOutputStream, StandardCharsets.UTF_8));
				writer.writeAll(StringArray);
				writer.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * One executor runs start-up, then all selected sheets, then tear-down, strictly in that order
	 * on the calling thread, with status-bar messages around the two extra cases.
	 */
	private void startSequentialExecution(int runId, String userId, Set<String> selectedSheets, String startUpTc, String tearDownTc) {
		logger.traceEntry();
		this.testsExecutor = new TestsExecutor[1];
		this.testsExecutor[0] = new TestsExecutor();
		if (startUpTc != null) {
			iAF_UI.controller.updateStatusBar("\t Executing START_UP Test Case : " + startUpTc);
			this.testsExecutor[0].initiateExecution(runId, userId, startUpTc);
			iAF_UI.controller.updateStatusBar("\t Execution of START_UP Test Case : " + startUpTc + " completed.");
		}
		this.testsExecutor[0].initiateExecutions(runId, userId, selectedSheets);
		if (tearDownTc != null) {
			iAF_UI.controller.updateStatusBar("\t Executing TEAR_DOWN Test Case : " + tearDownTc);
			this.testsExecutor[0].initiateExecution(runId, userId, tearDownTc);
			iAF_UI.controller.updateStatusBar("\t Execution of TEAR_DOWN Test Case : " + tearDownTc + " completed.");
		}
		logger.traceExit();
	}

	/**
	 * The device-list and MultiBrowser modes build parallel lists pairing every sheet with every
	 * browser; any other mode gives each sheet its own thread. Either way the method waits until
	 * the pool has drained, then runs the tear-down case. Any exception is printed and ends the
	 * method, which also skips tear-down.
	 */
	private void startParallelExecution(int runId, String userId, Set<String> selectedSheets, int threadCount, String startUpTc, String tearDownTc) {
		logger.traceEntry();
		String sheetItrNextElement = null;
		List<String> browserList = null;
		try {
			List<String> list = new ArrayList<>();
			
			// The "None" check adds nothing here because the mode must also equal a specific name;
			// the same pattern is repeated for each mode below.
			if (!UserProperties.DEFAULT_BROWSER.equalsIgnoreCase("None") && (UserProperties.DEFAULT_BROWSER.equalsIgnoreCase("BrowserStackMultiBrowser") || UserProperties.DEFAULT_BROWSER.equalsIgnoreCase("ExperiTestMultiBrowser"))) {
				browserList = new ArrayList<String>();
				browserList = UserProperties.browserListForDevicesAndBrowserStack;

				int count = 0;
				for (Iterator<String> sheetsItr = selectedSheets.iterator(); sheetsItr.hasNext();) {
					count++;
					sheetItrNextElement = sheetsItr.next();
					// Each sheet is added once per browser, so sheets A and B with browsers X and
					// Y give list A, A, B, B.
					for (int i = 0; i < browserList.size(); i++) {
						list.add(sheetItrNextElement);
					}
				}
				// The browser list is repeated once per extra sheet, giving X, Y, X, Y, so index i
				// pairs list.get(i) with the i-th browser: A-X, A-Y, B-X, B-Y. Here browserList is
				// the UserProperties list itself, so the repeats are appended to that shared list.
				if (count > 1) {
					List<String> copyOfBrowserList = new ArrayList<String>(browserList);
					for (int i = 1; i < count; i++) {
						browserList.addAll(copyOfBrowserList);
					}
				}
				// The pool size becomes the number of sheet-and-browser pairs, replacing the
				// caller's count, and the UI is told the same total.
				threadCount = list.size();
				iAF_UI.controller.selectedTestcaseCount_MultiBrowser_MobileEmulator = list.size();
			}
			if (!UserProperties.DEFAULT_BROWSER.equalsIgnoreCase("None") && UserProperties.DEFAULT_BROWSER.equalsIgnoreCase("MobileEmulator")) {
				browserList = UserProperties.browserListForDevicesAndBrowserStack;
				int count = 0;
				for (Iterator<String> sheetsItr = selectedSheets.iterator(); sheetsItr.hasNext();) {// testcase
					count++;
					sheetItrNextElement = sheetsItr.next();
					for (int i = 0; i < browserList.size(); i++) {// mobilelist
						list.add(sheetItrNextElement);
					}
				}

				if (count > 1) {
					List<String> copyOfBrowserList = new ArrayList<String>(browserList);
					for (int i = 1; i < count; i++) {
						browserList.addAll(copyOfBrowserList);
					}
				}
				threadCount = list.size();
				iAF_UI.controller.selectedTestcaseCount_MultiBrowser_MobileEmulator = list.size();

			}
			if (!UserProperties.DEFAULT_BROWSER.equalsIgnoreCase("None") && UserProperties.DEFAULT_BROWSER.equalsIgnoreCase("MultiBrowser")) {
				browserList = new ArrayList<String>();
				// Entries split on "&" become the browser list; a value with no "&" is used whole
				// as the one browser.
				if (UserProperties.Multi_Browser.contains("&")) {
					String[] userPropBrowser_List = UserProperties.Multi_Browser.split("&");
					for (String browsers : userPropBrowser_List) {// browserlist
						browserList.add(browsers);
					}

				} else if (UserProperties.Multi_Browser != null) {
					browserList.add(UserProperties.Multi_Browser);
				}
				int count = 0;
				for (Iterator<String> sheetsItr = selectedSheets.iterator(); sheetsItr.hasNext();) {
					count++;
					sheetItrNextElement = sheetsItr.next();
					for (int i = 0; i < browserList.size(); i++) {
						list.add(sheetItrNextElement);
					}

				}
				if (count > 1) {
					List<String> copyOfBrowserList = new ArrayList<String>(browserList);
					for (int i = 1; i < count; i++) {
						browserList.addAll(copyOfBrowserList);
					}
				}
				threadCount = list.size();
				iAF_UI.controller.selectedTestcaseCount_MultiBrowser_MobileEmulator = list.size();

			}
			// A non-empty list means one of the browser-pairing modes ran; an empty list means
			// each sheet gets one thread of its own.
			if (!list.isEmpty()) {
				// The iterator walks the extended browser list in step with index i, which keeps
				// each pair aligned.
				Iterator browserIterator = browserList.iterator();
				this.testsExecutor = new TestsExecutor[browserList.size()];
				ExecutorService service = Executors.newFixedThreadPool(threadCount);
				for (int i = 0; i < list.size(); i++) {
					String sheetName = list.get(i);
					String browser = (String) browserIterator.next();
					logger.debug("sheetName======>" + sheetName);
					// sheetNum is copied into an effectively final local so the Runnable can
					// capture it; each task uses its own executor slot.
					int sheetNum = i;
					this.testsExecutor[sheetNum] = new TestsExecutor();
					service.submit(
							new Runnable() {
								public void run() {
									String thName = sheetName;
									try {

										// The thread name is derived from the sheet path. For
										// "suite/login[data.csv]" on browser "chrome", "/" becomes
										// "_", the ".csv]" ending is cut at the last dot, "["
										// becomes "_" and "]" is dropped, giving
										// "suite_login_data_chrome".
										if (thName.contains("/")) {
											thName = thName.replaceAll("/", "_");
										}
										if (thName.endsWith(".csv]")) {
											thName = thName.substring(0, thName.lastIndexOf("."));
										}
										if (thName.contains("[")) {
											thName = thName.replaceAll("\\[", "_");
										}
										if (thName.contains("]")) {
											thName = thName.replaceAll("\\]", "");
										}
										if (thName.contains(".csv")) {
											thName = thName.replaceAll(".csv", "");
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
									Thread.currentThread().setName(thName + "_" + browser);

									iAF_UI.controller.updateExeStatusBefore();
									SpawnThreads.this.testsExecutor[sheetNum].initiateExecution_withBrowser(runId, userId, sheetName, browser);
									iAF_UI.controller.updateExeStatusAfter();
								}
							});
				}

				// shutdown accepts no new tasks, then the loop polls every 200 ms until all
				// submitted tasks have finished; interrupts during the sleep are ignored, so
				// waiting continues.
				service.shutdown();
				while (!service.isTerminated()) {
					try {
						Thread.sleep(200L);
					} catch (InterruptedException e) {
					}
				}
			} else {

				Iterator sheetsItr = selectedSheets.iterator();
				// One slot per selected sheet, filled in iteration order by index i.
				this.testsExecutor = new TestsExecutor[selectedSheets.size()];

				// The start-up case runs once on its own executor, synchronously, before any sheet
				// thread is submitted.
				if (startUpTc != null) {
					iAF_UI.controller.updateStatusBar("\t Executing START_UP Test Case : " + startUpTc);
					new TestsExecutor().initiateExecution(runId, userId, startUpTc);
					iAF_UI.controller.updateStatusBar("\t Execution of START_UP Test Case : " + startUpTc + " completed.");
				}
				ExecutorService service = Executors.newFixedThreadPool(threadCount);
				int i = 0;
				while (sheetsItr.hasNext()) {
					String sheetName = ((String) sheetsItr.next()).toString();
					logger.debug("sheetName======>" + sheetName);
					int sheetNum = i;
					this.testsExecutor[sheetNum] = new TestsExecutor();
					service.submit(new Runnable() {
						public void run() {
							String thName = sheetName;
							try {
								if (thName.contains("/")) {
									thName = thName.replaceAll("/", "_");
								}
								if (thName.endsWith(".csv]")) {
									thName = thName.substring(0, thName.lastIndexOf("."));
								}
								if (thName.contains("[")) {
									thName = thName.replaceAll("\\[", "_");
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Sheet threads are named without a browser suffix; this branch does
							// not strip "]" or ".csv", so a name can keep them.
							Thread.currentThread().setName(thName);

							// In the server version the UI status updates are skipped and only the
							// test runs.
							if (Magix_Server_Controller.Magix_Server_version == false) {
								iAF_UI.controller.updateExeStatusBefore();
								SpawnThreads.this.testsExecutor[sheetNum].initiateExecution(runId, userId, sheetName);
								iAF_UI.controller.updateExeStatusAfter();
							} else
								SpawnThreads.this.testsExecutor[sheetNum].initiateExecution(runId, userId, sheetName);

						}

					});
					i++;
				}
				service.shutdown();
				while (!service.isTerminated()) {
					try {
						Thread.sleep(200L);
					} catch (InterruptedException e) {
					}
				}
			}
			// Tear-down runs on a new executor only after every pooled task has finished.
			if (tearDownTc != null) {
				iAF_UI.controller.updateStatusBar("\t Executing TEAR_DOWN Test Case : " + tearDownTc);
				new TestsExecutor().initiateExecution(runId, userId, tearDownTc);
				iAF_UI.controller.updateStatusBar("\t Execution of TEAR_DOWN Test Case : " + tearDownTc + " completed.");
			}
			logger.traceExit();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Zips srcFolder into destZipFile, creating the destination's parent folders when needed. The
	 * path is NFD-normalized first. Zip and file streams are flushed and closed in the finally
	 * block even when zipping fails, and the failure is logged and rethrown.
	 */
	private void zipFolder(String srcFolder, String destZipFile) throws Exception {
		logger.traceEntry(srcFolder, destZipFile);
		ZipOutputStream zip = null;
		FileOutputStream fileWriter = null;
		try {
			destZipFile = Normalizer.normalize(destZipFile, Normalizer.Form.NFD);
			File dest = new File(destZipFile);
			if ((dest.getParentFile() != null) && ((!dest.getParentFile().exists()) || (!dest.getParentFile().isDirectory()))) {
				dest.getParentFile().mkdirs();
			}

			fileWriter = new FileOutputStream(destZipFile);
			zip = new ZipOutputStream(fileWriter);
			// An empty path marks the root call, which filters the top-level entries in
			// addFolderToZip.
			addFolderToZip("", srcFolder, zip);

			logger.debug("Given files are successfully zipped");
		} catch (Exception e) {
			logger.debug("Failed to zip : " + e.getMessage());
			throw e;
		} finally {
			if (zip != null) {
				zip.flush();
				zip.close();
			}
			if (fileWriter != null) {
				fileWriter.flush();
				fileWriter.close();
			}
		}
		logger.traceExit();
	}

	/**
	 * Recursive walk. At the root level only names containing "other_files" and names starting
	 * with "executions" are added, and everything else in the Reports folder is left out. Below
	 * the root, every entry is added under path plus "/" plus this folder's name. An empty folder
	 * is added as a bare directory entry.
	 */
	private void addFolderToZip(String path, String srcFolder, ZipOutputStream zip) throws Exception {
		logger.traceEntry(path,srcFolder);
		File folder = new File(srcFolder);
		if (folder.list().length != 0) {
			for (String fileName : folder.list()) {
				if (path.equals("")) {
					if (fileName.contains("other_files")) {
						addFileToZip(folder.getName(), srcFolder + "/" + fileName, zip, false);
					} else if (fileName.startsWith("executions")) {
						// Only the execution folder whose name ends ReporterImpl.exePath is
						// zipped. The candidates are listed from PATH_TO_EXECUTIONS_DIRECTORY, but
						// the file is read from srcFolder/executions, so the two locations are
						// expected to hold the same names.
						File executionsDir = new File(IAFProperties.PATH_TO_EXECUTIONS_DIRECTORY);
						File[] list = executionsDir.listFiles();
						for (int j = 0; j < list.length; j++) {
							if (ReporterImpl.exePath.endsWith(list[j].getName())) {
								addFileToZip(folder.getName() + "/executions", srcFolder + "/executions/" + list[j].getName(), zip, false);
							}
						}
					}
				} else {
					addFileToZip(path + "/" + folder.getName(), srcFolder + "/" + fileName, zip, false);
				}
			}
		} else {
			addFileToZip(path, srcFolder, zip, true);
		}
		logger.traceExit();
	}

	/**
	 * With flag true it writes a directory entry ending in "/"; otherwise it copies a file in 1 KB
	 * chunks, or recurses for a folder. For example, ".../Reports/other_files/a.css" reached
	 * through a "Reports" path becomes the entry "Reports/other_files/a.css". Errors are logged
	 * and swallowed, so one unreadable file does not stop the rest of the zip.
	 */
	private void addFileToZip(String path, String srcFile, ZipOutputStream zip, boolean flag) throws Exception {
		
		try {
			logger.entry(path,srcFile,flag);
			File folder = new File(srcFile);
			if (flag) {
				zip.putNextEntry(new ZipEntry(path + "/" + folder.getName() + "/"));
			} else {
				if (!folder.isDirectory()) {
					byte[] buf = new byte[1024];
					FileInputStream in = new FileInputStream(srcFile);
					zip.putNextEntry(new ZipEntry(path + "/" + folder.getName()));
					int len;
					while ((len = in.read(buf)) > 0) {
						zip.write(buf, 0, len);
					}
					in.close();
				} else {
					addFolderToZip(path, srcFile, zip);
				}
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
		logger.traceExit();
	}

	/**
	 * Sends one HTML summary mail with the zip at filename attached as "Reports.zip". If that file
	 * does not exist, nothing is sent and only a debug line is logged. Messaging errors are
	 * logged, not rethrown.
	 */
	public void SendEmailTo(String from, String to, String host) throws ParserConfigurationException, IOException {
		logger.traceEntry(from,to,host);
		String mesg = null;
		String mesg1 = null;
		String formattedDate;

		Session session = null;
		Properties props = new Properties();
		props.put("mail.smtp.host", host);
		props.put("mail.debug", "true");
		props.put("mail.smtp.auth", "true");
		// Plain SMTP on port 25 (or the JVM's mail.smtp.port) with authentication and without
		// STARTTLS; the credentials come from UserProperties.
		props.put("mail.smtp.starttls.enable", "false");
		// The port defaults to 25 unless the JVM property mail.smtp.port is set.
		props.put("mail.smtp.port", System.getProperty("mail.smtp.port", "25"));

		try {
			session = Session.getInstance(props, new Authenticator() {
				protected PasswordAuthentication getPasswordAuthentication() {
					return new PasswordAuthentication(UserProperties.SMTP_USER_NAME, UserProperties.SMTP_PASSWORD);
				}
			});

			// Recipients are ";"-separated, so "a@x;b@x" gives two TO addresses; an invalid
			// address raises a MessagingException and stops the send.
			String[] recipientList = to.split(";");
			InternetAddress[] recipientAddress = new InternetAddress[recipientList.length];

			Message msg = new MimeMessage(session);
			msg.setFrom(new InternetAddress(from));
			for (int i = 0; i < recipientList.length; i++) {
				recipientAddress[i] = new InternetAddress(recipientList[i]);
			}
			msg.setRecipients(Message.RecipientType.TO, recipientAddress);
			msg.setSubject("AUTOMATION TEST EXECUTION REPORTS");

			// create MimeBodyPart object and set your message text
			BodyPart messageBodyPart = new MimeBodyPart();

			Date date = new Date();
			DateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
			formattedDate = format.format(date);

			// summary table, failed count highlighted when there are failures
			if (ReporterImpl.failedTests > 0) {
				mesg = "<html>" + "<head></head>" + " <body> " + "<table border=\"1\">" + "<thead bgcolor=\"red\"><tr bgcolor=\"lightgreen\"><th>S.No</th>" + "<th>Execution Date</th>" + "<th>Total Test Cases</th>" + "<th>Total Passed</th>" + "<th>Total Failed</th>" + "<th>Execution Time</th>" + "</tr>" + "<tr bgcolor=\"lightgreen\"><th>1</th>" + "<th>" + formattedDate + "</th>" + "<th>" + (ReporterImpl.passedTests + ReporterImpl.failedTests) + "</th>" + "<th>" + ReporterImpl.passedTests + "</th>" + "<th bgcolor=\"red\">" + ReporterImpl.failedTests + "</th>" + "<th>" + getExecutionTime(Long.valueOf(this.endTime.getTime() - this.startTime.getTime())) + "</th>" + "</tr>" + "</thead>" + "</tbody>" + "</body>" + "</html>";
			} else {
				mesg = "<html>" + "<head></head>" + " <body> " + "<table border=\"1\">" + "<thead bgcolor=\"red\"><tr bgcolor=\"lightgreen\"><th>S.No</th>" + "<th>Execution Date</th>" + "<th>Total Test Cases</th>" + "<th>Total Passed</th>" + "<th>Total Failed</th>" + "<th>Execution Time</th>" + "</tr>" + "<tr bgcolor=\"lightgreen\"><th>1</th>" + "<th>" + formattedDate + "</th>" + "<th>" + (ReporterImpl.passedTests + ReporterImpl.failedTests) + "</th>" + "<th>" + ReporterImpl.passedTests + "</th>" + "<th>" + ReporterImpl.failedTests + "</th>" + "<th>" + getExecutionTime(Long.valueOf(this.endTime.getTime() - this.startTime.getTime())) + "</th>" + "</tr>" + "</thead>" + "</tbody>" + "</body>" + "</html>";
			}
			logger.trace("Message : " + mesg);
			mesg1 = "Dear User,<br/><br/>" + "Below is the Automation Execution report summary. Please refer attachment for detailed report.<br/><br/>";
			logger.trace("Message1 : " + mesg1);
			// write table in body message
			messageBodyPart.setContent(mesg1 + "\n" + mesg, "text/html");

			// Create a multipart message
			Multipart multipart = new MimeMultipart();

			// Set text message part
			multipart.addBodyPart(messageBodyPart);

			// Part two is attachment
			messageBodyPart = new MimeBodyPart();

			filename = Normalizer.normalize(filename, Normalizer.Form.NFD);

			File attachment = new File(filename);
			if (attachment.exists()) {
				DataSource source = new FileDataSource(filename);
				messageBodyPart.setDataHandler(new DataHandler(source));
				messageBodyPart.setFileName("Reports.zip");
				multipart.addBodyPart(messageBodyPart);
				msg.setContent(multipart);

				Transport.send(msg);

				msg.setSentDate(new Date());

				logger.debug("mail sent successfully");
			} else {
				logger.debug("file doent exist");
			}

		} catch (MessagingException mex) {
			mex.printStackTrace();
			logger.debug("Failed to send email : " + mex.getMessage());
		}
		logger.traceExit();
	}

	/**
	 * When CLASS_PATH is set, adds the folder and one "<folder>/<class path>.class" URL per
	 * user-defined class to a new loader built over the system loader's URLs, then sets it as this
	 * thread's context loader. For example, "com.x.Foo" under "C:\libs" gives
	 * "file:/C:/libs/com/x/Foo.class". The cast to URLClassLoader throws on JVMs whose system
	 * loader is not a URLClassLoader; the catch logs this and returns.
	 */
	private void loadClasses() {
		logger.traceEntry();
		String classPath = UserProperties.CLASS_PATH;

		if (classPath != null && !"".equals(classPath)) {
			String classFile = "";
			try {
				URLClassLoader loader = (URLClassLoader) ClassLoader.getSystemClassLoader();
				URL[] urls = loader.getURLs();

				MyClassLoader newLoader = new MyClassLoader(urls);
				List classList = Arrays.asList(urls);

				if (classPath.contains("\\")) {
					classPath = classPath.replace('\\', '/');
				}

				if (!classList.contains("file:/" + classPath + "/")) {
					Object[] userClasses = UserProperties.userDefinedLibraryClasses.toArray();
					for (int i = 0; i < userClasses.length; i++) {
						classFile = userClasses[i].toString();
						if (classFile.contains(".")) {
							classFile = classFile.replace('.', '/');
						}
						newLoader.addURL(new URL("file:/" + classPath + "/"));
						String realClassFile = "file:/" + classPath + "/" + classFile + ".class";
						newLoader.addURL(new URL(realClassFile));
					}
					Thread.currentThread().setContextClassLoader(newLoader);
				}
			} catch (Exception e) {
				e.printStackTrace();
				logger.debug("Failed to load class : " + classFile + " , " + e.getMessage());
				return;
			}
		}

		logger.traceExit();
	}

	/**
	 * Splits the duration into days, hours, minutes and seconds and prints only from the largest
	 * non-zero unit down. 90061000 ms gives "1 day(s), 1 hr(s), 1 min, 1 sec", 60000 gives "1 min,
	 * 0 sec" and 750 gives "750 millis".
	 */
	private static synchronized String getExecutionTime(Long millis) {
		logger.traceEntry(String.valueOf(millis));
		int seconds = (int) (millis.longValue() / 1000L) % 60;
		int minutes = (int) (millis.longValue() / 60000L % 60L);
		int hours = (int) (millis.longValue() / 3600000L % 24L);
		int days = (int) (millis.longValue() / 3600000L / 24L);
		String time = "";
		if (days > 0) {
			time = String.format("%d day(s), %d hr(s), %d min, %d sec", new Object[] { Integer.valueOf(days), Integer.valueOf(hours), Integer.valueOf(minutes), Integer.valueOf(seconds) });
		} else if (hours > 0) {
			time = String.format("%d hr(s), %d min, %d sec", new Object[] { Integer.valueOf(hours), Integer.valueOf(minutes), Integer.valueOf(seconds) });
		} else if (minutes > 0) {
			time = String.format("%d min, %d sec", new Object[] { Integer.valueOf(minutes), Integer.valueOf(seconds) });
		} else if (seconds > 0) {
			time = String.format("%d sec", new Object[] { Integer.valueOf(seconds) });
		} else {
			time = String.format("%d millis", new Object[] { millis });
		}
		logger.traceExit();
		return time;
	}

	/**
	 * Sets only a flag on each executor from the latest run; each executor must check
	 * isInterrupted itself for the run to stop.
	 */
	public void stopExecution() {
		logger.traceEntry();
		for (TestsExecutor te : this.testsExecutor) {
			te.isInterrupted = true;
		}
		logger.traceExit();
	}

	/**
	 * Closes each executor's drivers and persona objects in array order. The catch is outside the
	 * loop, so an exception on one executor skips the ones after it.
	 */
	private void initiateWebDriversCleanUp() {
		logger.traceEntry();
		try {
			for (TestsExecutor te : this.testsExecutor) {
				te.initiateWebDriverCleanUp();
				te.closeUserpersonaObjectsIfExist();
			}
		} catch (Exception e) {
			logger.debug("Failed to close driver instance : " + e.getMessage());
			e.printStackTrace();
		}
		logger.traceExit();
	}

	/** URLClassLoader with a public addURL, for the user library classes of CLASS_PATH. */
	static class MyClassLoader extends URLClassLoader {
		/**
		 * The constructor passes the URLs to URLClassLoader, whose parent is the system class
		 * loader; the public addURL lets loadClasses append further locations.
		 */
		MyClassLoader(URL[] urls) { super(urls); }
		@Override
		public void addURL(URL url) { super.addURL(url); }
	}

}
