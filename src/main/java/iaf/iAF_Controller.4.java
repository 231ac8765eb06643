package iaf;
import com.brivevik.frameworks.keyword_driven.exceptions.IAFException;
import com.brivevik.frameworks.keyword_driven.utils.FileHandler;
import com.brivevik.frameworks.keyword_driven.utils.IAFProperties;
import com.brivevik.frameworks.keyword_driven.utils.LibraryLoader;
import com.brivevik.frameworks.keyword_driven.utils.UserProperties;

import iaf.eventHandler.BaseEventHandler;
import iaf.ui.control.InformationDialog;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.Accordion;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.CheckBoxTreeItem;
import javafx.scene.control.ComboBox;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.LoggerConfig;

public class iAF_Controller extends BaseEventHandler
{
	private static Logger logger = LogManager.getLogger(iAF_Controller.class);

	@FXML
	private Accordion accordion;

	@FXML
	private Button executeTests;

	@FXML
	private Button btnStop;

	@FXML
	private Button btnObjSpy;


	@FXML
	private ComboBox<String> defaultBrowserDetailsComboBox;

	@FXML
	private ComboBox<String> envDetailsComboBox;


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
	private CheckBox batchCreationCheckbox;

	@FXML
	private Button btnExplorerRefresh;

	@FXML
	private Button btnExplorerSaveAll;

	@FXML
	private TreeView<String> TestCaseTreeView;

	@FXML
	private TreeView<String> ReusableTreeView;

	@FXML
	private TreeView<String> CommandLineTreeView;

	@FXML
	private TreeView<String> TestDataTreeView;

	@FXML
	private TreeView<String> RepositoryTreeView;

	@FXML
	private TabPane tabPane;
	
	private boolean batFileStatus = false;

	public List<String> listOfEnvDetailsComboBox = new ArrayList<String>();

	public List<String> list = null;

	@FXML
	private TextArea StatusBarTextArea;

	Map<TreeItem<String>, List<TreeItem<String>>> MapOfObjects = new HashMap<TreeItem<String>, List<TreeItem<String>>>();



	/** Checks and Updates the KeywordDriven.properties file with latest Action Library Classes (if any) available */
	private void updateActionLibraries()
	{
		try {
			// The file is copied out of the jar first, so it exists before it is loaded below.
			FileHandler.exportFileFromJarToLocal("/config", IAFProperties.WORKING_DIRECTORY
					+ System.getProperty("file.separator")
					+ IAFProperties.TEST_ARTEFACTS_FOLDER_NAME, "KeywordDriven.properties");

			Properties prop = new Properties();
			File f_env = new File(IAFProperties.PATH_TO_KEYWORD_DRIVEN_PROPERTIES);

			prop.load(new FileReader(f_env));

			String key = "", str = "";
			String packageName = "com.brivevik.frameworks.keyword_driven.library";
			Set<String> clsNames = getClassNames(packageName);
			// The base class is not an action library and must not get a key.
			clsNames.remove("BaseLibrary");

			for (String string : clsNames) 
			{
				str = string;
				key = "ACTION_LIBRARY_";
				switch (str.toUpperCase()) 
				{
				case "APPIUMBASELIBRARY":
					key += "APM";
					break;
				case "RESTLIBRARY":
					key += "REST";
					break;
				case "SOAPWSLIBRARY":
					key += "SOAP";
					break;
				case "SAPLIBRARY":
					key += "SAP";
					break;
				case "SEETESTLIBRARY":
					key += "CTEST";
					break;
				case "WEBLIBRARY":
					key += "WEB";
					break;
				case "WINDOWSLIBRARY":
					key += "WIN";
					break;
				case "UFTDEV_WPFLIBRARY":
					key += "WPF";
					break;
				}
				// Keys that already hold a non-blank value keep it, so user edits survive. Only
				// missing or blank entries are filled.
				if(prop.getProperty(key) == null || prop.getProperty(key).trim().isEmpty())
				{
					prop.setProperty(key, str);
				}
			}
			try (FileOutputStream out = new FileOutputStream(f_env)) {
				// Properties.store rewrites the whole file, so any comments it held are lost and
				// keys may change order.
				prop.store(out, null);
			} catch (IOException ex) {
				logger.error("Exception occured while updating the Key values into the file path "+ f_env.getPath()+ "Exception: "+ ex.getMessage());
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	/** Initial setup of the UI happens here */
	public void initialSetup() 
	{

		LoggerContext ctx = (LoggerContext) LogManager.getContext(false);
		Configuration config = ctx.getConfiguration();
		LoggerConfig loggerConfig = config.getLoggerConfig("");
		// A level name that does not parse, or is null, falls back to ALL, so every message gets
		// logged.
		Level level = Level.toLevel(UserProperties.App_Log_Level, Level.ALL);
		loggerConfig.setLevel(level);
		ctx.updateLoggers();

		logger.traceEntry();

		try 
		{
			setLoggerConfig();
			createTestEnvironment();
			if(StatusBarTextArea != null)
			{
				StatusBarTextArea.setStyle("-fx-font-weight:bold; -fx-alignment:CENTER;");
			}
		}
		catch (FileNotFoundException ex) {
			logger.error("Error occured while creating test environment folder structure:"+ ex.getMessage());
			new InformationDialog().showAlertAndWait(ex.getMessage(), "/iaf/resources/information1.png");
			// The application cannot start without its folder structure, so it stops after telling
			// the user.
			System.exit(-1);
		}

		try 
		{
			String srcDir = "/config", VBSFolder = "/Batchfile_VBS";
			String destDir = IAFProperties.WORKING_DIRECTORY+ System.getProperty("file.separator")+ IAFProperties.TEST_ARTEFACTS_FOLDER_NAME;

			// These defaults must be on disk before readPropertiesFile runs.
			FileHandler.exportFileFromJarToLocal(srcDir, destDir, "EnvironmentDetails.properties");
			FileHandler.exportFileFromJarToLocal(srcDir, destDir, "KeywordDriven.properties");
			FileHandler.exportFileFromJarToLocal(srcDir, destDir, "MobileDeviceInfo.properties");			

			FileHandler.exportFileFromJarToLocal(srcDir, destDir, "BrowserStackMultiBrowser.properties");
			FileHandler.exportFileFromJarToLocal(srcDir, destDir, "ExperitestMultiBrowser.properties");			
			FileHandler.exportFileFromJarToLocal(srcDir, destDir, "TestManagementDetails.properties");
			FileHandler.exportFileFromJarToLocal(srcDir, destDir, "GridDetails.properties");
			FileHandler.exportFileFromJarToLocal(srcDir, destDir, "CTAD.properties");

			FileHandler.exportFileFromJarToLocal(VBSFolder, IAFProperties.PATH_TO_COMMANDLINEFILES_FOLDER, "SchRun.vbs");

			UserProperties.readPropertiesFile();
			LibraryLoader.loadLibraryClasses();
		} catch (IAFException e) {
			logger.info("ERROR : Unable to load KeywordDriven.properties...");
			System.exit(-1);
		}

		// A custom tests folder under "workspace" is used only if it exists as a directory.
		// Otherwise the thrown exception is logged and the default paths stay.
		if(!UserProperties.PARENT_DIRECTORY_FOR_TESTS.trim().equalsIgnoreCase(IAFProperties.TESTCASES_FOLDER_NAME)) 
		{
			try 
			{
				String testCasesNewPath = Normalizer.normalize(IAFProperties.WORKING_DIRECTORY+ IAFProperties.FILE_SEPARATOR + "workspace"+ IAFProperties.FILE_SEPARATOR
						+ UserProperties.PARENT_DIRECTORY_FOR_TESTS, java.text.Normalizer.Form.NFD);
				File f1 = new File(testCasesNewPath);
				// checking if the user specified TestCases folder name exist in WD or not
				// if it does not exist, then throws an exception and keeps the default TestCases folder
				if(f1 != null && f1.exists() && f1.isDirectory()) {
					IAFProperties.TESTCASES_FOLDER_NAME = UserProperties.PARENT_DIRECTORY_FOR_TESTS;
					IAFProperties.PATH_TO_TESTCASES_FOLDER = f1.getAbsolutePath();
				}else {
					throw new Exception();
				}
			}catch(Exception e) {
				logger.error("ERROR : User Specified TestCases Folder name : '"+ UserProperties.PARENT_DIRECTORY_FOR_TESTS + "' does not exist in Working Directory : "
						+ IAFProperties.WORKING_DIRECTORY+", hence pointing to default TestCases folder.");
			}
		}

		setTreeview(new File(Normalizer.normalize(IAFProperties.PATH_TO_TESTCASES_FOLDER, Normalizer.Form.NFD)), TestCaseTreeView,
				new CheckBoxTreeItem<String>("TestCases"));
		setTreeview(new File(IAFProperties.PATH_TO_REUSABLE_BLOCKS_FOLDER), ReusableTreeView,
				new CheckBoxTreeItem<String>("Reusable"));
		setTreeview(new File(IAFProperties.PATH_TO_TESTDATA_FOLDER), TestDataTreeView, new CheckBoxTreeItem<String>("TestData"));
		setTreeview(new File(IAFProperties.PATH_TO_OBJECT_REPOSITORY_FOLDER), RepositoryTreeView,new CheckBoxTreeItem<String>("Repository"));
		setConfigTreeView();
		setTreeview(new File(IAFProperties.PATH_TO_COMMANDLINEFILES_FOLDER), CommandLineTreeView,new CheckBoxTreeItem<String>("CommandlineFiles"));
		setParallelComboxBox();
		setHeadLessComboxBox();
		setFilterComBoxDropDown();
		setBrowserDetailsComBoxDropDown();
		setEnvironmentDetailsToCombobox();
		batchCreationCheckbox.setSelected(false);
		SplitPane.setResizableWithParent(accordion.getParent(), false);

		tabPane.setTabClosingPolicy(TabPane.TabClosingPolicy.ALL_TABS);

		setToolBarIcons();

		parallelComboBox.setDisable(false);
		batchCreationCheckbox.setDisable(false);
		btnExplorerSaveAll.setDisable(false);
		btnExplorerRefresh.setDisable(false);
		executeTests.setDisable(false);
		// Stop stays disabled until a run starts; every other action is enabled.
		btnStop.setDisable(true);
		btnObjSpy.setDisable(false);

		tabPanesHandle();

		logger.traceExit();
	}
	public void getSearchText(String searchTestCase) 
	{
		// An empty search restores the full Test Cases tree. A tree filtered under another filter
		// keeps its filtered view until that filter is searched again.
		if (searchTestCase.isEmpty()) {
			searchText.setStyle("");
			prepareTreeView(new File(IAFProperties.PATH_TO_TESTCASES_FOLDER), null, TestCaseTreeView);
			if (accordion.getExpandedPane() != null) {
				accordion.getExpandedPane().setExpanded(false);
			}
		}
		else 
		{
			// These labels must match setFilterComBoxDropDown exactly; any other selection leaves
			// every tree unchanged.
			switch (FilterComboBox.getSelectionModel().getSelectedItem()) {
			case "Test Cases":
				prepareTreeView(new File(IAFProperties.PATH_TO_TESTCASES_FOLDER), null, TestCaseTreeView);
				getTreeView(searchTestCase, TestCaseTreeView, TestCases);
				break;
			case "Reusable Blocks":
				prepareTreeView(new File(IAFProperties.PATH_TO_REUSABLE_BLOCKS_FOLDER), null, ReusableTreeView);
				getTreeView(searchTestCase, ReusableTreeView, ReusableBlocks);
				break;
			case "Test Data":
				prepareTreeView(new File(IAFProperties.PATH_TO_TESTDATA_FOLDER), null, TestDataTreeView);
				getTreeView(searchTestCase, TestDataTreeView, TestData);
				break;
			case "Object Repository":
				prepareTreeView(new File(IAFProperties.PATH_TO_OBJECT_REPOSITORY_FOLDER), null, RepositoryTreeView);
				getTreeView(searchTestCase, RepositoryTreeView, ObjectRepository);
				break;
			}
		}
	}
	/**
	 * Walks the tree depth first and maps every folder, including those with no files, to its
	 * direct ".csv" children. Anything whose label lacks ".csv" is treated as a folder. The result
	 * is the shared MapOfObjects field, not a new map.
	 */
	private Map<TreeItem<String>, List<TreeItem<String>>> reCall(TreeItem<String> suite) 
	{	
		int k  = 0;
		int noOfChildren = 0;
		List<TreeItem<String>> folderList = new ArrayList<TreeItem<String>>();
		for(TreeItem<String> child : suite.getChildren()) 
		{
			noOfChildren=suite.getChildren().size();
			String suiteName = child.getValue();
			if(!suiteName.contains(".csv")) {
				reCall(child);
			}
			else
			{
				if(k <= noOfChildren)
				{
					folderList.add(child);
					k++;
				}
			}
		}
		MapOfObjects.put(suite, folderList);
		return MapOfObjects;
	}
	private void getTreeView(String searchTestCase, TreeView<String> treeview, TitledPane pane) 
	{
		searchText.setStyle("");
		boolean status = false;
		// MapOfObjects is shared with reCall and cleared again for each top-level suite, so the
		// entries from one suite never leak into the next.
		MapOfObjects.clear();
		List<TreeItem<String>> list = new ArrayList<TreeItem<String>>();
		TreeItem<String> allsuite = new TreeItem<String>();
		List<TreeItem<String>> moreSuites=new ArrayList<TreeItem<String>>();
		for (TreeItem<String> suite : treeview.getRoot().getChildren()) 
		{
			String suiteValue = suite.getValue();
			MapOfObjects.clear();
			// get child nodes
			if (!suiteValue.contains(".csv")) 
			{
				Map<TreeItem<String>, List<TreeItem<String>>> tree = reCall(suite);
				for (Map.Entry<TreeItem<String>, List<TreeItem<String>>> entry : tree.entrySet()) 
				{
					TreeItem<String> parentFolder=entry.getKey();
					for (TreeItem<String> tree1 : entry.getValue()) 
					{
						// The match ignores case, so "login" finds "Login_01.csv".
						if (tree1.getValue().toLowerCase().contains(searchTestCase.toLowerCase()) || tree1.getValue().toUpperCase().contains(searchTestCase.toUpperCase())) 
						{
							list.add(tree1);
							tree1.getParent().setExpanded(true);
							// Each matching file's own folder is expanded here, but the folder
							// itself only becomes visible if it is re-attached below.
							status = true;
						} 
					}
					
					if(!list.isEmpty())
					{
						// Destructive step: the folder keeps only its matching files, which is why
						// getSearchText rebuilds the tree from disk before every search.
						parentFolder.getChildren().clear();
						parentFolder.getChildren().addAll(list);
						list.clear();
						// A match nested deeper than one level is lifted into its grandparent, and
						// that grandparent's other children are dropped, so only this one branch
						// shows.
						if(!(parentFolder.getParent() == treeview.getRoot()))
						{
							TreeItem<String> parentsParent=parentFolder.getParent();
							if(parentsParent.getChildren() !=null )
							{
								parentsParent.getChildren().clear();
							}
							parentsParent.getChildren().add(parentFolder);
							parentsParent.setExpanded(true);
							moreSuites.add(parentsParent);
						}
						else
						{	
							moreSuites.add(parentFolder);
						}
					}
				}		
			}

		}
		if(!moreSuites.isEmpty())
		{
			allsuite.getChildren().addAll(moreSuites);
			allsuite.setExpanded(true);
			moreSuites.clear();
			accordion.setExpandedPane(pane);
		}
		// Nothing matched: the pane is collapsed and the search box turns red; the tree is still
		// replaced by the empty root below.
		if (!status) {
			if (accordion.getExpandedPane() != null) 
			{
				accordion.getExpandedPane().setExpanded(false);

			}
			searchText.setStyle("-fx-background-color: Red;");
		}
		// The new root has no label, and its children are only the folders that held matches.
		treeview.setRoot(allsuite);
	}

	/** Reset Browser and Environment ComboBox */
	public void setDefaultComBoxDropDownValues_Browser_Env()
	{
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				// Runs on the FX thread so this method can be called from any thread. While a
				// batch file is being created, the selections are left alone.
				if(!batFileStatus && defaultBrowserDetailsComboBox != null)
				{
					defaultBrowserDetailsComboBox.getSelectionModel().clearAndSelect(0);
					// Index 0 is "None", which setEnvironmentDetailsToCombobox always adds first.
					envDetailsComboBox.getSelectionModel().clearAndSelect(0);
					UserProperties.DEFAULT_BROWSER = "None";
					UserProperties.ENVIRONMENT_DETAILS = "None";

				}
			}
		});
	}

	private void setEnvironmentDetailsToCombobox() 
	{
		logger.traceEntry();

		File f = new File(IAFProperties.WORKING_DIRECTORY+ System.getProperty("file.separator")+ IAFProperties.TEST_ARTEFACTS_FOLDER_NAME);
		File[] files = f.listFiles(new java.io.FileFilter() {
			public boolean accept(File pathname) {
				// The "ENVIRONMENT" prefix ignores case, but the ".properties" suffix must match
				// exactly.
				if (pathname.getName().toUpperCase().startsWith("ENVIRONMENT") && pathname.getName().endsWith(".properties")) {
					return true;
				}
				return false;
			}
		});

		envDetailsComboBox.getItems().clear();
		envDetailsComboBox.getItems().add("None");

		for (int i = 0; i < files.length; i++) {
			try 
			{
				logger.debug(" Env filename " + (files[i].getCanonicalPath()));

				FileReader fr = new FileReader(files[i].getCanonicalPath());
				BufferedReader textReader = new BufferedReader(fr);

				try {
					while (textReader.ready()) 
					{
						String data = textReader.readLine();

						if(data.contains("="))
						{
							String[] dummy = data.split("=");
						}

						// Each "key=value" line becomes an entry named after its key. Lines whose
						// value holds ".xlsx" or ends in "}" are skipped, and so are lines with an
						// empty value, since split then returns one part. Only the text up to a
						// second "=" is checked.
						if(data.contains("="))
						{
							String[] dataArr = data.split("=");
							if(dataArr != null && dataArr.length > 1)
							{
								data = dataArr[0];
								if(!dataArr[1].contains(".xlsx") && !dataArr[1].endsWith("}"))
								{
									// The combo box may list the same key twice across files,
									// while listOfEnvDetailsComboBox keeps each name once.
									envDetailsComboBox.getItems().add(data);
									if(!listOfEnvDetailsComboBox.contains(data))
									{
										listOfEnvDetailsComboBox.add(data);
									}
								}
							}
						}
					}
					if(!listOfEnvDetailsComboBox.contains("None"))
					{
						listOfEnvDetailsComboBox.add("None");
					}
					
				} catch (IOException e) {
					logger.error("Exception occured while loading properties from the Grid.properties file"+e.getMessage());
				} finally {
					textReader.close();
					fr.close();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				logger.error("Exception occured, Unable to load Grid.properties file"+e.getMessage());
			} catch (IOException e) {
				logger.error("Exception occured while loading Grid.properties file"+e.getMessage());
			}
			logger.traceExit();
		}

		envDetailsComboBox.valueProperty().addListener(new ChangeListener<String>() {

			@Override
			public void changed(ObservableValue ov, String oldVal, String newVal) {
				// The combo box shows the key, but the resolved value is what gets stored.
				UserProperties.ENVIRONMENT_DETAILS = UserProperties.getValueForEnvironmentDetails(newVal);
			}

		});

		logger.traceExit();
	}

	private void setFilterComBoxDropDown() 
	{
		FilterComboBox.getItems().clear();
		FilterComboBox.getItems().add("Test Cases");
		FilterComboBox.getItems().add("Reusable Blocks");
		FilterComboBox.getItems().add("Test Data");
		FilterComboBox.getItems().add("Object Repository");

		// "Test Cases" is preselected so getSearchText always has a filter to switch on.
		FilterComboBox.setValue("Test Cases");
	}


}
