/*
 * Builds every path once, when the class is initialized, by joining the working directory, the
 * platform separator and fixed folder or file names, in the fields' textual order. The paths are
 * plain strings: nothing here checks or creates the folders. Because the values are fixed at
 * initialization, a later change to the iaf.working.dir property moves no path, and if the
 * property is absent then, the paths begin with the text "null".
 */
package com.brivevik.frameworks.keyword_driven.utils;

import java.io.File;

/**
 * IAFProperties.java
 * 
 * Folder and file names of the working directory, and the paths built from them. Every path starts at
 * WORKING_DIRECTORY, the system property iaf.working.dir that both mains set before this class is first used.
 *
 */
public final class IAFProperties {

	/**
	 * Backslash on Windows, slash elsewhere; for example, a working directory /work gives
	 * /work/TestArtefacts.
	 */
	public static final String FILE_SEPARATOR = File.separator;
	public static final String WORKING_DIRECTORY = System.getProperty("iaf.working.dir");
	/**
	 * Kept for reference only: no path below is built from user.dir or os.name.
	 */
	public static final String USER_DIR = System.getProperty("user.dir");
	public static final String OS_NAME = System.getProperty("os.name");

	public static final String TEST_ARTEFACTS_FOLDER_NAME = "TestArtefacts";
	/**
	 * Not final, but it is read only once: assigning it later does not change
	 * PATH_TO_TESTCASES_FOLDER, which was already built from the first value.
	 */
	public static String TESTCASES_FOLDER_NAME = "TestCases";
	public static final String REUSABLE_BLOCKS_FOLDER_NAME = "reusable";
	public static final String OBJECT_REPOSITORY_FOLDER_NAME = "Objects";
	public static final String COMMANDLINEFILES_FOLDER_NAME = "CommandlineFiles";

	/**
	 * Static fields initialize in textual order, so this line relies on WORKING_DIRECTORY and the
	 * folder name above being set first. It is not final, but the final paths below copied its
	 * value at initialization and keep that value if it is reassigned.
	 */
	public static String PATH_TO_TEST_ARTEFACTS = WORKING_DIRECTORY + FILE_SEPARATOR + TEST_ARTEFACTS_FOLDER_NAME;
	public static String PATH_TO_TESTCASES_FOLDER = PATH_TO_TEST_ARTEFACTS + FILE_SEPARATOR + TESTCASES_FOLDER_NAME;
	public static final String PATH_TO_REUSABLE_BLOCKS_FOLDER = PATH_TO_TEST_ARTEFACTS + FILE_SEPARATOR + REUSABLE_BLOCKS_FOLDER_NAME;
	public static final String PATH_TO_TESTDATA_FOLDER = PATH_TO_TEST_ARTEFACTS + FILE_SEPARATOR + "TestData";
	public static final String PATH_TO_OBJECT_REPOSITORY_FOLDER = PATH_TO_TEST_ARTEFACTS + FILE_SEPARATOR + OBJECT_REPOSITORY_FOLDER_NAME;
	public static final String PATH_TO_COMMANDLINEFILES_FOLDER = PATH_TO_TEST_ARTEFACTS + FILE_SEPARATOR + COMMANDLINEFILES_FOLDER_NAME;
	/**
	 * Same string as PATH_TO_COMMANDLINEFILES_FOLDER: batch files and command line files share one
	 * folder.
	 */
	public static final String PATH_TO_BATCHFILES_FOLDER = PATH_TO_COMMANDLINEFILES_FOLDER;
	public static final String PATH_TO_KEYWORD_DRIVEN_PROPERTIES = PATH_TO_TEST_ARTEFACTS + FILE_SEPARATOR + "KeywordDriven.properties";
	public static final String PATH_TO_DEFAULT_ENVIRONMENT_DETAILS_PROPERTIES_FILE_NAME = PATH_TO_TEST_ARTEFACTS + FILE_SEPARATOR + "EnvironmentDetails.properties";
	public static final String PATH_TO_DEFAULT_GRID_DETAILS_PROPERTIES_FILE_NAME = PATH_TO_TEST_ARTEFACTS + FILE_SEPARATOR + "GridDetails.properties";
	public static final String PATH_TO_TEST_MANAGEMENT_PROPERTIES = PATH_TO_TEST_ARTEFACTS + FILE_SEPARATOR + "TestManagementDetails.properties";
	public static final String PATH_TO_CTAD_PROPERTIES = PATH_TO_TEST_ARTEFACTS + FILE_SEPARATOR + "CTAD.properties";
	public static final String PATH_TO_TESTCASE_TAGGING = PATH_TO_TEST_ARTEFACTS + FILE_SEPARATOR + "TestCaseTagging.xlsx";
	/**
	 * A sibling of the TestArtefacts folder in the working directory, for example
	 * /work/TestArtefacts_Backup, not a folder inside it.
	 */
	public static final String PATH_TO_DEFAULT_TESTARTEFACTS_BACKUP = WORKING_DIRECTORY + FILE_SEPARATOR + TEST_ARTEFACTS_FOLDER_NAME + "_Backup";
	public static final String PATH_TO_UFT_TESTS = PATH_TO_TEST_ARTEFACTS + FILE_SEPARATOR + "UFTTests";

	/**
	 * Request and response folders share the REST parent under TestArtefacts and, unlike the
	 * payload path, have no trailing separator.
	 */
	public static final String PATH_TO_REST_REQUEST_DIRECTORY = PATH_TO_TEST_ARTEFACTS + FILE_SEPARATOR + "REST" + FILE_SEPARATOR + "RequestFiles";
	public static final String PATH_TO_REST_RESPONSE_DIRECTORY = PATH_TO_TEST_ARTEFACTS + FILE_SEPARATOR + "REST" + FILE_SEPARATOR + "ResponseFiles";
	/** Ends with a separator: callers append the payload file name. */
	public static final String PATH_TO_REST_PAYLOAD_DIRECTORY = PATH_TO_TEST_ARTEFACTS + FILE_SEPARATOR + "REST" + FILE_SEPARATOR + "Payload" + FILE_SEPARATOR;

	/**
	 * From here on the folders sit directly in the working directory, beside TestArtefacts rather
	 * than inside it.
	 */
	public static final String PATH_TO_ACTIONDETAILS = WORKING_DIRECTORY + FILE_SEPARATOR + "action_details";
	public static final String PATH_TO_RESOURCES_DIRECTORY = WORKING_DIRECTORY + FILE_SEPARATOR + "resources";
	public static final String PATH_TO_REPORTS_DIRECTORY = WORKING_DIRECTORY + FILE_SEPARATOR + "Reports";
	public static final String PATH_TO_EXECUTIONS_DIRECTORY = PATH_TO_REPORTS_DIRECTORY + FILE_SEPARATOR + "executions";
	public static final String PATH_TO_INDEX_FILE_IN_REPORTS = PATH_TO_REPORTS_DIRECTORY + FILE_SEPARATOR + "index.html";
	public static final String PATH_TO_COMPLETE_TEST_REPORTS_FILE_IN_REPORTS = PATH_TO_REPORTS_DIRECTORY + FILE_SEPARATOR + "CompleteTestReports.html";
	public static final String PATH_TO_LOGS_DIRECTORY = WORKING_DIRECTORY + FILE_SEPARATOR + "TestLog";
	public static final String PATH_TO_REDIRECTED_LOGS_DIRECTORY = PATH_TO_LOGS_DIRECTORY + FILE_SEPARATOR + "RedirectedLog";
	public static final String PATH_TO_BROWSERSERVER_DIRECTORY = WORKING_DIRECTORY + FILE_SEPARATOR + "BrowserServers";
	public static final String PATH_TO_IE_SERVERS = PATH_TO_BROWSERSERVER_DIRECTORY + FILE_SEPARATOR + "IE";
	public static final String PATH_TO_CHROME_SERVERS = PATH_TO_BROWSERSERVER_DIRECTORY + FILE_SEPARATOR + "Chrome";
	/**
	 * The jar name comes from a second system property, read at the same moment; if it is unset,
	 * the path ends in "null".
	 */
	public static final String PATH_TO_JAR_FILE = WORKING_DIRECTORY + FILE_SEPARATOR + System.getProperty("iaf.working.jarFileName");

	/**
	 * Private, so the class is never instantiated; all members are static.
	 */
	private IAFProperties() {
	}

	/**
	 * Ends the program with the given exit status.
	 */
	public static void sysExt(int status) {
		// Does not return normally: the JVM runs its shutdown hooks and stops, so no code after a
		// call to sysExt is reached.
		System.exit(status);
	}
}
