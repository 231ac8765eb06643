/*
 * Loads run configuration from several properties files into public static fields that the rest of
 * the program reads directly. readPropertiesFile runs the keyword-driven, test-management,
 * environment and CTAD readers in that order. It then creates the object repository folder and,
 * for the multi-browser and emulator modes, loads a device list. from_Bat, set by the path
 * overload, points three of those readers at a caller-given folder. The keyword-driven reader
 * turns a bad required value into an IAFException, while the others report failures and keep
 * earlier values or reset update flags to "false". Two description maps, filled at class
 * initialization, pair property names with explanatory text.
 */
package com.brivevik.frameworks.keyword_driven.utils;

import com.applitools.eyes.TestResults;
import com.brivevik.frameworks.keyword_driven.exceptions.IAFException;
import com.brivevik.frameworks.keyword_driven.reports.AIOFailedTCInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Stream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.openqa.selenium.WebDriver;
import org.owasp.esapi.ESAPI;

/**
 * This class reads the property files
 */
@SuppressWarnings("deprecation")
public class UserProperties {
	private static Logger logger = LogManager.getLogger(UserProperties.class);
	
	/**
	 * Fully qualified names of user-defined library classes. Every keyword-driven read builds a
	 * fresh set from keys containing "classname" or "class name" in any case. The field stays null
	 * until a read first reaches that step.
	 */
	public static Set<String> userDefinedLibraryClasses = null;
	/**
	 * Maps a prefix taken from each ACTION_LIBRARY_* key to its class name. The WEB entry gets the
	 * empty prefix; the others get the lowercased suffix plus an underscore, so
	 * ACTION_LIBRARY_SOAP becomes "soap_". Cleared and refilled on every keyword-driven read.
	 */
	public static Map<String, String> actionsLibraryClasses = new HashMap<>();
	/**
	 * Maps the framework library package plus a class name to that library's JSON file name. Only
	 * the bare class names listed in the reader's switch get an entry.
	 */
	public static Map<String, String> mapOfActionLibrariesWithJSONFiles = new HashMap<String, String>();
	public static String OBJECT_REPOSITORY_DIR = null;
	public static String PARENT_DIRECTORY_FOR_TESTS = null;
	public static String ON_FAIL_EXIT_TC = null;	
	/**
	 * These Integer settings stay null when their property is blank, so code reading them must
	 * allow for null. An unparsable value instead gets the fallback chosen in
	 * readKeywordDrivenPropertiesFile.
	 */
	public static Integer TIME_OUT = null;
	public static Integer HARDCLICK_TIME_OUT = null;		
	public static String PATH_TO_LOG = null;
	public static String CLASS_PATH = null;
	public static Integer THREAD_COUNT = null;
	public static Integer WAIT_BETWEEN_STEPS = null;
	public static Integer HARDCLICK_RETRYTIME = null;
	public static Integer ASSERT_WAIT_TIME = null;
	public static String QC_UPDATE_RESULTS=null;
	public static String QC_URL=null;
	public static String QC_PROJECT_NAME=null;
	public static String QC_DOMAIN=null;
	public static String QC_USER_NAME=null;
	public static String QC_PASSWORD=null;
	public static Boolean isPassword = false;
	/**
	 * Folder name under the object repository path. It is set from the environment details file,
	 * and readPropertiesFile then creates that folder.
	 */
	public static String object_Repository_Name = null;
	public static String grid_hub_url = null;
	public static String buttonClicked = null; 
	public static String renamedFileName =null;
	public static boolean cancelButtonPressed = false;
	public static boolean windowClosed = false;	
	public static Boolean pWord = false;
	public static String EncryptedString=null;	
	public static String TEST_MANAGEMENT_UPDATE=null;
	public static String QC_UPDATEATTACHMENTS; 
	/**
	 * Built as an absolute path from IAFProperties values when the class initializes.
	 * readCurrentEnvironmentPropertiesFile rewrites it with the test artefacts folder in front
	 * when it contains no system file separator.
	 */
	public static String CURRENT_ENVIRONMENT_DETAILS_PROPERTIES_FILE_NAME = IAFProperties.WORKING_DIRECTORY
			+ IAFProperties.FILE_SEPARATOR + IAFProperties.TEST_ARTEFACTS_FOLDER_NAME
			+ IAFProperties.FILE_SEPARATOR + "EnvironmentDetails.properties";	
	public static String CURRENT_DEFAULT_BROWSER = null;
	/**
	 * Compared case-insensitively in readPropertiesFile and getDefaultBrowserValue.
	 * "BrowserStackMultiBrowser", "ExperiTestMultiBrowser" and "MobileEmulator" load a device
	 * list; the initial "None" loads nothing.
	 */
	public static String DEFAULT_BROWSER = "None";
	/**
	 * Replaced by the MULTI_BROWSER property on every keyword-driven read, so an absent key leaves
	 * null in place of "Chrome".
	 */
	public static String Multi_Browser = "Chrome";
	public static String  ENVIRONMENT_DETAILS = "None";	
	public static String DefaultBroswer_Batch_file = null;	
	public static String EnvironmentDetails_Batch_file = null;	
	public static String INTRODUCE_FLAKINESS_BY_IGNORING_SECURITY_DOMAINS = null;	
	public static String FORCE_CREATE_PROCESS = null;	
	public static String REQUIRE_WINDOW_FOCUS = null;	
	public static String IE_ENSURE_CLEAN_SESSION = null;	
	/**
	 * Set to "UNDEFINED" when the environment details file leaves PIM_BUILD_VERSION blank or out.
	 */
	public static String PIM_BUILD_VERSION = null;
	
	/*
	 * Test case which is going to execute first before all test cases
	 */	
	public static String START_UP_TESTCASE = null;
	
	/*
	 * Test case which is going to execute at the end of execution
	 */	
	public static String TEAR_DOWN_TESTCASE = null;
	
	/*
	 * Re-usable code blocks in one workbook
	 */
	public static String REUSABLE_WORKBOOK_NAME = null;
	
	/*
	 * When true, the startup and teardown test cases are read from the properties
	 */
	public static String MULTIPLETESTCASES_SINGLEBROWSERINSTANCE = null;	
	
	/**
	 * Filled from the testlink.* keys. URL through BUILD_NAME are read only when UPDATE_RESULTS is
	 * "true", and UPDATE_RESULTS drops back to "false" when any of them is missing.
	 */
	public static String UPDATE_RESULTS=null;
	public static String URL=null;
	public static String DEV_KEY=null;
	public static String PROJECT_NAME=null;
	public static String PLAN_NAME=null;
	public static String BUILD_NAME=null;  
	public static String TESTLINK_UPDATEATTACHMENTS;
	
	public static String SEND_MAIL_AFTER_EVERY_EXECUTION = null;
	public static String SEND_MAIL_FROM=null;
	public static String SEND_MAIL_TO=null;
	public static String HOST=null;
	public static String REPORTS=null;	
	/**
	 * Clamped to zero or more after a read; null when the property is blank.
	 */
	public static Integer RERUN_FAIL_COUNT = null;
	public static String OBJECTNAME = null;
	public static String WINDOWTITLE_REGEXP = null;
	public static String headLessStatus = "No";
	
	//Browser Authentication
	public static String CRX_FILE_LOCATION = null;
	/**
	 * True only when the property reads "true" in any case; an absent key or any other text gives
	 * false.
	 */
	public static boolean BROWSER_AUTHENTICATION = false;
	public static String LAN_USER_NAME = null;
	public static String LAN_PASSWORD = null;
	
	// Saucelabs   
	public static boolean ENABLE_SAUCELABS_EXEC_STATUS = false;
	public static String SAUCELABS_USERNAME = null;
	public static String SAUCELABS_ACCESSKEY = null;
	
	//Jenkins
	public static String ACCEPATABLE_JENKINS_FAIL_PERCENTAGE = null;	
	public static String CICD_EXPECTED_PASS_PERCENTAGE= null;
	public static Double CICD_ACTUAL_PASS_PERCENTAGE = 0.0;
	
	/**
	 * Default target for the reports zip, fixed from the JVM's user.dir when the class
	 * initializes. Only an Exp_ReportsZip_To value that looks like a drive-qualified path replaces
	 * it.
	 */
	public static String Exp_ReportsZip_To = System.getProperty("user.dir") + IAFProperties.FILE_SEPARATOR + "Report.zip"; 
	
	public static String PROXY_HOST_PORT;
	public static String CAPTURE_HTML_SOURCECODE_ON_FAIL = null;
	public static String ON_NEGATIVE_VERIFICATION_TC_FAIL = null;
	public static String SOAP_REQUEST_TIMEOUT = null;
	/**
	 * The two log level defaults below stay in force unless the property matches an entry of
	 * Log_Levels.
	 */
	public static String Exe_Log_Level = "debug";
	public static String App_Log_Level = "all";
	/**
	 * Accepted log level names. The check uses List.contains, so it is case-sensitive: "info" is
	 * accepted and "INFO" is rejected.
	 */
	private static String[] Log_Levels = {"all", "trace", "debug", "info", "warn", "error", "fatal", "off"};

	/**
	 * Maps property names of the keyword-driven file to description text. The reference is final,
	 * but loadKeywordDrivenPropComntMap fills the contents and any caller can change them.
	 */
	public static final Map<String,String> keywordDrivenPropComntMap = new HashMap<>();
	
	/**
	 * Maps the dotted keys of the test management file, such as qc.url, to description text.
	 */
	public static final Map<String,String> testMgmtPropComntMap = new HashMap<>();
	
	public static String SMTP_USER_NAME = null;
	public static String SMTP_PASSWORD = null;
	
	static {
		// Static initializers run in source order. The maps declared above are ready here, but
		// fields declared after this block, such as from_Bat, still hold their default values
		// while it runs.
		loadKeywordDrivenPropComntMap();
		loadTestMgmtPropComntMap();
	}
	
	/**
	 * This method Loads Comment for properties.
	 */
	public static void loadKeywordDrivenPropComntMap() {
		// Each put replaces any earlier value for its key. Calling this method a second time
		// therefore leaves the map with the same entries and does not add duplicates.
		keywordDrivenPropComntMap.put("HARDCLICK_TIME_OUT", "Implicit time out parameter for Smart click and smart delete - in Seconds");
		keywordDrivenPropComntMap.put("TIME_OUT", "Implicit Wait time - in Seconds");
		keywordDrivenPropComntMap.put("WAIT_BETWEEN_STEPS", "Wait time between steps - in Milliseconds");	
		keywordDrivenPropComntMap.put("ASSERT_WAIT_TIME", "Time to wait before asserting specific element in smart click - in Milliseconds");
		keywordDrivenPropComntMap.put("HARDCLICK_RETRYTIME", "Time interval to wait before next attempt - in Milliseconds");
		keywordDrivenPropComntMap.put("THREAD_COUNT", "Number of parallel threads to be run during an execution");
		keywordDrivenPropComntMap.put("RERUN_FAIL_COUNT", "Number of attempts to be retried when a test case fails");
		keywordDrivenPropComntMap.put("SOAP_REQUEST_TIMEOUT", "Time out for SOAP request - in Milliseconds");
		keywordDrivenPropComntMap.put("TEST_MANAGEMENT_UPDATE", "Name of the Test Management Tool to be updated");
		keywordDrivenPropComntMap.put("PARENT_DIRECTORY_FOR_TESTS", "Parent directory for test cases");
		keywordDrivenPropComntMap.put("OBJECT_REPOSITORY_DIR", "The directory of the object repository");		
		keywordDrivenPropComntMap.put("PATH_TO_LOG", "Log folder path");
		keywordDrivenPropComntMap.put("ON_FAIL_EXIT_TC", "Flag to indicate for exiting a test case if a test step fails - true/false");
		keywordDrivenPropComntMap.put("ON_NEGATIVE_VERIFICATION_TC_FAIL", "Flag that indicates passing/failure of a test step when assertion fails  - true/false");
		keywordDrivenPropComntMap.put("CAPTURE_HTML_SOURCECODE_ON_FAIL", "Flag to indicate capturing of HTML source code on fail - true/false");
		keywordDrivenPropComntMap.put("App_Log_Level", "Application log level.\n accepted value group [all, trace, debug, info, warn, error, fatal, off].\n Default level: all");
		keywordDrivenPropComntMap.put("Exe_Log_Level", "Execution log level.\n accepted value group [all, trace, debug, info, warn, error, fatal, off].\n Default level: debug");
		keywordDrivenPropComntMap.put("SEND_MAIL_AFTER_EVERY_EXECUTION", "Flag to indicate sending mail after execution - true/false");
		keywordDrivenPropComntMap.put("HOST", "Host IP Address");
		keywordDrivenPropComntMap.put("SEND_MAIL_FROM", "The email id from which the mail will be sent");
		keywordDrivenPropComntMap.put("SEND_MAIL_TO", "The email id(s) to which the mail has to be sent");
		keywordDrivenPropComntMap.put("PATH_TO_TEST_ARTEFACTS", "TestArtefacts Path for Batch files");			
		keywordDrivenPropComntMap.put("className1","Library path name for user defined classes");
		keywordDrivenPropComntMap.put("MULTIPLETESTCASES_SINGLEBROWSERINSTANCE", "");
		keywordDrivenPropComntMap.put("START_UP_TESTCASE", "Startup test case to be executed");
		keywordDrivenPropComntMap.put("TEAR_DOWN_TESTCASE", "Test case to be executed at the end of execution");
		keywordDrivenPropComntMap.put("ACTION_LIBRARY_WEB", "Class Name of WebLibrary");
		keywordDrivenPropComntMap.put("ACTION_LIBRARY_SOAP", "Class Name of SOAP Library");
		keywordDrivenPropComntMap.put("ACTION_LIBRARY_REST", "Class Name of REST Library");
		keywordDrivenPropComntMap.put("ACTION_LIBRARY_APM", "Class Name of Appium Library");	
		keywordDrivenPropComntMap.put("ACTION_LIBRARY_CTEST", "Class Name of SeeTest Library");	
		keywordDrivenPropComntMap.put("SMTP_USER_NAME", "User Name of the email ID which has SMTP server access");	
		keywordDrivenPropComntMap.put("SMTP_PASSWORD", "Password of the email ID which has SMTP server access");
		keywordDrivenPropComntMap.put("RETRY_COUNT", "Search for an element in loop in case of failure");
		keywordDrivenPropComntMap.put("DEBUG_REPEAT_TEST_STEP", "enter the value how many times you want to repeat the failed teststep");
		keywordDrivenPropComntMap.put("REPORTS", "Whether to write the TestStep in the report or not");
		keywordDrivenPropComntMap.put("BROWSERSTACK_USER_NAME", "Username to run tests on BrowserStack");
		keywordDrivenPropComntMap.put("BROWSERSTACK_AUTH_KEY", "AuthKey of the BrowserStack account");
		keywordDrivenPropComntMap.put("ENABLE_BROWSERSTACK_MULTIBROWSER", "Enables the multibrowser for BrowserStack");
		keywordDrivenPropComntMap.put("ACCEPATABLE_JENKINS_FAIL_PERCENTAGE", "To fail the build in Jenkins");
		keywordDrivenPropComntMap.put("CICD_EXPECTED_PASS_PERCENTAGE", "Expected Pass percentage for CICD");
		keywordDrivenPropComntMap.put("Multi_Browser", "Run the testcase in multiple browser");
		keywordDrivenPropComntMap.put("TESTCASE_TAGS", "Testcase tags names seperated by & ");	
		keywordDrivenPropComntMap.put("ENABLE_WEBDRIVERMANAGER", "Flag that indicates to use Webdriver Manager   - true/false");
		keywordDrivenPropComntMap.put("ENABLE_VISUAL_TESTING", "Enable or disable screen capture for visual testing at MAGiX level ");	
		keywordDrivenPropComntMap.put("PROXY_URL", "Proxy URL for connecting and uploading screenshots to Applitools server");
		keywordDrivenPropComntMap.put("PROXY_USER", "Proxy User for connecting and uploading screenshots to Applitools server");
		keywordDrivenPropComntMap.put("PROXY_PASSWORD", "Proxy Password for connecting and uploading screenshots to Applitools server");
		keywordDrivenPropComntMap.put("APPLITOOLS_API_KEY", "API key for Applitools");
		keywordDrivenPropComntMap.put("ENABLE_Proxy", "Enables the proxy setup");
		keywordDrivenPropComntMap.put("VT_ENABLE_VISUAL_GRID", "Enables the VisualGrid ");	
		keywordDrivenPropComntMap.put("VT_APPLITOOLS_VIEW_KEY", "Applitools support team provide this key on request ");
		keywordDrivenPropComntMap.put("VT_ENABLE_VISUAL_GRID", "When enabled will download baseline, current and difference images in the MAGiX execution directory ");
		keywordDrivenPropComntMap.put("ENABLE_SAUCELABS_EXEC_STATUS", "Enables the Saucelabs execution ");
		keywordDrivenPropComntMap.put("SAUCELABS_USERNAME", "Saucelabs username");
		keywordDrivenPropComntMap.put("SAUCELABS_ACCESSKEY", "Saucelabs accesskey");
		keywordDrivenPropComntMap.put("EXPERITEST_ACCESSKEY", "EXPERITEST_ACCESSKEY");
		keywordDrivenPropComntMap.put("EXPERITEST_URL", "EXPERITEST_URL");
	}
	
	/**
	 * This method Loads Comment for properties.
	 */
	public static void loadTestMgmtPropComntMap() {
		// Keys here use the dotted names from the test management file rather than the upper-case
		// names of the fields they fill.
		testMgmtPropComntMap.put("qc.updateResults", "Flag indicating whether to update results to ALM or not =>true/false");
		testMgmtPropComntMap.put("qc.url", "Endpoint URL of the ALM");
		testMgmtPropComntMap.put("qc.username", "ALM user name");
		testMgmtPropComntMap.put("qc.password", "ALM Password");	
		testMgmtPropComntMap.put("qc.domain", "Domain name for the ALM");
		testMgmtPropComntMap.put("qc.project", "Project name for the ALM");
		testMgmtPropComntMap.put("qc.updateAttachments", "Flag indicating whether to attach reports to ALM or not =>true/false/fail only");
		testMgmtPropComntMap.put("Exp_ReportsZip_To", "Export location for the reports");
		testMgmtPropComntMap.put("testlink.updateResults", "Flag indicating whether to update results to testlink or not =>true/false");
		testMgmtPropComntMap.put("testlink.url", "Endpoint URL of the ALM");		
		testMgmtPropComntMap.put("testlink.devkey", "testlink debkey");
		testMgmtPropComntMap.put("testlink.project", "Project name for the testlink");
		testMgmtPropComntMap.put("testlink.plan", "testlink plan name");
		testMgmtPropComntMap.put("testlink.build", "testlink build name");
		testMgmtPropComntMap.put("testlink.updateAttachments", "Flag indicating whether to attach reports to ALM or not =>true/false");		
	}
	
	/*
	 * Reads values from all the configuration property files
	 */
	public static void readPropertiesFile() {
		logger.traceEntry();	
		// The keyword-driven read runs first and throws IAFException on bad configuration, which
		// stops the rest of this sequence. The later readers catch their own failures and let it
		// continue.
		readKeywordDrivenPropertiesFile();
		readTestManagementPropertiesFile();		
		readCurrentEnvironmentPropertiesFile();
		readCTADPropertiesFile();
		// object_Repository_Name comes from readCurrentEnvironmentPropertiesFile, so this step
		// must follow that call.
		File objectRepoConfigured_File = new File(IAFProperties.PATH_TO_OBJECT_REPOSITORY_FOLDER+IAFProperties.FILE_SEPARATOR+object_Repository_Name);
		if(!objectRepoConfigured_File.exists()) {						
			// File.mkdir creates only the last path segment. It returns false, without throwing,
			// when the folder cannot be made.
			objectRepoConfigured_File.mkdir();
		}
		// Only these three modes need a device or browser list. getDefaultBrowserValue throws
		// IAFException when the list it loads is empty, which ends this method.
		if (DEFAULT_BROWSER.equalsIgnoreCase("BrowserStackMultiBrowser")|| DEFAULT_BROWSER.equalsIgnoreCase("ExperiTestMultiBrowser") || DEFAULT_BROWSER.equalsIgnoreCase("MobileEmulator") ) {
			getDefaultBrowserValue();		
		}
		logger.traceExit();
	}
	
	/*
	 * This Method loads the KeywordDriven values from the path mention in the argument
	 */
	public static void readKeywordDrivenPropertiesFile(String path) {
		// from_Bat is set before the read, so this read and any later readCTADPropertiesFile or
		// readTestManagementPropertiesFile call take their files from the given folder.
		from_Bat = true;
		// The file name is joined to this path with IAFProperties.FILE_SEPARATOR, so path must
		// name the folder that holds KeywordDriven.properties, not the file itself.
		IAFProperties.PATH_TO_TEST_ARTEFACTS = path;
		readKeywordDrivenPropertiesFile();
	}
	
	/*
	 * Function to get the User Persona details
	 */
	public static String getMapOfUserPersonaTC(String key) {		
		// A missing key and a key mapped to null both yield "false", so this method never returns
		// null.
		String value = MapOfUserPersona_TC.get(key);
		if (value == null) 
			value = "false";	
		return value;
	}
	
	/*
	 * Function to get the Visual testing status
	 */
	public static String getMapOfVisualStatusObject(String key) {		
		// Same lookup rule as getMapOfUserPersonaTC: a key that is absent or maps to null in
		// MapOfVisualStatusObject gives "false".
		String value = MapOfVisualStatusObject.get(key);
		if (value == null) 
			value = "false";	
		return value;
	}
	
	/**
	 * Reads the default environment details file again on every call. It returns null when the
	 * file is empty or unreadable, or when key is null or "none" in any case. It returns "true"
	 * when the key is absent and the stored value otherwise. With a file holding QA=server1, "QA"
	 * gives "server1" and "UAT" gives "true".
	 */
	public static String getValueForEnvironmentDetails(String key) {
		logger.traceEntry();
		String returnValue = null;
		Properties prop = new Properties();
		File f_env = new File(IAFProperties.PATH_TO_DEFAULT_ENVIRONMENT_DETAILS_PROPERTIES_FILE_NAME);
		try {
			try (FileReader reader = new FileReader(f_env)) {
				prop.load(reader);
			}
		} catch (IOException e) {
			// A read failure is only printed. prop stays empty, which makes the method return null
			// below.
			e.printStackTrace();
		}
		if (prop.size() > 0) {
			// The null test comes after the "none" test, and that order is fine because
			// equalsIgnoreCase(null) returns false.
			if("none".equalsIgnoreCase(key) || key == null) {
				returnValue = null;
			}
			else {
				returnValue = prop.getProperty(key);
				if(returnValue == null) {
					returnValue = "true";
				}
			}
		}
		return returnValue;
	}
	
	/**
	 * Loads report server, upload and project metadata from CTAD.properties. The file is found the
	 * same way as the keyword-driven one: the configured IAFProperties path normally, or the test
	 * artefacts folder when from_Bat is set. Any failure is printed and leaves the fields below at
	 * their earlier values.
	 */
	private static void readCTADPropertiesFile() {
		logger.traceEntry();

		try {
			Properties prop = new Properties();
			File f_env ;

			if (!from_Bat) {
				f_env = new File(IAFProperties.PATH_TO_CTAD_PROPERTIES);
			}
			else {		
				f_env = new File(IAFProperties.PATH_TO_TEST_ARTEFACTS + IAFProperties.FILE_SEPARATOR + "CTAD.properties");
			}

			try (FileReader reader = new FileReader(f_env.getCanonicalPath())) {
				prop.load(reader);
			}

			if (prop.size() > 0) {

				DYNAMIC_REPORT = prop.getProperty("REPORT_SERVER");
				UPLOADED_FILES = prop.getProperty("UPLOADED_FILES");
				if(from_Bat) {
					// In bat mode the file's LOCAL_DB_DETAILS key is ignored and the value comes
					// from BAT_LOCAL_DB_DETAILS, which starts as "local".
					LOCAL_DB_DETAILS = BAT_LOCAL_DB_DETAILS;
				}
				else {
					LOCAL_DB_DETAILS = prop.getProperty("LOCAL_DB_DETAILS");
				}				
				PROJECTNAME = prop.getProperty("PROJECT_NAME");
				MODULE_NAME = prop.getProperty("MODULE_NAME");
				FRAMEWORK = prop.getProperty("FRAMEWORK");
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}
	
	/**
	 * Reads KeywordDriven.properties into the static fields, applying defaults and range limits,
	 * checking required keys and building the library class maps. Every exception inside,
	 * including the IAFExceptions thrown for missing keys, is caught at the end, logged and
	 * rethrown as an IAFException with no message. Fields are assigned one after another, so a
	 * failure leaves earlier fields updated and later ones unchanged. Nothing is assigned when the
	 * file loads with no entries.
	 */
	public static void readKeywordDrivenPropertiesFile() {	
		logger.traceEntry("Entering into method readKeywordDrivenPropertiesFile()");
		
		try {
			Properties prop = new Properties();
			File f_env ;
			
			if (!from_Bat) {			
				f_env = new File(IAFProperties.PATH_TO_KEYWORD_DRIVEN_PROPERTIES);
			}
			else {		
				f_env = new File(IAFProperties.PATH_TO_TEST_ARTEFACTS + IAFProperties.FILE_SEPARATOR + "KeywordDriven.properties");
			}
			
			// getCanonicalPath resolves a relative path against the working directory. A missing
			// file raises an IOException, which ends up as IAFException.
			try (FileReader reader = new FileReader(f_env.getCanonicalPath())) {
				prop.load(reader);
			}
			
			if (prop.size() > 0) {	
				
				// entrySet returns a live view of prop. The PATH_TO_TEST_ARTEFACTS entry added
				// further down therefore also shows up in the two key scans later on.
				Set<Entry<Object,Object>> pairs = prop.entrySet();
				
				PATH_TO_LOG = prop.getProperty("PATH_TO_LOG");
				SEND_MAIL_FROM = prop.getProperty("SEND_MAIL_FROM");
				SEND_MAIL_TO = prop.getProperty("SEND_MAIL_TO");
				HOST = prop.getProperty("HOST");
				TestArtefacts_Backup = prop.getProperty("TestArtefacts_Backup");
				// An absent or empty backup path falls back to the IAFProperties default.
				if (TestArtefacts_Backup == null || TestArtefacts_Backup.length() == 0) {
					TestArtefacts_Backup = IAFProperties.PATH_TO_DEFAULT_TESTARTEFACTS_BACKUP;
				}
				// The backup folder is created only when the working directory path does not
				// contain the command-line files folder name.
				if (!IAFProperties.WORKING_DIRECTORY.contains(IAFProperties.COMMANDLINEFILES_FOLDER_NAME)) {
					File TestArtefactsBackup = new File(TestArtefacts_Backup);
					if(!TestArtefactsBackup.exists()) {
						TestArtefactsBackup.mkdir();
					}
				}				
				
				USER_PERSONA = prop.getProperty("USER_PERSONA");
				TESTCASE_TAGS = prop.getProperty("TESTCASE_TAGS");
				REPORTS = prop.getProperty("REPORTS");	
				String debug_Repeat = prop.getProperty("DEBUG_REPEAT_TEST_STEP");
				// DEBUG_REPEAT_TEST_STEP is required. A missing or non-numeric value makes
				// parseInt throw, and the whole read fails with IAFException.
				DEBUG_REPEAT_TEST_STEP = Integer.parseInt(debug_Repeat);	
				// Boolean.parseBoolean gives true only for "true" in any case, so an absent key or
				// other text turns these flags off.
				ENABLE_SELF_HEAL = Boolean.parseBoolean(prop.getProperty("ENABLE_SELF_HEAL"));
				ENABLE_EXECUTE_TC_SPECIFIC_REPORTS =  Boolean.parseBoolean(prop.getProperty("ENABLE_EXECUTE_TC_SPECIFIC_REPORTS"));
				EXECUTE_ON_AZURE_DEVOPS =  Boolean.parseBoolean(prop.getProperty("EXECUTE_ON_AZURE_DEVOPS"));
				String enable_WebDriverManager = prop.getProperty("ENABLE_WEBDRIVERMANAGER");
				if (enable_WebDriverManager == null || ("").equals(enable_WebDriverManager.trim())) {
					ENABLE_WEBDRIVERMANAGER = false;
				} else {
					ENABLE_WEBDRIVERMANAGER = Boolean.parseBoolean(enable_WebDriverManager);
				}
				
				// In bat mode the artefacts path comes from the folder given to the path overload,
				// and TEST_ARTEFACTS_PATH is not read.
				if (!from_Bat) {
					PATH_TO_TEST_ARTEFACTS = prop.getProperty("TEST_ARTEFACTS_PATH");
					}
				else {
					PATH_TO_TEST_ARTEFACTS = IAFProperties.PATH_TO_TEST_ARTEFACTS;
				}		
				CICD_EXPECTED_PASS_PERCENTAGE= prop.getProperty("CICD_EXPECTED_PASS_PERCENTAGE");
				GEN_AI_URL = prop.getProperty("GAI_URL");
				Multi_Browser=prop.getProperty("MULTI_BROWSER");
				// Each of the three VT_ flags must be present and read true or false in any case.
				// "True" passes, and "yes" throws IAFException here. A missing key makes binding
				// the method reference to null throw, and the outer catch also turns that into
				// IAFException.
				if(!Stream.of("true","false").anyMatch(prop.getProperty("VT_ENABLE_VISUAL_TESTING")::equalsIgnoreCase)|| !Stream.of("true","false").anyMatch(prop.getProperty("VT_ENABLE_PROXY")::equalsIgnoreCase) || !Stream.of("true","false").anyMatch(prop.getProperty("VT_ENABLE_VISUAL_GRID")::equalsIgnoreCase)) {
					logger.error("ERROR: Boolean variable should be true or false   for VT_ENABLE_VISUAL_TESTING/VT_ENABLE_PROXY/VT_ENABLE_VISUAL_GRID");
	        		throw new IAFException();		
				}	
				// Applitools visual testing properties		
				VT_ENABLE_VISUAL_TESTING =  Boolean.parseBoolean(prop.getProperty("VT_ENABLE_VISUAL_TESTING"));
				VT_ENABLE_PROXY =  Boolean.parseBoolean(prop.getProperty("VT_ENABLE_PROXY"));
				VT_PROXY_URL = prop.getProperty("VT_PROXY_URL");
				VT_PROXY_PORT = prop.getProperty("VT_PROXY_PORT");
				VT_PROXY_USER = prop.getProperty("VT_PROXY_USER");	
				VT_PROXY_PASSWORD = prop.getProperty("VT_PROXY_PASSWORD");	
				VT_APPLITOOLS_API_KEY = prop.getProperty("VT_APPLITOOLS_API_KEY");	
				VT_ENABLE_VISUAL_GRID = Boolean.parseBoolean(prop.getProperty("VT_ENABLE_VISUAL_GRID"));	
				// VT_WAITBEFORESCREENSHOT and VT_SETMATCHTIMEOUT must hold integers; an absent or
				// non-numeric value fails the whole read.
				VT_WAIT_BEFORE_SCREENSHOT = Integer.parseInt(prop.getProperty("VT_WAITBEFORESCREENSHOT"));
				VT_SETMATCHTIMEOUT = Integer.parseInt(prop.getProperty("VT_SETMATCHTIMEOUT"));
				VT_APPLITOOLS_VIEW_KEY = prop.getProperty("VT_APPLITOOLS_VIEW_KEY");	
				VT_ENABLE_IMG_DOWNLOAD= Boolean.parseBoolean(prop.getProperty("VT_ENABLE_IMG_DOWNLOAD"));
				VT_BATCHFILENAME = prop.getProperty("VT_BATCHFILENAME");	
				VT_ENABLE_BATCHING = Boolean.parseBoolean(prop.getProperty("VT_ENABLE_BATCHING"));
				VT_STITCH_MODE = prop.getProperty("VT_STITCH_MODE");
				BROWSER_AUTHENTICATION = Boolean.parseBoolean(prop.getProperty("BROWSER_AUTHENTICATION"));
				CRX_FILE_LOCATION = prop.getProperty("CRX_FILE_LOCATION");
				LAN_USER_NAME = prop.getProperty("LAN_USER_NAME");
				LAN_PASSWORD = prop.getProperty("LAN_PASSWORD");
				OBJECTNAME =prop.getProperty("OBJECTNAME");
				WINDOWTITLE_REGEXP =prop.getProperty("WINDOWTITLE_REGEXP");			
				// With no artefacts path configured, the default WORKING_DIRECTORY plus
				// TEST_ARTEFACTS_FOLDER_NAME is used. It is written back into the same file under
				// the key PATH_TO_TEST_ARTEFACTS.
				if (PATH_TO_TEST_ARTEFACTS == null || PATH_TO_TEST_ARTEFACTS.equals("")) {
					PATH_TO_TEST_ARTEFACTS = IAFProperties.WORKING_DIRECTORY
							+ IAFProperties.FILE_SEPARATOR + IAFProperties.TEST_ARTEFACTS_FOLDER_NAME;
					prop.setProperty("PATH_TO_TEST_ARTEFACTS", PATH_TO_TEST_ARTEFACTS);
					try (FileOutputStream out = new FileOutputStream(f_env)) {
						// Properties.store rewrites the whole file from the loaded entries, headed
						// by a timestamp comment. The original comments and key order are not
						// kept.
						prop.store(out, null);
					}
				} 
				
				SEND_MAIL_AFTER_EVERY_EXECUTION = prop.getProperty("SEND_MAIL_AFTER_EVERY_EXECUTION");

				// A blank log path becomes the relative folder "TestLog".
				if (PATH_TO_LOG == null || "".equals(PATH_TO_LOG.trim())) {
					PATH_TO_LOG = "TestLog";
				} 
				
				SOAP_REQUEST_TIMEOUT = prop.getProperty("SOAP_REQUEST_TIMEOUT");
				
				// Only a trimmed exact member of Log_Levels replaces the default: " warn " becomes
				// "warn", while "Warn" leaves "all".
				String App_Log_LevelValue = prop.getProperty("App_Log_Level");
				if(App_Log_LevelValue != null && !App_Log_LevelValue.trim().isEmpty() 
						&& Arrays.asList(Log_Levels).contains(App_Log_LevelValue.trim())) {
					App_Log_Level = App_Log_LevelValue.trim();
				}
				
				String Exe_Log_LevelValue = prop.getProperty("Exe_Log_Level");
				if(Exe_Log_LevelValue != null && !Exe_Log_LevelValue.trim().isEmpty() 
						&& Arrays.asList(Log_Levels).contains(Exe_Log_LevelValue.trim())) {
					Exe_Log_Level = Exe_Log_LevelValue.trim();
				}
				
				CLASS_PATH = prop.getProperty("CLASS_PATH");

				ON_FAIL_EXIT_TC = prop.getProperty("ON_FAIL_EXIT_TC");
				// A blank ON_FAIL_EXIT_TC defaults to the string "true".
				if (ON_FAIL_EXIT_TC == null || "".equals(ON_FAIL_EXIT_TC.trim())) {
					ON_FAIL_EXIT_TC = "true";
				}
				
				PARENT_DIRECTORY_FOR_TESTS = prop.getProperty("PARENT_DIRECTORY_FOR_TESTS");
				if (PARENT_DIRECTORY_FOR_TESTS == null || "".equals(PARENT_DIRECTORY_FOR_TESTS.trim())) {
					PARENT_DIRECTORY_FOR_TESTS = "TestCases";
				}

				OBJECT_REPOSITORY_DIR = prop.getProperty("OBJECT_REPOSITORY_DIR");
				if (OBJECT_REPOSITORY_DIR == null || "".equals(OBJECT_REPOSITORY_DIR.trim())) {
					OBJECT_REPOSITORY_DIR = "Objects";
				}
				
				// A blank TIME_OUT leaves the field at its previous value, which is null on the
				// first read. Only an unparsable value such as "30s" sets 30. Negative numbers are
				// kept as they are.
				String timeOut = prop.getProperty("TIME_OUT");
				try {
					if(!(timeOut == null || (timeOut.trim()).equals(""))){
						TIME_OUT = Integer.parseInt(timeOut);
					}
				} catch (Exception e) {
					TIME_OUT = 30;
					logger.error("Invalid timw out value, setting default to 30 s" + e.getMessage());						
				}

				String hardclickTimeOut = prop.getProperty("HARDCLICK_TIME_OUT");
				try {
					if(!(hardclickTimeOut == null || (hardclickTimeOut.trim()).equals(""))){
						HARDCLICK_TIME_OUT = Integer.parseInt(hardclickTimeOut);
					}
				} catch (Exception e) {
					HARDCLICK_TIME_OUT = 30;
					logger.error("Invalid hardclick timeout value, setting default to 30 s" + e.getMessage());						
				}

				String threadCount = prop.getProperty("THREAD_COUNT");
				try {
					if(!(threadCount == null || (threadCount.trim()).equals(""))) {
						// Zero and negative counts are raised to one thread: "0" or "-3" gives 1
						// and "4" gives 4. Text such as "four" also gives 1, through the catch.
						THREAD_COUNT = (Integer.parseInt(threadCount)>0?Integer.parseInt(threadCount):1);
					}			
				} catch (Exception e) {
					THREAD_COUNT = 1;
					logger.error("Invalid Thread value, setting default to 1 thread" + e.getMessage());						
				}
				
				// A blank proxy setting becomes the string "false" rather than null.
				PROXY_HOST_PORT = prop.getProperty("PROXY_HOST_PORT");
				if (PROXY_HOST_PORT == null || "".equals(PROXY_HOST_PORT.trim())) {
					PROXY_HOST_PORT = "false";
				}
				
				String failCount = prop.getProperty("RERUN_FAIL_COUNT");
				try {
					if(!(failCount == null || (failCount.trim()).equals(""))) {
						// A negative retry count is clamped to 0, so "-2" gives 0 and "3" stays 3.
						RERUN_FAIL_COUNT = Integer.parseInt(failCount);
						if(RERUN_FAIL_COUNT < 0) {
							RERUN_FAIL_COUNT = 0;
						}
					}			
				} catch (Exception e) {
					RERUN_FAIL_COUNT = 0;
					logger.error("Invalid fail Count value, setting default to 0 fail Count" + e.getMessage());						
				}
				
				// The HTML-capture flag and the negative-verification flag below both default to
				// the string "false" when blank.
				CAPTURE_HTML_SOURCECODE_ON_FAIL = prop.getProperty("CAPTURE_HTML_SOURCECODE_ON_FAIL");
				if (CAPTURE_HTML_SOURCECODE_ON_FAIL == null || "".equals(CAPTURE_HTML_SOURCECODE_ON_FAIL.trim())) {
					CAPTURE_HTML_SOURCECODE_ON_FAIL = "false";
				}
				
				ON_NEGATIVE_VERIFICATION_TC_FAIL = prop.getProperty("ON_NEGATIVE_VERIFICATION_TC_FAIL");
				if (ON_NEGATIVE_VERIFICATION_TC_FAIL == null || "".equals(ON_NEGATIVE_VERIFICATION_TC_FAIL.trim())) {
					ON_NEGATIVE_VERIFICATION_TC_FAIL = "false";
				}

				// Scans every key. A key such as className1 with value com/my/MyLib adds
				// "com.my.MyLib" to the set. A new set replaces the old one instead of clearing
				// it, so any code still holding the old set keeps its contents.
				Iterator<Entry<Object,Object>> iter = pairs.iterator(); 
				userDefinedLibraryClasses = new HashSet<String>();
				while(iter.hasNext()){
					Entry<Object,Object> pair = iter.next();
					String key = pair.getKey().toString();
					String value = pair.getValue().toString();
					if(key.toLowerCase().contains("class name")|| key.toLowerCase().contains("classname"))
					{
						if(value.contains("\\")) {
							value = value.replace('\\', '.');
						}
						if(value.contains("/")) {
							value = value.replace('/', '.');
						}
						userDefinedLibraryClasses.add(value);
					}
				}
				
				Iterator<Entry<Object,Object>> itr = pairs.iterator();		
				// Both maps are cleared first, so libraries removed from the file do not stay
				// behind from an earlier read.
				actionsLibraryClasses.clear();
				mapOfActionLibrariesWithJSONFiles.clear();
				//package name of libraries
				String packageName = "com.brivevik.frameworks.keyword_driven.library.";
				
				while(itr.hasNext()){
					Entry<Object,Object> pair = itr.next();
					String key = pair.getKey().toString();
					String actionLibraryName = "";
					if(key != null && key.trim().startsWith("ACTION_LIBRARY_")) {
						String value = null;
						Object val = pair.getValue();
						if(val != null) {
							value = val.toString().trim();
							if(!value.isEmpty()) {
								if(value.contains("\\")) {
									value = value.replace('\\', '.');
								}
								if(value.contains("/")) {
									value = value.replace('/', '.');
								}
								try {
									// The prefix is the text after the last underscore:
									// ACTION_LIBRARY_APM gives "apm_" and ACTION_LIBRARY_WEB gives
									// "". A key such as ACTION_LIBRARY_MY_WEB also gives "". When
									// two keys share a prefix, the one iterated last wins, and
									// Hashtable iteration order is not defined.
									key = key.substring(key.lastIndexOf('_')+1);
									key = key.trim();
									key = key.equalsIgnoreCase("WEB") ? "" : key.toLowerCase() + "_";									
									actionsLibraryClasses.put(key, value);
									actionLibraryName = packageName + value; 
									
									// The switch compares the value after separators became dots.
									// Only bare class names such as WebLibrary get a JSON file; a
									// value like lib/ext/WebLibrary turns into lib.ext.WebLibrary
									// and gets no entry. The map key is the package name plus the
									// value, e.g.
									// com.brivevik.frameworks.keyword_driven.library.WebLibrary mapped
									// to web.json.
									switch (value) {
									case "WebLibrary":										
										mapOfActionLibrariesWithJSONFiles.put(actionLibraryName, "web.json");
										break;
									case "AppiumBaseLibrary":
										mapOfActionLibrariesWithJSONFiles.put(actionLibraryName, "appium.json");		
										break;
									case "SAPLibrary":
										mapOfActionLibrariesWithJSONFiles.put(actionLibraryName, "SAP.json");	
										break;
									case "SoapWSLibrary":
										mapOfActionLibrariesWithJSONFiles.put(actionLibraryName, "soap.json");
										break;
									case "SeeTestLibrary":
										mapOfActionLibrariesWithJSONFiles.put(actionLibraryName, "ctest.json");
										break;		
									case "RESTLibrary":
										mapOfActionLibrariesWithJSONFiles.put(actionLibraryName, "rest.json");
										break;
									case "WindowsLibrary":
										mapOfActionLibrariesWithJSONFiles.put(actionLibraryName, "Windows.json");	
										break;
									case "UFTDEV_WPFLibrary":
										mapOfActionLibrariesWithJSONFiles.put(actionLibraryName, "leanft.json");
									default:
										break;									
									}							
								}
								catch(Exception e) {
									// A failure for one library is printed, and the scan moves on
									// to the next key.
									e.printStackTrace();
								}
							}
						}
					}
				}
					
				String wait = prop.getProperty("WAIT_BETWEEN_STEPS");
				try {
					// The wait values below are trimmed before parsing. A blank value keeps the
					// previous setting, and an unparsable one sets 1000.
					if(!(wait == null || (wait.trim()).equals("")))
						WAIT_BETWEEN_STEPS = Integer.parseInt(wait.trim());			
				} catch (Exception e) {
					WAIT_BETWEEN_STEPS = 1000;
					logger.error("Invalid wait time, setting default to 1000 ms" + e.getMessage());						
				}
				
				String retrytime = prop.getProperty("HARDCLICK_RETRYTIME");
				try {
					if(!(retrytime == null || (retrytime.trim()).equals("")))
						HARDCLICK_RETRYTIME = Integer.parseInt(retrytime.trim());			
				} catch (Exception e) {
					HARDCLICK_RETRYTIME = 1000;
					logger.error("Invalid wait time, setting default to 1000 ms" + e.getMessage());						
				}
				
				String assertwait = prop.getProperty("ASSERT_WAIT_TIME");
				try {
					if(!(assertwait == null || (assertwait.trim()).equals("")))
						ASSERT_WAIT_TIME = Integer.parseInt(assertwait.trim());			
				} catch (Exception e) {
					ASSERT_WAIT_TIME = 1000;
					logger.error("Invalid wait time, setting default to 1000 ms" + e.getMessage());						
				}
								
				SMTP_USER_NAME = prop.getProperty("SMTP_USER_NAME");
				// The SMTP credentials are required whatever SEND_MAIL_AFTER_EVERY_EXECUTION says.
				// A blank value ends the read here, so none of the settings below it are read.
				if (SMTP_USER_NAME == null || "".equals(SMTP_USER_NAME.trim())) {
					throw new IAFException("SMTP_USER_NAME User Name is either not specified or is invalid, Results will not be updated");		
				}

				SMTP_PASSWORD = prop.getProperty("SMTP_PASSWORD");
				if (SMTP_PASSWORD == null || "".equals(SMTP_PASSWORD.trim())) {
					throw new IAFException("SMTP_PASSWORD Password is either not specified or is invalid, Results will not be updated");		
				}	
				
				//BrowserStack
				ENABLE_BROWSERSTACK = Boolean.parseBoolean(prop.getProperty("ENABLE_BROWSERSTACK"));
				// These credentials are checked only when the matching ENABLE_ flag parses as
				// true; otherwise they keep their earlier values.
				if(ENABLE_BROWSERSTACK) {
					BROWSERSTACK_USER_NAME = prop.getProperty("BROWSERSTACK_USER_NAME");
					if (BROWSERSTACK_USER_NAME == null || "".equals(BROWSERSTACK_USER_NAME.trim())) {
						throw new IAFException("BrowserStack username is not specified");		
					}
					BROWSERSTACK_AUTH_KEY = prop.getProperty("BROWSERSTACK_AUTH_KEY");
					if (BROWSERSTACK_AUTH_KEY == null || "".equals(BROWSERSTACK_AUTH_KEY.trim())) {
						throw new IAFException("BrowserStack account authkey is not specified");		
					}
				}
				//Saucelabs
				ENABLE_SAUCELABS_EXEC_STATUS = Boolean.parseBoolean(prop.getProperty("ENABLE_SAUCELABS_EXEC_STATUS"));
				if(ENABLE_SAUCELABS_EXEC_STATUS) {
					SAUCELABS_USERNAME = prop.getProperty("SAUCELABS_USERNAME");
					if (SAUCELABS_USERNAME == null || "".equals(SAUCELABS_USERNAME.trim())) {
						throw new IAFException("Saucelabs username is not specified");		
					}
					SAUCELABS_ACCESSKEY = prop.getProperty("SAUCELABS_ACCESSKEY");
					if (SAUCELABS_ACCESSKEY == null || "".equals(SAUCELABS_ACCESSKEY.trim())) {
						throw new IAFException("Saucelabs accesskey is not specified");		
					}
				}
				ENABLE_EXPERITEST = Boolean.parseBoolean(prop.getProperty("ENABLE_EXPERITEST"));
				// All six connection settings are required once ENABLE_EXPERITEST is true. They
				// are checked in order, so the first missing one is the message that appears in
				// the error log.
				if(ENABLE_EXPERITEST) {
					EXP_PROXY_USERNAME = prop.getProperty("EXP_PROXY_USERNAME");
				if (EXP_PROXY_USERNAME == null || "".equals(EXP_PROXY_USERNAME.trim())) {
					throw new IAFException("Experitest Proxy UserName is not specified");		
				}
				EXP_PROXY_PASSWORD = prop.getProperty("EXP_PROXY_PASSWORD");
				if (EXP_PROXY_PASSWORD == null || "".equals(EXP_PROXY_PASSWORD.trim())) {
					throw new IAFException("Experitest Proxy Password is not specified");		
				}
				EXP_PROXY_HOST = prop.getProperty("EXP_PROXY_HOST");
				if (EXP_PROXY_HOST == null || "".equals(EXP_PROXY_HOST.trim())) {
					throw new IAFException("Experitest Proxy Host is not specified");		
				}
				
				EXP_PROXY_PORT = prop.getProperty("EXP_PROXY_PORT");
				if (EXP_PROXY_PORT == null || "".equals(EXP_PROXY_PORT.trim())) {
					throw new IAFException("Experitest Proxy Port is not specified");		
				}
				
				EXPERITEST_ACCESSKEY = prop.getProperty("EXPERITEST_ACCESSKEY");
				if (EXPERITEST_ACCESSKEY == null || "".equals(EXPERITEST_ACCESSKEY.trim())) {
					throw new IAFException("Experitest EXPERITEST_ACCESSKEY Port is not specified");		
				}
				
				EXPERITEST_URL = prop.getProperty("EXPERITEST_URL");
				if (EXPERITEST_URL == null || "".equals(EXPERITEST_URL.trim())) {
					throw new IAFException("Experitest EXPERITEST_URL Port is not specified");		
				}
			}
				// This section belongs to the enclosing check that the file has entries, not to
				// the ENABLE_EXPERITEST block above, so it runs whenever that check passes.
				MULTIPLETESTCASES_SINGLEBROWSERINSTANCE = prop.getProperty("MULTIPLETESTCASES_SINGLEBROWSERINSTANCE");
				// Strict ESAPI canonicalization throws on input encoded more than once or with
				// mixed encodings. Such a value fails the whole read through the outer catch.
				if ("true".equalsIgnoreCase(ESAPI.encoder()
						.canonicalize(MULTIPLETESTCASES_SINGLEBROWSERINSTANCE, true))) {

					START_UP_TESTCASE = ESAPI.encoder().canonicalize(prop.getProperty("START_UP_TESTCASE"));
					// The start-up name must pass ESAPI's "SafeString" rule and be at most 500
					// characters. A value that fails makes the validator throw, which the outer
					// catch reports.
					START_UP_TESTCASE = ESAPI.validator().getValidInput("Test", START_UP_TESTCASE,
							"SafeString", 500, false);					

					if (START_UP_TESTCASE == null || "".equals(START_UP_TESTCASE.trim())) {
						START_UP_TESTCASE = "";
					} else {
						START_UP_TESTCASE = START_UP_TESTCASE.trim();

						// A non-blank name must contain both "[" and "]", as in the
						// SheetName[WbName] form: "Login[Smoke]" passes and "Login" throws.
						if (!ESAPI.encoder().canonicalize(START_UP_TESTCASE, true).contains("[")
								|| !ESAPI.encoder().canonicalize(START_UP_TESTCASE, true).contains("]")) {
							logger.debug("START_UP_TESTCASE format is invalid");
							throw new Exception(
									"START_UP_TESTCASE should have value in this format: SheetName[WbName]");
						}
					}

					// The tear-down name is read without canonicalization or ESAPI validation;
					// only trimming and the bracket check below apply.
					TEAR_DOWN_TESTCASE = prop.getProperty("TEAR_DOWN_TESTCASE");

					if (TEAR_DOWN_TESTCASE == null || "".equals(TEAR_DOWN_TESTCASE.trim())) {
						TEAR_DOWN_TESTCASE = "";
					} else {
						TEAR_DOWN_TESTCASE = TEAR_DOWN_TESTCASE.trim();

						if (!ESAPI.encoder().canonicalize(TEAR_DOWN_TESTCASE, true).contains("[")
								|| !ESAPI.encoder().canonicalize(TEAR_DOWN_TESTCASE, true).contains("]")) {
							logger.debug("TEAR_DOWN_TESTCASE format is invalid");
							throw new Exception(
									"TEAR_DOWN_TESTCASE should have value in this format: SheetName[WbName]");
						}
					}
				}
				RETRY_COUNT = prop.getProperty("RETRY_COUNT");
				// RETRY_COUNT is kept as a string. A blank value or one below 1 becomes "1", so
				// "0" gives "1" and "3" stays "3". Non-numeric text makes parseInt throw and fails
				// the read.
				if(RETRY_COUNT == null || "".equals(RETRY_COUNT.trim()) || Integer.parseInt(RETRY_COUNT) < 1) {
					RETRY_COUNT = "1";
				}			
				INTRODUCE_FLAKINESS_BY_IGNORING_SECURITY_DOMAINS = prop.getProperty("INTRODUCE_FLAKINESS_BY_IGNORING_SECURITY_DOMAINS");		
				FORCE_CREATE_PROCESS = prop.getProperty("FORCE_CREATE_PROCESS");		
				REQUIRE_WINDOW_FOCUS = prop.getProperty("REQUIRE_WINDOW_FOCUS");		
				IE_ENSURE_CLEAN_SESSION = prop.getProperty("IE_ENSURE_CLEAN_SESSION");
				TEST_MANAGEMENT_UPDATE = prop.getProperty("TEST_MANAGEMENT_UPDATE");
				ACCEPATABLE_JENKINS_FAIL_PERCENTAGE = prop.getProperty("ACCEPATABLE_JENKINS_FAIL_PERCENTAGE");
				// An absent or negative percentage becomes "0", so "-5" gives "0". A value that is
				// present must parse as a double, so blank text fails the read.
				if (ACCEPATABLE_JENKINS_FAIL_PERCENTAGE == null
						|| Double.parseDouble(ACCEPATABLE_JENKINS_FAIL_PERCENTAGE) < 0) {
					ACCEPATABLE_JENKINS_FAIL_PERCENTAGE = "0";
				}				
			}	
		} catch (Exception e) {
			// The original exception's message is logged here because the IAFException thrown next
			// carries none.
			logger.error("Error occured while reading KeywordDriven.properties " + "Error Message:" + e.getMessage());
			throw new IAFException();
		}	
		logger.traceExit("Exit from method readKeywordDrivenPropertiesFile()");
	}
	
	/**
	 * Loads the environment details file and sets the build version, object repository name,
	 * reusable workbook name and grid hub URL from it. Returns the loaded Properties. Any failure,
	 * including a missing file, is logged and returns null, leaving those fields unchanged. The
	 * file location does not depend on from_Bat.
	 */
	public static Properties readCurrentEnvironmentPropertiesFile() {
		logger.traceEntry();
		try {
			Properties prop1 = new Properties();
			File f1;

			// A name that already contains the system file separator is used as it is. Otherwise
			// it is taken as a bare file name in the test artefacts folder, and the joined path is
			// stored back so later calls take the first branch.
			if (CURRENT_ENVIRONMENT_DETAILS_PROPERTIES_FILE_NAME.contains(System.getProperty("file.separator"))
					&& CURRENT_ENVIRONMENT_DETAILS_PROPERTIES_FILE_NAME != null) {

				f1 = new File(CURRENT_ENVIRONMENT_DETAILS_PROPERTIES_FILE_NAME);

			} else {
				f1 = new File(IAFProperties.PATH_TO_TEST_ARTEFACTS
						+ System.getProperty("file.separator")
						+ CURRENT_ENVIRONMENT_DETAILS_PROPERTIES_FILE_NAME);
				CURRENT_ENVIRONMENT_DETAILS_PROPERTIES_FILE_NAME = IAFProperties.PATH_TO_TEST_ARTEFACTS
						+ System.getProperty("file.separator")
						+ CURRENT_ENVIRONMENT_DETAILS_PROPERTIES_FILE_NAME;
			}

			try (FileReader reader = new FileReader(f1)) {
				prop1.load(reader);
			}

			if (prop1.size() > 0) {
				prop1.entrySet();
			}
			PIM_BUILD_VERSION = prop1.getProperty("PIM_BUILD_VERSION");
			if (PIM_BUILD_VERSION == null || (PIM_BUILD_VERSION.trim()).equals("")) {
				PIM_BUILD_VERSION = "UNDEFINED";
			} else {
				PIM_BUILD_VERSION = prop1.getProperty("PIM_BUILD_VERSION");
			}
			
			// These lookups assign even when the key is absent, so a file without
			// object_repository leaves object_Repository_Name null.
			object_Repository_Name = prop1.getProperty("object_repository");
			REUSABLE_WORKBOOK_NAME = prop1.getProperty("reusable_blocks");
			grid_hub_url = prop1.getProperty("GRID_HUB_URL");
			return prop1;

		} catch (Exception e) {
			logger.error("Error reading : " + "EnvironmentDetails.properties" + e.getMessage());
			return null;
		}
	}

/**
 * Loads a file from the TestArtefacts folder under the working directory, whatever from_Bat says,
 * and returns the keys whose values equal "true" in any case. A file with Chrome_Win=true and
 * Safari=false gives [Chrome_Win]. The list order follows the key set and is not defined. A read
 * failure is printed and gives an empty list, and so does an empty file.
 */
private static List<String> getDeviceInfo(String file) {
	Properties properties = new Properties();
	List<String> listOfBrowser_DeviceInfo = new ArrayList<>();
	File file_Properties = new File(IAFProperties.WORKING_DIRECTORY + IAFProperties.FILE_SEPARATOR + IAFProperties.TEST_ARTEFACTS_FOLDER_NAME + IAFProperties.FILE_SEPARATOR + file);
	try {
		try (FileReader reader = new FileReader(file_Properties)) {
			properties.load(reader);
		}
		if (properties.size() > 0) {
			Set<String> setOfKeys = properties.stringPropertyNames();
			for (String key : setOfKeys) {
				if(properties.getProperty(key).equalsIgnoreCase("true")) {
					listOfBrowser_DeviceInfo.add(key);
				}
			}
			return listOfBrowser_DeviceInfo;
		}

	} catch (IOException e) {
		e.printStackTrace();
	}
	return listOfBrowser_DeviceInfo;
}

/**
 * Picks the device file for DEFAULT_BROWSER, stores its enabled entries in
 * browserListForDevicesAndBrowserStack, and throws IAFException naming the file when that list is
 * empty. Only the three modes tested here assign the list, and readPropertiesFile calls this
 * method only for them.
 */
public static void getDefaultBrowserValue() {
	String fileName = "";
	String errorMessage = "";
	if(DEFAULT_BROWSER.equalsIgnoreCase("BrowserStackMultiBrowser") || DEFAULT_BROWSER.equalsIgnoreCase("ExperiTestMultiBrowser")) {
		if(DEFAULT_BROWSER.equalsIgnoreCase("BrowserStackMultiBrowser")) {
			fileName = "BrowserStackMultiBrowser.properties";
		}else {
			fileName = "ExperitestMultiBrowser.properties";
		}
		browserListForDevicesAndBrowserStack = getDeviceInfo(fileName);
		errorMessage = "PLEASE CHECK/SPECIFY OS AND BROWSER DETAILS IN " + fileName + " FILE"; 			
	}
	else if (DEFAULT_BROWSER.equalsIgnoreCase("MobileEmulator")) {
		fileName = "MobileDeviceInfo.properties";
		browserListForDevicesAndBrowserStack = getDeviceInfo(fileName);
		errorMessage = "PLEASE CHECK THE DEVICE DETAILS IN " + fileName + " FILE";
	}
if (browserListForDevicesAndBrowserStack.isEmpty()) {
	logger.error(errorMessage);
	throw new IAFException(errorMessage);
}
}

	/*
	 * Reads values from the test management properties file
	 */
private static void readTestManagementPropertiesFile() {
	// Sections are read in a fixed order: the report export path and testlink keys, then the
	// JiraTM4XRAY, JiraTM4J and AIO keys, then the qc keys. A missing required key sets that
	// section's update flag to "false" and does not fail the run. A missing testlink key also
	// skips the three sections after it, since they share its try block. A missing or unreadable
	// file is only logged.
	logger.traceEntry("Entering into method readTestManagementPropertiesFile()");
	
	try {
		// In bat mode (-u) the file is read from the given test artefacts folder, like KeywordDriven and CTAD.
		File f= new File(from_Bat ? IAFProperties.PATH_TO_TEST_ARTEFACTS + IAFProperties.FILE_SEPARATOR + "TestManagementDetails.properties" : IAFProperties.PATH_TO_TEST_MANAGEMENT_PROPERTIES);
		Properties prop = new Properties();			
		try (FileReader reader = new FileReader(f)) {
			prop.load(reader);
		}
		if (prop.size() > 0) {
			try {
				String Exp_ReportsZip_ToValue = prop.getProperty("Exp_ReportsZip_To");
				// Only a value with a drive-style prefix, such as "D:\out\Report.zip" or
				// "D:/out/Report.zip", replaces the default. Relative paths and paths starting
				// with "/" are ignored.
				if(Exp_ReportsZip_ToValue != null && !Exp_ReportsZip_ToValue.trim().isEmpty() && Exp_ReportsZip_ToValue.trim().contains(":") 
						&& (Exp_ReportsZip_ToValue.trim().contains(":\\") || Exp_ReportsZip_ToValue.trim().contains(":/"))) {
					Exp_ReportsZip_To = Exp_ReportsZip_ToValue.trim();
				}

				UPDATE_RESULTS = prop.getProperty("testlink.updateResults");
				if (UPDATE_RESULTS == null || "".equals(UPDATE_RESULTS.trim())) {
					UPDATE_RESULTS = "false";
				} 
				
				// Any value other than "true" in any case leaves the testlink details unread.
				if( UPDATE_RESULTS.trim().equalsIgnoreCase("true")) {
					URL = prop.getProperty("testlink.url");
					if (URL == null || "".equals(URL.trim())) {
						throw new IAFException("Testlink Url is either not specified or is invalid, Results will not be updated");		
					}
					
					DEV_KEY= prop.getProperty("testlink.devkey");
					if (DEV_KEY == null || "".equals(DEV_KEY.trim())) {
						throw new IAFException("Testlink Dev Key is either not specified or is invalid, Results will not be updated");		
					}
					
					PROJECT_NAME = prop.getProperty("testlink.project");
					if (PROJECT_NAME == null || "".equals(PROJECT_NAME.trim())) {
						throw new IAFException("Testlink Project Name is either not specified or is invalid, Results will not be updated");		
					}

					PLAN_NAME = prop.getProperty("testlink.plan");
					if (PLAN_NAME == null || "".equals(PLAN_NAME.trim())) {
						throw new IAFException("Testlink Plan Name is either not specified or is invalid, Results will not be updated");		
					}
					
					BUILD_NAME = prop.getProperty("testlink.build");
					if (BUILD_NAME == null || "".equals(BUILD_NAME.trim())) {
						throw new IAFException("Testlink Build Name is either not specified or is invalid, Results will not be updated");		
					}
					
					String TESTLINK_UPDATEATTACHMENTSStr = prop.getProperty("testlink.updateAttachments");
					if (TESTLINK_UPDATEATTACHMENTSStr == null || TESTLINK_UPDATEATTACHMENTSStr.trim().isEmpty()) {
						TESTLINK_UPDATEATTACHMENTS = "false";
					} else {
						TESTLINK_UPDATEATTACHMENTS = TESTLINK_UPDATEATTACHMENTSStr.trim();
					}
				}

				try {
					// Failures in this section are caught here, so they turn off only the XRAY
					// update, and the later sections are still read.
					JIRA_SERVER_TM4_XRAY_UPDATERESULT = prop.getProperty("JiraTM4XRAY.updateResult");
					if (JIRA_SERVER_TM4_XRAY_UPDATERESULT == null || "".equals(JIRA_SERVER_TM4_XRAY_UPDATERESULT.trim())) {
						JIRA_SERVER_TM4_XRAY_UPDATERESULT = "false";
					} 

					if( JIRA_SERVER_TM4_XRAY_UPDATERESULT.trim().equalsIgnoreCase("true")) {
						JIRA_SERVER_TM4_XRAY_BASEURL = prop.getProperty("JiraTM4XRAY.BaseUrl");
						if (JIRA_SERVER_TM4_XRAY_BASEURL == null || "".equals(JIRA_SERVER_TM4_XRAY_BASEURL.trim())) {
							throw new IAFException("JiraTM4XRAY Url is either not specified or is invalid, Results will not be updated");		
						}

						JIRA_SERVER_TM4_XRAY_USER_NAME = prop.getProperty("JiraTM4XRAY.UserName");
						if (JIRA_SERVER_TM4_XRAY_USER_NAME == null || "".equals(JIRA_SERVER_TM4_XRAY_USER_NAME.trim())) {
							throw new IAFException("JiraTM4XRAY UserName is either not specified or is invalid, Results will not be updated");		
						}

						JIRA_SERVER_TM4_XRAY_PASSWORD = prop.getProperty("JiraTM4XRAY.Password");
						if (JIRA_SERVER_TM4_XRAY_PASSWORD == null || "".equals(JIRA_SERVER_TM4_XRAY_PASSWORD.trim())) {
							throw new IAFException("JiraTM4XRAY password is either not specified or is invalid, Results will not be updated");		
						}

						JIRA_SERVER_TM4_XRAY_EXECUTION_KEY = prop.getProperty("JiraTM4XRAY.TestExecutionKey");
						if (JIRA_SERVER_TM4_XRAY_EXECUTION_KEY == null || "".equals(JIRA_SERVER_TM4_XRAY_EXECUTION_KEY.trim())) {
							throw new IAFException("JiraTM4XRAY testcasecycle key is either not specified or is invalid, Results will not be updated");		
						}	
					}
					// The attachment status is read even when XRAY updates are off. Only an absent
					// key becomes "false"; blank text is kept.
					JIRA_SERVER_TM4_XRAY_ATTACHMENT_STATUS = prop.getProperty("JiraTM4XRAY.AttachmentStatus");
					if (JIRA_SERVER_TM4_XRAY_ATTACHMENT_STATUS == null) {
						JIRA_SERVER_TM4_XRAY_ATTACHMENT_STATUS = "false";
					}

				} catch (Exception e) {
					logger.error("Exception occured while reading the Jira TM4XRAY properties file"+e.getLocalizedMessage());
					JIRA_SERVER_TM4_XRAY_UPDATERESULT = "false";
				}
				
				
				try {
					JIRA_SERVER_TM4J_UPDATERESULT = prop.getProperty("JiraTM4J.updateResult");
					if (JIRA_SERVER_TM4J_UPDATERESULT == null || "".equals(JIRA_SERVER_TM4J_UPDATERESULT.trim())) {
						JIRA_SERVER_TM4J_UPDATERESULT = "false";
					} 
					
					if( JIRA_SERVER_TM4J_UPDATERESULT.trim().equalsIgnoreCase("true")) {
						JIRA_SERVER_TM4J_BASEURL = prop.getProperty("JiraTM4J.baseUrl");
						if (JIRA_SERVER_TM4J_BASEURL == null || "".equals(JIRA_SERVER_TM4J_BASEURL.trim())) {
							throw new IAFException("JiraTM4j Url is either not specified or is invalid, Results will not be updated");		
						}
						
						JIRA_SERVER_TM4J_USER_NAME = prop.getProperty("JiraTM4J.userName");
						if (JIRA_SERVER_TM4J_USER_NAME == null || "".equals(JIRA_SERVER_TM4J_USER_NAME.trim())) {
							throw new IAFException("JiraTM4j UserName is either not specified or is invalid, Results will not be updated");		
						}

						JIRA_SERVER_TM4J_PASSWORD = prop.getProperty("JiraTM4J.password");
						if (JIRA_SERVER_TM4J_PASSWORD == null || "".equals(JIRA_SERVER_TM4J_PASSWORD.trim())) {
							throw new IAFException("JiraTM4j password is either not specified or is invalid, Results will not be updated");		
						}

						JIRA_SERVER_TM4J_CYCLE_KEY = prop.getProperty("JiraTM4J.testCaseCycleKey");
						if (JIRA_SERVER_TM4J_CYCLE_KEY == null || "".equals(JIRA_SERVER_TM4J_CYCLE_KEY.trim())) {
							throw new IAFException("JiraTM4j testcasecycle key is either not specified or is invalid, Results will not be updated");		
						}	
					} 
				} catch (Exception e) {
					logger.error("Exception occured while reading the Jira TM4J properties file"+e.getLocalizedMessage());
					JIRA_SERVER_TM4J_UPDATERESULT = "false";
				}
				//AIO test management
				try {
					 AIO_UPDATERESULT = prop.getProperty("AIO.UpdateResult");
						if (AIO_UPDATERESULT == null || "".equals(AIO_UPDATERESULT.trim())) {
							AIO_UPDATERESULT = "false";
						} 
						// The two AIO flags default to "false" when blank. They are set before the
						// required checks, so they keep their values even when a required AIO key
						// is missing.
						AIO_CREATE_JIRA_ISSUE = prop.getProperty("AIO.Create_Jira_Issue");
						if(AIO_CREATE_JIRA_ISSUE == null|| "".equals(AIO_CREATE_JIRA_ISSUE.trim())) {
							AIO_CREATE_JIRA_ISSUE = "false";
						}
						AIO_UPLOAD_ATTACHMENT = prop.getProperty("AIO.Upload_Attachment");
						if(AIO_UPLOAD_ATTACHMENT == null || "".equals(AIO_UPLOAD_ATTACHMENT.trim())) {
							AIO_UPLOAD_ATTACHMENT = "false";
						}
						if( AIO_UPDATERESULT.trim().equalsIgnoreCase("true")) {
							// Base URL, project key, test cycle key and token are all required
							// once AIO updates are on. The first one missing switches
							// AIO_UPDATERESULT back to "false".
							AIO_BASEURL = prop.getProperty("AIO.BaseURL");
							if (AIO_BASEURL == null || "".equals(AIO_BASEURL.trim())) {
								throw new IAFException("AIO Url is either not specified or is invalid, Results will not be updated");		
							}
							
							AIO_PROJECTKEY = prop.getProperty("AIO.ProjectKey");
							if (AIO_PROJECTKEY == null || "".equals(AIO_PROJECTKEY.trim())) {
								throw new IAFException("AIO project key  is either not specified or is invalid, Results will not be updated");		
							}

							AIO_TESTCYCLE_KEY = prop.getProperty("AIO.TestCycleKey");
							if (AIO_TESTCYCLE_KEY == null || "".equals(AIO_TESTCYCLE_KEY.trim())) {
								throw new IAFException("AIO testcycle key  is either not specified or is invalid, Results will not be updated");		
							}

							AIO_JIRA_TOKEN = prop.getProperty("AIO.JIRA.Token");
							if (AIO_JIRA_TOKEN == null || "".equals(AIO_JIRA_TOKEN.trim())) {
								throw new IAFException("AIO Jira Token  is either not specified or is invalid, Results will not be updated");		
							}	
						} 
						
				}
				catch (Exception e) {
						logger.error("Exception occured while reading the AIO testManagement properties file"+e.getLocalizedMessage());
						AIO_UPDATERESULT = "false";
					}
				
			} catch (IAFException e) {
				logger.error("Exception occured while reading the test management file properties"+e.getLocalizedMessage());
				// Reaching this point resets only UPDATE_RESULTS. The XRAY, TM4J and AIO fields
				// keep whatever they held before this call.
				UPDATE_RESULTS="false";					
			}
			
			try {
				QC_UPDATE_RESULTS = prop.getProperty("qc.updateResults");
				if (QC_UPDATE_RESULTS == null || "".equals(QC_UPDATE_RESULTS.trim())) {
					QC_UPDATE_RESULTS = "false";
				}	

				// All five qc connection settings are required once updates are on, checked in the
				// order shown.
				if( QC_UPDATE_RESULTS.trim().equalsIgnoreCase("true")) {				
					QC_URL=prop.getProperty("qc.url");
					if (QC_URL == null || "".equals(QC_URL.trim())) {
						throw new IAFException("Quality Center Url is either not specified or is invalid, Results will not be updated");		
					}

					QC_USER_NAME = prop.getProperty("qc.username");
					if (QC_USER_NAME == null || "".equals(QC_USER_NAME.trim())) {
						throw new IAFException("Quality Center User Name is either not specified or is invalid, Results will not be updated");		
					}

					QC_PASSWORD = prop.getProperty("qc.password");
					if (QC_PASSWORD == null || "".equals(QC_PASSWORD.trim())) {
						throw new IAFException("Quality Center Password is either not specified or is invalid, Results will not be updated");		
					}

					QC_DOMAIN = prop.getProperty("qc.domain");
					if (QC_DOMAIN == null || "".equals(QC_DOMAIN.trim())) {
						throw new IAFException("Quality Center Domain Name is either not specified or is invalid, Results will not be updated");		
					}

					QC_PROJECT_NAME = prop.getProperty("qc.project");
					if (QC_PROJECT_NAME == null || "".equals(QC_PROJECT_NAME.trim())) {
						throw new IAFException("Quality Center Project Name is either not specified or is invalid, Results will not be updated");		
					}
					// qc.updateAttachments is optional and is null when absent.
					QC_UPDATEATTACHMENTS = prop.getProperty("qc.updateAttachments");
				}
				else if (QC_UPDATE_RESULTS.trim().equalsIgnoreCase("false")) {
					throw new IAFException("Quality Center UpdateResults is either not specified or is false, Results will not be updated");		
				}			
			} catch (IAFException e) {
				logger.debug(e.getMessage());
				QC_UPDATE_RESULTS="false";			
			}
		}			
		}catch (Exception e) {
			// Reached for a missing or unreadable file. The fields keep their earlier values, and
			// the method returns normally.
			logger.error("Exception occured while reading the test management properties file" +"TestManagementDetails.properties" +e.getMessage());
		}
		logger.traceExit("Exit from method readTestManagementPropertiesFile()");
	}
	
	/**
	 * Filled from the required DEBUG_REPEAT_TEST_STEP key on every successful keyword-driven read.
	 */
	public static int DEBUG_REPEAT_TEST_STEP = 0;
	
	/**
	 * Chooses where the keyword-driven, CTAD and test-management readers look for their files.
	 * false uses the configured IAFProperties paths and true uses
	 * IAFProperties.PATH_TO_TEST_ARTEFACTS. readKeywordDrivenPropertiesFile(String) sets it.
	 */
	public static boolean from_Bat = false;	
	
	public static boolean ENABLE_BROWSERSTACK=false;	
	/**
	 * Null until getDefaultBrowserValue runs for one of its modes; after that it holds the keys
	 * marked true in the chosen device file.
	 */
	public static List<String> browserListForDevicesAndBrowserStack = null;	
	public static String BROWSERSTACK_USER_NAME = null;
	public static String BROWSERSTACK_AUTH_KEY = null;
	public static boolean ENABLE_EXPERITEST=false;
	public static String EXP_PROXY_USERNAME = null;
	public static String EXP_PROXY_PASSWORD = null;
	public static String EXP_PROXY_HOST = null;
	public static String EXP_PROXY_PORT = null;
	public static String EXPERITEST_ACCESSKEY = null;
	public static String EXPERITEST_URL = null;
	/**
	 * Kept as a string. After a successful keyword-driven read it holds a number of at least 1.
	 */
	public static String RETRY_COUNT = null;
	public static boolean VT_ENABLE_VISUAL_TESTING = false;
	public static boolean VT_ENABLE_VISUAL_GRID=false;
	public static String VT_PROXY_URL = null;
	public static String VT_PROXY_PORT = null;
	public static String VT_PROXY_USER = null;
	public static String VT_PROXY_PASSWORD = null;
	public static String VT_APPLITOOLS_API_KEY = null;
	public static String VT_SCRIPT_FILE_NAME=null;
	public static TestResults testResult =null;
	public static boolean API_Key_Status_Applitools = false;
	/**
	 * Starts true, but every successful keyword-driven read overwrites it from the required
	 * VT_ENABLE_PROXY key.
	 */
	public static boolean VT_ENABLE_PROXY = true;
	public static int VT_WAIT_BEFORE_SCREENSHOT = 0;
	public static String VISUALGRID_CONFIGURATION_FILE_NAME = null;
	public static List<ApplitoolsStatus> ListOfFileNameswithApplitoolsUrls =  new ArrayList<ApplitoolsStatus>();
	/**
	 * Read through getMapOfVisualStatusObject, which reports a missing key as "false".
	 */
	public static Map<String, String> MapOfVisualStatusObject = new HashMap<String, String>();
	public static List<String> listOfEnvVariablesCreated = new ArrayList<String>();
	public static int VT_NO_PASSED_TESTS = 0;
	public static int VT_NO_UNRESOLVED_TESTS = 0;
	public static int VT_NO_NEW_TESTS = 0;	
	public static int VT_SETMATCHTIMEOUT =0;
	public static String VT_APPLITOOLS_VIEW_KEY =null;
	public static boolean VT_ENABLE_IMG_DOWNLOAD = false;
	/**
	 * volatile makes a write from one thread visible to reads in other threads without locking.
	 */
	public static volatile  String VT_BATCHFILENAME = null;
	public static boolean 	VT_ENABLE_BATCHING;
	public static String VT_STITCH_MODE = null;
	public static TestResults getTestResult() {
		return testResult;
	}

	/**
	 * A single static slot shared by the whole program; each call replaces the stored result.
	 */
	public static void setTestResult(TestResults testResult) {
		UserProperties.testResult = testResult;
	}

	public static String VT_PDF_STATUS = "";

	public static String VT_PDF_URL = "";

	/**
	 * Replaced by the CTAD file's LOCAL_DB_DETAILS in normal mode, or by BAT_LOCAL_DB_DETAILS in
	 * bat mode.
	 */
	public static String LOCAL_DB_DETAILS = "local";

	public static String BAT_LOCAL_DB_DETAILS = "local";

	public static String DYNAMIC_REPORT; 

	public static String UPLOADED_FILES; 

	public static boolean ENABLE_PROXY = false;

	public static String REPORT_PROJ_NAME="ReportDashboard_New";

	public static String IAFAjaxDemo="iAFAjaxDemo/";

	//Jira TM4J and Xray

	public static String JIRA_SERVER_TM4J_UPDATERESULT=null;
	public static String JIRA_SERVER_TM4J_USER_NAME=null;
	public static String JIRA_SERVER_TM4J_PASSWORD = null;
	public static String JIRA_SERVER_TM4J_BASEURL = null;
	public static String JIRA_SERVER_TM4J_CYCLE_KEY =null;

	public static String JIRA_SERVER_TM4_XRAY_UPDATERESULT=null;
	public static String JIRA_SERVER_TM4_XRAY_USER_NAME=null;
	public static String JIRA_SERVER_TM4_XRAY_PASSWORD = null;
	public static String JIRA_SERVER_TM4_XRAY_BASEURL = null;
	public static String JIRA_SERVER_TM4_XRAY_EXECUTION_KEY=null;
	public static String JIRA_SERVER_TM4_XRAY_ATTACHMENT_STATUS="false";

	public static String PROJECTNAME = null;

	public static String MODULE_NAME = null;

	public static String FRAMEWORK = null;

	//AIO test management
	public static String AIO_UPDATERESULT = null;
	public static String  AIO_UPLOAD_ATTACHMENT = null;
	public static String AIO_BASEURL = null;
	public static String AIO_PROJECTKEY = null;
	public static String AIO_TESTCYCLE_KEY = null;
	public static String AIO_JIRA_TOKEN = null;
	public static List<AIOFailedTCInfo> listOfAIOFailureSteps_Messages=new ArrayList<AIOFailedTCInfo>();
	public static String AIO_CREATE_JIRA_ISSUE = null;


	/**
	 * Starts as "None", but the TESTCASE_TAGS property replaces it on every keyword-driven read
	 * and leaves null when that key is absent.
	 */
	public static String TESTCASE_TAGS = "None";
	public static String selectedTestCaseTags = "None";

	/**
	 * Set from TEST_ARTEFACTS_PATH, or in bat mode from IAFProperties.PATH_TO_TEST_ARTEFACTS.
	 * Falls back to the working directory's test artefacts folder when blank.
	 */
	public static String PATH_TO_TEST_ARTEFACTS = null;
	//Path_To_backupTestartefact
	public static String TestArtefacts_Backup =IAFProperties.PATH_TO_DEFAULT_TESTARTEFACTS_BACKUP;

	public static boolean ENABLE_WEBDRIVERMANAGER = false;
	
	public static boolean ENABLE_EXECUTE_TC_SPECIFIC_REPORTS = false;
	
	public static boolean HIGHLIGHT_WEBELEMENTS = false;
	
	public static boolean EXECUTE_ON_AZURE_DEVOPS = false;
	
	public static boolean ENABLE_SELF_HEAL = false;
	
	public static String OBJECT_REPO_FILE_INFO = null;	
	
	public static List<String> LIST_OF_OBJECT_REPO_SELF_HEAL_DATA = new ArrayList<String>();
	
	public static List<String> ListOfObjectRepoSelectedMultipleObjects = new ArrayList<String>();

	public static String dynamic_errorMessage = null;
	public static String USER_PERSONA = null;
	public static List<WebDriver> listOfUserPersona = new ArrayList<>();
	public static boolean ENABLE_USER_PERSONA= false;
	/**
	 * Read through getMapOfUserPersonaTC, which reports a missing key as "false".
	 */
	public static Map<String, String> MapOfUserPersona_TC = new HashMap<String, String>();
	public static String GEN_AI_URL = null;

}
