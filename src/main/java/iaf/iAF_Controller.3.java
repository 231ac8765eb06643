package iaf;

import com.brivevik.frameworks.keyword_driven.SpawnThreads;
import com.brivevik.frameworks.keyword_driven.utils.IAFProperties;
import com.brivevik.frameworks.keyword_driven.utils.UserProperties;

import iaf.eventHandler.BaseEventHandler;
import iaf.logging.helper.TextAreaAppender;
import iaf.ui.control.ActionType;
import iaf.ui.control.ConfirmationDialog;
import iaf.ui.control.InformationDialog;

import java.awt.Desktop;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Accordion;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.web.WebView;
import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class iAF_Controller extends BaseEventHandler {
	private static Logger logger = LogManager.getLogger(iAF_Controller.class);
	@FXML
	private Accordion accordion;
	@FXML
	private Button btnClearConsole;
	@FXML
	private ComboBox<String> defaultBrowserDetailsComboBox;
	@FXML
	private TitledPane TestCases;
	@FXML
	private TitledPane TestData;
	@FXML
	private TitledPane ReusableBlocks;
	@FXML
	private TitledPane ObjectRepository;
	@FXML
	private ComboBox<String> FilterComboBox;
	@FXML
	private TextField searchText;
	@FXML
	private ComboBox<String> parallelComboBox;
	@FXML
	private ComboBox<String> headLessComboBox;
	@FXML
	private TreeView<String> TestCaseTreeView;
	@FXML
	private TreeView<String> ReusableTreeView;
	@FXML
	private TreeView<String> TestDataTreeView;
	@FXML
	private TreeView<String> RepositoryTreeView;
	@FXML
	private TabPane tabPane;
	public List<String> list = null;
	@FXML
	private TabPane ConsoleTabPane;
	@FXML
	private Tab ConsoleTab;
	@FXML
	private TextArea logArea;
	@FXML
	private Tab VariablesTab;
	@FXML
	private TextArea varArea;
	@FXML
	private TextArea StatusBarTextArea;
	@FXML
	private Tab ParametersTab;
	@FXML
	private WebView browser;

	// Updates the window title with the id of the selected tab
	class ChangeListenerImpl implements ChangeListener {
		/**
		 * The title becomes stageTitle + " - " + the tab's id; a null or blank id leaves the
		 * previous title in place.
		 */
		public void changed(ObservableValue observable, Object oldValue, Object newValue) {
			Tab t1 = (Tab) newValue;
			String tabTitle = t1.getId();
			if (tabTitle != null && !tabTitle.trim().isEmpty()) {
				if (!tabTitle.contains("/")) {
					stage.setTitle(stageTitle + " - " + tabTitle);
					return;
				}
				String windowTitle = stageTitle + " - " + tabTitle;
				stage.setTitle(windowTitle);
				return;
			}
		}
	}

	@FXML
	void viewReportsActionPerformed(ActionEvent event) {
		logger.traceEntry();
		try {
			// "local" is matched ignoring case; it opens the local index file, and any other value
			// opens the report URL in the browser.
			if (UserProperties.LOCAL_DB_DETAILS.equalsIgnoreCase("local")) {
			File file = new File(IAFProperties.PATH_TO_INDEX_FILE_IN_REPORTS);
			if (file.exists())
				Desktop.getDesktop().open(file);
			else
				new InformationDialog().showAlertAndWait("No reports available to display",  "/iaf/resources/information1.png");
			}
			else {
				Desktop d=Desktop.getDesktop();  
				d.browse(new URI(UserProperties.DYNAMIC_REPORT+UserProperties.REPORT_PROJ_NAME));
			}
		}
		catch (Exception e) {
			logger.error("Exception Occured :: Unable to open reports"+e.getMessage());
			new InformationDialog().showAlertAndWait("Unable to open reports",  "/iaf/resources/information1.png");
			// Returning here skips traceExit on failure.
			return;
		}
		logger.traceExit();
	}

	@FXML
	void displayGAIActionPerformed(ActionEvent event) {
		logger.traceEntry();
		// On platforms without Desktop support, nothing happens; browse failures are only printed.
		if (Desktop.isDesktopSupported()) {
			try {
				Desktop.getDesktop().browse(new URI(UserProperties.GEN_AI_URL));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@FXML
	void completeExecutionReportsMenuItemActionPerformed(ActionEvent event) {
		logger.traceEntry();
		try {
			File file = new File(IAFProperties.PATH_TO_COMPLETE_TEST_REPORTS_FILE_IN_REPORTS);
			if (file.exists())
				Desktop.getDesktop().open(file);
			else
				new InformationDialog().showAlertAndWait("Reports does not exist",  "/iaf/resources/information1.png");
		}
		catch (Exception e) {
			logger.error("Exception Occured :: Unable to open reports"+e.getMessage());
			new InformationDialog().showAlertAndWait("Unable to open the reports",  "/iaf/resources/information1.png");
			return;
		}
		logger.traceExit();
	}

	@FXML
	public void closeButtonAction(ActionEvent event) {
		closeAction();
	}

	public void copyTestArtefacts_ToBackUPFolder() {
		try {
			// The backup folder is "TestArtefacts" plus the date as day, month and four-digit year
			// with no separators, so runs on the same day write into the same folder.
			FileUtils.copyDirectory(new File(IAFProperties.PATH_TO_TEST_ARTEFACTS),
					new File(UserProperties.TestArtefacts_Backup + IAFProperties.FILE_SEPARATOR + "TestArtefacts"
							+ new SimpleDateFormat("ddMMyyyy").format(new Date())));
			logger.debug("Backup of TestArtefacts is done  to folder {} ", UserProperties.TestArtefacts_Backup);
		} catch (IOException e) {
			logger.debug("Failed to take the backup of TestArtefacts to folder {}", UserProperties.TestArtefacts_Backup);
			e.printStackTrace();
		}
	}

	/**
	 * Tags are updated and artefacts backed up before the execution check, so both happen even
	 * when the user then declines to stop a running execution.
	 */
	void closeAction() {
		logger.traceEntry();
		updateTestCaseTagsFromTestCases();
		copyTestArtefacts_ToBackUPFolder();
		// While an execution runs, this never exits the application; it only requests a stop,
		// marks isClosing and returns.
		if (executionUnderWay) {
			ActionType response = new ConfirmationDialog("Confirm").showAlertAndWait(
					"Execution under progress...\nDo you want to stop the execution?", "Yes", "No",
					"/iaf/resources/confirmation.png");
			logger.debug("User choice on stop execution request : " + response);
			// Any answer other than NO or CANCEL counts as consent to stop.
			if (ActionType.NO != response && ActionType.CANCEL != response) {
				logger.info("Execution is going to stop, Please wait for some time...");
				isClosing = true;
				spawnThreads.stopExecution();
			}
			return;
		}
		// Exit happens only when nothing is executing and validateSaveChanges returns true.
		if (validateSaveChanges())
			IAFProperties.sysExt(0);
		logger.traceExit();
	}
	
	@FXML
	void aboutAction(ActionEvent event) {
		logger.traceEntry();
		// PATH_TO_JAR_FILE must contain a backslash, because substring(0, -1) throws when
		// lastIndexOf finds none; "dir\\app.jar" shows as "dir".
		String Mesg="MAGiX is an Automation framework built " + " using Open Source Technologies.\nBased on the automation best practices "
				+ "(Keyword driven, Data driven & modular approach).\nBuilt to integrate with other testing tools.\n\n"
				+ "Salient Features:\n- Testers with no coding skills can write test scripts.\n- Integration with Test Link, Micro Focus QC/ALM\n"
				+ "- Uses Selenium 3.x (Web driver) \u2013 the latest version of Selenium.\n- Easily extendible to support additional features/functionality.\n"
				+ "- Configurable test reporting functionality.\n- Robust Object Repository for web application automation.\n- Parallel execution.\n"
				+ "- Test case recording for faster script development.\n- Reporting emails.\n- Portable, works on Windows as well as Unix.\n\n\n"
				+ "Current MAGiX workspace location: "+IAFProperties.PATH_TO_JAR_FILE.substring(0,IAFProperties.PATH_TO_JAR_FILE.lastIndexOf("\\"));
	
		InformationDialog dialog = new InformationDialog("About Us");
		dialog.showAlertAndWait(Mesg);
		logger.traceExit();
	}

	@FXML
	void DeleteAction(ActionEvent event) {
	}

	/**
	 * Copies source into directory dest under its own name; returns false on any I/O failure
	 * instead of throwing.
	 */
	private boolean fileCopy (File source, File dest) {
		logger.traceEntry();
		try {
		    FileUtils.copyFileToDirectory(source, dest);
		} catch (FileNotFoundException e) {
			logger.error("Exception Occured while copying the file"+e.getMessage());
			return false;
		} catch (IOException e) {
			logger.error("Exception Occured while copying the file"+e.getMessage());
			return false;	
		}
		logger.traceExit();
		return true;
	}

	@FXML
	void clearConsoleLog(ActionEvent event) {
		logger.traceEntry();
		try {
			// Only the content of the currently selected console tab is cleared.
			if(ConsoleTab.isSelected())
			logArea.clear();
			
			if(VariablesTab.isSelected())
			varArea.clear();
			
			if(ParametersTab.isSelected())
			browser.getEngine().loadContent("");
			
		} catch (Exception e) {
			logger.error("Exception Occured while clearing the console log :"+e.getMessage());
		}
		logger.traceExit();
	}

	/**
	 * Static, so every controller instance shares one execution flag.
	 */
	static boolean executionUnderWay = false;
	private SpawnThreads spawnThreads = null;
	public int selectedTestcaseCount_MultiBrowser_MobileEmulator=0;
	boolean isClosing = false;

	/**
	 * The counter changes before the null check, so counts stay right even without a status bar.
	 * The text is set through Platform.runLater because callers may be off the JavaFX thread.
	 */
	public synchronized void updateExeStatusBefore() {
		logger.traceEntry();
		running++;
		if (StatusBarTextArea == null)
			return;
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				// completed and running are read when the runnable runs, so the text may already
				// include later updates.
				StatusBarTextArea.setText(getStatusMsg(completed, running));
			}
		});
		logger.traceExit();
	}

	public synchronized void updateExeStatusAfter() {
		logger.traceEntry();
		// Each finished test moves one from running to completed.
		completed++;
		running--;
		if (StatusBarTextArea == null)
			return;
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				StatusBarTextArea.setText(getStatusMsg(completed, running));
			}
		});
		logger.traceExit();
	}


	public synchronized void updateStatusBar(final String message) {
		logger.traceEntry();
		if (StatusBarTextArea == null)
			return;
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				StatusBarTextArea.setText(message);
			}
		});
		logger.traceExit();
	}

	/**
	 * Not yet started = total - completed - running, e.g. 10 selected, 3 completed, 2 running
	 * gives 5.
	 */
	private String getStatusMsg(final int completed, final int running) {
		logger.entry(completed, running);
		int totalSheets = 0;
		// In the four multi-browser modes the total comes from
		// selectedTestcaseCount_MultiBrowser_MobileEmulator; otherwise it is the number of
		// selected sheets.
		if (UserProperties.DEFAULT_BROWSER != "None" && (UserProperties.DEFAULT_BROWSER.equalsIgnoreCase("MultiBrowser") ||
				UserProperties.DEFAULT_BROWSER.equalsIgnoreCase("MobileEmulator")||
				UserProperties.DEFAULT_BROWSER.equalsIgnoreCase("BrowserStackMultiBrowser") ||
				UserProperties.DEFAULT_BROWSER.equalsIgnoreCase("ExperiTestMultiBrowser"))) {
			totalSheets = selectedTestcaseCount_MultiBrowser_MobileEmulator;
		} else
			totalSheets = selectedSheets.size();
		StringBuilder statusMsg;
		if(iAF_UI.largeScreen)
			statusMsg = new StringBuilder(""+ "\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t"+"\\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t Execution Status : Total-selected = " + totalSheets);
		else
			statusMsg = new StringBuilder(""+ "\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t Execution Status : Total-selected = " + totalSheets);
		statusMsg.append(" | Completed = " + completed);
		statusMsg.append(" | Running = " + running);
		statusMsg.append(" | Not yet started = " + (totalSheets - completed - running));
		logger.traceExit();
		return statusMsg.toString();
	}

	int completed = 0;
	int running = 0;
	/**
	 * Items are cleared first so repeated calls don't duplicate the choices; parallel defaults to
	 * "Yes".
	 */
	private void setParallelComboxBox() {
		logger.traceEntry();
		parallelComboBox.getItems().clear();
		parallelComboBox.getItems().add("Yes");
		parallelComboBox.getItems().add("No");
		parallelComboBox.setValue("Yes");
		logger.traceExit();
	}

	private void setHeadLessComboxBox() {
		logger.traceEntry();
		headLessComboBox.getItems().clear();
		headLessComboBox.getItems().add("Yes");
		headLessComboBox.getItems().add("No");
		// Headless defaults to "No".
		headLessComboBox.setValue("No");
		logger.traceExit();
	}

	/**
	 * A LinkedHashSet keeps sheets in selection order and ignores duplicate selections.
	 */
	public static Set<String> selectedSheets = new LinkedHashSet<String>();
	Map<TreeItem<String>, List<TreeItem<String>>> MapOfObjects = new HashMap<>();



	private void createTestEnvironment() throws FileNotFoundException, SecurityException {	      
		logger.traceEntry();
		
		
		System.out.println("IAFProperties.WORKING_DIRECTORY     "+IAFProperties.WORKING_DIRECTORY);
		File testLog;
		
	   
	    
		// When the working directory contains the command-line files folder name, logs go to a
		// TestLog folder two levels up relative to the working directory.
		if (!(IAFProperties.WORKING_DIRECTORY.contains(IAFProperties.COMMANDLINEFILES_FOLDER_NAME))) {
			testLog=new File(IAFProperties.PATH_TO_LOGS_DIRECTORY); 
			
		}
		else{
			
			testLog=new File("..\\..\\TestLog");
		}		
			
		File testData = new File(IAFProperties.PATH_TO_TESTDATA_FOLDER); 
		File testCases = new File(IAFProperties.PATH_TO_TESTCASES_FOLDER);
		File reusable = new File(IAFProperties.PATH_TO_REUSABLE_BLOCKS_FOLDER); 
		File Objects = new File(IAFProperties.PATH_TO_OBJECT_REPOSITORY_FOLDER);
		File CommandlineFiles = new File(IAFProperties.PATH_TO_COMMANDLINEFILES_FOLDER);
		File BrowserServer_Dir= new File(IAFProperties.PATH_TO_BROWSERSERVER_DIRECTORY);


		// mkdir creates only the last path element and its result is ignored, so a missing parent
		// leaves the folder uncreated without an error.
		if (!(testLog).exists()) {
			(testLog).mkdir();
		}
		if (!testData.exists()) {
			testData.mkdir();
		}
		if (!testCases.exists()) {
			testCases.mkdir();
		}
		if (!reusable.exists()) {
			reusable.mkdir();
		}
		
		if (!Objects.exists()) {
			Objects.mkdir();
		}
		
		if (!CommandlineFiles.exists()) {
			CommandlineFiles.mkdir();
		}
		
		if (!BrowserServer_Dir.exists()) {
			BrowserServer_Dir.mkdir();
		}

		logger.traceEntry();	

	}
	@FXML
    public void initialize() {
		logger.traceEntry();		
		ChangeListenerImpl changeListenerImpl = new ChangeListenerImpl();		
		tabPane.getSelectionModel().selectedItemProperty().addListener(changeListenerImpl);
		AnchorPane.setRightAnchor(btnClearConsole, 10.0);
		TextAreaAppender.setTextArea(logArea);
		logArea.textProperty().addListener(new ChangeListener<String>() {
	        @Override
	        public void changed(ObservableValue ov, String oldVal, String newVal) {
	        	// Any new log text switches the console pane to its first tab so the output is
	        	// visible.
	        	ConsoleTabPane.getSelectionModel().clearAndSelect(0);
	        }
	    });
		accordion.setExpandedPane(TestCases);	
		searchText.textProperty().addListener(new ChangeListener<String>() {
			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				getSearchText(newValue);
			}
		});
		MapOfObjects.clear();
		if(searchText.getText() != null)
		{
			TestCases.setOnMouseClicked(new EventHandler<MouseEvent>() {
				@Override
				public void handle(MouseEvent event) {
					if (searchText.getText() != null && searchText.getText().length() != 0) {
						FilterComboBox.setValue("Test Cases");
						// The tree is rebuilt from its folder before getTreeView applies the
						// search text; clicks with an empty search do nothing.
						prepareTreeView(new File(IAFProperties.PATH_TO_TESTCASES_FOLDER),null, TestCaseTreeView);
						getTreeView(searchText.getText(),TestCaseTreeView,TestCases);
					}			 
				}
			});
		}
		if(searchText.getText() != null)
		{
			TestData.setOnMouseClicked(new EventHandler<MouseEvent>() {
				@Override
				public void handle(MouseEvent event) {		    
					if (searchText.getText() != null && searchText.getText().length() != 0) {
						FilterComboBox.setValue("Test Data");
						prepareTreeView(new File(IAFProperties.PATH_TO_TESTDATA_FOLDER),null, TestDataTreeView);
						getTreeView(searchText.getText(),TestDataTreeView,TestData);
					}				    
				}
			});
		}	
		if(searchText.getText() != null)
		{
			ReusableBlocks.setOnMouseClicked(new EventHandler<MouseEvent>() {
				@Override
				public void handle(MouseEvent event) {
					if (searchText.getText() != null && searchText.getText().length() != 0) {
						FilterComboBox.setValue("Reusable Blocks");
						prepareTreeView(new File(IAFProperties.PATH_TO_REUSABLE_BLOCKS_FOLDER),null, ReusableTreeView);
						getTreeView(searchText.getText(),ReusableTreeView,ReusableBlocks);
					}
				}
			});
		}
			ObjectRepository.setOnMouseClicked(new EventHandler<MouseEvent>() {
				@Override
				public void handle(MouseEvent event) {
					if (searchText.getText() != null && searchText.getText().length() != 0) {
						FilterComboBox.setValue("Object Repository");
						prepareTreeView(new File(IAFProperties.PATH_TO_OBJECT_REPOSITORY_FOLDER),null, RepositoryTreeView);
						getTreeView(searchText.getText(),RepositoryTreeView,ObjectRepository);
					}
				}
			});		
		list = new ArrayList<String>();
		logger.info("MAGiX Launched...");
		updateActionLibraries();
		initialSetup();
		spawnThreads = new SpawnThreads();
		defaultBrowserDetailsComboBox.valueProperty().addListener(new ChangeListener<String>() {
			@Override
			public void changed(ObservableValue ov, String oldVal, String newVal) {
				// A cleared selection is stored as "None" so DEFAULT_BROWSER is never set to null.
				if(newVal==null)
					newVal="None";
				
				UserProperties.DEFAULT_BROWSER = newVal;
				// Only the two cloud multi-browser modes call getDefaultBrowserValue.
				if ((newVal.equalsIgnoreCase("BrowserStackMultiBrowser"))|| (newVal.equalsIgnoreCase("ExperiTestMultiBrowser"))) {
					UserProperties.getDefaultBrowserValue();
				}
			}
		});
		logger.traceExit();
    }
}
