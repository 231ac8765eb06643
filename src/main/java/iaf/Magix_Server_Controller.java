/*
 * Runs test cases from the command line without the GUI by turning commons-cli options into static
 * UserProperties settings and collecting test-case sheet names in the static selectedSheets set.
 * The names come from three sources: a scan of suite folders, an explicit comma list, or a tag
 * search over the first row of each test-case CSV. The set is then handed once to SpawnThreads.
 * After the run, the totals that HtmlReporter gathered are logged. When a pass percentage was
 * given, the process exits with 0 or 1 depending on whether the actual percentage reaches it.
 */
package iaf;

import au.com.bytecode.opencsv.CSVReader;

import com.brivevik.frameworks.keyword_driven.SpawnThreads;
import com.brivevik.frameworks.keyword_driven.reports.HtmlReporter;
import com.brivevik.frameworks.keyword_driven.utils.IAFProperties;
import com.brivevik.frameworks.keyword_driven.utils.UserProperties;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.Options;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.LoggerContext;

public class Magix_Server_Controller {
	/**
	 * Set to true as soon as a batch run starts, before any option is read.
	 */
	public static boolean Magix_Server_version = false;
	private static Logger logger = LogManager.getLogger(Magix_Server_Controller.class);

	/**
	 * Paths relative to the test cases folder, cleared and refilled by each tag search before any
	 * CSV is opened.
	 */
	List<String> listOfTestcases = new LinkedList<String>();
	/**
	 * Static, so names added by any instance or call accumulate; as a LinkedHashSet it drops
	 * duplicates and keeps insertion order for the run.
	 */
	public static Set<String> selectedSheets = new LinkedHashSet<String>();

	/**
	 * Option order matters here: -TestCaseTags replaces any -testcase value, and -u only sets the
	 * environment file when -e is absent.
	 */
	void executeBatchFile(String[] arguments) {
		logger.traceEntry();

		Magix_Server_version = true;
		// The run logs as the log4j2.xml of the working folder says, the summary included
		((LoggerContext) LogManager.getContext(false)).setConfigLocation(new File(IAFProperties.WORKING_DIRECTORY + IAFProperties.FILE_SEPARATOR + "log4j2.xml").toURI());
		// The engine counts the running test cases on the GUI's controller, which has no view here
		iAF_UI.controller = new iAF_Controller();

		// Only "p" and "headless" take no value; their presence alone switches the setting on.
		Options options = new Options();
		options.addOption("testsuite", true, "Test Suite");
		options.addOption("testcase", true, "test cases from TestCases folder");
		options.addOption("p", false, "parallel execution");
		options.addOption("e", true, "env file");
		options.addOption("u", true, "Path for test artefacts ");
		options.addOption("defBrowser", true, "Default Browser");
		options.addOption("defEnvironment", true, "Default Environment");
		options.addOption("headless", false, "headless");
		options.addOption("ReportsDestination", true, "ReportsDestination");
		options.addOption("PassPercentage", true, "passpercentage");
		options.addOption("TestCaseTags", true, "TestCaseTags");


		String[] testsuite = null;
		String[] testcase = null;
		String sheetFormatTestCase = null, sheetFormatTestSuite = null;

		boolean isParallelExe = false;
		String envfilename = null;


		CommandLine line = null;
		CommandLineParser parser = new GnuParser();

		// passPercentage is kept outside the try so the quality gate after the run can still see
		// it.
		String passPercentage = null , defBrowser = null ,defEnvironment = null,testcaseTag = null,reportsDest=null;

		try {
			line = parser.parse(options, arguments);

			if (line != null) {
				if (line.hasOption("testsuite")) {
					testsuite = line.getOptionValues("testsuite");
				}
				if (line.hasOption("testcase")) {
					testcase = line.getOptionValues("testcase");
				}
				if (line.hasOption("e")) {
					envfilename = line.getOptionValue("e");
					UserProperties.CURRENT_ENVIRONMENT_DETAILS_PROPERTIES_FILE_NAME = envfilename;
				}
				if (line.hasOption("p")) {
					isParallelExe = true;
				}
				if (line.hasOption("TestCaseTags")) {
					testcaseTag = line.getOptionValue("TestCaseTags");
					// The tag search returns a one-element array holding a comma-joined list, so
					// it flows through the same split as a -testcase value.
					testcase = getTestCasesTagsFromTestCase(testcaseTag);
				}
				System.out.println(line.toString());
				if (line.hasOption("PassPercentage")) {
					passPercentage = line.getOptionValue("PassPercentage");
					UserProperties.CICD_EXPECTED_PASS_PERCENTAGE = passPercentage;
				}
				if (line.hasOption("defBrowser")) {
					defBrowser = line.getOptionValue("defBrowser");
					UserProperties.DEFAULT_BROWSER = defBrowser;
				}
				if (line.hasOption("defEnvironment")) {
					defEnvironment= line.getOptionValue("defEnvironment");
					UserProperties.ENVIRONMENT_DETAILS = defEnvironment;
				}
				if (line.hasOption("ReportsDestination")) {
					reportsDest= line.getOptionValue("ReportsDestination");
					UserProperties.BAT_LOCAL_DB_DETAILS = reportsDest;
					logger.info("UserProperties.LOCAL_DB_DETAILS ............."+reportsDest);
				}

				if (line.hasOption("headless")) {
					UserProperties.headLessStatus = "yes";
					
				}

				if (line.hasOption("u")) {
					String[] path = line.getOptionValues("u");
					// Only the first "u" value is used. The properties file is read from it; its
					// EnvironmentDetails.properties is taken unless -e gave a file, which a bare
					// name then finds in this folder.
					UserProperties.readKeywordDrivenPropertiesFile(path[0]);
					if (!line.hasOption("e")) {
						UserProperties.CURRENT_ENVIRONMENT_DETAILS_PROPERTIES_FILE_NAME = path[0]
								+ IAFProperties.FILE_SEPARATOR + "EnvironmentDetails.properties";
					}
				}

				

			}

			logger.info("line 141 " + testsuite);
			// Only the first -testsuite value is used; it is split on commas, and each name is a
			// folder under the test cases folder whose CSV files are added.
			if (testsuite != null && (testsuite.length > 0)) {
				logger.info("line 144 " + testsuite);
				sheetFormatTestSuite = testsuite[0];
				String[] s1 = sheetFormatTestSuite.split(",");
				for (int z = 0; z < s1.length; z++) {
					File folder = new File(UserProperties.PATH_TO_TEST_ARTEFACTS + IAFProperties.FILE_SEPARATOR
							+ IAFProperties.TESTCASES_FOLDER_NAME + IAFProperties.FILE_SEPARATOR + s1[z]);
					logger.info("Folder details line 153 " + folder);
					listFilesForFolder(folder);
				}
			}
			// For example, "-testcase a.csv, ,b.csv" adds "a.csv" and "b.csv"; the blank middle
			// part is trimmed to empty and skipped.
			if (testcase != null && (testcase.length > 0)) {
				sheetFormatTestCase = testcase[0];
				String[] s = sheetFormatTestCase.split(",");

				for (int z = 0; z < s.length; z++) {
					if (!s[z].trim().isEmpty()) {
						selectedSheets.add(s[z].trim());
					}
				}
			}

			// Suite and test-case sources can both feed the same set, and a single run is started
			// with a fresh random UUID string; an empty set only logs the tag, which is null when
			// no tag was given.
			if (!selectedSheets.isEmpty()) {
				new SpawnThreads().startExecution(selectedSheets, isParallelExe, UUID.randomUUID().toString());
			} else {
				logger.info("");
				logger.info("No Testcases selected for the selected Tag {}", testcaseTag);
			}

		}

		catch (Exception e1) {
			// Any failure in parsing, selection or the run is printed and logged, and the summary
			// below still runs.
			e1.printStackTrace();
			logger.error("Exception occured while parsing:: " + e1.getMessage());
		}

		logger.info(" ");
		logger.info("Execution Summary");
		logger.info("------------------------------\n");

		// The status map and totals are static fields of HtmlReporter filled during the run; if
		// nothing ran, they hold whatever they held before.
		for (Map.Entry<String, String> testcase_status : HtmlReporter.map_Of_TestCases_Status_BAT.entrySet()) {
			logger.info(testcase_status.getKey() + " - " + testcase_status.getValue());

		}
		logger.info(" ");
		logger.info(" ");

		logger.info("Total Testcases :" + HtmlReporter.total_TestCases_BAT);
		logger.info("Total Passed :" + HtmlReporter.total_passed_BAT);
		logger.info("Total Failed :" + HtmlReporter.total_Failed_BAT);
		logger.info("Total Skipped :" + HtmlReporter.total_skipped_BAT);
		logger.info("Total Stopped :" + HtmlReporter.total_stopped_BAT);
		logger.info(" ");

		// Without -PassPercentage the method returns normally. With it, for example a gate of 80,
		// an actual 80 exits with 0 and an actual 79 exits with 1. A non-numeric value makes
		// Integer.parseInt throw here, outside the try.
		if (passPercentage != null) {
			
			if (UserProperties.CICD_ACTUAL_PASS_PERCENTAGE >= Integer.parseInt(passPercentage)) {
				logger.info("Quality Gate: " + Integer.parseInt(passPercentage));
				logger.info("Actual Pass percentage: " + UserProperties.CICD_ACTUAL_PASS_PERCENTAGE);
				logger.info(
						"\n ------------------------------\n \n Test Automation Quality Gate is met \n \n ------------------------------ \n ");
				System.exit(0);
			} else {
				logger.info("Quality Gate: " + Integer.parseInt(passPercentage));
				logger.info("Actual Pass percentage: " + UserProperties.CICD_ACTUAL_PASS_PERCENTAGE);
				logger.info(
						"\n------------------------------\n \n Test Automation Quality Gate is not met \n \n ------------------------------ \n ");
				System.exit(1);
			}
		}
	}

	/**
	 * Walks the folder recursively and adds every .csv file as "name[folder]", where folder is the
	 * folder path with its first dirLen + 1 characters cut off. Anything that is not a directory
	 * adds nothing, and an unreadable listing (null) is skipped.
	 */
	public void listFilesForFolder(final File folder) {
		logger.info("from listFilesForFolder() ");
		if (folder.isDirectory()) {
			final File[] files = folder.listFiles();
			if (files != null) {
				for (final File fileEntry : files) {
					if (fileEntry.isDirectory()) {
						listFilesForFolder(fileEntry);
					} else {

						if (fileEntry.getName().endsWith(".csv")) {
							int dirLen = (UserProperties.PATH_TO_TEST_ARTEFACTS + IAFProperties.TESTCASES_FOLDER_NAME)
									.length();

							selectedSheets.add(fileEntry.getName() + "[" + folder.getPath().substring(dirLen + 1) + "]");
						}
					}
				}
			}
		}
		logger.info("end of listFilesForFolder");

	}

	/**
	 * Finds test cases whose first CSV row carries a matching tag and returns them as one
	 * comma-joined string inside a one-element array. Each result keeps its walk position i, so
	 * the order follows the folder walk; files that do not match leave null slots, which are
	 * dropped at the end.
	 */
	private String[] getTestCasesTagsFromTestCase(String tagName) {

		Map<String, String> mapOfTestCasesAndTags = new LinkedHashMap<String, String>();
		listOfTestcases.clear();
		getTestCasesFromTestCasesFolder(new File(IAFProperties.PATH_TO_TESTCASES_FOLDER));
		CSVReader csvReader = null;
		String[] testCaseArray = null;
		String[] nextRecord;

		testCaseArray = new String[listOfTestcases.size()];

		String basePath = IAFProperties.PATH_TO_TESTCASES_FOLDER;

		List<String> listOfTags = new ArrayList<String>();

		// Each tag split on "&" is lowercased, and a test case is picked when its tag cell
		// contains any one of them, for example "smoke&login" selects a cell reading
		// "Smoke,Regression".
		if (tagName.contains("&")) {
			String[] inputTags = tagName.split("&");
			for  (String tag : inputTags) {
				listOfTags.add(tag.toLowerCase());
			}
		} else {
			listOfTags.add(tagName.toLowerCase());
		}

		for (int i = 0; i < listOfTestcases.size(); i++) {
			try {
				csvReader = new CSVReader(new FileReader(new StringBuilder(basePath).append(IAFProperties.FILE_SEPARATOR).append(listOfTestcases.get(i)).toString()));
				// Only the first row is read: it needs more than three cells, "setTags" in cell 1
				// (any case) and the tag text in cell 3.
				if ((nextRecord = csvReader.readNext()) != null) {

					if (nextRecord.length > 3 && nextRecord[1].equalsIgnoreCase("setTags")) {

						
						mapOfTestCasesAndTags.put(listOfTestcases.get(i), nextRecord[3]);

						// the first matching tag is enough to select the test case
						for (String tag : listOfTags) {
							if (nextRecord[3].toLowerCase().contains(tag)) {
								// Entries are split on their last separator: the file name comes
								// after it and the folder path before it, empty for a file directly
								// in the test cases folder.
								String testcaseName = listOfTestcases.get(i).substring(listOfTestcases.get(i).lastIndexOf(IAFProperties.FILE_SEPARATOR) + 1);
								String testCasePath = listOfTestcases.get(i).substring(0, Math.max(0, listOfTestcases.get(i).lastIndexOf(IAFProperties.FILE_SEPARATOR)));
								testCaseArray[i] = new StringBuilder(testcaseName).append("[").append(testCasePath).append("]").toString();
								break;
							}
						}

					}
				}

			} catch (Exception e) {
				// A file that cannot be read or parsed is printed and skipped, and its slot stays
				// null.
				e.printStackTrace();
			} finally {
				if (csvReader != null) {
					try {
						csvReader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// Resetting to null keeps the next iteration's finally from closing this
					// reader again if the next file fails to open.
					csvReader = null;
				}
			}
		}

		List<String> list = new ArrayList<String>();

		for (String testCase : testCaseArray) {
			if (testCase != null && testCase.length() > 0) {
				list.add(testCase);
			}
		}

		// Arrays.toString gives "[a.csv[], b.csv[Login]]"; stripping the outer brackets leaves
		// "a.csv[], b.csv[Login]", whose leading spaces after the comma split are trimmed by the
		// caller. With no match the result is a single empty string, which selects nothing.
		String val = Arrays.toString(list.toArray(new String[list.size()]));
		val = val.substring(1, val.length() - 1);
		return new String[] { val };

	}

	/**
	 * Records every file under dir, of any extension, as the part of its canonical path after the
	 * first occurrence of the test cases folder name plus one separator character; for example
	 * "<root>/<name>/Login/a.csv" becomes "Login/a.csv".
	 */
	private void getTestCasesFromTestCasesFolder(File dir) {


		try {
			for (final File file : dir.listFiles()) {
				if (file.isDirectory()) {
					getTestCasesFromTestCasesFolder(file);
				} else {
					String testCasefilePath = file.getCanonicalPath();

					testCasefilePath = testCasefilePath.substring(testCasefilePath.indexOf(IAFProperties.TESTCASES_FOLDER_NAME) + IAFProperties.TESTCASES_FOLDER_NAME.length() +1);
					listOfTestcases.add(testCasefilePath);

				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

}
