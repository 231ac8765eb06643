package iaf;
import com.brivevik.frameworks.keyword_driven.utils.IAFProperties;
import com.brivevik.frameworks.keyword_driven.utils.UserProperties;

import iaf.eventHandler.BaseEventHandler;
import iaf.eventHandler.ContextMenuHandlerTabPane;
import iaf.ui.control.ActionType;
import iaf.ui.control.ConfirmationDialog;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.CheckBoxTreeItem;
import javafx.scene.control.ComboBox;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.web.WebView;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * Main Controller Class for iAF application
 * 
 * Handles the events for the tree items and Tabs
 */
public class iAF_Controller extends BaseEventHandler{

	private static Logger logger = LogManager.getLogger(iAF_Controller.class);
	
	//Tool Bar Controls
	@FXML private Button btnAddTestCase;	
	@FXML private Button executeTests;
	@FXML private Button executeTests_order;
	@FXML private Button btnReports; 	
	@FXML private Button btnStop; 	
	@FXML private Button btnEncrypt;
	@FXML private Button displayGAI;
	@FXML private Button btnObjSpy;
	@FXML private Button btnClearConsole;
	@FXML private ComboBox<String> parallelComboBox;
	@FXML private CheckBox batchCreationCheckbox;

	//Explorer Tree Tab Controls
	@FXML private Button btnExplorerRefresh;
	@FXML private Button btnExplorerSaveAll;	
	@FXML private TreeView<String> TestCaseTreeView;
	@FXML private TreeView<String> ConfigTreeView;

	//Console Tabs Controls
	@FXML private TabPane tabPane;
	/**
	 * Names of the open editor tabs, used to avoid opening one file twice. It is null until
	 * assigned, and the configuration double-click handler reads it directly.
	 */
	public List<String> list=null;
	public List<AbstractEditorTabController> tcEditorTabs=new ArrayList<AbstractEditorTabController>();
	public List<AbstractEditorTabController> markedTabs=new ArrayList<AbstractEditorTabController>();

	//Console Controls
	@FXML private TabPane ConsoleTabPane;

	//Comment View Controls
	@FXML private WebView browser;

	//For BatchFile
	StringBuilder selected = new StringBuilder();
	StringBuilder selectedFolder = new StringBuilder();
	StringBuilder selectedFile = new StringBuilder();
	StringBuilder selectedFolderPath = new StringBuilder();
	StringBuilder selectedFilePath = new StringBuilder();
	public static Set<String> selectedSheets = new LinkedHashSet<String>();
	private String testSuitFolderPath="";

	/**
	 * Returns the array of work sheets in a Workbook
	 *
	 * @param wbPaths
	 *            - Workbook path
	 * @return Array of work sheets
	 */
	private String[] getWorkSheets(String wbPaths) {
		InputStream inp;
		Workbook wb;
		Sheet sheet;
		// The result stays null if opening or parsing fails. Callers receive null rather than an
		// exception.
		String[] sheets = null;
		// The path is converted to decomposed (NFD) Unicode form before the file is opened.
		wbPaths=Normalizer.normalize(wbPaths, Normalizer.Form.NFD);
		try {			
			inp = new FileInputStream(new File(wbPaths));
			wb = WorkbookFactory.create(inp);
			sheet = null;
			sheets = new String[wb.getNumberOfSheets()];

			for (int i = 0; i < wb.getNumberOfSheets(); i++) {
				sheet = wb.getSheetAt(i);
				sheets[i] = new String(sheet.getSheetName());
			}
			return sheets;
		} catch (Exception e) {
			logger.error(new StringBuilder("Exception Occured in getWorkSheets() ").append(e.getMessage()).toString());
		}
		return sheets;
	}

	/**
	 * Initialization Method for Tool Bar Icons
	 */
	private void setToolBarIcons(){
		logger.traceEntry();

		Image imgAdd = new Image(getClass().getResourceAsStream("/iaf/resources/32/import2.png"));
		btnAddTestCase.setGraphic(new ImageView(imgAdd));
		Image imgExecute = new Image(getClass().getResourceAsStream("/iaf/resources/32/Execute1.png"));
		executeTests.setGraphic(new ImageView(imgExecute));
		Image imgExecuteOrder = new Image(getClass().getResourceAsStream("/iaf/resources/24/execute.png"));
		executeTests_order.setGraphic(new ImageView(imgExecuteOrder));
		Image imgReports = new Image(getClass().getResourceAsStream("/iaf/resources/32/Reports3.png"));
		btnReports.setGraphic(new ImageView(imgReports));

		Image imgExplorerRefresh = new Image(getClass().getResourceAsStream("/iaf/resources/16/Refresh1.png"));
		btnExplorerRefresh.setGraphic(new ImageView(imgExplorerRefresh));

		Image imgStop = new Image(getClass().getResourceAsStream("/iaf/resources/32/Stop1.png"));
		btnStop.setGraphic(new ImageView(imgStop));

		Image imgErase = new Image(getClass().getResourceAsStream("/iaf/resources/32/Erase1.png"));
		btnClearConsole.setGraphic(new ImageView(imgErase));

		Image imgExplorerSaveAll = new Image(getClass().getResourceAsStream("/iaf/resources/16/Save1.png"));
		btnExplorerSaveAll.setGraphic(new ImageView(imgExplorerSaveAll));

		Image encryptImg = new Image(getClass().getResourceAsStream("/iaf/resources/32/encImg.png"));
		btnEncrypt.setGraphic(new ImageView(encryptImg));

		Image GAI_Logo = new Image(getClass().getResourceAsStream("/iaf/resources/32/Logo_GAI_MAGiX.png"));
		displayGAI.setGraphic(new ImageView(GAI_Logo));

		Image objSpyImg = new Image(getClass().getResourceAsStream("/iaf/resources/32/ObjectSpy.png"));
		btnObjSpy.setGraphic(new ImageView(objSpyImg));

		logger.traceExit();
	}
	/**
	 * Get the selected Sheets from Folder TreeItem for BatchFile Generation
	 */
	void getSelectedSheets(){
		logger.traceEntry();
		// selectedSheets is static, so it is shared by all controller instances. Clearing it first
		// keeps earlier selections out. Insertion order follows the tree, and duplicate names with
		// the same path collapse.
		selectedSheets.clear();
		CheckBoxTreeItem<String> root = (CheckBoxTreeItem)TestCaseTreeView.getRoot();
		// loops recursively until gets all the child Sheets for a selected Parent testsuit
		for (int j = 0; j < root.getChildren().size(); j++) {
			CheckBoxTreeItem currentTestSuite = (CheckBoxTreeItem)root.getChildren().get(j);
			testSuitFolderPath=new StringBuilder().append(currentTestSuite.getValue()).toString();
			loadSelectedSheets(currentTestSuite);
		}
		logger.traceExit();
	}
	/**
	 * Helper Methods to get the selected Sheets Names from Folder TreeItem for BatchFile Generation
	 *
	 * @param item- TReeItem
	 */
	private void loadSelectedSheets(CheckBoxTreeItem item){
		// loops recursively until gets all the child Sheets for a selected Parent testsuit
		for (int j = 0; j < item.getChildren().size(); j++) {
			CheckBoxTreeItem currentTestSuite = (CheckBoxTreeItem)item.getChildren().get(j);
			if(currentTestSuite.isLeaf()){
				if(currentTestSuite.isSelected()){
					selectedSheets.add(currentTestSuite.getValue().toString()+"["+testSuitFolderPath+"]");
				}
			}else{
				// testSuitFolderPath works as a stack of folder names: a segment is pushed before
				// descending and popped at the end of the child call. For example, suite "A" with
				// folder "B" holding selected "x.csv" gives "x.csv[A/B]", and the path is back to
				// "A" afterwards.
				testSuitFolderPath= testSuitFolderPath+"/"+currentTestSuite.getValue();
				loadSelectedSheets(currentTestSuite);
			}

		}
		// This pops the segment the caller pushed. Removing it lets the next sibling folder start
		// from the parent path.
		if(testSuitFolderPath.contains("/")){
			testSuitFolderPath=testSuitFolderPath.substring(0, testSuitFolderPath.lastIndexOf("/"));
		}
	}
	/**
	 * Initialization Method to Load the Configuration Files as tree Items in the Left Panel of the Application and open them in editor tabs on double click.
	 */
	private void setConfigTreeView() {
		logger.traceEntry();
		File f = new File(IAFProperties.WORKING_DIRECTORY + System.getProperty("file.separator") + IAFProperties.TEST_ARTEFACTS_FOLDER_NAME);

		File[] files = f.listFiles(new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				String path = pathname.getName();
				// Only these property files are listed, matched case-insensitively. Any other
				// files in the folder are hidden.
				if (path.equalsIgnoreCase("KeywordDriven.properties")
						|| path.equalsIgnoreCase("TestManagementDetails.properties") || path.equalsIgnoreCase("EnvironmentDetails.properties")
						|| path.equalsIgnoreCase("GridDetails.properties") || path.equalsIgnoreCase("MobileDeviceInfo.properties")
						|| path.equalsIgnoreCase("BrowserStackMultiBrowser.properties")
						|| path.equalsIgnoreCase("ExperiTestMultiBrowser.properties")
						|| path.equalsIgnoreCase("CTAD.properties"))
					return true;
				else
					return false;
			}
		});
		CheckBoxTreeItem<String> root = new CheckBoxTreeItem<>("Configuration");
		ConfigTreeView.setRoot(root);
		ConfigTreeView.setShowRoot(false);
		Image nodeImage = new Image(getClass().getResourceAsStream("/iaf/resources/16/propfile.png"));
		for (int i = 0; i < files.length; i++) {

			CheckBoxTreeItem<String> property = new CheckBoxTreeItem<>(files[i].getName(), new ImageView(nodeImage));
			root.getChildren().add(property);
		}
		ConfigTreeView.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
		ConfigTreeView.setOnMouseClicked(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent mouseEvent) {
				int count = mouseEvent.getClickCount();
				int SelectedIndex = ConfigTreeView.getSelectionModel().getSelectedIndex();
				// Clearing and then reselecting the same index leaves at most one item selected
				// before it is read.
				ConfigTreeView.getSelectionModel().clearSelection();
				if (SelectedIndex >= 0) {
					ConfigTreeView.getSelectionModel().select(SelectedIndex);
				}
				CheckBoxTreeItem<String> selectedItem = (CheckBoxTreeItem<String>) ConfigTreeView.getSelectionModel().getSelectedItem();
				if (count == 2) {
					try {						
						if (selectedItem != null) {
							final String tabVal = (String) selectedItem.getValue();
							// The tab id is the file separator followed by the file name.
							final String tabId = new StringBuilder().append(IAFProperties.FILE_SEPARATOR).append(tabVal).toString();
							// A file that is already open is not loaded again. The loop below just
							// brings its tab to the front.
							if (!list.contains(tabVal)) {
								list.add(tabVal);
								FXMLLoader loader = new FXMLLoader();
								loader.setLocation(iAF_Controller.class.getResource("ConfigEditorTab.fxml"));
								final Tab configEditor = loader.load();
								configEditor.setId(tabId);
								configEditor.setText(tabVal);
								final  ConfigEditorTabController configController = (ConfigEditorTabController) loader.getController();
								configController.showTabData(IAFProperties.WORKING_DIRECTORY + System.getProperty("file.separator") + IAFProperties.TEST_ARTEFACTS_FOLDER_NAME, tabVal,null);
								tabPane.setTabClosingPolicy(TabPane.TabClosingPolicy.ALL_TABS);
								tabPane.getTabs().add(configEditor);
								tcEditorTabs.add(configController);
								tabPane.getSelectionModel().getSelectedIndex();
								ContextMenuHandlerTabPane contextMenu = new ContextMenuHandlerTabPane(browser,ConsoleTabPane,tabPane,tcEditorTabs, markedTabs, list, configController,tabVal,configEditor);
								configEditor.setContextMenu(contextMenu.getContextMenu());
								configEditor.setOnCloseRequest(new EventHandler<Event>() {
									@Override public void handle(Event t) {
										if (configController.isDirty()) {
											ActionType response =new ConfirmationDialog("Save").showAlertAndWait("Do you want to save changes...","Yes","No", "Cancel", "/iaf/resources/confirmation.png");
											// YES saves. If saving throws, the close is cancelled
											// and the tab stays open. NO falls through and
											// discards the changes.
											if (response == ActionType.YES) {
												try {
													configController.saveTab(true);
												} catch (RuntimeException e) {
													e.printStackTrace();
													t.consume();
													return;
												} 
											}else if (response == ActionType.CANCEL) {
												// Consuming the event keeps the tab open.
												t.consume();
												return;
											}
										}
										list.remove(tabVal);
										tcEditorTabs.remove(configController);
										tabPane.getTabs().remove(configEditor);
										// After removal, the tab at the index equal to the number
										// of remaining open names is selected.
										tabPane.getSelectionModel().select(list.size());
									}
								});
							}
							for (Tab tab : tabPane.getTabs()) {
								if (tab.getText().equalsIgnoreCase(tabVal)) {
									tabPane.getSelectionModel().select(tab);
									break;
								}
							}
						}
					} catch (Exception e) {
						logger.error(new StringBuilder("Error occured while building Configuration Tab ").append(e.getMessage()).toString());
					}
				}
			}
		});
		logger.traceExit();
	}

	/**
	 * Initialization Method to Create the Server Directories.
	 */
	public static void createServersDir() {
		logger.traceEntry();
		File f = new File(IAFProperties.PATH_TO_IE_SERVERS);
		// Directories are created only when missing, parents included, so repeated calls do
		// nothing further.
		if (!f.exists()) {
			f.mkdirs();
		}
		f = new File(IAFProperties.PATH_TO_CHROME_SERVERS);
		if (!f.exists()) {
			f.mkdirs();
		}
		logger.traceExit();
	}

	/**
	 * Get the selected Sheets from Folder TreeItem for BatchFile Generation
	 * @param fileName -File Name
	 * @param item - Tree Item
	 * @param filePath - File Path
	 * @throws IOException
	 */
	private void loadSelectedCSVSheets(String fileName, CheckBoxTreeItem item, String filePath) throws IOException {
		logger.traceEntry();

		// These two builders are recreated on every call, including recursive ones. selectedFolder
		// and selectedFile are not recreated; they keep accumulating comma-terminated entries
		// until writeToBatchFile resets them.
		selectedFolderPath = new StringBuilder();
		selectedFilePath = new StringBuilder();
		selectedFolderPath.append(filePath);
		for (int j = 0; j < item.getChildren().size(); j++) {
			CheckBoxTreeItem currentTestSuite = (CheckBoxTreeItem) item.getChildren().get(j);
			// a selected top-level test suite is taken as a whole
			if (item.isSelected() && item.getParent().getValue().equals("TestCases")) {
				selectedFolder.append(item.getValue().toString()).append(",");
				break;
			} else if (currentTestSuite.isLeaf() || currentTestSuite.getValue().toString().endsWith(".csv")) {
				if (currentTestSuite.isLeaf()) {
					if (currentTestSuite.isSelected()) {

						final StringBuilder filePathToFolder = new StringBuilder();
						String filePath3 = "";
						String slash = "/";
						int i = 0;

						StringBuilder filePath1 = new StringBuilder();
						TreeItem<String> trItem = new TreeItem<String>();
						trItem = currentTestSuite.getParent();

						filePath1.append(trItem.getValue());

						// For a leaf directly under "TestCases", the folder part is empty, so the
						// entry becomes "name[]".
						if (filePath1.toString().equals("TestCases")) {
							filePath1 = new StringBuilder();
						}
						// Walks upward until reaching the node whose parent is "TestCases",
						// collecting names nearest-first. For TestCases > Suite > Sub > a.csv this
						// gives "Sub,Suite".
						while ((trItem != null) && (trItem.getParent() != null) && (!trItem.getParent().getValue().equalsIgnoreCase("TestCases"))) {
							trItem = trItem.getParent();
							filePath1.append(",").append(trItem.getValue());
						}
						String[] filePath2Value=null;
						if(!filePath1.toString().equals("")){
							filePath2Value = filePath1.toString().trim().split(",");
						}
						if (filePath2Value!=null) {
							// Reverses the collected names into a slash path, with no slash after
							// the last one. "Sub,Suite" becomes "Suite/Sub", so the entry is
							// "a.csv[Suite/Sub]".
							for (i = filePath2Value.length - 1; i >= 0; i--) {
								if (i == 0) {
									slash = "";
								}
								filePath3 = filePath3 + filePath2Value[i] + slash;
							}
							filePathToFolder.append(filePath3.toString());
							if (filePathToFolder.toString().endsWith("/")) {
								filePathToFolder.append(filePathToFolder.toString().substring(0, filePathToFolder.toString().length() - 1));
							}
						} else {
							if ((trItem.getParent() != null) && (!trItem.getValue().equalsIgnoreCase("TestCases")) && (trItem.getParent().getValue().equalsIgnoreCase("TestCases")) && (!trItem.getValue().endsWith(".csv"))) {
								filePathToFolder.append("/").append(trItem.getValue());
							}
						}
						selectedFile.append(currentTestSuite.getValue().toString() + "[" + filePathToFolder + "]").append(",");
					}
				}
			} else {
				selectedFolderPath.append(currentTestSuite.getParent().getValue()).append("/");
				if (currentTestSuite.isSelected()) {
					// Selecting a folder records its full path and returns at once, so later
					// siblings at this level are not visited in this call.
					selectedFolder.append((selectedFolderPath + currentTestSuite.getValue().toString())).append(",");
					return;
				} else {
					if (currentTestSuite.getChildren().isEmpty() == false) {
						loadSelectedCSVSheets(fileName, currentTestSuite, selectedFolderPath.toString());
					}

				}
			}
		}
	}
	/**
	 * Method called to Create a Batch file
	 * @param fileName - Filename
	 * @throws IOException
	 */
	private void writeToBatchFile(String fileName) throws IOException {
		logger.traceEntry("filename-"+fileName);
		StringBuilder testSuite = new StringBuilder();
		StringBuilder testCase = new StringBuilder();
		CheckBoxTreeItem<String> root = (CheckBoxTreeItem) TestCaseTreeView.getRoot();
		String path = new StringBuilder().append(IAFProperties.WORKING_DIRECTORY).append(IAFProperties.FILE_SEPARATOR).append(IAFProperties.TEST_ARTEFACTS_FOLDER_NAME).append(IAFProperties.FILE_SEPARATOR)
				.append("CommandlineFiles").append(IAFProperties.FILE_SEPARATOR).append(fileName).toString();
		File file1 = new File(path);
		// Opens in append mode, so each run adds one command line to an existing file rather than
		// replacing it.
		BufferedWriter out = new BufferedWriter(new FileWriter(file1, true));
		String envfilename ="EnvironmentDetails.properties";
		// The jar and the "-u" argument are given relative to the batch file's working directory,
		// using the cmd variable %cd%. Example line: java -jar ..\..\<jar> -e
		// EnvironmentDetails.properties -u "%cd%\.." -testsuite "Suite" -testcase
		// "a.csv[Suite/Sub]" -p
		testSuite.append(new StringBuilder().append("java -jar  ..\\..\\MAGiX.jar").append(" -e  ").append(envfilename).append(" -u ").append("\"%cd%\\..\"").toString()).append(" ");

		for (int j = 0; j < root.getChildren().size(); j++) {
			CheckBoxTreeItem currentTestSuite = (CheckBoxTreeItem) root.getChildren().get(j);
			testSuitFolderPath = new StringBuilder().append(currentTestSuite.getValue()).toString();
			loadSelectedCSVSheets(fileName, currentTestSuite, "");
		}
		if (!selectedFolder.toString().isEmpty()) {
			// Strips the trailing comma that every collected entry carries.
			testSuite.append("-testsuite").append(" ").append("\"").append(selectedFolder.toString().substring(0, selectedFolder.length() - 1)).append("\"");
		}
		if (!selectedFile.toString().isEmpty()) {
			testCase.append(" ").append("-testcase").append(" ").append("\"").append(selectedFile.toString().substring(0, selectedFile.length() - 1)).append("\"");
		}

		// Each optional switch is emitted only when its setting is not "None", or not null for the
		// report and pass-percentage settings.
		if (!UserProperties.DEFAULT_BROWSER.equals("None")) {
			testCase.append(" ").append("-defBrowser").append(" ").append(UserProperties.DEFAULT_BROWSER);
		}

		if (!UserProperties.ENVIRONMENT_DETAILS.equals("None")) {
			testCase.append(" ").append("-defEnvironment").append(" ").append(UserProperties.ENVIRONMENT_DETAILS);
		}
		if (!UserProperties.selectedTestCaseTags.equals("None")) {
			testCase.append(" ").append("-TestCaseTags").append(" ").append("\"").append(UserProperties.selectedTestCaseTags).append("\"");
		}
		String headLessStatus = UserProperties.headLessStatus;
		if (headLessStatus!=null && headLessStatus.equalsIgnoreCase("yes")) {
			testCase.append(" ").append("-headless");
		}
		
		if (!(UserProperties.LOCAL_DB_DETAILS==null)) {
			testCase.append(" ").append("-ReportsDestination").append(" ").append(UserProperties.LOCAL_DB_DETAILS);
		}

		if (!(UserProperties.CICD_EXPECTED_PASS_PERCENTAGE==null)) {
			testCase.append(" ").append("-PassPercentage").append(" ").append(UserProperties.CICD_EXPECTED_PASS_PERCENTAGE);
		}

		// The parallel choice must already hold a value here, since it is dereferenced directly.
		String status = parallelComboBox.getValue().toString();
		if (status.equalsIgnoreCase("yes")) {
			testCase.append(" ").append("-p");
		}
		selected.append(testSuite).append(testCase);
		out.newLine();
		out.write(selected.toString());
		out.close();
		// Clears the accumulators and browser/environment choices so the next batch starts from
		// nothing.
		selected = new StringBuilder();
		selectedFolder = new StringBuilder();
		selectedFile = new StringBuilder();
		UserProperties.DEFAULT_BROWSER = "None";
		UserProperties.ENVIRONMENT_DETAILS = "None";
		logger.traceExit();
	}

	/**
	 * Method called to creates batch file
	 */
	private void createBatchFile(){
	    	logger.traceEntry();
		// Batch file generation
		if(batchCreationCheckbox.isSelected()){
			getSelectedSheets();
			// Browser and environment are reset to "None" before asking for the file name.
			UserProperties.DEFAULT_BROWSER="None";
			UserProperties.ENVIRONMENT_DETAILS="None";
			String response=null;

			if(selectedSheets.isEmpty()){
				// The flag passed says whether no sheet was collected. A null response means
				// nothing is written.
				response= getBatchFileName(true);
			}else{
				response =getBatchFileName(false);
			}
			if(response!=null){
				//write the test suite and test cases to the batch
				try {
					writeToBatchFile(response);
				} catch (IOException e) {
				    logger.error(new StringBuilder("Exception occured while creating batch file ").append(e.getMessage()).toString());
				}
			}
		}
		logger.traceExit();
	}
}
