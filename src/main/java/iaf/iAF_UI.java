/*
 * Starts the application either as a JavaFX window or as a command-line batch run, chosen in main
 * by the number of arguments. Before dispatching, main records the code source location as system
 * properties and in the static jarDir and re-exports the logging configuration; GUI and batch runs
 * also rebuild the action details folder. Both paths share the static controller and an expiry
 * check. calculateDiffInDays sets the shared endDate and returns the whole days left, and start
 * and validateLicenseForBatchExec read endDate only after calling it.
 */
package iaf;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.brivevik.frameworks.keyword_driven.utils.FileHandler;
import com.brivevik.frameworks.keyword_driven.utils.IAFProperties;

import iaf.ui.control.InformationDialog;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URISyntaxException;
import java.security.CodeSource;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.scene.layout.BorderPane;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class iAF_UI extends Application {
	/**
	 * Folder holding the running jar or class directory; main sets it before launch and also
	 * publishes it as the iaf.working.dir property.
	 */
	public static String jarDir;
	/**
	 * Shared by both paths: start takes it from the FXML loader, and the batch branch of main
	 * creates it directly.
	 */
	public static iAF_Controller controller;
	private Stage stage;
	private BorderPane root;
	private static String title = "MAGiX";
	private static Logger logger = LogManager.getLogger(iAF_UI.class);
	/**
	 * Set to true by start when the screen is at least 1500 pixels wide; nothing in this class
	 * resets it to false.
	 */
	public static boolean largeScreen = false;
	static Calendar endDate;

	public void start(Stage stage) throws Exception {
		this.stage = stage;
		logger.traceEntry();
		Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
		int width = (int) (size.getWidth());
		FXMLLoader loader = new FXMLLoader();
		// A 1920-pixel-wide screen loads the large layout, while a 1366-pixel one gets the normal
		// layout.
		if (width >= 1500) {
			loader.setLocation(iAF_UI.class.getResource("IAF_GUI.fxml"));
			largeScreen = true;
		} else {
			loader.setLocation(iAF_UI.class.getResource("IAF_GUI_NormalScreen.fxml"));
		}
		root = loader.load();
		// The cast requires the loaded FXML to declare an iAF_Controller as its controller.
		controller = (iAF_Controller) loader.getController();
		// With implicit exit off, closing the last window does not stop the JavaFX runtime, so
		// shutdown depends on the close handler and the controller.
		Platform.setImplicitExit(false);
		stage.setMaximized(true);
		stage.setTitle(title);
		stage.setScene(new Scene(root));
		stage.getIcons().add(new Image(getClass().getResourceAsStream("/iaf/resources/logo.png")));
		stage.show();
		stage.setOnCloseRequest(new EventHandler<WindowEvent>() {

			@Override
			public void handle(WindowEvent event) {
				controller.closeAction();
				// Consuming the event stops the window from closing on its own;
				// controller.closeAction decides what happens.
				event.consume();

			}
		});

		controller.setStage(stage);
		DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
		// This call also refreshes endDate, which the warning below formats, so it must come
		// first.
		long diffInDays = calculateDiffInDays();
		// With 0 to 14 days left a warning is shown and startup continues; for example, 3 days
		// left warns and 15 does not.
		if (diffInDays < 15 && diffInDays >= 0) {
			new InformationDialog("Warning")
					.showAlertAndWait("New MAGiX version would be available on "
							+dateFormat.format(endDate.getTime()) + ". Please contact MAGiX Team.");
		}
		
		// Past the end date, the dialog appears over the already visible window and the process
		// then exits with status -1.
		if(diffInDays <0) {
			new InformationDialog("Warning").showAlertAndWait("Please upgrade to new Version to continue using MAGiX");
			System.exit(-1);
		}
		

		logger.traceExit();
		
	}

	public Stage getStage() {
		return stage;

	}

	public static void main(String[] args) throws FileNotFoundException, URISyntaxException {
		logger.traceEntry();
		CodeSource codeSource = iAF_UI.class.getProtectionDomain().getCodeSource();
		File jarFile = new File(codeSource.getLocation().toURI().getPath());
		// Same location as jarFile; only the part after the last slash is kept, so a path ending
		// in /lib/app.jar gives app.jar.
		String jarFileName = iAF_UI.class.getProtectionDomain().getCodeSource().getLocation().toURI().getPath();
		// get the JarFile Name
		System.setProperty("iaf.working.jarFileName", jarFileName.substring(jarFileName.lastIndexOf("/") + 1));
		jarDir = jarFile.getParentFile().getPath();
		System.setProperty("iaf.working.dir", jarDir);
		getLog4j2File();
		// No arguments opens the GUI and a single --Help (any case) prints usage. Two or more
		// arguments run a batch, and any other single argument exits with status 1.
		if (args.length == 0) {
			createActionDetailsDirectory();
			launch(args);
		} else if (args.length == 1 && args[0].equalsIgnoreCase("--Help")) {
			argumentsHelpTab();
		} else if (args.length != 1) {
			createActionDetailsDirectory();
			long days = validateLicenseForBatchExec();
			// A batch needs at least one full day left, so a difference of 0 skips the run even
			// though start still allows it. In both cases IAFProperties.sysExt(0) is called
			// afterwards.
			if (days > 0) {
				controller = new iAF_Controller();
				controller.executeBatchFile(args);
			} else {
				logger.error("Please upgrade to latest version of MAGiX to continue");
			}
			IAFProperties.sysExt(0);
		} else {
			logger.error("Invalid Arguments..Please pass the valid arguments.... !");
			System.exit(1);
		}
		logger.traceExit();
	}

	public static long calculateDiffInDays() {
		endDate = Calendar.getInstance();
		endDate.set(Calendar.YEAR, 2024);
		endDate.set(Calendar.MONTH, 5);
		endDate.set(Calendar.DAY_OF_MONTH, 30);
		long miliSecondForDate1 = endDate.getTimeInMillis();
		long miliSecondForDate2 = Calendar.getInstance().getTimeInMillis();
		// Integer division truncates toward zero and endDate keeps the current time of day. So 36
		// hours left gives 1, 12 hours past the date still gives 0, and a negative result appears
		// only a full day after the date.
		long diffInDays = (miliSecondForDate1 - miliSecondForDate2) / (1000 * 60 * 60 * 24);
		return diffInDays;
	}

	/**
	 * Logs a warning when 0 to 14 days are left and returns the difference unchanged; the caller
	 * decides whether to run.
	 */
	private static long validateLicenseForBatchExec() {
		long diff = calculateDiffInDays();
		if (diff < 15 && diff >= 0) {
			logger.warn("\n**************************************\n\n"
					+ " ATTENTION: This version of MAGiX Expires on " + endDate.getTime()
					+ ". Please upgrade to new version. \n\n**************************************\n\n");
			
		}

		return diff;
	}

	private static void getLog4j2File() {

		File log4JFile = new File(IAFProperties.WORKING_DIRECTORY + IAFProperties.FILE_SEPARATOR + "log4j2.xml");
		// Will be deleted once every startup
		if (log4JFile.exists()) {
			// Deleting the file forces a fresh copy from the jar on every start; if the delete
			// fails, the export below is skipped and the old file stays.
			log4JFile.delete();
		}
		// if it doesn't exist i.e after deletion, this will copy from jar
		// to working directory.
		if (!log4JFile.exists()) {
			FileHandler.exportFileFromJarToLocal("/logfile", IAFProperties.WORKING_DIRECTORY, "log4j2.xml");
		}

	}

	/**
	 * Prints the option list and ends the process with status 0, so main does not continue after
	 * --Help.
	 */
	public static void argumentsHelpTab() {

		System.out.println("");
		System.out.println("*************************************************************************************************");
		System.out.println("");
		System.out.println("-testsuite           :use this option if you want to execute the complete folder");
		System.out.println("-testcase            :Selecting the testcases from different suites");
		System.out.println("-p                   :execute the testcases in parallel");
		System.out.println("-e                   :environment file");
		System.out.println("-u                   :Path to the testArtefacts");
		System.out.println("-defBrowser          :Executing the tests on the default browser");
		System.out.println("-defEnvironment      :Executing the tests on the default Environment setup");
		System.out.println("-headless            :Headless mode");
		System.out.println("-ReportsDestination  :Local/DB reports");
		System.out.println("-PassPercentage      :For CI/CD executions");
		System.out.println("-TestCaseTags        :For test Tags Execution");
		System.out.println("");
		System.out.println("");
		System.out.println("*************************************************************************************************");
		System.exit(0);

	}

	/**
	 * Called for GUI and command-line starts; action_details is deleted and rebuilt from the jar each time, so
	 * anything written into it is lost.
	 */
	static void createActionDetailsDirectory() {
		String actionDir = IAFProperties.PATH_TO_ACTIONDETAILS;
		ObjectMapper mapper = new ObjectMapper();
		// Single quotes are accepted so that action JSON files quoted that way still parse.
		mapper.configure(JsonParser.Feature.ALLOW_SINGLE_QUOTES, true);
		try {
			File arteFacts_Folder = new File(IAFProperties.TEST_ARTEFACTS_FOLDER_NAME);
			if (!arteFacts_Folder.exists()) {
				arteFacts_Folder.mkdirs();
			}
			File Reports = new File(actionDir);
			// Existing contents are wiped first; mkdir then needs the parent folder to exist,
			// unlike the mkdirs used for the artefacts folder.
			if (Reports.exists()) {
				FileUtils.deleteDirectory(Reports);
			}
			Reports.mkdir();

			String action_details = "/action_details";

			// Insertion order sets the order in which JSON files are exported and pages generated;
			// each value is the library name passed with its file to HtmlPageGenerator.
			Map<String, String> actionDetails = new LinkedHashMap<String, String>();

			actionDetails.put("web.json", "WebLibrary");
			actionDetails.put("appium.json", "AppiumBaseLibrary");
			actionDetails.put("leanft.json", "UFTDEV_WPFLibrary");
			actionDetails.put("rest.json", "RESTLibrary");
			actionDetails.put("soap.json", "SoapWSLibrary");

			FileHandler.exportFileFromJarToLocal(action_details + "/images", actionDir + "/images/",
					"Architecture.png");
			FileHandler.exportFileFromJarToLocal(action_details + "/images", actionDir + "/images/",
					"DevOpsIntegration.png");
			FileHandler.exportFileFromJarToLocal(action_details + "/images", actionDir + "/images/",
					"features.png");
			
			FileHandler.exportFileFromJarToLocal(action_details + "/images", actionDir + "/images/",
					"litmustMAGiX.png");
			FileHandler.exportFileFromJarToLocal(action_details + "/images", actionDir + "/images/", "logo.png");
			FileHandler.exportFileFromJarToLocal(action_details + "/images", actionDir + "/images/", "logo1.png");
			FileHandler.exportFileFromJarToLocal(action_details + "/images", actionDir + "/images/", "overview.png");
			FileHandler.exportFileFromJarToLocal(action_details, actionDir, "action.html");
			FileHandler.exportFileFromJarToLocal(action_details, actionDir, "MAGiXOverview.html");
			FileHandler.exportFileFromJarToLocal(action_details, actionDir + "/" + "js/", "jquery.min.js");
			FileHandler.exportFileFromJarToLocal(action_details, actionDir + "/" + "js/", "jquery-resizable.js");

			FileHandler.exportFileFromJarToLocal(action_details, actionDir + "/" + "css/", "w3schools27.css");

			FileHandler.exportFileFromJarToLocal("/esapi_Files", IAFProperties.WORKING_DIRECTORY, "ESAPI.properties");
			FileHandler.exportFileFromJarToLocal("/esapi_Files", IAFProperties.WORKING_DIRECTORY, "validation.properties");
			
			List<String> listOfJsonFiles = new ArrayList<>(actionDetails.keySet());
			listOfJsonFiles.forEach(jsonFile -> {
				// Each JSON file is exported and then read back from disk; an IOException is
				// printed and the loop moves on to the next file.
				try {
					FileHandler.exportFileFromJarToLocal(action_details, actionDir + "/" + "json/", jsonFile);
					HtmlPageGenerator.htmlPageGenerator(mapper.readTree(new File(IAFProperties.PATH_TO_ACTIONDETAILS
							+ IAFProperties.FILE_SEPARATOR + "json" + IAFProperties.FILE_SEPARATOR + jsonFile)),
							actionDetails.get(jsonFile));
				} catch (IOException e) {
					e.printStackTrace();
				}

			});

		} catch (Exception e) {
			// Any other failure stops the remaining exports and is logged only at debug level, and
			// main then carries on with a possibly incomplete folder.
			logger.debug("Error copying files from jar to Local");
			e.printStackTrace();
		}

	}

}
