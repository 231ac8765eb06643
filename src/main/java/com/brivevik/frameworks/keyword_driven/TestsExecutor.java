/*
 * Runs keyword-driven test cases stored as CSV rows of step, action, locator, value, print flag
 * and comment. initiateExecution and initiateExecution_withBrowser first check the file with
 * validateCSVFile, which recurses into called reusable blocks, matches each action against a JSON
 * keyword catalogue and tracks block nesting on a stack. They then load the rows into parallel
 * lists with readCSVFile and call executeTestCase, which walks the rows and hands each one to
 * invokeMethods. invokeMethods resolves {name} and ${Sheet.Row} placeholders from the environment
 * Properties and the object repository CSVs, and sends control-flow keywords to BaseLibrary. Every
 * other action goes by reflection to the library class picked by the action's prefix. Data-driven
 * keywords store test-data rows as V_<step>_<column> properties and replay a reusable block once
 * per row through callFunction; results go to a ReporterIntr and the test-management handlers.
 */
package com.brivevik.frameworks.keyword_driven;

import com.brivevik.frameworks.keyword_driven.exceptions.IAFException;
import com.brivevik.frameworks.keyword_driven.exceptions.InvalidTestCaseException;
import com.brivevik.frameworks.keyword_driven.exceptions.TestCaseFailException;
import com.brivevik.frameworks.keyword_driven.exceptions.TestStepFailException;
import com.brivevik.frameworks.keyword_driven.integration.AIOTestManagementHandler;
import com.brivevik.frameworks.keyword_driven.integration.JiraServerTM4JTestManagementHandler;
import com.brivevik.frameworks.keyword_driven.integration.JiraServerXRAYTestManagementHandler;
import com.brivevik.frameworks.keyword_driven.integration.TestMgmtHandler;
import com.brivevik.frameworks.keyword_driven.library.BaseLibrary;
import com.brivevik.frameworks.keyword_driven.reports.DBReports;
import com.brivevik.frameworks.keyword_driven.reports.ReporterDBImpl;
import com.brivevik.frameworks.keyword_driven.reports.ReporterImpl;
import com.brivevik.frameworks.keyword_driven.reports.ReporterIntr;
import com.brivevik.frameworks.keyword_driven.utils.IAFProperties;
import com.brivevik.frameworks.keyword_driven.utils.LibraryLoader;
import com.brivevik.frameworks.keyword_driven.utils.UserProperties;
import com.opencsv.CSVReader;
import com.opencsv.CSVReaderBuilder;
import com.opencsv.RFC4180Parser;
import com.opencsv.RFC4180ParserBuilder;

import iaf.Magix_Server_Controller;
import iaf.TCEditorTabController;
import iaf.iAF_Controller;
import iaf.iAF_UI;
import iaf.ui.control.ActionType;
import iaf.ui.control.ConfirmationDialog;
import iaf.ui.control.InformationDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Paths;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Date;
import java.util.EmptyStackException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.application.Platform;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.owasp.esapi.ESAPI;
import org.owasp.esapi.errors.IntrusionException;
import org.owasp.esapi.errors.ValidationException;

/**
 * Instance fields carry the current test case's rows, placeholder store and run flags between the
 * methods below. initiateExecution clears the row data before each new test case.
 */
public class TestsExecutor {

	private static Logger logger = LogManager.getLogger(TestsExecutor.class);

	// Automation test artifacts layout
	// ---
	// WorkbookName -> folder where the test case files are present
	// SheetName -> test case file name
	// ---
	private String workbookName = null;
	/**
	 * executeTestCase may add a browser suffix to this name. The rerun counters in sheet_prop are
	 * keyed by whatever this name holds at that moment.
	 */
	private String workSheetName = null;

	// Test case data
	// ---
	private List<String> stepList = null;
	/**
	 * Parallel lists filled by readCSVFile. Index i across stepList, actionList, identifierList,
	 * valueList, printStepList and commentsList is CSV row i, columns 0, 1, 2, 3, 4 and 5.
	 * Commented rows are included.
	 */
	private List<String> actionList = null;
	private List<String> identifierList = null;
	private List<String> valueList = null;
	private List<String> commentsList = null;
	/**
	 * Column 4 of each row, handed to the reporter as the print status of the step.
	 */
	private List<String> printStepList = null;

	// Test case runtime data
	// ---
	String step;
	/**
	 * Fields of the row being executed. getDynamicValue reads action from here, and the debug
	 * retry dialog shows step from here.
	 */
	String action;
	String locator;
	String value;
	String comment;
	/**
	 * Index of the row now executing. After the editor reports a save in debug mode, the row is
	 * re-read from disk at this index.
	 */
	int countOfNumber = 0;
	/**
	 * Row index to jump back to, set from BaseLibrary.handleEndWhile; -1 means no jump. The step
	 * loops set i to whilePosition - 1 so that the for loop's i++ lands exactly on it, then reset
	 * this field to -1.
	 */
	private int whilePosition = -1;

	/**
	 * Environment properties loaded in the constructor. They also hold the V_ test-data variables
	 * and are the source for {name} substitution. The same object is passed to every library
	 * instance that updateClsObjs creates, so libraries see the same values.
	 */
	private Properties props = null;
	/**
	 * Last action prefix that matched a library, for example "rest_". updateSaucelabsStatus uses
	 * it to choose which library receives the final status.
	 */
	String classTypePrefix = "";

	// Reporter
	// ---
	ReporterIntr reporter = null;
	/**
	 * Raw value column saved before general {name} substitution. When it contains HEADERS,
	 * getDynamicValue resolves only the innermost placeholder and does not recurse.
	 */
	String headersValues = null;

	// Classes loaded for action method invocations
	// ---
	private Map<String, Class<?>> classTypes = null;
	/**
	 * One instance per library class, created on demand by updateClsObjs. It is emptied for every
	 * new test case, and BaseLibrary is then put back first.
	 */
	private Map<Class<?>, Object> classTypeobjects = null;

	/**
	 * Set to true at the start of each attempt and to false by any failing step. It decides both
	 * the reported status and whether executeTestCase retries.
	 */
	private boolean testCaseStatus;

	/**
	 * Static flag set by the debug watcher thread once a debug button is pressed. The executing
	 * thread polls it every 10 ms and resets it after waking.
	 */
	static boolean quit = false;
	boolean statusQuit = false;
	/**
	 * Handshake flags for debug retries. The dialog sets actionTypeResponse (Yes) or skip
	 * (No/Cancel). The watcher thread sets debugRepeatTestStep once the editor reports "saved",
	 * and the executing thread waits until one of these ends its wait.
	 */
	boolean debugRepeatTestStep;
	boolean actionTypeResponse;
	boolean skip;
	/**
	 * Attempts used so far for the current step in debug mode. Setting it to
	 * DEBUG_REPEAT_TEST_STEP + 1 ends the retry loop.
	 */
	int debugRepeatCount;
	/**
	 * Path of the test case being run, in "File[Folder]" form, kept so that debug actions can
	 * reload the CSV after edits.
	 */
	private String debugTestcase = null;
	/**
	 * Set when ON_FAIL_EXIT_TC stops a run. executeTestCase then moves i past the last row, and
	 * the CSV data-driven keyword skips all its rows.
	 */
	boolean terminate_Execution = false;

	int multi_BrowserCount = 0;
	/**
	 * Browser of the current run. In multi-browser modes it is added to the report file name and
	 * replaces the locator of open actions.
	 */
	private String browserName = null;
	private Date sheetStartDate = null;
	private Date sheetEndDate = null;

	// Object repository directory name with extracted locators
	// ---
	private String objectRepositoryName = null;

	// To hold reusable file names used in the testcase
	// ---
	private Set<String> reusableSheetSet = null;

	// To check for unclosed blocks in the csv file
	// ---
	Stack<String> validateActions = new Stack<String>();

	// sheet specific properties, intended to use for storing the status of rerun
	// of that specific sheet/testcase excel
	Properties sheet_prop = new Properties();

	int attempted_rerun_counter;
	Workbook objectRepoWb = null;
	public static int TotalselectedSheets = 0;
	/**
	 * When true, initiateExecution records the test case as stopped without running it, and the
	 * step loops stop before the next row.
	 */
	boolean isInterrupted;
	Boolean executeCSV = false;
	/**
	 * Error text built by validateCSVFile. A nested reusable-level call appends " Reusable", and a
	 * failure inside it is wrapped with the caller's file name. The final text therefore names
	 * every level, for example "Invalid testcase Smoke/Main.csv  Invalid Reusable ...".
	 */
	String message = "Invalid";
	Boolean validateStatus_From_TCEditor = false;
	DBReports dbreports = new DBReports();
	int runId = 0;
	/**
	 * Id returned by the reporter's setTestCaseData. It is used for the database status updates of
	 * the current test case.
	 */
	int testCaseId = 0;
	private String projectType = null;
	/**
	 * True once executeTestCase has opened the test case's own report. While it is false, the
	 * data-driven keywords open one report per data row, and callFunction writes each row's footer
	 * and status.
	 */
	private boolean executionStatus = false;

	/**
	 * Folder, file, step, action and comment of the row that issued a data-driven keyword. They
	 * are copied before execution so the per-row reports can name that row.
	 */
	private String workbookName_exceuteMultiple = null;
	private String workSheetName_exceuteMultiple = null;
	private String step_exceuteMultiple;
	private String action_exceuteMultiple;
	private String comments_exceuteMultiple;
	/**
	 * Actions of all rows whose step does not start with "//". It is used to detect data-driven
	 * keywords and as the step count given to per-row reports.
	 */
	private List<String> actionList_multipleTestData = null;

	/**
	 * Start time of the current data row. callFunction uses it as the sheet start once
	 * count_ExecuteMultiple is above 0.
	 */
	private Date startTime_ExecuteMultiple;
	private int count_ExecuteMultiple = 0;
	private Date sheetEndDate_ExecuteMultiple = null;
	/**
	 * Report produced for this test case or data row, passed on to the test-management handlers.
	 */
	File reportFile;

	/**
	 * Starts with empty row lists and a passing status. It picks the database or file reporter
	 * from LOCAL_DB_DETAILS, loads the environment properties and registers every library class
	 * from LibraryLoader. No library instance is created here.
	 */
	public TestsExecutor() {
		classTypeobjects = new HashMap<Class<?>, Object>();
		classTypes = new HashMap<String, Class<?>>();
		testCaseStatus = true;

		stepList = new LinkedList<>();
		actionList = new LinkedList<>();
		identifierList = new LinkedList<>();
		valueList = new LinkedList<>();
		commentsList = new LinkedList<>();
		printStepList = new LinkedList<>();
		actionList_multipleTestData = new LinkedList<>();

		if (UserProperties.LOCAL_DB_DETAILS.equalsIgnoreCase("DB")) {
			reporter = new ReporterDBImpl();
		} else {
			reporter = new ReporterImpl();
		}

		// Null when the environment file cannot be read, because the loader returns null on any
		// error.
		props = loadCurrentEnvironmentPropertiesFile();
		classTypes.putAll(LibraryLoader.getLibClsMap());
	}

	/**
	 * Checks a CSV test case before it runs, and recursively every callFunction block it uses.
	 * testCasePath is "File[Folder]"; reusable blocks come as "File.csv[Folder]", "Folder.File", or
	 * "File" of the reusable_blocks folder.
	 * Returns true or throws InvalidTestCaseException carrying this.message.
	 */
	public boolean validateCSVFile(String testCasePath, boolean isReusable) {
		logger.traceEntry();
		logger.debug("testCasePath : {}, isReusable : {} ", testCasePath, isReusable);
		String wbName = null;
		String wsName = null;
		String wbfPath = null;
		String testcaseFolder_Files = null;
		if (isReusable == true) {
			message = message + " Reusable";

		} else {
			// A test case starts from the plain prefix, whatever the one before it left.
			message = "Invalid";
		}
		try {

			if (isReusable) {
				// The form is decided by ".csv" with '[': "Login.csv[Common]" is file Login.csv in
				// folder Common, and "Common.Login" is file Login in folder Common.
				if (testCasePath.contains(".csv") && testCasePath.indexOf('[') >= 0) // Reusable block given in the form File[Folder]
				{
					wsName = testCasePath.substring(0, testCasePath.indexOf('['));
					wbName = testCasePath.substring(testCasePath.indexOf('[') + 1, testCasePath.lastIndexOf(']'));
				} else { // Reusable block given in the form Folder.File, or File of the reusable_blocks folder
					String[] parts = testCasePath.split("\\.");
					// "Common.Login" splits into folder Common and file Login. A name with no '.'
					// keeps the whole text as the file and uses the configured reusable folder.
					wsName = parts.length > 1 ? parts[1] : testCasePath;
					wbName = parts.length > 1 ? parts[0] : UserProperties.REUSABLE_WORKBOOK_NAME;
				}
				// Outside a batch run the path is built under the working directory's artefacts
				// folder; a batch run roots it at PATH_TO_TEST_ARTEFACTS instead.
				if (!UserProperties.from_Bat) {
					// executed from framework
					wbfPath = IAFProperties.WORKING_DIRECTORY + IAFProperties.FILE_SEPARATOR
							+ IAFProperties.TEST_ARTEFACTS_FOLDER_NAME + IAFProperties.FILE_SEPARATOR + "reusable"
							+ IAFProperties.FILE_SEPARATOR + wbName;
				} else {
					// executed from batch file
					wbfPath = UserProperties.PATH_TO_TEST_ARTEFACTS + IAFProperties.FILE_SEPARATOR + "reusable"
							+ IAFProperties.FILE_SEPARATOR + wbName;
				}

			} else {
				// Top-level form "Login.csv[Smoke]": the text before '[' is the file and the text
				// between '[' and the last ']' is the folder. A path without '[' makes substring
				// throw, and the outer catch turns that into InvalidTestCaseException.
				wsName = testCasePath.substring(0, testCasePath.indexOf('['));
				wbName = testCasePath.substring(testCasePath.indexOf('[') + 1, testCasePath.lastIndexOf(']'));
				if (!UserProperties.from_Bat) {
					wbfPath = IAFProperties.PATH_TO_TESTCASES_FOLDER + IAFProperties.FILE_SEPARATOR + wbName;
				} else {
					wbfPath = UserProperties.PATH_TO_TEST_ARTEFACTS + IAFProperties.FILE_SEPARATOR
							+ IAFProperties.TESTCASES_FOLDER_NAME + IAFProperties.FILE_SEPARATOR + wbName;
				}
			}
			// NFD splits accented characters into a base letter plus a combining mark before the
			// path is used.
			wbfPath = Normalizer.normalize(wbfPath, Normalizer.Form.NFD);

			// Append the csv extension when missing
			if (!wsName.contains(".csv")) {
				wsName = wsName + ".csv";
			}

			String testcasePath = wbfPath + IAFProperties.FILE_SEPARATOR + wsName;

			// Short file name for messages: the part after the test cases folder name, such as
			// "Smoke" + separator + "Login.csv". Reusable paths use the folder after the reusable
			// blocks folder name, followed by the file.
			if (testcasePath.contains(IAFProperties.TESTCASES_FOLDER_NAME)) {
				testcaseFolder_Files = testcasePath.substring(testcasePath.indexOf(IAFProperties.TESTCASES_FOLDER_NAME)
						+ IAFProperties.TESTCASES_FOLDER_NAME.length() + 1);
			} else {
				testcaseFolder_Files = (wbfPath.substring(wbfPath.indexOf(IAFProperties.REUSABLE_BLOCKS_FOLDER_NAME)
						+ IAFProperties.REUSABLE_BLOCKS_FOLDER_NAME.length() + 1)) + IAFProperties.FILE_SEPARATOR
						+ wsName;
			}

			RFC4180Parser rfc4180Parser = new RFC4180ParserBuilder().build();
			// The RFC 4180 parser has no escape character; a quote inside a quoted field is
			// written as two quotes.
			try (Reader reader = Files.newBufferedReader(Paths.get(testcasePath));
					CSVReader csvReader = new CSVReaderBuilder(reader).withCSVParser(rfc4180Parser).build()) {
				String[] nextRecord;
				int rownum = 0;
				while ((nextRecord = csvReader.readNext()) != null) {
					// A record needs at least four columns. A shorter record throws an index
					// error, which the outer catch reports as an invalid test case.
					String step = nextRecord[0];
					String action = nextRecord[1];
					String locator = nextRecord[2].trim();
					String value = nextRecord[3].trim();
					// Commented rows are skipped before rownum is counted, so rownum counts only
					// live rows.
					if (step.startsWith("//") || step.equalsIgnoreCase("comment")) {
						continue;
					}
					// An empty action ends validation. After at least one live row, it is taken as
					// the start of trailing blank rows and the method returns true. As the first
					// live row, it means the file is empty.
					if (action.equals("") || (action.length() == 0 && nextRecord.length != 6)) {
						if (rownum >= 1) {
							return true;
						}
						this.message = "Empty file cannot be processed " + testcaseFolder_Files;
						throw new InvalidTestCaseException(this.message);
					}
					// The locator names the reusable block, which is checked by a nested call. The
					// catch also receives the syntax error thrown just below and prefixes the
					// current file name to any nested message. The nested call pushes and pops on
					// the same validateActions stack.
					if (action.equalsIgnoreCase("callFunction") && !step.startsWith("//")) {
						String testcaseInfo = testcaseFolder_Files;
						try {
							if (locator == null || (locator.length() == 0)) {
								this.message = "Incorrect callFunction action syntax @ rowNum : " + rownum
										+ " in the File: " + testcaseFolder_Files;
								throw new InvalidTestCaseException(this.message);

							}
							validateCSVFile(locator, true);
						} catch (Exception e) {
							e.printStackTrace();
							this.message = "Invalid testcase " + testcaseInfo + "  " + this.message;
							throw new InvalidTestCaseException(this.message);
						}
					}

					if (!step.startsWith("//") && !step.equalsIgnoreCase("comment")) {
						// IF and WHILE need a condition in the value column and an empty locator.
						// END_IF and END WHILE must have both columns empty.
						if (action.equalsIgnoreCase("IF") || action.equalsIgnoreCase("WHILE")) {
							if (value.trim().length() == 0 || (locator.trim().length() != 0)) {
								this.message = "Please add the condtion in the value column " + (rownum + 1)
										+ " & Sr No " + step + " in the File: " + testcaseFolder_Files;
								logger.debug(this.message);
								throw new InvalidTestCaseException(this.message);
							}
						} else if (((action.equalsIgnoreCase("END_IF")) || (action.equalsIgnoreCase("END WHILE")))) {
							if (value.trim().length() != 0 || (locator.trim().length() != 0)) {
								this.message = action + " will not have any locator and value please correct it at "
										+ (rownum + 1) + " & Sr No " + step + " in the File: " + testcaseFolder_Files;
								logger.debug(this.message);
								throw new InvalidTestCaseException(this.message);
							}
						}
					}
					// Same prefix rule as invokeMethods: "rest_get" looks up "rest_". On a match
					// the prefix is stripped to "get"; otherwise the default library "" is
					// searched with the full name.
					Class<?> className = null;
					if (ESAPI.encoder().canonicalize(action, true).contains("_")) {
						String actionPref = action.substring(0, action.indexOf("_") + 1);
						className = classTypes.get(actionPref);
						if (className != null) {
							action = action.substring(action.indexOf("_") + 1);
						} else {
							className = classTypes.get("");
						}
					} else {
						className = classTypes.get("");
					}
					// Each library class maps to a JSON catalogue file. The first example of each
					// entry gives the keyword name and shows whether a locator and a value are
					// expected.
					JSONParser parser = new JSONParser();
					try {
						FileReader jsonReader = new FileReader(IAFProperties.PATH_TO_ACTIONDETAILS
								+ IAFProperties.FILE_SEPARATOR + "json" + IAFProperties.FILE_SEPARATOR
								+ UserProperties.mapOfActionLibrariesWithJSONFiles.get(className.getName()));
						Object parse;
						try {
							parse = parser.parse(jsonReader);
						} finally {
							jsonReader.close();
						}
						JSONArray jsonObject = (JSONArray) parse;

						Boolean keywordFound_in_JSON_File = false;
						Iterator<?> itr = jsonObject.iterator();
						while (itr.hasNext()) {
							JSONObject featureJsonObj = (JSONObject) itr.next();
							JSONArray examples = (JSONArray) featureJsonObj.get("examples");
							JSONObject jsonValue = (JSONObject) examples.get(0);
							String actionFromJSON = (String) jsonValue.get("action");

							if (!action.trim().equalsIgnoreCase(actionFromJSON)) {
								continue;
							} else {
								keywordFound_in_JSON_File = true;
								String locatorFromJson = (String) jsonValue.get("locator");
								String valueFromJson = (jsonValue.get("value")).toString();

								// Columns must be filled exactly where the catalogue example fills
								// them. An empty locator where the example has one fails, and so
								// does a filled locator where the example's is empty; the same
								// holds for the value.
								if ((locator.length() == 0 && locatorFromJson.length() != 0)
										|| (locator.length() != 0 && locatorFromJson.length() == 0)
										|| (value.length() == 0 && valueFromJson.length() != 0)
										|| (value.length() != 0 && valueFromJson.length() == 0)) {
									this.message = "Please go through the help tab for the syntax and error at \n Row number "
											+ (rownum + 1) + " & Sr No " + step + " in the File: "
											+ testcaseFolder_Files;
									logger.debug(this.message);
									throw new InvalidTestCaseException(this.message);
								}
								// This keyword's locator must have exactly four '_' separated
								// parts, such as "a_b_c_d".
								if (action.equals("openOnBrowserStack")) {
									String[] OS_BrowserDetails = locator.split("_");
									if (OS_BrowserDetails.length != 4) {
										this.message = "Please go through the help tab for the syntax and error at \n Row number "
												+ (rownum + 1) + " & Sr No " + step + " in the File: "
												+ testcaseFolder_Files;
										logger.debug(this.message);
										throw new InvalidTestCaseException(this.message);
									}
								}
								break;
							}
						}
						if (!keywordFound_in_JSON_File) {
							this.message = "There is no keyword by the name: \"" + action
									+ "\" in MAGiX. \n Please refer Row number " + (rownum + 1) + " & Sr No " + step
									+ " in the File: " + testcaseFolder_Files;
							logger.debug(this.message);
							throw new InvalidTestCaseException(this.message);
						}
					} catch (Exception e) {
						e.printStackTrace();
						throw new InvalidTestCaseException(this.message);
					}
					if (step.startsWith("//") || step.equalsIgnoreCase("comment")) {
						continue;
					}
					if (step.startsWith("/*")) {
						validateActions.push("/*");
					} else {
						try {
							if (step.startsWith("*/")) {
								if (validateActions.isEmpty() || !validateActions.peek().equals("/*")) {
									this.message += "Unable to close multi comment block, there is no multi comment start point. Please check TestStep No: "
											+ rownum + " in the File: " + testcaseFolder_Files;
									throw new InvalidTestCaseException(this.message);
								}
								validateActions.pop();
							} else if (action.equalsIgnoreCase("if") || action.equalsIgnoreCase("while")) {
								if (validateActions.isEmpty() || !validateActions.peek().equals("/*")) {
									validateActions.push(action);
								}
							} else if (action.equalsIgnoreCase("END WHILE")) {
								if (validateActions.isEmpty() || !validateActions.peek().equalsIgnoreCase("while")) {
									this.message += "Unable to close while block, there is no relevant while start point. Please check TestStep No: "
											+ rownum + " in the File: " + testcaseFolder_Files;
									throw new InvalidTestCaseException(this.message);
								}
								validateActions.pop();
							} else if (action.equalsIgnoreCase("else")) {
								if (validateActions.isEmpty() || !validateActions.peek().equalsIgnoreCase("if")) {
									this.message += "Invalid else block, there is no relevant If start point. Please check TestStep No: "
											+ rownum + " in the File: " + testcaseFolder_Files;
									throw new InvalidTestCaseException(this.message);
								}
								validateActions.push(action);
							} else if (action.equalsIgnoreCase("END_IF")) {

								if (!validateActions.isEmpty() && validateActions.peek().equalsIgnoreCase("if")) {
									validateActions.pop();
								} else if (!validateActions.isEmpty()
										&& validateActions.peek().equalsIgnoreCase("else")) {
									validateActions.pop();
									validateActions.pop();
								} else {
									this.message += "Unable to close If block, there is no relevant If start point. Please check TestStep No: "
											+ rownum + " in the File: " + testcaseFolder_Files;
									throw new InvalidTestCaseException(this.message);
								}
							}
						} catch (EmptyStackException ese) {
							// If the validationActions stack is empty
							System.out.println(ese.getMessage());
						}
					}
					rownum++;
				}

				// The loop always ends with nextRecord null, so this check fires only when no live
				// row was seen, for example a file holding only "//" rows.
				if (nextRecord == null && rownum == 0) {
					this.message += "Empty file cannot be processed " + testcaseFolder_Files;
					throw new InvalidTestCaseException(this.message);
				}
			}
		} catch (NoSuchFileException e) {
			this.message += " Testcase not found : " + testcaseFolder_Files;
			throw new InvalidTestCaseException(this.message);
		} catch (Exception e) {
			e.printStackTrace();
			throw new InvalidTestCaseException(this.message);
		}
		// Reset on success, so the rows after a reusable block start from the plain prefix.
		this.message = "Invalid";

		// Blocks still open on validateActions are not an error here. initiateExecution checks the
		// stack after this method returns.
		logger.traceExit();
		return true;
	}

	/**
	 * Editor entry point. It runs validateCSVFile and shows any failure in an information dialog
	 * instead of throwing, returning false in that case.
	 */
	public boolean validateTestCaseFromTCEditor(String Filename, boolean reusablestatus) {
		boolean status = false;
		try {
			status = validateCSVFile(Filename, reusablestatus);
		} catch (InvalidTestCaseException | IntrusionException e) {
			logger.error("InvalidTestCaseException========>" + e.getMessage());
			new InformationDialog("Invalid TestCase Exception").showAlertAndWait(e.getMessage(),
					"/iaf/resources/information1.png");
			e.printStackTrace();
		}
		return status;
	}

	/**
	 * Validates an .xlsx test case sheet. It requires header cells containing NO, ACTION, LOCATOR
	 * and VALUE, recurses into callFunction rows, and checks block nesting on a local stack.
	 * Unlike validateCSVFile, it does not match actions against a keyword catalogue.
	 */
	private boolean validateTestCase(String testCasePath, boolean isReusable)
			throws InvalidTestCaseException, IntrusionException, ValidationException {
		logger.traceEntry();
		logger.debug("testCasePath : {}, isReusable : {} ", testCasePath, isReusable);
		String wbName = null;
		String wsName = null;
		String wbfPath = null;
		Sheet testcase = null;
		InputStream inputStream = null;
		String message = "Invalid";
		if (isReusable == true) {
			message = message + " Reusable";
		}
		try {
			if (isReusable) {
				// Reusable blocks here are written "Book&Sheet" and are read from the working
				// directory's reusable folder as Book.xlsx.
				String[] parts = testCasePath.split("\\&");
				wsName = parts[1];
				wbName = parts[0];
				wbfPath = IAFProperties.WORKING_DIRECTORY + IAFProperties.FILE_SEPARATOR + "reusable"
						+ IAFProperties.FILE_SEPARATOR + wbName + ".xlsx";
			} else {
				wsName = testCasePath.substring(0, testCasePath.indexOf('['));
				wbName = testCasePath.substring(testCasePath.indexOf('[') + 1, testCasePath.lastIndexOf(']'));
				wbfPath = IAFProperties.PATH_TO_TESTCASES_FOLDER + IAFProperties.FILE_SEPARATOR + wbName;
			}

			message = message + " worksheet : " + wsName + " in worrkbook : " + wbName + ". ";
			wbfPath = Normalizer.normalize(wbfPath, Normalizer.Form.NFD);
			inputStream = new FileInputStream(wbfPath);
			Workbook workbook = WorkbookFactory.create(inputStream);
			testcase = workbook.getSheet(wsName);
		} catch (InvalidFormatException e) {
			e.printStackTrace();
			message = message + "Invalid Testcase Format : " + e.getMessage();
			throw new InvalidTestCaseException(message);
		} catch (IOException e) {
			e.printStackTrace();
			message = message + "Testcase not found : " + e.getMessage();
			throw new InvalidTestCaseException(message);
		}

		// getLastRowNum is zero-based, so a value above 0 needs a header plus at least one row. A
		// sheet holding only the header is reported as empty.
		if (testcase != null && testcase.getLastRowNum() > 0) {
			Row row = testcase.getRow(0);

			if (row != null && row.getLastCellNum() >= 3) {
				String cell1 = getStringCellValue(row.getCell(0)).toUpperCase();
				String cell2 = getStringCellValue(row.getCell(1)).toUpperCase();
				String cell3 = getStringCellValue(row.getCell(2)).toUpperCase();
				String cell4 = getStringCellValue(row.getCell(3)).toUpperCase();
				// The headers are canonicalized and matched by containment, so "S NO" passes the
				// first check.
				if (ESAPI.encoder().canonicalize(cell1, true).contains("NO")
						&& ESAPI.encoder().canonicalize(cell2, true).contains("ACTION")
						&& ESAPI.encoder().canonicalize(cell3, true).contains("LOCATOR")
						&& ESAPI.encoder().canonicalize(cell4, true).contains("VALUE")) {
					Stack<String> validateActions = new Stack<String>();

					for (int rowNum = 1; rowNum <= testcase.getPhysicalNumberOfRows(); rowNum++) {
						Row row1 = testcase.getRow(rowNum);
						if (row1 != null) {
							String step = getStringCellValue(row1.getCell(0));
							String action = getStringCellValue(row1.getCell(1));
							String locator = getStringCellValue(row1.getCell(2));
							// callFunction is checked before the comment test, so a callFunction
							// row marked "//" is still validated.
							if (ESAPI.encoder().canonicalize(action, true).equalsIgnoreCase("callFunction")) {
								try {
									validateTestCase(locator, true);
								} catch (Exception e) {
									e.printStackTrace();
									message = message + "Incorrect callFunction action syntax @ rowNum : " + rowNum;
									throw new InvalidTestCaseException(message);
								}
							}
							if (ESAPI.encoder().canonicalize(step, true).startsWith("//")
									|| ESAPI.encoder().canonicalize(step, true).equalsIgnoreCase("comment")) {
								continue;
							}
							if (ESAPI.encoder().canonicalize(step, true).startsWith("/*")) {
								validateActions.push("/*");
								continue;
							}
							try {
								if (ESAPI.encoder().canonicalize(step, true).startsWith("*/")) {
									if (!validateActions.isEmpty() && validateActions.peek().equals("/*")) {
										validateActions.pop();
										continue;
									}
									message = message
											+ "Unable to close multi comment block, there is no multi comment start point. Please check TestStep No: "
											+ rowNum;
									throw new InvalidTestCaseException(message);
								}
								if (ESAPI.encoder().canonicalize(action, true).equalsIgnoreCase("if")
										|| ESAPI.encoder().canonicalize(action, true).equalsIgnoreCase("while")) {
									if (!validateActions.isEmpty() && validateActions.peek().equals("/*")) {
										continue;
									}
									validateActions.push(action);
									continue;
								}
								if (ESAPI.encoder().canonicalize(action, true).equalsIgnoreCase("END WHILE")) {
									if (!validateActions.isEmpty() && ESAPI.encoder()
											.canonicalize(validateActions.peek(), true).equalsIgnoreCase("while")) {
										validateActions.pop();
										continue;
									}
									message = message
											+ "Unable to close while block, there is no relevant while start point. Please check TestStep No: "
											+ rowNum;
									throw new InvalidTestCaseException(message);
								}
								if (ESAPI.encoder().canonicalize(action, true).equalsIgnoreCase("else")) {
									if (!validateActions.isEmpty() && ESAPI.encoder()
											.canonicalize(validateActions.peek(), true).equalsIgnoreCase("if")) {
										validateActions.push(action);
										continue;
									}
									message = message
											+ "Invalid else block, there is no relevant If start point. Please check TestStep No: "
											+ rowNum;
									throw new InvalidTestCaseException(message);
								}
								if (ESAPI.encoder().canonicalize(action, true).equalsIgnoreCase("END_IF")) {
									if (!validateActions.isEmpty() && ESAPI.encoder()
											.canonicalize(validateActions.peek(), true).equalsIgnoreCase("if")) {
										validateActions.pop();
										continue;
									}
									if (!validateActions.isEmpty() && ESAPI.encoder()
											.canonicalize(validateActions.peek(), true).equalsIgnoreCase("else")) {
										validateActions.pop();
										validateActions.pop();
										continue;
									}
									message = message
											+ "Unable to close If block, there is no relevant If start point. Please check TestStep No: "
											+ rowNum;
									throw new InvalidTestCaseException(message);
								}

							} catch (EmptyStackException ese) {
								// If the validationActions stack is empty
								System.out.println(ese.getMessage());
							} finally {
								if (inputStream != null) {
									try {
										inputStream.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							}
						}
					}
					if (validateActions.size() > 0) {
						if (validateActions.contains("/*")) {
							message = message + "One or more multi-comment blocks not closed.";
						} else if (validateActions.contains("if")) {
							message = message + "One or more If blocks not closed.";
						} else if (validateActions.contains("while")) {
							message = message + "One or more If blocks not closed.";
						}
						throw new InvalidTestCaseException(message);
					}
				} else {
					message = message
							+ "Invalid columns found, expected [S NO, ACTION, LOCATOR, VALUE, COMMENT]";
					throw new InvalidTestCaseException(message);
				}
			} else {
				message = message
						+ "Required columns are not found, expected [S NO, ACTION, LOCATOR, VALUE, COMMENT]";
				throw new InvalidTestCaseException(message);
			}
		} else {
			message = message + "Empty file cannot be processed";
			throw new InvalidTestCaseException(message);
		}
		logger.traceExit();
		return true;

	}

	/**
	 * Reads the object repository folder name from the environment properties.
	 * getObjectFromObjectRepository builds its file paths from this name.
	 */
	private void initializeObjects() {
		logger.traceEntry();
		if (props.getProperty("object_repository") != null) {
			objectRepositoryName = props.getProperty("object_repository").trim();
		}

		logger.traceExit();
	}

	/**
	 * Loads every row of the test case, commented rows included, into the parallel lists. It also
	 * records the reusable blocks called and creates an instance of each library the rows need. It
	 * appends to the lists, so initiateExecution and initiateExecution_withBrowser clear them
	 * before calling it.
	 */
	private void readCSVFile(String testCasePath) throws IOException {
		executeCSV = true;
		// Only the first callFunction locator for each folder part before '.' is kept. For
		// example, "Common.Login" followed by "Common.Logout" records only "Common.Login".
		Set<String> reusableSheets = new LinkedHashSet<>();
		reusableSheetSet = new LinkedHashSet<>();
		workSheetName = testCasePath.substring(0, testCasePath.indexOf('['));
		workbookName = testCasePath.substring(testCasePath.indexOf('[') + 1, testCasePath.lastIndexOf(']'));
		String filePath = null;
		if (!UserProperties.from_Bat) {
			filePath = IAFProperties.PATH_TO_TESTCASES_FOLDER + IAFProperties.FILE_SEPARATOR
					+ workbookName + IAFProperties.FILE_SEPARATOR + workSheetName;
		} else {
			filePath = UserProperties.PATH_TO_TEST_ARTEFACTS + IAFProperties.FILE_SEPARATOR
					+ IAFProperties.TESTCASES_FOLDER_NAME + IAFProperties.FILE_SEPARATOR + workbookName
					+ IAFProperties.FILE_SEPARATOR + workSheetName;
		}

		RFC4180Parser rfc4180Parser = new RFC4180ParserBuilder().build();
		Reader reader = Files.newBufferedReader(Paths.get(filePath));
		// Any read error, including a row shorter than six columns, ends loading with an
		// InvalidTestCaseException.
		try (CSVReader csvReader = new CSVReaderBuilder(reader).withCSVParser(rfc4180Parser).build()) {
			String[] nextRecord;
			while ((nextRecord = csvReader.readNext()) != null) {
				String step = nextRecord[0];
				stepList.add(nextRecord[0]);

				String action = nextRecord[1];
				actionList.add(action);
				// Rows whose step starts with "//" are left out of actionList_multipleTestData
				// only.
				if (!step.startsWith("//")) {
					actionList_multipleTestData.add(action);
				}
				String locator = nextRecord[2];
				identifierList.add(locator);

				valueList.add(nextRecord[3]);
				printStepList.add(nextRecord[4]);
				commentsList.add(nextRecord[5]);

				if (action.equalsIgnoreCase("callFunction")) {
					String[] str = locator.split("\\.");
					if (reusableSheets.add(str[0])) {
						reusableSheetSet.add(locator);
					}
				}

				// "rest_get" gives prefix "rest_". An action with no '_', or whose prefix has no
				// library, uses the default class.
				String actionPref = action.contains("_") ? action.substring(0, action.indexOf("_") + 1) : "";
				Class<?> cls = classTypes.get(actionPref);
				if (cls == null) {
					cls = classTypes.get("");
				}

				// Each class gets one instance per test case, built with this executor's reporter
				// and props.
				if (cls != null && !classTypeobjects.containsKey(cls)) {
					updateClsObjs(cls);
				}
			}
		} catch (Exception e) {
			throw new InvalidTestCaseException(
					"Invalid TestCase, unable to read all rows of " + workSheetName + " : " + e.getMessage());
		}
	}

	/**
	 * Runs each selected test case in the set's iteration order. Outside server mode, UI status
	 * hooks run before and after each case.
	 */
	public void initiateExecutions(int runId, String userId, Set<String> selectedSheets) {
		selectedSheets.forEach(sheetName -> {
			if (Magix_Server_Controller.Magix_Server_version) {
				this.initiateExecution(runId, userId, sheetName);
			} else {
				iAF_UI.controller.updateExeStatusBefore();
				this.initiateExecution(runId, userId, sheetName);
				iAF_UI.controller.updateExeStatusAfter();
			}
		});
	}

	/**
	 * Runs the full lifecycle of one test case. If interrupted, it reports the case as stopped.
	 * Otherwise it clears the previous rows, validates, checks for open blocks, resets libraries
	 * to a fresh BaseLibrary, loads rows, sets the rerun counter to 0 and executes. A validation
	 * failure is reported as a skipped case, with its own report, database row and test-management
	 * update; other exceptions are only printed.
	 */
	public void initiateExecution(int runId, String userId, String testCase) {
		logger.traceEntry();
		logger.debug("testCase : {} ", testCase);

		debugTestcase = testCase;
		try {
			sheetStartDate = new Date();
			this.runId = runId;
			// An interrupted run still gets a report and a "stopped" result, so every selected
			// case ends with an outcome.
			if (isInterrupted) {

				String wsName = testCase.substring(0, testCase.indexOf('['));
				String wbName = testCase.substring(testCase.indexOf('[') + 1, testCase.lastIndexOf(']'));
				reporter.setTestCaseDetails(wbName, wsName, null);
				File reportFile = reporter.createLogs();
				reporter.setTestStepDetails("Error", "Execution interrupted", null, null);
				reporter.log("", "Execution interrupted by User", null, new Date());
				reporter.createLogsFooter(sheetStartDate, new Date());
				reporter.setStaticFields("stopped", sheetStartDate, new Date(), 0);
				String testExecTime = getExecutionTime(new Date().getTime() - sheetStartDate.getTime());
				reporter.updateTestCaseDB(runId, testCaseId, "stopped", new Date(), 0);
				TestMgmtHandler.updateResult(wbName, wsName, "stopped", testExecTime, reportFile);
				return;
			}
			this.stepList.clear();
			this.actionList.clear();
			this.identifierList.clear();
			this.valueList.clear();
			this.commentsList.clear();
			this.printStepList.clear();
			this.actionList_multipleTestData.clear();
			// validateActions is a field shared by every validation, so entries left by the
			// previous case must go before this one is checked.
			this.validateActions.clear();
			validateCSVFile(testCase, false);

			String message = "Invalid TestCase ";
			// contains is case-sensitive. Entries pushed as "IF" or "WHILE" select the specific
			// text; any other leftover entry still throws, with the generic prefix.
			if (validateActions.size() > 0) {
				if (validateActions.contains("/*")) {
					message = message + "One or more multi-comment blocks not closed.";
				} else if (validateActions.contains("IF")) {
					message = message + "One or more If blocks not closed.";
				} else if (validateActions.contains("WHILE")) {
					message = message + "One or more while loop is not closed.";
				}
				throw new InvalidTestCaseException(message);
			}

			this.initializeObjects();
			// Library instances from the previous case are dropped. BaseLibrary goes in first,
			// because invokeMethods fetches it for every row; readCSVFile adds the others.
			this.classTypeobjects.clear();
			this.classTypeobjects.put(BaseLibrary.class, new BaseLibrary(reporter, props));
			readCSVFile(testCase);
			// The rerun counter for this sheet starts at 0, and executeTestCase raises it on each
			// retry.
			sheet_prop.put(workSheetName, 0);

			// Must follow readCSVFile, because the project type is derived from the library
			// instances that readCSVFile created.
			setProjectType();
			reporter.setUserUUID(userId);

			this.executeTestCase();
		} catch (InvalidTestCaseException ite) {
			logger.error("InvalidTestCaseException========>" + ite.getMessage());
			String wsName = testCase.substring(0, testCase.indexOf('['));
			String wbName = testCase.substring(testCase.indexOf('[') + 1, testCase.lastIndexOf(']'));
			reporter.setTestCaseDetails(wbName, wsName, null);
			File reportFile = reporter.createLogs();
			reporter.setTestStepDetails("Error", "Execution skipped", null, null);
			reporter.setUserUUID(userId);
			testCaseId = reporter.setTestCaseData(runId, wbName, wsName, reusableSheetSet, sheetStartDate, sheetEndDate,
					projectType);
			reporter.setTestCaseId(testCaseId);
			reporter.setTestStepData(testCaseId, ite.getMessage(), "Error", "Execution skipped");
			reporter.log("", ite.getMessage(), null, new Date());
			reporter.createLogsFooter(sheetStartDate, new Date());
			reporter.setStaticFields("skipped", sheetStartDate, new Date(), 0);
			String testExecTime = getExecutionTime(new Date().getTime() - sheetStartDate.getTime());
			reporter.updateTestCaseDB(runId, testCaseId, "skipped", new Date(), 0);
			TestMgmtHandler.updateResult(wbName, wsName, "skipped", testExecTime, reportFile);
			ite.printStackTrace();
			return;
		} catch (TestCaseFailException tfe) {
			tfe.printStackTrace();
		} catch (IAFException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		logger.traceExit();
	}

	/**
	 * Derives the reporter's project type from the simple class names of the instantiated
	 * libraries. When several match, the last one in the map's iteration order wins; when none
	 * match, the type is "web".
	 */
	private void setProjectType() {
		String projectType = "";
		for (Class<?> classTypeObject : classTypeobjects.keySet()) {
			String library_Name = classTypeObject.getName()
					.substring(classTypeObject.getName().lastIndexOf(".") + 1);
			switch (library_Name) {
			case "WindowsLibrary":
				projectType = "windows";
				break;
			case "RESTLibrary":
				projectType = "rest";
				break;
			case "SoapWSLibrary":
				projectType = "soap";
				break;
			case "SAPLibrary":
				projectType = "sap";
				break;
			case "AppiumBaseLibrary":
				projectType = "appium";
				break;
			case "UFTDEV_WPFLibrary":
				projectType = "uftdev";
				break;
			case "SeeTestLibrary":
				projectType = "seetest";
				break;
			}
		}
		if (projectType.length() > 1) {
			reporter.setProjectType(projectType);
		} else {
			reporter.setProjectType("web");
		}
	}

	/**
	 * Same lifecycle as initiateExecution, but it stores the browser so executeTestCase can rename
	 * the report and replace open locators. It does not call setProjectType.
	 */
	public void initiateExecution_withBrowser(int runId, String userId, String testCase, String browser) {
		logger.traceEntry();
		logger.debug("testCase : {} ", testCase);
		this.debugTestcase = testCase;
		this.browserName = browser;
		try {
			this.runId = runId;
			sheetStartDate = new Date();
			if (this.isInterrupted) {

				String wsName = testCase.substring(0, testCase.indexOf('['));
				String wbName = testCase.substring(testCase.indexOf('[') + 1, testCase.lastIndexOf(']'));
				reporter.setTestCaseDetails(wbName, wsName, null);
				File reportFile = reporter.createLogs();
				reporter.setTestStepDetails("Error", "Execution interrupted", null, null);
				reporter.log("", "Execution interrupted by User", null, new Date());
				reporter.createLogsFooter(sheetStartDate, new Date());
				reporter.setStaticFields("stopped", sheetStartDate, new Date(), 0);
				String testExecTime = getExecutionTime(new Date().getTime() - sheetStartDate.getTime());
				reporter.updateTestCaseDB(runId, testCaseId, "stopped", new Date(), 0);
				TestMgmtHandler.updateResult(wbName, wsName, "stopped", testExecTime, reportFile);
				return;
			}
			this.stepList.clear();
			this.actionList.clear();
			this.identifierList.clear();
			this.valueList.clear();
			this.commentsList.clear();
			this.printStepList.clear();
			this.actionList_multipleTestData.clear();
			this.validateActions.clear();
			validateCSVFile(testCase, false);
			// Leftover open blocks stop the case. The message names END_IF or END WHILE when an
			// entry written "IF" or "WHILE" is found.
			if (this.validateActions != null && !this.validateActions.isEmpty()) {
				String exception_Message = null;
				if (this.validateActions.contains("IF")) {
					exception_Message = "Please make sure to have END_IF for every corresponding IF ";
				} else if (this.validateActions.contains("WHILE")) {
					exception_Message = "Please make sure to have END WHILE for every corresponding WHILE ";
				}
				throw new InvalidTestCaseException(exception_Message);
			}
			initializeObjects();
			this.classTypeobjects.clear();
			this.classTypeobjects.put(BaseLibrary.class, new BaseLibrary(reporter, props));
			readCSVFile(testCase);
			sheet_prop.put(workSheetName, 0);
			reporter.setUserUUID(userId);
			this.executeTestCase();
		} catch (InvalidTestCaseException ite) {
			logger.debug("InvalidTestCaseException========>" + ite.getMessage());
			String wsName = testCase.substring(0, testCase.indexOf('['));
			String wbName = testCase.substring(testCase.indexOf('[') + 1, testCase.lastIndexOf(']'));
			reporter.setTestCaseDetails(wbName, wsName, null);
			File reportFile = reporter.createLogs();
			reporter.setTestStepDetails("Error", "Execution skipped", null, null);
			reporter.setUserUUID(userId);
			testCaseId = reporter.setTestCaseData(runId, wbName, wsName, reusableSheetSet, sheetStartDate, sheetEndDate,
					projectType);
			reporter.setTestCaseId(testCaseId);
			reporter.setTestStepData(testCaseId, ite.getMessage(), "Error", "Execution skipped");
			reporter.log("", ite.getMessage(), null, new Date());
			reporter.createLogsFooter(sheetStartDate, new Date());
			reporter.setStaticFields("skipped", sheetStartDate, new Date(), 0);
			String testExecTime = getExecutionTime(new Date().getTime() - sheetStartDate.getTime());
			reporter.updateTestCaseDB(runId, testCaseId, "skipped", new Date(), 0);
			TestMgmtHandler.updateResult(wbName, wsName, "skipped", testExecTime, reportFile);

			ite.printStackTrace();
			return;
		} catch (TestCaseFailException tfe) {
			tfe.printStackTrace();
		} catch (IAFException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		logger.traceExit();
	}

	/**
	 * Empties the step, action, locator, value and comment lists so that a debug reload through
	 * readCSVFile starts from empty lists.
	 */
	private void clearTestCaseDataValues() {
		stepList.clear();
		actionList.clear();
		identifierList.clear();
		valueList.clear();
		commentsList.clear();
	}

	/**
	 * Runs the loaded rows in order and reports the result. For each row it applies browser and
	 * environment overrides, pauses at debug breakpoints when debugging, calls invokeMethods, and
	 * applies jumps requested through whilePosition and terminate_Execution. A failed case then
	 * runs again recursively while its counter in sheet_prop is below RERUN_FAIL_COUNT. Only the
	 * final attempt writes the footer, the status and the test-management updates.
	 */
	public void executeTestCase() throws IOException {
		logger.traceEntry();

		List<String> listOfBreakPoints = iAF_Controller.listOfBreakPoints;
		boolean debugStatus = iAF_Controller.debugStatus;
		String originalFileName = workSheetName;
		// Every attempt, retries included, starts from a passing status and cleared flags.
		// clearDynamicVariables drops the V_ values left by earlier runs.
		testCaseStatus = true;
		// State of the previous test case run by this executor
		terminate_Execution = false;
		executionStatus = false;
		count_ExecuteMultiple = 0;
		attempted_rerun_counter = 0;
		clearDynamicVariables();

		String printStatus = null;
		sheetStartDate = new Date();

		if (UserProperties.DEFAULT_BROWSER.equalsIgnoreCase("MultiBrowser")
				|| UserProperties.DEFAULT_BROWSER.equalsIgnoreCase("MobileEmulator")) {
			// A multi-browser run with no browser given uses chrome.
			if (browserName == null) {
				browserName = "chrome";
			}
			// The report name gets the browser: "Login.csv" with chrome becomes
			// "Login_CHROME.csv". The rerun counter is keyed by the new name.
			// A rerun keeps the name and the counter it already has.
			if (!workSheetName.split("\\.")[0].endsWith("_" + browserName.toUpperCase())) {
				workSheetName = workSheetName.split("\\.")[0] + "_" + browserName.toUpperCase() + "."
						+ workSheetName.split("\\.")[1];
				sheet_prop.put(workSheetName, 0);
			}
		}
		if (UserProperties.DEFAULT_BROWSER.equalsIgnoreCase("BrowserStackMultiBrowser")
				|| UserProperties.DEFAULT_BROWSER.equalsIgnoreCase("ExperitestMultiBrowser")) {
			// Uses the third '_' part of the browser string, so "a_b_c_d" gives "Login_C.csv".
			// A rerun keeps the name and the counter it already has.
			if (!workSheetName.split("\\.")[0].endsWith("_" + browserName.split("_")[2].toUpperCase())) {
				workSheetName = workSheetName.split("\\.")[0] + "_" + browserName.split("_")[2].toUpperCase() + "."
						+ workSheetName.split("\\.")[1];
				sheet_prop.put(workSheetName, 0);
			}
		}

		// Copied before the loop, so the data-driven keywords can open per-row reports under the
		// names in force at this point.
		workbookName_exceuteMultiple = workbookName;
		workSheetName_exceuteMultiple = workSheetName;
		// && binds tighter than ||. With per-row reports disabled, the case always opens its own
		// report. With them enabled, it does so only when it has no data-driven keyword and more
		// than two live rows. Otherwise executionStatus stays false and reports are opened per
		// data row.
		if ((UserProperties.ENABLE_EXECUTE_TC_SPECIFIC_REPORTS == false)
				|| (!actionList_multipleTestData.contains("executeTC_MultipleTestData")
						&& !actionList_multipleTestData.contains("executeTC_MultipleTestDataExcel"))
						&& actionList_multipleTestData.size() > 2) {
			reporter.setTestCaseDetails(workbookName, workSheetName, reusableSheetSet);
			executionStatus = true;
			reportFile = reporter.createLogs();
			if (UserProperties.LOCAL_DB_DETAILS.equalsIgnoreCase("DB")) {
				testCaseId = reporter.setTestCaseData(runId, workbookName, workSheetName, reusableSheetSet,
						sheetStartDate, sheetEndDate, reporter.getProjectType());
				reporter.setTestCaseId(testCaseId);
				reporter.setNoOfTestSteps(actionList.size());
			}
		}
		UserProperties.VT_SCRIPT_FILE_NAME = workSheetName;
		boolean nextStep = false;

		// The loop also stops once the case is interrupted or a UserProperties API key status flag
		// becomes true.
		for (int i = 0; i < actionList.size() && !isInterrupted && !(UserProperties.API_Key_Status_Applitools);
				i++) {

			step = stepList.get(i).trim();
			action = actionList.get(i);
			locator = identifierList.get(i);
			value = valueList.get(i);
			comment = commentsList.get(i);
			printStatus = printStepList.get(i).trim();

			// In cloud multi-browser modes, the two cloud open actions receive the run's browser
			// string as their locator.
			if ((!UserProperties.DEFAULT_BROWSER.equalsIgnoreCase("None")
					&& (UserProperties.DEFAULT_BROWSER.equalsIgnoreCase("BrowserStackMultiBrowser")
							|| UserProperties.DEFAULT_BROWSER.equalsIgnoreCase("ExperiTestMultiBrowser")))) {
				if (action.equalsIgnoreCase("openOnBrowserStack") || action.equalsIgnoreCase("openBrowser_Experitest"))
					locator = browserName;
			}
			// The value of a cloud open action gets the file name as a prefix. For example,
			// "build1" in Login.csv becomes "Login.csv_build1".
			if (action.equalsIgnoreCase("openOnBrowserStack") || action.equalsIgnoreCase("openBrowser_Experitest")) {
				value = originalFileName + "_" + value;
			}
			// When a default browser is configured, the open action's locator is replaced: with
			// the run's browser in MultiBrowser mode, otherwise with the configured browser name.
			if ((!UserProperties.DEFAULT_BROWSER.equalsIgnoreCase("None"))) {
				if (UserProperties.DEFAULT_BROWSER.equalsIgnoreCase("MultiBrowser")
						&& action.equalsIgnoreCase("open")) {
					locator = browserName;
				} else if (action.equalsIgnoreCase("open"))
					locator = UserProperties.DEFAULT_BROWSER;
			}

			if ((!UserProperties.DEFAULT_BROWSER.equalsIgnoreCase("None"))) {
				if (UserProperties.DEFAULT_BROWSER.equalsIgnoreCase("MobileEmulator")
						&& action.equalsIgnoreCase("openMobileBrowserEmulator")) {
					locator = browserName;
				}
			}
			// A configured environment other than "None" replaces the value of every open action.
			if (UserProperties.ENVIRONMENT_DETAILS != null) {
				if (!UserProperties.ENVIRONMENT_DETAILS.equalsIgnoreCase("None") && action.equalsIgnoreCase("open")) {
					value = UserProperties.ENVIRONMENT_DETAILS;
				}
			}

			this.countOfNumber = i;
			debugRepeatCount = 0;
			skip = false;
			debugRepeatTestStep = false;
			// A row pauses when its step number is in the breakpoint list, or when the previous
			// pause chose "next step". A watcher thread busy-waits on the editor's
			// debugButtonPressed and sets quit, while this thread sleeps in 10 ms steps until quit
			// is set.
			if (debugStatus) {
				if (listOfBreakPoints.size() > 0) {
					for (int k = 0; k < listOfBreakPoints.size(); k++) {
						if (step.equals(listOfBreakPoints.get(k)) || nextStep) {

							iAF_UI.controller.debugExecutionDisable();

							// 1. Starting thread to wait for one of the debug buttons (continue, stop run,
							// next breakpoint, next step); when one is clicked the thread sets quit to
							// true
							Thread thread = new Thread(new Runnable() {
								@Override
								public void run() {
									String msg = null;
									do {
										msg = TCEditorTabController.debugButtonPressed;
									} while (msg == null || (!msg.equals("continue") && !msg.equals("stop Run")
											&& !msg.equals("Go To next BreakPoint") && !msg.equals("next step")));
									quit = true;
								}
							});
							thread.start();

							// 2. Waiting for thread to switch quit=true and then process the steps after
							// current step
							logger.info(
									"Please click on  button continue/stop/go to next step  to proceed for further execution"
											.toUpperCase());

							do {
								try {
									Thread.sleep(10);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							} while (!quit);
							quit = false;

							// 3. Taking action depending on button User clicked
							if (TCEditorTabController.debugButtonPressed.equals("Go To next BreakPoint")
									|| (TCEditorTabController.debugButtonPressed.equalsIgnoreCase("next step"))) {
								if (TCEditorTabController.debugButtonPressed.equalsIgnoreCase("next step"))
									nextStep = true;
								else {
									nextStep = false;
								}
								clearTestCaseDataValues();
								readCSVFile(debugTestcase);
								step = stepList.get(i);
								action = actionList.get(i);
								locator = identifierList.get(i);
								value = valueList.get(i);
								comment = commentsList.get(i);
							} else if (TCEditorTabController.debugButtonPressed.equals("stop Run")) {
								isInterrupted = true;
								if (isInterrupted == true) {
									reporter.setTestStepDetails("Error", "Execution interrupted", null, null);
									reporter.log("", "Execution interrupted by User", null, new Date());
									sheetEndDate = new Date();
									reporter.createLogsFooter(sheetStartDate, sheetEndDate);
									reporter.setStaticFields("stopped", sheetStartDate, sheetEndDate, 0);
									String testExecTime = getExecutionTime(
											sheetEndDate.getTime() - sheetStartDate.getTime());
									TestMgmtHandler.updateResult(workbookName, workSheetName, "stopped", testExecTime,
											reportFile);
									return;
								}
							} else if (TCEditorTabController.debugButtonPressed.equalsIgnoreCase("continue")) {
								// "continue" clears all breakpoints, so no later row pauses. The
								// CSV is reloaded as with the other buttons.
								listOfBreakPoints.clear();
								nextStep = false;
								clearTestCaseDataValues();
								readCSVFile(debugTestcase);
								step = stepList.get(i);
								action = actionList.get(i);
								locator = identifierList.get(i);
								value = valueList.get(i);
								comment = commentsList.get(i);
							}
							// 4. Once User clicks any of the button set empty
							TCEditorTabController.debugButtonPressed = null;
							break;
						}
					}
				}
			}
			step_exceuteMultiple = step;
			action_exceuteMultiple = action;
			comments_exceuteMultiple = comment;
			// Uses the same condition that opened the case report. When per-row reports are in
			// use, this step detail is not written here.
			if ((UserProperties.ENABLE_EXECUTE_TC_SPECIFIC_REPORTS == false)
					|| (!actionList_multipleTestData.contains("executeTC_MultipleTestData")
							&& !actionList_multipleTestData.contains("executeTC_MultipleTestDataExcel"))
							&& actionList_multipleTestData.size() > 2) {

				reporter.setTestStepDetails(step, action, comment, printStatus);

			}
			// In debug mode a failing step can be retried. A dialog asks Yes/No/Cancel. Yes waits
			// until the editor reports "saved", then re-reads the row from disk and runs it again;
			// No or Cancel sets skip and pushes debugRepeatCount past the limit. With
			// DEBUG_REPEAT_TEST_STEP 2 there are at most three attempts (count 0, 1, 2), and the
			// third failure gets no prompt.
			if (debugStatus) {
				while (debugRepeatCount <= UserProperties.DEBUG_REPEAT_TEST_STEP) {
					try {

						reporter.setTestStepStartDate(new Date());
						invokeMethods(step, action, locator, value, comment, i, false);

						// Setting i to the list size ends the loop after its i++.
						if (terminate_Execution) {
							whilePosition = -1;
							i = actionList.size();
						}
						// With whilePosition 4, i becomes 3, and the loop's i++ makes row 4 the
						// next to run.
						if (whilePosition >= 0) {
							i = whilePosition - 1;
							whilePosition = -1;
						}
						break;
					} catch (Exception e) {
						testCaseStatus = false;
						if (debugStatus && (debugRepeatCount < UserProperties.DEBUG_REPEAT_TEST_STEP)) {

							// The dialog must be built on the JavaFX application thread. Its
							// answer comes back only through the shared flags.
							Platform.runLater(new Runnable() {
								@Override
								public void run() {

									ActionType response = new ConfirmationDialog("confirmation").showAlertAndWait(
											"Exception occurred in step no. " + step
													+ " Please click on Yes/No/Cancel buttons  if you want to repeat ",
													"Yes", "No", "Cancel","/iaf/resources/confirmation.png");
									if (response == ActionType.YES) {
										iAF_UI.controller.debugExecutionDisable();
										actionTypeResponse = true;
									} else if (response == ActionType.NO || response == ActionType.CANCEL) {
										actionTypeResponse = false;
										skip = true;
										debugRepeatCount = (UserProperties.DEBUG_REPEAT_TEST_STEP + 1);

									}
								}
							});

							Thread thread = new Thread(new Runnable() {
								@Override
								public void run() {
									String message = null;
									do {
										message = TCEditorTabController.savedStatus;
										if (message != null && actionTypeResponse == true && message.equals("saved")) {
											debugRepeatTestStep = true;
											break;
										}
									} while (skip != true);
								}
							});
							thread.start();

							logger.info("Exception occurred in step no. " + step
									+ " Please click on Yes/No/Cancel buttons  if you want to repeat "
											.toUpperCase());

							while (!(debugRepeatTestStep == true) && !(skip == true)) {
								try {
									Thread.sleep(500);
								} catch (InterruptedException ie) {
									ie.printStackTrace();
								}
							}
							if (debugRepeatTestStep
									&& TCEditorTabController.savedStatus.equals("saved") && actionTypeResponse == true && skip != true) {
								try {
									Thread.sleep(5000);
								} catch (InterruptedException e1) {
									e1.printStackTrace();
								} // process using the new on demand values of the testcase
								// The corrected row replaces the current one, and its comment
								// notes that it was fixed while debugging.
								clearTestCaseDataValues();
								readCSVFile(debugTestcase);
								step = stepList.get(countOfNumber);
								action = actionList.get(countOfNumber);
								locator = identifierList.get(countOfNumber);
								value = valueList.get(countOfNumber);
								comment = commentsList.get(countOfNumber) + " " + "Corrected step " + step
										+ " after debugging";
								reporter.setTestStepDetails(step, action, comment, printStatus);
								actionTypeResponse = false;
								debugRepeatTestStep = false;
								TCEditorTabController.savedStatus = null;
							}
						}
						debugRepeatTestStep = false;
						actionTypeResponse = false;
						debugRepeatCount++;
					}
				}
			} else {
				try {
					reporter.setTestStepStartDate(new Date());
					invokeMethods(step, action, locator, value, comment, i, false);

					if (terminate_Execution) {
						whilePosition = -1;
						i = actionList.size();
					}
					if (whilePosition >= 0) {
						i = whilePosition - 1;
						whilePosition = -1;
					}
				} catch (Exception ex) {
					if (ex != null) {
						if (ex instanceof IllegalArgumentException) {
							if (ex.getMessage() != null && ex.getMessage().contains("wrong number of arguments")) {
								reporter.log(
										"Syntax for action : \'" + action
										+ "\' is invalid. Please check for  null/empty parameters",
										ex.getLocalizedMessage(), null, null, new Date());
								logger.debug("Syntax for action : \'" + action + "\' is invalid .Error: "
										+ ex.getLocalizedMessage());
							}
						}
						ex.printStackTrace();
					}
					testCaseStatus = false;
					// With ON_FAIL_EXIT_TC "true", the first failed step logs a termination step,
					// runs the browser cleanup and leaves the loop.
					if (ESAPI.encoder().canonicalize(UserProperties.ON_FAIL_EXIT_TC, true)
							.equalsIgnoreCase("true")) {
						try {
							reporter.setTestStepDetails("AUTO", "Terminate", "", "");
							reporter.log("", "Execution Terminated by System", null, new Date());
							initiateWebDriverCleanUp();
							terminate_Execution = true;
							break;
						} catch (Exception e) {
							e.printStackTrace();
							break;
						}

					}
				}
			}

		}

		// An interrupted case is reported as stopped and skips both the rerun logic and the passed
		// or failed reporting.
		if (isInterrupted) {
			reporter.setTestStepDetails("Error", "Execution interrupted", null, null);
			reporter.log("", "Execution interrupted by User", null, new Date());
			sheetEndDate = new Date();
			reporter.createLogsFooter(sheetStartDate, sheetEndDate);
			reporter.setStaticFields("stopped", sheetStartDate, sheetEndDate, 0);
			String testExecTime = getExecutionTime(sheetEndDate.getTime() - sheetStartDate.getTime());
			reporter.updateTestCaseDB(runId, testCaseId, "stopped", sheetEndDate, 0);
			TestMgmtHandler.updateResult(workbookName, workSheetName, "stopped", testExecTime, reportFile);
			return;
		}
		if (testCaseStatus == true) {
			logger.info(
					"Test status is passed for Folder : " + workbookName + ", File: " + workSheetName);
		} else {
			logger.info(
					"Test status is failed for Folder : " + workbookName + ", File: " + workSheetName);
			// sheet_prop holds the attempt count for this sheet name. With RERUN_FAIL_COUNT 2, a
			// failing case runs up to three times (counter 0, 1, 2), and only the last call
			// reaches the reporting below.
			int testFailCount = ((Integer) sheet_prop.get(workSheetName)).intValue();
			if (testFailCount < UserProperties.RERUN_FAIL_COUNT) {
				testFailCount++;
				logger.info(
						"!!! Retrying execution of failed testcase. workbook :" + workbookName + ", Sheet: "
								+ workSheetName + ". Attempt No: [" + testFailCount + "]");
				sheet_prop.put(workSheetName, testFailCount);
				executeTestCase();
				return;

			}
		}

		sheetEndDate = new Date();

		int Rerunattempted_counter = ((Integer) sheet_prop.get(workSheetName)).intValue();
		// Only when this case opened its own report. Otherwise callFunction has already written
		// per-row footers and statuses.
		if (executionStatus) {
			if (testCaseStatus == true) {
				reporter.createLogsFooter(sheetStartDate, sheetEndDate);
				reporter.setStaticFields("passed", sheetStartDate, sheetEndDate, Rerunattempted_counter);
				reporter.updateTestCaseDB(runId, testCaseId, "passed", sheetEndDate, Rerunattempted_counter);
			} else {
				reporter.createLogsFooter(sheetStartDate, sheetEndDate);
				reporter.setStaticFields("failed", sheetStartDate, sheetEndDate, Rerunattempted_counter);
				reporter.updateTestCaseDB(runId, testCaseId, "failed", sheetEndDate, Rerunattempted_counter);
			}
		}

		// Each enabled integration receives "Passed" or "Failed" together with the report, and
		// TestMgmtHandler receives the status on every completed run.
		String status = testCaseStatus ? "Passed" : "Failed";
		if (UserProperties.ENABLE_SAUCELABS_EXEC_STATUS) {
			updateSaucelabsStatus(status);
		}
		String testExecTime = getExecutionTime(sheetEndDate.getTime() - sheetStartDate.getTime());
		if (UserProperties.JIRA_SERVER_TM4J_UPDATERESULT.equalsIgnoreCase("true")) {
			JiraServerTM4JTestManagementHandler.loginIntoTM4J(workbookName, workSheetName, status, reportFile);
		}
		if (UserProperties.JIRA_SERVER_TM4_XRAY_UPDATERESULT.equalsIgnoreCase("true")) {
			JiraServerXRAYTestManagementHandler.updateJiraXrayTestCaseStatus(workbookName, workSheetName, status,
					reportFile);
		}
		if (UserProperties.AIO_UPDATERESULT.equalsIgnoreCase("true")) {
			AIOTestManagementHandler.updateAIOStatus(workbookName, workSheetName, status, reportFile, testExecTime);
		}
		TestMgmtHandler.updateResult(workbookName, workSheetName, status, testExecTime, reportFile);
		logger.traceExit();

	}

	/**
	 * Calls the status-update method by reflection on the library chosen by classTypePrefix, or on
	 * the default library. getDeclaredMethod finds only a method declared by that class itself.
	 * Any failure is printed and ignored.
	 */
	public void updateSaucelabsStatus(String status) {
		logger.traceEntry(status);
		try {
			Class<?> className = null;
			if ((classTypePrefix.length() > 0) && (classTypePrefix != null)) {
				className = classTypes.get(classTypePrefix.trim());
			} else {
				className = classTypes.get("");
			}
			if (className == null) {
				return;
			}
			Method method = className.getDeclaredMethod("updateTestCaseStatusToSauceLabs", String.class);
			method.setAccessible(true);
			Object obj = classTypeobjects.get(className);
			if (obj != null) {
				method.invoke(obj, status);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		logger.traceExit();
	}

	/**
	 * Returns whole seconds as text when at least one second has passed, otherwise the raw
	 * milliseconds. For example, 2500 ms gives "2" and 800 ms gives "800".
	 */
	private static synchronized String getExecutionTime(Long millis) {
		logger.traceEntry(millis.toString());
		int seconds = (int) ((millis / 1000));
		String time = "";

		if (seconds > 0) {
			time = String.format("%d", seconds);
		} else {
			time = String.format("%d", millis);
		}
		logger.traceExit();
		return time;

	}

	/**
	 * Executes one row. It trims the fields and returns quietly when BaseLibrary.canExecute
	 * refuses the row. It then substitutes placeholders and routes control-flow and data keywords
	 * to their handlers. Any other action invokes every public method whose name equals the
	 * action, ignoring case, on the chosen library, with arguments built from locator and value,
	 * and finally sleeps for WAIT_BETWEEN_STEPS.
	 */
	private void invokeMethods(String step, String action, String locator, String value, String comment, int index,
			boolean isReuse)
			throws IllegalAccessException, InvocationTargetException, Exception {

		logger.trace("Entering into invokeMethods() parameters[index, isReuse] values [{}, {}]", index, isReuse);

		// Rows with an empty action, such as blank trailing rows, do nothing.
		if (action.trim().isEmpty()) {
			return;
		}
		// A missing {property} fails only the step it is in
		UserProperties.dynamic_errorMessage = null;
		BaseLibrary baselib = (BaseLibrary) this.classTypeobjects.get(BaseLibrary.class);
		step = step.trim();
		action = action.trim();
		locator = locator.trim();
		value = value.trim();
		comment = comment.trim();
		if (!baselib.canExecute(step, action))
			return;
		logger.info(
				"Executing action[step, action, locator, value, comment] values [{}, {}, {}, {}, {}] ",
				step, action, locator, value, comment);
		// IF and WHILE receive both the raw value and the substituted one.
		String valueOrig = value;

		if (step.startsWith("//") || step.equalsIgnoreCase("comment")) {
			// ignore the step if it is commented out
			return;
		}

		// For smartClick, a value of the form ${Sheet.Row} is replaced by its object repository
		// entry. An empty result keeps the literal value and logs an error step.
		if (ESAPI.encoder().canonicalize(value, true).startsWith("${")
				&& (ESAPI.encoder().canonicalize(value, true).endsWith("}")
						&& ESAPI.encoder().canonicalize(action, true).equalsIgnoreCase("smartClick"))) {

			logger.debug("smart click");
			try {
				String actualValue = getObjectFromObjectRepository(value);
				if (actualValue != null && !actualValue.equals(""))
					value = actualValue;
				else {
					reporter.log(action,
							"ERROR : Cannot interpret '[" + value + "]' as a variable, using it as it is", null, null);
					logger.debug(
							"ERROR : Cannot interpret '" + value + "' as a variable, using it as it is");
				}
			} catch (Exception e) {
				reporter.log(action,
						"ERROR : Cannot interpret '[" + value + "]' as a variable, using it as it is", null, null);
				logger.debug(
						"ERROR : cannot interpret variable in the form '${}' in value column for : '" + value
						+ "', using it as it is");
				throw new IAFException(
						"ERROR : cannot interpret variable in the form '${}' in value column for : '" + value
						+ "', using it as it is");
			}
		}
		// Popuphardclick action handling for ${} variable
		else if (ESAPI.encoder().canonicalize(value, true).startsWith("${")
				&& (ESAPI.encoder().canonicalize(value, true).endsWith("}")
						&& ESAPI.encoder().canonicalize(action, true).equalsIgnoreCase("popuphardClick"))) {
			String[] valArr = value.split("&");
			String window = valArr[0].trim();
			String frame = valArr[1].trim();
			String assertValue = valArr[2].trim();
			if (window != "null" && (ESAPI.encoder().canonicalize(window, true).startsWith("${")
					&& ESAPI.encoder().canonicalize(window, true).endsWith("}"))) {
				window = getObjectFromObjectRepository(window);
			}
			if (frame != "null" && (ESAPI.encoder().canonicalize(frame, true).startsWith("${")
					&& ESAPI.encoder().canonicalize(frame, true).endsWith("}"))) {
				frame = getObjectFromObjectRepository(frame);
			}
			if (ESAPI.encoder().canonicalize(assertValue, true).startsWith("${")
					&& ESAPI.encoder().canonicalize(assertValue, true).endsWith("}")
					) {
				assertValue = getObjectFromObjectRepository(assertValue);
			}
			value = window + " & " + frame + " & " + assertValue;
		} else if (ESAPI.encoder().canonicalize(value, true).contains("{")
				&& ESAPI.encoder().canonicalize(value, true).contains("}")
				&& (ESAPI.encoder().canonicalize(action, true).equalsIgnoreCase("rest_readJsonInt")
						|| ESAPI.encoder().canonicalize(action, true).equalsIgnoreCase("rest_readJsonStringValue")
						|| ESAPI.encoder().canonicalize(action, true).equalsIgnoreCase("rest_readXmlIntValue")
						|| ESAPI.encoder().canonicalize(action, true)
						.equalsIgnoreCase("rest_readXmlStringValue"))) {
			try {
				value = getDynamicValue(value);
			} catch (Exception e) {
				reporter.log(action,
						"ERROR : Cannot interpret '[" + value + "]' as a variable, using it as it is", null, null);
				logger.debug(
						"Error in interpreting variables in the braces {} in Value column: \"" + value + "\"");
				throw new IAFException(
						"Error in interpreting variables in the braces {} in Value column: \"" + value + "\"");
			}
		} else if (ESAPI.encoder().canonicalize(step, true).contains("{")
				&& ESAPI.encoder().canonicalize(step, true).contains("}")) {
			try {
				step = getDynamicValue(step);
			} catch (Exception e) {
				reporter.log(action,
						"ERROR : Cannot interpret '[" + step + "]' as a variable, using it as it is", null, null);
				logger.debug(
						"Error in interpreting variables in the braces {} in Value column: \"" + step + "\"");
				throw new IAFException(
						"Error in interpreting variables in the braces {} in Value column: \"" + step + "\"");
			}
		} else if (ESAPI.encoder().canonicalize(value, true).contains("{")
				&& ESAPI.encoder().canonicalize(value, true).contains("}")) {
			try {
				headersValues = value;
				value = getDynamicValue(value);
			} catch (Exception e) {
				reporter.log(action,
						"ERROR : Cannot interpret '[" + value + "]' as a variable, using it as it is", null, null);
				logger.debug(
						"Error in interpreting variables in the braces {} in Value column: \"" + value + "\"");
				throw new IAFException(
						"Error in interpreting variables in the braces {} in Value column: \"" + value + "\"");
			}
		}
		// Locator dynamic variable handling
		if (ESAPI.encoder().canonicalize(locator, true).startsWith("${")
				&& ESAPI.encoder().canonicalize(locator, true).endsWith("}")) {
			try {
				String actualLocator = getObjectFromObjectRepository(locator);
				if (actualLocator.contains("{") && actualLocator.contains("}")) {
					try {
						actualLocator = getDynamicValue(actualLocator);
					} catch (Exception e) {
						reporter.log(action,
								"ERROR : Cannot interpret '[" + actualLocator + "]' as a variable, using it as it is",
								null, null);
						logger.debug(
								"Error in interpreting variables in the braces {} in Locator column \""
										+ actualLocator + "\"");
						throw new IAFException(
								"Error in interpreting variables in the braces {} in Locator column \"" + actualLocator
								+ "\"");
					}
				}
				if (actualLocator != null && !actualLocator.equals(""))
					locator = actualLocator;
				else {
					reporter.log(action,
							"ERROR : Cannot interpret '[" + locator + "]' as a variable, using it as it is", null,
							null);
					logger.debug(
							"ERROR : Cannot interpret '" + locator + "' as a variable, using it as it is");
				}
			} catch (Exception e) {
				reporter.log(action,
						"ERROR : Cannot interpret '[" + locator + "]' as a variable, using it as it is", null, null);
				logger.debug(
						"ERROR : cannot interpret variable in the form '${}' in locator column for : '"
								+ locator + "', using it as it is");
				throw new IAFException(
						"ERROR : cannot interpret variable in the form '${}' in locator column for : '"
								+ locator + "', using it as it is");
			}

		} else if (ESAPI.encoder().canonicalize(locator, true).contains("{")
				&& ESAPI.encoder().canonicalize(locator, true).contains("}")) {
			try {

				locator = getDynamicValue(locator);

			} catch (Exception e) {
				reporter.log(action,
						"ERROR : Cannot interpret '[" + locator + "]' as a variable, using it as it is", null, null);
				logger.debug("Error in interpreting variables in the braces {} in Locator column \"" + locator
						+ "\"");
				throw new IAFException(
						"Error in interpreting variables in the braces {} in Locator column \"" + locator + "\"");
			}
		}
		// Comment block markers go to BaseLibrary, which keeps their state.
		if (ESAPI.encoder().canonicalize(step, true).startsWith("/*")
				|| ESAPI.encoder().canonicalize(step, true).startsWith("*/")) {
			baselib.handleComment(step);
			return;
		}
		if (ESAPI.encoder().canonicalize(action, true).equalsIgnoreCase("IF")) {
			baselib.handleIf(step, action, valueOrig, value);
			return;
		} else if (ESAPI.encoder().canonicalize(action, true).equalsIgnoreCase("ELSE")) {
			baselib.handleElse(step, action);
			return;
		} else if (ESAPI.encoder().canonicalize(action, true).equalsIgnoreCase("END_IF")) {
			baselib.handleEndIf(step, action);
			return;
		} else if (ESAPI.encoder().canonicalize(action, true).equalsIgnoreCase("WHILE")) {
			baselib.handleWhile(step, action, valueOrig, value, index, isReuse);
			return;
		} else if (ESAPI.encoder().canonicalize(action, true).equalsIgnoreCase("END WHILE")) {
			// END WHILE returns the row to jump back to, or a negative value for no jump. The step
			// loop applies it.
			whilePosition = baselib.handleEndWhile(step, action, isReuse);
			return;
		} else if (ESAPI.encoder().canonicalize(action, true).equalsIgnoreCase("LoadSingleTestData")) {
			// "@xlsx" in the locator selects the Excel loader; any other locator reads a CSV.
			if (locator.contains("@xlsx")) {
				LoadSingleTestData(locator, value, step);
			} else {
				LoadSingleTestDataForCSV(locator, value, step);
			}
			return;
		} else if (ESAPI.encoder().canonicalize(action, true).equalsIgnoreCase("executeTC_MultipleTestData")) {
			Execute_MultipleTestDataCSV(locator, value, step);
			return;
		} else if (ESAPI.encoder().canonicalize(action, true).equalsIgnoreCase("executeTC_MultipleTestDataExcel")) {
			if (locator.contains("@xlsx"))
				locator = locator.replace("@xlsx", "");
			executeTC_MultipleTestDataExcel(locator, value, step);
			return;
		} else if (ESAPI.encoder().canonicalize(action, true).equalsIgnoreCase("CallFunction")) {
			callFunction(locator);
			logger.traceExit();
			return;
		}
		// tokens is used only to skip methods. A locator with more than five comma-separated
		// parts, such as "a,b,c,d,e,f", skips every matching method.
		String[] tokens = null;
		if (ESAPI.encoder().canonicalize(locator, true).contains(",")) {
			tokens = locator.split(",");
		}
		// Set values to locator and action for returned error message from
		// customized getters in dynamic variable handling
		if (UserProperties.dynamic_errorMessage != null) {
			action = "ErrorMissingData";
			value = UserProperties.dynamic_errorMessage;
			locator = "";
		}
		Class<?> className = null;
		Object obj = null;
		// Same prefix rule as readCSVFile. classTypePrefix changes only when the prefix matched a
		// library.
		if (ESAPI.encoder().canonicalize(action, true).contains("_")) {
			final String actionPref = action.substring(0, action.indexOf("_") + 1);
			className = classTypes.get(actionPref);
			if (className != null) {
				this.classTypePrefix = actionPref;
				action = action.substring(action.indexOf("_") + 1);
			} else {
				className = classTypes.get("");
			}
		} else {
			className = classTypes.get("");
		}
		if (className == null) {
			this.reporter.log("", "Configured libraries does not contain the action", null, new Date());
			throw new IAFException("Configured libraries does not contain the action: " + action);
		}
		obj = this.classTypeobjects.get(className);
		// A library used only inside reusable blocks gets its instance at its first step
		if (obj == null) {
			updateClsObjs(className);
			obj = this.classTypeobjects.get(className);
		}

		// Execute user persona object
		if (UserProperties.getMapOfUserPersonaTC(this.reporter.getSheetName()) != null
				&& UserProperties.getMapOfUserPersonaTC(reporter.getSheetName()).equals("true")) {
			Method method = className.getDeclaredMethod("genericMethod", String.class, String.class, String.class,
					String.class);
			method.setAccessible(true);
			Object object = classTypeobjects.get(className);
			if (object != null) {
				method.invoke(object, step, action, locator, value);
			}
			if (action.equals("openBrowser_Experitest")) {
				return;
			}
		}

		// getMethods includes inherited public methods. Every overload whose name matches,
		// ignoring case, is tried in turn.
		final Method[] methods = className.getMethods();
		final List<Method> matchingMethods = new ArrayList<Method>();
		for (int i = 0; i < methods.length; ++i) {
			if (ESAPI.encoder().canonicalize(methods[i].getName(), true).equalsIgnoreCase(action)) {
				matchingMethods.add(methods[i]);
			}
		}
		if (matchingMethods.size() == 0) {
			logger.info("ERROR in invoking method. Action does not exit.\"" + action + "\"");
			reporter.log("Error executing Test step : " + action, "Action [" + action + "] does not exit.", null, null,
					new Date());
			throw new TestStepFailException("ERROR in invoking method. Action does not exit.\"" + action + "\"");
		}
		final Object[] varArgs = null;
		for (int i = 0; i < matchingMethods.size(); ++i) {
			final Method meth = matchingMethods.get(i);
			// Methods with more than three parameters are never invoked.
			if (meth.getParameterTypes().length > 3 || (tokens != null && tokens.length > 5)) {
				continue;
			}
			logger.debug("meth invoke : " + action);
			// Which arguments are passed depends on which columns are filled. With both locator
			// and value empty, the method gets no arguments. With only a locator, "id=val" is
			// split at the first '=', so "xpath=//a[@n='1']" becomes ("xpath", "//a[@n='1']"). A
			// locator holding "&&" goes whole as ("locators", locator). A locator without '=', or
			// any locator for action get or delete (a URL), is passed as the only argument.
			if ("".equals(locator) && "".equals(value)) {
				meth.invoke(className.cast(obj), new Object[0]);
			} else if (!"".equals(locator) && "".equals(value)) {
				if (ESAPI.encoder().canonicalize(locator, true).contains("=") && !action.equalsIgnoreCase("get") && !action.equalsIgnoreCase("delete")) {
					if (locator.contains("&&")) {
						final String id = "locators";
						final String val = locator;
						meth.invoke(className.cast(obj), id, val);
					} else {
						final String id = locator.substring(0, locator.indexOf('=')).trim();
						final String val = locator.substring(locator.indexOf('=') + 1).trim();
						meth.invoke(className.cast(obj), id, val);
					}
				} else {
					meth.invoke(className.cast(obj), locator);
				}
			} else if ("".equals(locator) && !"".equals(value)) {
				// With only a value, a varargs method is called with the null varArgs array as its
				// argument list, which Method.invoke treats as no arguments. Any other method gets
				// the value alone.
				if (meth.isVarArgs()) {
					meth.invoke(className.cast(obj), varArgs);
				} else {
					meth.invoke(className.cast(obj), value);
				}
			} else if (meth.isVarArgs()) {
				if (ESAPI.encoder().canonicalize(locator, true).contains("=")) {
					final String id = locator.substring(0, locator.indexOf('=')).trim();
					final String val = locator.substring(locator.indexOf('=') + 1).trim();
					meth.invoke(className.cast(obj), id, val, varArgs);
				} else {
					meth.invoke(className.cast(obj), locator, varArgs);
				}
			} else if (ESAPI.encoder().canonicalize(locator, true).contains("=")) {
				if (ESAPI.encoder().canonicalize(className.getSimpleName(), true).equalsIgnoreCase("RESTLibrary")) {
					meth.invoke(className.cast(obj), locator, value);
				} else if (action.equals("stringCompare") || action.equals("stringSplit")) {
					meth.invoke(className.cast(obj), locator, value);
				} else if (locator.contains("&&")) {
					final String id = "locators";
					meth.invoke(className.cast(obj), id, locator, value);
				} else {
					final String id = locator.substring(0, locator.indexOf('=')).trim();
					final String val = locator.substring(locator.indexOf('=') + 1).trim();
					meth.invoke(className.cast(obj), id, val, value);
				}
			} else {
				// A locator without '=' is passed unchanged, followed by the value.
				meth.invoke(className.cast(obj), locator, value);
			}
		}
		// Wait for threadSleep time before executing next step
		try {
			Thread.sleep(UserProperties.WAIT_BETWEEN_STEPS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		logger.traceExit();
	}

	/**
	 * Runs a reusable block. It resolves "Folder.File", or a plain "File" in the configured
	 * reusable folder, reads the rows into local lists, and invokes each row with isReuse true.
	 * Afterwards it restores the caller's step details on the reporter. When the case has no
	 * report of its own, it also writes the footer and a passed or failed status, which gives one
	 * report per data row.
	 */
	private void callFunction(String reusableSheet) throws Exception {
		logger.traceEntry(reusableSheet);
		logger.debug("reusableSheet : {} ", reusableSheet);
		String workbookNameR = null;
		String sheetNameR = null;
		InputStream inputStream = null;
		try {
			// "Common.Login" reads Common/Login.csv. "Login" reads Login.csv from
			// REUSABLE_WORKBOOK_NAME.
			if (ESAPI.encoder().canonicalize(reusableSheet, true).contains(".")) { // Reusable block given in the
				// form Folder.File
				String[] parts = reusableSheet.split("\\.");
				workbookNameR = parts[0];
				sheetNameR = parts[1];
				if (!sheetNameR.contains(".csv")) {
					sheetNameR = sheetNameR + ".csv";
				}

			} else {
				workbookNameR = UserProperties.REUSABLE_WORKBOOK_NAME;
				sheetNameR = reusableSheet + ".csv";
			}
			List<String> actionList1 = new LinkedList<>();
			List<String> identifierList1 = new LinkedList<>();
			List<String> valueList1 = new LinkedList<>();
			List<String> stepList1 = new LinkedList<>();
			List<String> commentsList1 = new LinkedList<>();
			List<String> printStepList1 = new LinkedList<>();
			String filePath = null;
			if (!UserProperties.from_Bat) {
				filePath = IAFProperties.PATH_TO_REUSABLE_BLOCKS_FOLDER + IAFProperties.FILE_SEPARATOR
						+ workbookNameR + IAFProperties.FILE_SEPARATOR + sheetNameR;
			} else {
				filePath = UserProperties.PATH_TO_TEST_ARTEFACTS + IAFProperties.FILE_SEPARATOR
						+ IAFProperties.REUSABLE_BLOCKS_FOLDER_NAME + IAFProperties.FILE_SEPARATOR + workbookNameR
						+ IAFProperties.FILE_SEPARATOR + sheetNameR;
			}
			RFC4180Parser rfc4180Parser = new RFC4180ParserBuilder().build();
			try (Reader reader = Files.newBufferedReader(Paths.get(filePath));
					CSVReader csvReader = new CSVReaderBuilder(reader).withCSVParser(rfc4180Parser).build();) {
				String[] nextRecord;
				// Rows need six columns. A shorter row throws, and the outer catch marks the test
				// case failed without running the block.
				while ((nextRecord = csvReader.readNext()) != null) {
					stepList1.add(nextRecord[0]);
					actionList1.add(nextRecord[1]);
					identifierList1.add(nextRecord[2]);
					valueList1.add(nextRecord[3]);
					printStepList1.add(nextRecord[4]);
					commentsList1.add(nextRecord[5]);
				}
			}
			// The caller's step, comment and status are saved, because each block row overwrites
			// them on the reporter.
			reporter.log("Executing callFunction action from : " + reusableSheet, new Date());
			String testStepTmp = reporter.getTestStep();
			String commentTmp = reporter.getComment();
			String reportTmp = reporter.getReportStatus();
			boolean exeStatus = true;
			int actionLst = ESAPI.validator().getValidInteger("test", Integer.toString(actionList1.size()),
					Integer.MIN_VALUE, Integer.MAX_VALUE, false);
			for (int i = 0; i < actionLst && isInterrupted == false; i++) {

				String step = stepList1.get(i).trim();
				String action = actionList1.get(i);
				String locator = identifierList1.get(i);
				String value = valueList1.get(i);
				String comment = commentsList1.get(i);
				String printStatus = printStepList1.get(i).trim();
				// Here only the configured default browser replaces the open locator; the
				// multi-browser substitutions of executeTestCase do not apply.
				if (((!UserProperties.DEFAULT_BROWSER.equalsIgnoreCase("None"))) && action.equalsIgnoreCase("open"))
					locator = UserProperties.DEFAULT_BROWSER;
				reporter.setTestStepDetails(step, action, comment, printStatus);

				try {

					invokeMethods(step, action, locator, value, comment, i, true);
					// whilePosition jumps use the block's own row indices, because these rows run
					// with isReuse true.
					if (whilePosition >= 0) {
						i = whilePosition - 1;
						whilePosition = -1;
					}
				}

				catch (Exception ex) {
					ex.printStackTrace();
					testCaseStatus = false;
					exeStatus = false;

					// With ON_FAIL_EXIT_TC "true", the first failing block row ends the block and
					// sets terminate_Execution, which ends the calling test case as well.
					if (ESAPI.encoder().canonicalize(UserProperties.ON_FAIL_EXIT_TC, true)
							.equalsIgnoreCase("true")) {
						try {
							reporter.setTestStepDetails("AUTO", "Terminate", "", "");
							reporter.log("", "Execution Terminated by System", null, new Date());
							initiateWebDriverCleanUp();
							terminate_Execution = true;
							break;
						} catch (Exception e) {
							e.printStackTrace();
							break;
						}
					}
					if (ex instanceof IllegalArgumentException) {
						if (ex.getMessage() != null && ex.getMessage().contains("wrong number of arguments")) {
							reporter.log(
									"Syntax for action : \'" + action
									+ "\' is invalid. Please check for null/empty parameters",
									ex.getLocalizedMessage(), null, null);
							logger.debug("Syntax for action : \'" + action + "\' is invalid .Error: "
									+ ex.getLocalizedMessage());
						}
					}

				}
			}


			// For data-driven rows, the row's own start time becomes the sheet start of its
			// report.
			if (this.count_ExecuteMultiple > 0) {
				sheetStartDate = startTime_ExecuteMultiple;
			}

			this.reporter.setTestStepDetails(testStepTmp, "callFunction", commentTmp, reportTmp);
			// Reads the rerun counter that initiateExecution stored under workSheetName; the
			// lookup needs that key to exist.
			int Rerunattempted_counter = ((Integer) this.sheet_prop.get(workSheetName)).intValue();
			if (!executionStatus) {
				this.sheetEndDate_ExecuteMultiple = new Date();
				if (testCaseStatus == true) {
					reporter.log("End of callFunction action Execution : " + reusableSheet, new Date());
					reporter.createLogsFooter(this.sheetStartDate, this.sheetEndDate_ExecuteMultiple);
					reporter.setStaticFields("passed", this.sheetStartDate, this.sheetEndDate_ExecuteMultiple,
							Rerunattempted_counter);
					reporter.updateTestCaseDB(runId, testCaseId, "passed", this.sheetEndDate_ExecuteMultiple,
							Rerunattempted_counter);
				} else {
					reporter.log("End of callFunction action Execution : " + reusableSheet, new Date());
					reporter.createLogsFooter(this.sheetStartDate, new Date());
					reporter.setStaticFields("failed", this.sheetStartDate, this.sheetEndDate_ExecuteMultiple,
							Rerunattempted_counter);
					reporter.updateTestCaseDB(runId, testCaseId, "failed", this.sheetEndDate_ExecuteMultiple,
							Rerunattempted_counter);
				}
			} else if (exeStatus) {
				reporter.log("End of callFunction action Execution : " + reusableSheet, new Date());
			} else {
				reporter.log("End of callFunction action Execution : " + reusableSheet, null, new Date());
			}

		} catch (Exception e) {
			testCaseStatus = false;
			System.out.println(e.getMessage());
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				inputStream.close();
			}
		}
		logger.traceExit();
	}

	/**
	 * Resolves {name} placeholders from the innermost outward. It takes the last '{', finds its
	 * closing '}' with getMatchingFlowerBaseString, replaces that span using Env_file_Read, and
	 * recurses while a '}' remains. With a=b and b=ok, "{{a}}" becomes "{b}" and then "ok".
	 */
	public String getDynamicValue(String targetValue) {
		logger.traceEntry(targetValue);
		String finalResult = null;
		if (containsClosingBrace(targetValue)) {
			int matchingIndex = getMatchingFlowerBaseString(targetValue, targetValue.lastIndexOf('{'));
			String substr = targetValue.substring(targetValue.lastIndexOf('{'), matchingIndex);
			if (!substr.contains("}")) {
				// When no brace closes, the span runs to the end of the text, and a '}' is added
				// so that Env_file_Read can match it.
				substr = substr + "}";
			}
			String result = Env_file_Read(substr);
			String actualTarget = targetValue.replace(substr, result);
			// HEADERS values get one substitution only. Further braces, such as JSON text, are
			// left as they are.
			if (headersValues != null && headersValues.contains("HEADERS")) {
				finalResult = actualTarget;
			} else {
				if (!containsClosingBrace(actualTarget)) {
					return actualTarget;
				} else {
					finalResult = getDynamicValue(actualTarget);
				}
			}
		} else {
			finalResult = Env_file_Read(targetValue);
			if (!action.equals("writeIntoFile") && action.equals("printMessageAsText")) {
				if (containsClosingBrace(finalResult)) {
					finalResult = getDynamicValue(finalResult);
				}
			}
		}
		logger.traceExit();
		return finalResult;
	}

	/**
	 * Scans forward from index with a brace-depth stack. It returns the index of the '}' that
	 * closes the '{' at index, or expression.length() when none does. A start position that is not
	 * '{' is only logged.
	 */
	private int getMatchingFlowerBaseString(String expression, int index) {
		logger.traceEntry(expression, index);
		if (expression.charAt(index) != '{') {
			logger.info(expression + ", " + index + ": -1" + "\n");
		}
		Stack<Integer> stack = new Stack<Integer>();
		int i;
		for (i = index; i < expression.length(); i++) {
			if (expression.charAt(i) == '{') {
				stack.push((int) expression.charAt(i));
			} else if (expression.charAt(i) == '}') {
				if (!stack.isEmpty()) {
					stack.pop();
				}
				if (stack.empty()) {
					break;
				}
			}
		}
		logger.traceExit();
		return i;
	}

	private boolean containsClosingBrace(String string) {
		Integer count = 0;
		for (char ch : string.toCharArray()) {
			if (ch == '}') {
				count = count + 1;
			}
		}
		if (count >= 1) {
			return true;
		}
		return false;
	}

	/**
	 * Resolves ${Sheet.Row} to a single "Type=value" locator from the matching row's non-empty
	 * columns. It prefers ID, then Name, LinkText, CSSSelector and XPATH. With header
	 * "Unique_ID,ID,XPATH" and row "btnLogin,,//button" it returns "XPATH=//button"; on any error
	 * it returns the current result.
	 */
	public String getObjectFromObjectRepository_BKP(String locator) {
		logger.traceEntry(locator);
		logger.debug("locator : {} ", locator);
		if (!ESAPI.encoder().canonicalize(locator, true).contains(".")) {
			logger.debug("ERROR : Invalid locator : " + locator + ", processing as a plain text");
			return null;
		}

		String actualLocator = "";
		String sheetName = locator.substring(locator.indexOf('{') + 1, locator.indexOf('.'));
		String rowIdentifier = locator.substring(locator.indexOf('.') + 1, locator.lastIndexOf('}'));
		File objectRepoFile;
		if (!UserProperties.from_Bat) {
			objectRepoFile = new File(IAFProperties.WORKING_DIRECTORY + IAFProperties.FILE_SEPARATOR
					+ IAFProperties.TEST_ARTEFACTS_FOLDER_NAME + IAFProperties.FILE_SEPARATOR
					+ UserProperties.OBJECT_REPOSITORY_DIR + IAFProperties.FILE_SEPARATOR + objectRepositoryName
					+ IAFProperties.FILE_SEPARATOR + sheetName + ".csv");
		} else {
			objectRepoFile = new File(UserProperties.PATH_TO_TEST_ARTEFACTS + IAFProperties.FILE_SEPARATOR
					+ UserProperties.OBJECT_REPOSITORY_DIR + IAFProperties.FILE_SEPARATOR + objectRepositoryName
					+ IAFProperties.FILE_SEPARATOR + sheetName + ".csv");
		}
		try {
			String[] nextRecord = null;
			Map<String, String> mapOfLocatorElements = new LinkedHashMap<>();
			Set<String> locators = new LinkedHashSet<>();
			Reader reader = Files.newBufferedReader(Paths.get(objectRepoFile.getPath()));
			au.com.bytecode.opencsv.CSVReader csvReader = new au.com.bytecode.opencsv.CSVReader(reader);

			nextRecord = csvReader.readNext();
			int no_Of_Columns = nextRecord.length;
			for (int k = 0; k < no_Of_Columns; k++) {
				locators.add(nextRecord[k]);
			}
			String[] locs = new String[locators.size()];
			locs = locators.toArray(locs);
			int m = 0;
			String value = "";
			while ((nextRecord = csvReader.readNext()) != null) {
				if (nextRecord[0].equals(rowIdentifier) && (nextRecord[0] != "")) {
					for (int i = 1; i < no_Of_Columns; i++) {
						if (nextRecord[i].trim().length() < 1) {
							continue;
						}
						value = nextRecord[i].trim();
						actualLocator = locs[i];
						actualLocator = actualLocator + "=" + value;
						mapOfLocatorElements.put(locs[i], actualLocator);

					}
				}
				m++;
			}
			Set<String> setOFUniqueLocators = mapOfLocatorElements.keySet();
			for (int i = 0; i < setOFUniqueLocators.size(); i++) {
				if (setOFUniqueLocators.contains("ID")) {
					actualLocator = mapOfLocatorElements.get("ID");
					break;
				} else if (setOFUniqueLocators.contains("Name")) {
					actualLocator = mapOfLocatorElements.get("Name");
					break;
				} else if (setOFUniqueLocators.contains("LinkText")) {
					actualLocator = mapOfLocatorElements.get("LinkText");
					break;
				} else if (setOFUniqueLocators.contains("CSSSelector")) {
					actualLocator = mapOfLocatorElements.get("CSSSelector");
					break;
				} else if (setOFUniqueLocators.contains("XPATH")) {
					actualLocator = mapOfLocatorElements.get("XPATH");
					break;
				}
			}
			csvReader.close();
		} catch (Exception e) {

			return actualLocator;
		}

		return actualLocator;
	}

	/**
	 * Resolves ${Sheet.Row} from objectRepositoryName/Sheet.csv, whose first row gives the locator
	 * type names. The first row whose first cell equals Row yields "Type##=value" for each
	 * non-empty cell, joined by "&&&", starting with Unique_ID and leaving out the Unique_ID and
	 * Comments columns. Header "Unique_ID,ID,XPATH,Comments" with row "btnLogin,login,,main" gives
	 * "Unique_ID##=btnLogin&&&ID##=login".
	 */
	public String getObjectFromObjectRepository(String locator) {
		logger.traceEntry(locator);
		logger.debug("locator : {} ", locator);
		boolean completed = false;
		if (!ESAPI.encoder().canonicalize(locator, true).contains(".")) {
			logger.debug("ERROR : Invalid locator : " + locator + ", processing as a plain text");
			return null;
		}

		String actualLocator = "";
		// "${Login.btn}" gives file Login and row btn. The split is at the first '.', and the row
		// runs to the last '}'.
		String sheetName = locator.substring(locator.indexOf('{') + 1, locator.indexOf('.'));
		String rowIdentifier = locator.substring(locator.indexOf('.') + 1, locator.lastIndexOf('}'));
		File objectRepoFile;
		if (!UserProperties.from_Bat) {
			objectRepoFile = new File(IAFProperties.WORKING_DIRECTORY + IAFProperties.FILE_SEPARATOR
					+ IAFProperties.TEST_ARTEFACTS_FOLDER_NAME + IAFProperties.FILE_SEPARATOR
					+ UserProperties.OBJECT_REPOSITORY_DIR + IAFProperties.FILE_SEPARATOR + objectRepositoryName
					+ IAFProperties.FILE_SEPARATOR + sheetName + ".csv");
		} else {
			objectRepoFile = new File(UserProperties.PATH_TO_TEST_ARTEFACTS + IAFProperties.FILE_SEPARATOR
					+ UserProperties.OBJECT_REPOSITORY_DIR + IAFProperties.FILE_SEPARATOR + objectRepositoryName
					+ IAFProperties.FILE_SEPARATOR + sheetName + ".csv");
		}
		try {
			// Records the repository file used, in a shared UserProperties field.
			UserProperties.OBJECT_REPO_FILE_INFO = objectRepoFile.getPath();
			String[] nextRecord = null;
			StringBuilder arrayOfLocators = new StringBuilder();
			Set<String> locators = new LinkedHashSet<>();
			Reader reader = Files.newBufferedReader(Paths.get(objectRepoFile.getPath()));
			au.com.bytecode.opencsv.CSVReader csvReader = new au.com.bytecode.opencsv.CSVReader(reader);

			nextRecord = csvReader.readNext();
			int no_Of_Columns = nextRecord.length;
			for (int k = 0; k < no_Of_Columns; k++) {
				locators.add(nextRecord[k]);
			}
			String[] locs = new String[locators.size()];
			locs = locators.toArray(locs);
			int m = 0;
			String value = "";
			while ((nextRecord = csvReader.readNext()) != null) {
				if (nextRecord[0].equals(rowIdentifier) && (nextRecord[0] != "")) {
					for (int i = 0; i < no_Of_Columns; i++) {
						if (nextRecord[i].trim().length() < 1) {
							if (i == (no_Of_Columns - 1)) {
								completed = true;
								break;
							}
						} else {
							value = nextRecord[i].trim();
							actualLocator = locs[i];
							// locators which is not required need to be ignored
							if (i == 0)
								arrayOfLocators.append("Unique_ID" + "##=" + nextRecord[0].trim() + "&&&");
							if (actualLocator.equals("Unique_ID") || actualLocator.equals("Comments")) {
							} else {
								arrayOfLocators.append(actualLocator + "##=" + value + "&&&");
							}
							// Reaching the last column of the matching row sets completed, so the
							// scan stops after that row.
							if (i == (no_Of_Columns - 1)) {
								completed = true;
								break;
							}
						}

					}
				}
				if (completed) {
					break;
				}
				m++;
			}
			csvReader.close();
			String resultValue = arrayOfLocators.toString();
			// Drops the trailing "&&&". When no row matched, the result is empty, the trim throws,
			// and the catch returns the empty string.
			resultValue = resultValue.substring(0, (resultValue.length()) - 3);
			return resultValue;
		} catch (Exception e) {

			return actualLocator;
		}

	}

	/**
	 * For locator "Folder.File", reads TestData/Folder/File.csv and treats its first row as
	 * headers. Each row whose first cell equals value sets V_<step>_<header> for every header.
	 * With headers "ID,User", row "r1,bob", value "r1" and step 3, it sets V_3_ID=r1 and
	 * V_3_User=bob. Later matching rows overwrite earlier ones.
	 */
	public void LoadSingleTestDataForCSV(String locator, String value, String currentStep) {
		logger.traceEntry(locator, value, currentStep);
		logger.debug("parameters[locator, value, currentStep] values [{}, {}, {}] ", locator,
				value, currentStep);
		String workbookName = null;
		String SheetName = null;

		String[] wb_Sheet = locator.split("\\.");
		workbookName = wb_Sheet[0];
		SheetName = wb_Sheet[1];

		String wbpath = null;
		if (!UserProperties.from_Bat) {
			wbpath = IAFProperties.WORKING_DIRECTORY + IAFProperties.FILE_SEPARATOR + IAFProperties.TEST_ARTEFACTS_FOLDER_NAME + IAFProperties.FILE_SEPARATOR + "TestData"
					+ IAFProperties.FILE_SEPARATOR + workbookName + IAFProperties.FILE_SEPARATOR
					+ SheetName + ".csv";
		} else {
			wbpath = UserProperties.PATH_TO_TEST_ARTEFACTS + IAFProperties.FILE_SEPARATOR + "TestData"
					+ IAFProperties.FILE_SEPARATOR + workbookName + IAFProperties.FILE_SEPARATOR
					+ SheetName + ".csv";
		}

		List<String> list = new ArrayList<>();
		try {
			RFC4180Parser rfc4180Parser = new RFC4180ParserBuilder().build();
			Reader reader = Files.newBufferedReader(Paths.get(wbpath));
			int headerRow = 0;
			try (CSVReader csvReader = new CSVReaderBuilder(reader).withCSVParser(rfc4180Parser).build()) {
				String[] nextRecord;
				while ((nextRecord = csvReader.readNext()) != null) {
					if (headerRow == 0) {
						for (int k = 0; k < nextRecord.length; k++) {
							list.add(nextRecord[k]);
						}
						headerRow++;
					}
					// The header row is tested as well. A matching row with fewer cells than the
					// header throws and is reported as a failed load.
					if (nextRecord[0].equals(value)) {
						for (int i = 0; i < list.size(); i++) {
							String key = "V_" + currentStep + "_" + list.get(i);
							props.setProperty(key, nextRecord[i]);
							logger.debug("property " + key + " = " + props.getProperty(key));
						}

					}
				}

			} catch (Exception e) {
				logger.debug("Error in executing LoadSingleTestData");
				reporter.log("error in executing LoadSingleTestData", e.getMessage(), null, null, new Date());
				reporter.createStackTraceLog(e.getStackTrace(), e.getMessage());
				throw new IAFException("error in executing LoadSingleTestDataForCSV");
			}
		} catch (Exception e) {
			logger.debug("Error in executing LoadSingleTestData");
			reporter.log("error in executing LoadSingleTestData", e.getMessage(), null, null, new Date());
			reporter.createStackTraceLog(e.getStackTrace(), e.getMessage());
			throw new IAFException("error in executing LoadSingleTestDataForCSV");
		}

	}

	public void LoadSingleTestData(String locator, String value, String currentStep) {
		logger.entry(locator, value, currentStep);
		logger.debug("parameters[locator, value, currentStep] values [{}, {}, {}] ", locator,
				value, currentStep);
		String workbookName = null;
		String SheetName = null;
		InputStream inputStream = null;

		try {
			String[] wb_Sheet = locator.split("\\.");
			workbookName = wb_Sheet[0];
			if (workbookName.endsWith("@xlsx")) {
				workbookName = workbookName.substring(0, workbookName.indexOf("@xlsx"));
			}
			SheetName = wb_Sheet[1];

			String wbpath = null;
			if (!UserProperties.from_Bat) {
				wbpath = Normalizer
						.normalize(
								IAFProperties.WORKING_DIRECTORY + IAFProperties.FILE_SEPARATOR
								+ IAFProperties.TEST_ARTEFACTS_FOLDER_NAME + IAFProperties.FILE_SEPARATOR
								+ "TestData" + IAFProperties.FILE_SEPARATOR + workbookName + ".xlsx",
								Normalizer.Form.NFD);
			} else {
				wbpath = UserProperties.PATH_TO_TEST_ARTEFACTS + IAFProperties.FILE_SEPARATOR + "TestData"
						+ IAFProperties.FILE_SEPARATOR + workbookName + ".xlsx";
			}
			inputStream = new FileInputStream(wbpath);
			Workbook wb = WorkbookFactory.create(inputStream);
			Sheet sheet = wb.getSheet(SheetName);
			Row row = sheet.getRow(0);
			int columnCount = row.getPhysicalNumberOfCells();
			int colNum = 0;
			for (int i = 0; i < columnCount; i++) {
				if (row.getCell(i) != null) {
					String header = row.getCell(i).toString();
					if (header.trim().equalsIgnoreCase("UniqueID")) {
						colNum = i;
						break;
					}
				}
			}

			int rowNum = 0;
			for (int k = 1; k <= sheet.getPhysicalNumberOfRows(); k++) {
				Row row2 = sheet.getRow(k);
				Cell cell2 = row2.getCell(colNum);
				if (cell2 != null) {
					// Forcing string type lets numeric ids compare as text.
					cell2.setCellType(Cell.CELL_TYPE_STRING);
					if (cell2.getStringCellValue().equalsIgnoreCase(value)) {
						rowNum = k;
						break;
					}
				}
			}
			Row row1 = sheet.getRow(rowNum);
			for (int j = 0; j < columnCount; j++) {
				Cell cell1 = row1.getCell(j);
				if (cell1 != null) {
					String key = "V_" + currentStep + "_" + row.getCell(j).toString();
					cell1.setCellType(Cell.CELL_TYPE_STRING);
					if (!cell1.equals("")) {
						props.setProperty(key, cell1.getStringCellValue());
						logger.debug("property " + key + " = " + props.getProperty(key));
					}
				}
			}
		} catch (Exception e) {
			logger.debug("Error in executing LoadSingleTestData");
			reporter.log("error in executing LoadSingleTestData", e.getMessage(), null, null, new Date());
			reporter.createStackTraceLog(e.getStackTrace(), e.getMessage());
			throw new IAFException("error in executing LoadSingleTestData");
		}
		logger.traceExit();
	}

	/**
	 * Runs a reusable block once per selected data row. "Folder.File" reads
	 * TestData/Folder/File.csv, while "sub/dir/Book.Sheet" reads TestData/sub/dir/Book.csv and
	 * ignores Sheet. An optional "(ROW:..)" or "(ID:..)" filter selects rows. Each row's non-empty
	 * cells become V_<step>_<header> properties, a per-row report is opened when the case has
	 * none, and the block named in value is called.
	 */
	public void Execute_MultipleTestDataCSV(String locator, String reusableblockName, String currentStep) {
		logger.traceEntry(locator, reusableblockName, currentStep);
		logger.debug("parameters[locator, reusableblockName, currentStep] values [{}, {}, {}] ", locator,
				reusableblockName, currentStep);
		String workbookName = null;
		String SheetName = null;
		InputStream inputStream = null;
		List<Integer> RowsToBeExecuted = new ArrayList();
		List<String> RowsToBeExecuted_ID = new ArrayList();
		List<String> IdsTobeExecuted = new ArrayList();

		try {
			boolean containsParam = true;
			String param = null;
			String location = null;
			String[] parts = null;

			// "Smoke.Users(ROW:1-3)" gives param "ROW:1-3" and location "Smoke.Users".
			if (locator.contains("(")) {
				Pattern pattern = Pattern.compile("\\(([^)]+)\\)");
				Matcher matcher = pattern.matcher(locator);
				while (matcher.find()) {
					param = matcher.group(1);
					location = locator.replace("(" + param + ")", "");
					parts = location.split("\\.");
				}

			} else {
				parts = locator.split("\\.");
				containsParam = false;
			}
			String subFolderPath = "";
			workbookName = parts[0];
			SheetName = parts[1];
			String[] folders = null;
			String actualworkbookname = null;
			String path = null;
			if (workbookName.contains("/")) {
				folders = workbookName.split("/");

				actualworkbookname = folders[folders.length - 1];
				for (int k = 0; k < folders.length - 1; k++) {
					subFolderPath = subFolderPath + System.getProperty("file.separator") + folders[k];
				}

				if (!UserProperties.from_Bat) {
					path = IAFProperties.WORKING_DIRECTORY + System.getProperty("file.separator")
					+ IAFProperties.TEST_ARTEFACTS_FOLDER_NAME + System.getProperty("file.separator")
					+ "TestData" + System.getProperty("file.separator") + subFolderPath
					+ System.getProperty("file.separator") + actualworkbookname + ".csv";
				} else {
					path = UserProperties.PATH_TO_TEST_ARTEFACTS + IAFProperties.FILE_SEPARATOR
					+ "TestData" + System.getProperty("file.separator") + subFolderPath
					+ System.getProperty("file.separator") + actualworkbookname + ".csv";
				}
			} else {
				if (!UserProperties.from_Bat) {
					path = IAFProperties.WORKING_DIRECTORY + IAFProperties.FILE_SEPARATOR + IAFProperties.TEST_ARTEFACTS_FOLDER_NAME
							+ IAFProperties.FILE_SEPARATOR + "TestData" + IAFProperties.FILE_SEPARATOR + workbookName
							+ IAFProperties.FILE_SEPARATOR + SheetName + ".csv";
				} else {
					path = UserProperties.PATH_TO_TEST_ARTEFACTS + IAFProperties.FILE_SEPARATOR + "TestData"
							+ IAFProperties.FILE_SEPARATOR + workbookName + IAFProperties.FILE_SEPARATOR
							+ SheetName + ".csv";
				}
			}

			Reader reader = Files.newBufferedReader(Paths.get(path));
			au.com.bytecode.opencsv.CSVReader csvReader = new au.com.bytecode.opencsv.CSVReader(reader);
			String[] nextRecord = csvReader.readNext();
			List<String> headerRow = new ArrayList<>();
			List<Integer> headerColumns = new ArrayList<>();
			List<List<String>> dataRows = new ArrayList<>();
			int noOfColumnsCSV = nextRecord.length;

			// Blank header cells are dropped. headerColumns keeps the original indices so data
			// cells are read from the right column: header "ID,,User" gives headerRow [ID, User]
			// and headerColumns [0, 2].
			for (int i = 0; i < noOfColumnsCSV; i++) {
				if (nextRecord[i] == null || nextRecord[i].isEmpty()) {
					continue;
				}
				headerRow.add(nextRecord[i]);
				headerColumns.add(i);
			}
			noOfColumnsCSV = headerRow.size();

			String key = null;
			String stepName = currentStep;

			if (containsParam) {
				String[] paramParts = param.split(":");
				// "ROW:2", "ROW:1,3" and "ROW:2-4" select 2; 1 and 3; and 2, 3 and 4. The numbers
				// are matched against the integer value of each row's first column, not against
				// row positions in the file.
				if (paramParts[0].equalsIgnoreCase("ROW")) {
					if (!paramParts[1].contains(",") && !paramParts[1].contains("-")) {
						RowsToBeExecuted.add(Integer.parseInt(paramParts[1].trim()));
					}
					if (paramParts[1].contains(",")) {
						String[] rows = paramParts[1].split(",");
						for (int k = 0; k < rows.length; k++) {
							RowsToBeExecuted.add(Integer.parseInt(rows[k]));
						}
					}
					if (paramParts[1].contains("-")) {
						String[] range = paramParts[1].split("-");
						int start = Integer.parseInt(range[0]);
						int end = Integer.parseInt(range[1]);
						for (int k = start; k <= end; k++) {
							RowsToBeExecuted.add(k);
						}
					}
				}
				// A single ID or a comma list is matched as text against a row's first non-empty
				// selected cell. "ID:5-7" adds numbers that are matched like ROW.
				if (paramParts[0].equalsIgnoreCase("ID")) {
					if (!paramParts[1].contains(",") && !paramParts[1].contains("-")) {
						RowsToBeExecuted_ID.add(paramParts[1].trim());
					}
					if (paramParts[1].contains(",")) {
						String[] ids = paramParts[1].split(",");
						for (int k = 0; k < ids.length; k++) {
							IdsTobeExecuted.add(ids[k]);
						}
						for (int i = 0; i < IdsTobeExecuted.size(); i++) {
							RowsToBeExecuted_ID.add(IdsTobeExecuted.get(i));
						}

					}
					if (paramParts[1].contains("-")) {
						logger.debug(paramParts[1]);
						String[] range = paramParts[1].split("-");
						int start = Integer.parseInt(range[0]);
						int end = Integer.parseInt(range[1]);
						logger.debug(start + "----" + end);
						for (int k = start; k <= end; k++) {
							RowsToBeExecuted.add(k);
						}
					}
				}

				// A row is kept starting from its first non-empty cell that is a selected ID, or
				// from column 0 when that cell's number is a selected ROW. Later non-empty cells
				// follow it, and empty cells are skipped.
				while ((nextRecord = csvReader.readNext()) != null) {
					List<String> newList = new ArrayList<>();
					for (int k = 0; k < noOfColumnsCSV; k++) {
						if (nextRecord[headerColumns.get(k)].trim().length() == 0) {
							continue;
						}
						if (newList.isEmpty()) {
							if (!RowsToBeExecuted_ID.isEmpty()
									&& RowsToBeExecuted_ID.contains(nextRecord[headerColumns.get(k)].trim())) {
								newList.add(nextRecord[headerColumns.get(k)]);
							} else if (k == 0 && !RowsToBeExecuted.isEmpty() && RowsToBeExecuted.contains(Integer.parseInt(nextRecord[headerColumns.get(k)].trim()))) {
								newList.add(nextRecord[headerColumns.get(k)]);
							}
						} else {
							newList.add(nextRecord[headerColumns.get(k)]);
						}
					}
					if (!newList.isEmpty()) {
						dataRows.add(newList);
					}
				}

				if (!terminate_Execution) {
					for (List<String> csv : dataRows) {
						startTime_ExecuteMultiple = new Date();

						// Only with per-row reports enabled and no case report. Each kept row then
						// gets its own report header and database row.
						if (!executionStatus && (UserProperties.ENABLE_EXECUTE_TC_SPECIFIC_REPORTS == true)) {

							reporter.setTestCaseDetails(workbookName_exceuteMultiple, workSheetName_exceuteMultiple,
									reusableSheetSet);
							if (UserProperties.LOCAL_DB_DETAILS.equalsIgnoreCase("DB")) {
								testCaseId = reporter.setTestCaseData(runId, workbookName, workSheetName,
										reusableSheetSet, sheetStartDate, sheetEndDate, reporter.getProjectType());
								reporter.setTestCaseId(testCaseId);
								reporter.setNoOfTestSteps(actionList_multipleTestData.size());
							}

							reporter.setTestStepDetails(step_exceuteMultiple, action_exceuteMultiple,
									comments_exceuteMultiple, null);

							count_ExecuteMultiple++;
						}

						String uniqueID = null;
						if (!csv.isEmpty()) {
							String UniqueId_ExecuteMultiple = null;
							for (int r = 0; r < csv.size(); r++) {
								key = "V_" + stepName + "_" + headerRow.get(r);
								String value = csv.get(r);
								uniqueID = value;
								if (r == 0)
									UniqueId_ExecuteMultiple = csv.get(r);
								if (headerRow.get(r) != null) {
									if (!value.trim().equals("")) {
										props.setProperty(key, value);
										logger.debug("property " + key + " = " + props.getProperty(key));
										// The report file is named after the row's first value and
										// is created when the first cell is stored.
										if (!executionStatus && (r == 0)) {
											reportFile = reporter
													.createLogsForMultipleTestData(UniqueId_ExecuteMultiple);
										}
									}
								}
							}

						}
						// V_ properties are not cleared between rows. A column left empty in this
						// row keeps the value from the previous row.
						if (!uniqueID.isEmpty()) {
							callFunction(reusableblockName);
						}
						System.out.print("\n");

					}
				}
			} else {

				// Without a filter, every data row runs. A per-row report opens only when the
				// first two cells are non-empty.
				while ((nextRecord = csvReader.readNext()) != null) { // execute all rows
					String uniqueID = null;
					startTime_ExecuteMultiple = new Date();

					if (nextRecord[0].length() != 0 && nextRecord[1].length() != 0 && !executionStatus
							&& (UserProperties.ENABLE_EXECUTE_TC_SPECIFIC_REPORTS == true)) {
						reporter.setTestCaseDetails(workbookName_exceuteMultiple, workSheetName_exceuteMultiple,
								reusableSheetSet);
						if (UserProperties.LOCAL_DB_DETAILS.equalsIgnoreCase("DB")) {
							testCaseId = reporter.setTestCaseData(runId, workbookName, workSheetName, reusableSheetSet,
									sheetStartDate, sheetEndDate, reporter.getProjectType());
							reporter.setTestCaseId(testCaseId);
							reporter.setNoOfTestSteps(actionList_multipleTestData.size());

						}

						reporter.setTestStepDetails(step_exceuteMultiple, action_exceuteMultiple,
								comments_exceuteMultiple, null);

						count_ExecuteMultiple++;
					}
					String UniqueId_ExecuteMultiple = null;
					for (int k = 0; k < noOfColumnsCSV; k++) {
						uniqueID = nextRecord[headerColumns.get(k)];
						if (k == 0)
							UniqueId_ExecuteMultiple = uniqueID;

						if ((uniqueID == null || uniqueID.isEmpty())) {
							continue;
						}

						key = "V_" + stepName + "_" + headerRow.get(k);
						String value = uniqueID;

						if (headerRow.get(k) != null) {
							if (!value.trim().equals("")) {
								props.setProperty(key, value);
								logger.debug("property " + key + " = " + props.getProperty(key));
								if (!executionStatus && (k == 0)) {
									reportFile = reporter.createLogsForMultipleTestData(UniqueId_ExecuteMultiple);
								}
							}
						}
					}
					// Rows whose first cell is empty store their other cells but do not run the
					// block.
					if (UniqueId_ExecuteMultiple != null && !UniqueId_ExecuteMultiple.isEmpty()) {
						callFunction(reusableblockName);
					}
				}
			}
			csvReader.close();

		} catch (Exception e) {
			logger.debug(e);
			logger.debug("Error in executing executeTC_MultipleTestData");
			reporter.log("error in executing executeTC_MultipleTestData", e.getMessage(), null, null, new Date());
			reporter.createStackTraceLog(e.getStackTrace(), e.getMessage());
			throw new IAFException("error in executing executeTC_MultipleTestData ");
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		logger.traceExit();
	}

	/**
	 * Excel counterpart of Execute_MultipleTestDataCSV. The file is always under
	 * PATH_TO_TEST_ARTEFACTS as TestData/Book.xlsx or TestData/sub/dir/Book.xlsx, and the sheet
	 * comes from the locator. ROW numbers are sheet row indices, with 0 being the header. ID
	 * values are turned into row indices with findRow.
	 */
	public void executeTC_MultipleTestDataExcel(String locator, String reusableblockName, String currentStep) {
		logger.traceEntry();
		logger.debug("parameters[locator, reusableblockName, currentStep] values [{}, {}, {}] ", locator,
				reusableblockName, currentStep);
		String workbookName = null;
		String SheetName = null;

		InputStream inputStream = null;
		List<Integer> RowsToBeExecuted = new ArrayList();
		List<String> IdsTobeExecuted = new ArrayList();

		try {
			boolean containsParam = true;
			String param = null;
			String location = null;
			String[] parts = null;

			if (locator.contains("(")) {
				Pattern pattern = Pattern.compile("\\(([^)]+)\\)");
				Matcher matcher = pattern.matcher(locator);
				while (matcher.find()) {
					param = matcher.group(1);
					location = locator.replace("(" + param + ")", "");
					parts = location.split("\\.");
				}

			} else {
				parts = locator.split("\\.");
				containsParam = false;
			}
			String subFolderPath = "";
			workbookName = parts[0];
			SheetName = parts[1];
			String[] folders = null;
			String actualworkbookname = null;
			String path = null;
			if (workbookName.contains("/")) {
				folders = workbookName.split("/");

				actualworkbookname = folders[folders.length - 1];
				for (int k = 0; k < folders.length - 1; k++) {
					subFolderPath = subFolderPath + System.getProperty("file.separator") + folders[k];
				}
				path = UserProperties.PATH_TO_TEST_ARTEFACTS + System.getProperty("file.separator") + "TestData"
						+ System.getProperty("file.separator") + subFolderPath + System.getProperty("file.separator")
						+ actualworkbookname + ".xlsx";
			} else {
				path = UserProperties.PATH_TO_TEST_ARTEFACTS + System.getProperty("file.separator") + "TestData"
						+ System.getProperty("file.separator") + workbookName + ".xlsx";
			}

			inputStream = new FileInputStream(path);
			Workbook wb = WorkbookFactory.create(inputStream);
			Sheet sheet = wb.getSheet(SheetName);
			Row row1 = sheet.getRow(0);
			int columnCount = row1.getPhysicalNumberOfCells();
			String key = null;
			String stepName = currentStep;

			if (containsParam) {
				String[] paramParts = param.split(":");
				if (paramParts[0].equalsIgnoreCase("ROW")) {
					if (!paramParts[1].contains(",") && !paramParts[1].contains("-")) {
						RowsToBeExecuted.add(Integer.parseInt(paramParts[1].trim()));
					}
					if (paramParts[1].contains(",")) {
						String[] rows = paramParts[1].split(",");
						for (int k = 0; k < rows.length; k++) {
							RowsToBeExecuted.add(Integer.parseInt(rows[k]));
						}
					}
					if (paramParts[1].contains("-")) {
						String[] range = paramParts[1].split("-");
						int start = Integer.parseInt(range[0]);
						int end = Integer.parseInt(range[1]);
						for (int k = start; k <= end; k++) {
							RowsToBeExecuted.add(k);
						}
					}
				}
				if (paramParts[0].equalsIgnoreCase("ID")) {
					if (!paramParts[1].contains(",") && !paramParts[1].contains("-")) {
						// findRow returns 0 for an id it cannot find.
						RowsToBeExecuted.add(findRow(sheet, paramParts[1].trim()));
					}
					if (paramParts[1].contains(",")) {
						String[] ids = paramParts[1].split(",");
						for (int k = 0; k < ids.length; k++) {
							IdsTobeExecuted.add(ids[k]);
						}
						for (int i = 0; i < IdsTobeExecuted.size(); i++) {
							int row = findRow(sheet, IdsTobeExecuted.get(i));
							RowsToBeExecuted.add(row);
						}
					}
					if (paramParts[1].contains("-")) {
						logger.debug(paramParts[1]);
						String[] range = paramParts[1].split("-");
						int start = findRow(sheet, range[0]);
						int end = findRow(sheet, range[1]);
						logger.debug(start + "----" + end);
						for (int k = start; k <= end; k++) {
							RowsToBeExecuted.add(k);
						}
					}
				}

				// Rows run in the order listed, and a row listed twice runs twice.
				for (int i = 0; i < RowsToBeExecuted.size(); i++) {
					Row row = sheet.getRow(RowsToBeExecuted.get(i));
					String uniqueID = null;
					startTime_ExecuteMultiple = new Date();

					if (!executionStatus && (UserProperties.ENABLE_EXECUTE_TC_SPECIFIC_REPORTS == true)) {
						reporter.setTestCaseDetails(workbookName_exceuteMultiple, workSheetName_exceuteMultiple,
								reusableSheetSet);
						if (UserProperties.LOCAL_DB_DETAILS.equalsIgnoreCase("DB")) {
							testCaseId = reporter.setTestCaseData(runId, workbookName, workSheetName, reusableSheetSet,
									sheetStartDate, sheetEndDate, reporter.getProjectType());
							reporter.setTestCaseId(testCaseId);
							reporter.setNoOfTestSteps(actionList_multipleTestData.size());

						}

						reporter.setTestStepDetails(step_exceuteMultiple, action_exceuteMultiple,
								comments_exceuteMultiple, null);

						count_ExecuteMultiple++;
					}

					reporter.setTestStepDetails(step_exceuteMultiple, action_exceuteMultiple, comments_exceuteMultiple,
							null);
					count_ExecuteMultiple++;

					String UniqueId_ExecuteMultiple = null;

					for (int j = 0; j < columnCount; j++) {
						// The unique id is the first cell as text. A row whose first cell is empty
						// stores nothing and does not run the block.
						uniqueID = getStringCellValue(row.getCell(0));

						if ((row.getCell(j) == null) || (uniqueID == null || uniqueID.isEmpty())) {
							continue;
						}
						Cell cell = row.getCell(j);
						cell.setCellType(Cell.CELL_TYPE_STRING);
						// The variable name uses the header cell in the same column, for example
						// V_5_User.
						key = "V_" + stepName + "_" + row1.getCell(j).toString();
						String value = cell.getStringCellValue();
						UniqueId_ExecuteMultiple = row.getCell(0).getStringCellValue();
						if (cell != null) {
							if (!value.trim().equals("")) {
								props.setProperty(key, cell.getStringCellValue());
								logger.debug("property " + key + " = " + props.getProperty(key));
								if (!executionStatus && (j == 0)) {
									reportFile = reporter.createLogsForMultipleTestData(UniqueId_ExecuteMultiple);
								}
							}
						}
					}
					if (!uniqueID.isEmpty()) {
						callFunction(reusableblockName);
					}
				}
			} else {
				// Without a filter, every row from index 1 to the last row runs.
				for (int i = 1; i <= sheet.getLastRowNum(); i++) { // execute all rows
					Row row = sheet.getRow(i);
					String uniqueID = null;
					startTime_ExecuteMultiple = new Date();

					if (!executionStatus && (UserProperties.ENABLE_EXECUTE_TC_SPECIFIC_REPORTS == true)) {
						reporter.setTestCaseDetails(workbookName_exceuteMultiple, workSheetName_exceuteMultiple,
								reusableSheetSet);
						if (UserProperties.LOCAL_DB_DETAILS.equalsIgnoreCase("DB")) {
							testCaseId = reporter.setTestCaseData(runId, workbookName, workSheetName, reusableSheetSet,
									sheetStartDate, sheetEndDate, reporter.getProjectType());
							reporter.setTestCaseId(testCaseId);
							reporter.setNoOfTestSteps(actionList_multipleTestData.size());

						}

						reporter.setTestStepDetails(step_exceuteMultiple, action_exceuteMultiple,
								comments_exceuteMultiple, null);

						count_ExecuteMultiple++;
					}

					reporter.setTestStepDetails(step_exceuteMultiple, action_exceuteMultiple, comments_exceuteMultiple,
							null);
					count_ExecuteMultiple++;

					String UniqueId_ExecuteMultiple = null;

					for (int j = 0; j < columnCount; j++) {
						uniqueID = getStringCellValue(row.getCell(0));

						if ((row.getCell(j) == null) || (uniqueID == null || uniqueID.isEmpty())) {
							continue;
						}
						Cell cell = row.getCell(j);
						cell.setCellType(Cell.CELL_TYPE_STRING);
						key = "V_" + stepName + "_" + row1.getCell(j).toString();
						String value = cell.getStringCellValue();
						UniqueId_ExecuteMultiple = row.getCell(0).getStringCellValue();
						if (cell != null) {
							if (!value.trim().equals("")) {
								props.setProperty(key, cell.getStringCellValue());
								logger.debug("property " + key + " = " + props.getProperty(key));
								if (!executionStatus && (j == 0)) {
									reportFile = reporter.createLogsForMultipleTestData(UniqueId_ExecuteMultiple);
								}
							}
						}
					}
					if (!(uniqueID == null || uniqueID.isEmpty())) {
						callFunction(reusableblockName);
					}
				}
			}

		} catch (Exception e) {
			logger.debug(e);
			logger.debug("Error in executing executeTC_MultipleTestData");
			reporter.log("error in executing executeTC_MultipleTestData", e.getMessage(), null, null);
			reporter.createStackTraceLog(e.getStackTrace(), e.getMessage());
			throw new IAFException("error in executing executeTC_MultipleTestData ");
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		logger.traceExit();
	}

	/**
	 * Returns the index of the first row holding a string or numeric cell equal to cellContent,
	 * ignoring case and surrounding spaces. Numbers are compared as truncated ints, so 7.0 matches
	 * "7". Returns 0 when nothing matches.
	 */
	private static int findRow(Sheet sheet, String cellContent) {
		for (Row row : sheet) {
			for (Cell cell : row) {
				if (cell.getCellType() == Cell.CELL_TYPE_STRING) {
					if (cell.getRichStringCellValue().getString().trim().equalsIgnoreCase(cellContent)) {
						return row.getRowNum();
					}
				}
				if (cell.getCellType() == Cell.CELL_TYPE_NUMERIC) {
					String cellV = Integer.toString((int) cell.getNumericCellValue());
					if (cellV.trim().equalsIgnoreCase(cellContent)) {
						return row.getRowNum();
					}
				}
			}
		}
		return 0;
	}

	/**
	 * Replaces each {name} with its property value, after canonicalizing the name with ESAPI. With
	 * user=bob, "Hi {user}" becomes "Hi bob", and every occurrence of the same placeholder is
	 * replaced. A missing name sets dynamic_errorMessage and returns that message instead of the
	 * text.
	 */
	public String Env_file_Read(String text) {
		logger.traceEntry(text);
		Pattern pattern = Pattern.compile("\\{(.*?)\\}");
		Matcher matcher = pattern.matcher(text);
		while (matcher.find()) {
			String match = ESAPI.encoder().canonicalize(matcher.group(), true);
			match = match.substring(1, match.length() - 1);
			if (!props.containsKey(match)) {
				logger.debug(" \"" + match + "\" property is not defined in "
						+ UserProperties.CURRENT_ENVIRONMENT_DETAILS_PROPERTIES_FILE_NAME);
				logger.debug("ERROR : Cannot find value for Property :\'" + match + "\'");
				UserProperties.dynamic_errorMessage = "ERROR : Cannot find value for Property :\'"
						+ match + "\'";
				return UserProperties.dynamic_errorMessage;
			}
			// An empty value opens a modal Swing dialog, which blocks the executing thread until
			// it is closed; the placeholder is then replaced with empty text.
			if (props.getProperty(match).equals("")) {
				JOptionPane.showMessageDialog(null,
						"Error reading properties file, " + "\"" + match + "\"" + " property is empty");
				logger.info("The Value for the property " + match + " is either blank or null");
			} else {
				logger.info("The Value for the property " + match + " is :" + props.getProperty(match));
			}

			try {
				text = text.replace(matcher.group(), props.getProperty(match));
			} catch (Exception e) {
			}
		}
		logger.traceExit();
		return text;
	}

	/**
	 * Converts a cell to trimmed text, returning "" for null. The type is set to string first, so
	 * the value is read as the cell's string form.
	 */
	private String getStringCellValue(Cell cell) {
		String returnVal = "";
		if (cell != null) {
			cell.setCellType(Cell.CELL_TYPE_STRING);
			if (cell.getCellType() == Cell.CELL_TYPE_BLANK) {
				return "";
			} else if (cell.getCellType() == Cell.CELL_TYPE_BOOLEAN) {
				returnVal = "" + cell.getBooleanCellValue();
			} else if (cell.getCellType() == Cell.CELL_TYPE_ERROR) {
				returnVal = "" + cell.getErrorCellValue();
			} else if (cell.getCellType() == Cell.CELL_TYPE_FORMULA) {
				returnVal = "" + cell.getCellFormula();
			} else if (cell.getCellType() == Cell.CELL_TYPE_NUMERIC) {
				returnVal = "" + (int) cell.getNumericCellValue();
			} else {
				returnVal = cell.getStringCellValue();
			}
		}
		return returnVal.trim();
	}

	// To clear previous execution dynamically created properties of current environment properties file
	private void clearDynamicVariables() {
		logger.traceEntry();
		// Removes every key starting with V_, as created by the test-data keywords, and keeps the
		// environment file's own keys.
		Enumeration<?> e = props.propertyNames();
		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			if (key.startsWith("V_")) {
				props.remove(key);
			}
		}
		logger.traceExit();
	}

	/**
	 * Loads the environment file named in UserProperties. On any failure it logs at debug level
	 * and returns null.
	 */
	private Properties loadCurrentEnvironmentPropertiesFile() {
		logger.traceEntry();
		FileReader fr = null;
		try {
			Properties props = new Properties();
			File propFile = new File(UserProperties.CURRENT_ENVIRONMENT_DETAILS_PROPERTIES_FILE_NAME);
			fr = new FileReader(propFile);
			props.load(fr);

			if (props.size() > 0) {
				props.entrySet();
			}

			return props;
		} catch (Exception e) {
			logger.debug("Error reading : " + UserProperties.CURRENT_ENVIRONMENT_DETAILS_PROPERTIES_FILE_NAME);
		} finally {
			try {
				if (fr != null) {
					fr.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Calls quitBrowserCleanUp(Boolean) by reflection on the default library's instance, when that
	 * class declares the method and an instance exists. Errors are printed and ignored.
	 */
	void initiateWebDriverCleanUp() {
		logger.traceEntry();
		Class<?> className = null;
		try {
			className = classTypes.get("");
			if (className == null) {
				return;
			}
			Method method = className.getDeclaredMethod("quitBrowserCleanUp", Boolean.class);
			method.setAccessible(true);
			Object obj = classTypeobjects.get(className);
			if (obj != null) {
				method.invoke(obj, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		logger.traceExit();
	}

	/**
	 * Calls closeUserPersonaObjects on the default library's instance by reflection, when that
	 * class declares it and an instance exists. Errors are printed and ignored.
	 */
	public void closeUserpersonaObjectsIfExist() {
		logger.traceEntry();
		Class<?> className = null;
		try {
			className = classTypes.get("");
			if (className == null) {
				return;
			}
			Method method = className.getDeclaredMethod("closeUserPersonaObjects");
			method.setAccessible(true);
			Object obj = classTypeobjects.get(className);
			if (obj != null) {
				method.invoke(obj);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		logger.traceExit();
	}

	/**
	 * Creates a library through its (ReporterIntr, Properties) constructor, sharing this
	 * executor's reporter and props. A class without that constructor is printed and gets no entry
	 * in classTypeobjects.
	 */
	private void updateClsObjs(Class<?> className) {
		logger.traceEntry();
		try {
			classTypeobjects.put(className,
					className.getConstructor(ReporterIntr.class, Properties.class).newInstance(reporter, props));
		} catch (InstantiationException | IllegalAccessException | IllegalArgumentException
				| InvocationTargetException | NoSuchMethodException | SecurityException e) {
			e.printStackTrace();
		}
		logger.traceExit();
	}
}
