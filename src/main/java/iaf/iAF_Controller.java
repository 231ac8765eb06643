package iaf;

import com.brivevik.frameworks.keyword_driven.SpawnThreads;
import com.brivevik.frameworks.keyword_driven.integration.objspy.MainApp;
import com.brivevik.frameworks.keyword_driven.utils.IAFProperties;
import com.brivevik.frameworks.keyword_driven.utils.UserProperties;

import iaf.eventHandler.BaseEventHandler;
import iaf.ui.control.ActionType;
import iaf.ui.control.ConfirmationDialog;
import iaf.ui.control.EncryptionDialog;
import iaf.ui.control.InformationDialog;

import java.awt.Desktop;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.concurrent.Worker;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Accordion;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.CheckBoxTreeItem;
import javafx.scene.control.ComboBox;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.SplitPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.control.ToolBar;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;
import javafx.stage.DirectoryChooser;
import javafx.stage.Stage;
import org.apache.commons.io.comparator.LastModifiedFileComparator;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * Controller for the main iAF screen: toolbar and menu actions, log files and the console tabs.
 */
public class iAF_Controller extends BaseEventHandler {

    private static Logger logger = LogManager.getLogger(iAF_Controller.class);

    @FXML
    private AnchorPane SplitPaneLeft;
    @FXML
    private ProgressIndicator Progress;
    @FXML
    private BorderPane borderPane;
    @FXML
    private SplitPane splitPane;
    CheckBoxTreeItem<String> rootParent = null;
    @FXML
    private Accordion accordion;
    @FXML
    private MenuItem Open;
    @FXML
    private MenuItem MenuItemClose;
    @FXML
    private MenuItem Reset;
    @FXML
    private MenuItem Log;
    @FXML
    private MenuItem About;
    @FXML
    private MenuItem Delete;
    @FXML
    private Button btnAddTestCase;
    @FXML
    private Button executeTests;
    @FXML
    private Button executeTests_order;
    @FXML
    private Button btnReports;
    @FXML
    private Button btnStop;
    @FXML
    private Button btnEncrypt;
    @FXML
    private Button displayGAI;
    @FXML
    private Button btnObjSpy;
    @FXML
    private AnchorPane consolePane;
    @FXML
    private Button btnClearConsole;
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
    public static List<String> listOfBreakPoints = null;
    public static boolean debugStatus = false;
    @FXML
    private ComboBox<String> parallelComboBox;
    @FXML
    private ComboBox<String> headLessComboBox;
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
    private TreeView<String> ConfigTreeView;
    @FXML
    private TitledPane soapPane;
    @FXML
    private TreeView<String> soapTreeView;
    @FXML
    private TitledPane restPane;
    @FXML
    private TitledPane commandLinePane;
    @FXML
    private TreeView<String> restTreeView;
    @FXML
    private TabPane tabPane;

    private boolean batFileStatus = false;

    @FXML
    private Tab HOME;
    public List<String> listOfEnvDetailsComboBox = new ArrayList<>();

    public List<String> list = null;
    ObservableList<TreeItem<String>> selectedItems = null;
    public List<AbstractEditorTabController> tcEditorTabsClose = new ArrayList<AbstractEditorTabController>();
    public List<AbstractEditorTabController> tcEditorTabs = new ArrayList<>();
    /**
     * LinkedHashSet keeps the order entries were added and drops duplicates.
     */
    public Set<String> listOfDefaultBrowserDetailsCombobox = new LinkedHashSet<>();
    public List<AbstractEditorTabController> markedTabs = new ArrayList<AbstractEditorTabController>();

    @FXML
    private Tab hometab;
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
    WebEngine webEngine;

    private SpawnThreads spawnThreads = null;

    public boolean isExecutionUnderWay() {
        return executionUnderWay;
    }

    boolean decide = false;

    /**
     * Static, so the flag is shared by every controller instance. refreshButtonActionPerformed
     * refuses to refresh while it is true.
     */
    static boolean executionUnderWay = false;

    public void updateVariablesTab(String msg, String... args) {
        // Selects the console tab by index, so this depends on the tab order in ConsoleTabPane.
        ConsoleTabPane.getSelectionModel().clearAndSelect(1);
        // Output shape: message, newline, two tabs, then each arg followed by a tab, then a
        // newline. For msg "x" with args "a" and "b", this writes "x\n\t\ta\tb\t\n".
        varArea.appendText(msg + "\n\t\t");
        for (String arg : args) {
            varArea.appendText(arg + "\t");
        }
        varArea.appendText("\n");

    }

    public void updateParametersTab(String msg, String... args) {
        ConsoleTabPane.getSelectionModel().clearAndSelect(2);
        webEngine = browser.getEngine();
        webEngine.setJavaScriptEnabled(true);
        // The string passed to webEngine.load below is this File's toString, so the page location
        // is built from the action-details path plus "action.html".
        File file = new File("file:///" + IAFProperties.PATH_TO_ACTIONDETAILS + IAFProperties.FILE_SEPARATOR + "action.html");
        // escape the message so it stays a single-quoted JavaScript string literal
        String escapedMsg = String.valueOf(msg).replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
        // The listener is registered before load so the SUCCEEDED state cannot be missed. It
        // removes itself after running once, so later page loads in the same engine do not run
        // this call again.
        webEngine.getLoadWorker().stateProperty().addListener(new ChangeListener<Worker.State>() {
            @Override
            public void changed(ObservableValue ov, Worker.State oldState, Worker.State newState) {
                if (newState == Worker.State.SUCCEEDED) {
                    // escapedMsg doubles backslashes before escaping quotes and line breaks, so
                    // the backslashes added for those are not doubled again. For example, it's
                    // becomes it\'s. A null msg arrives here as the text "null".
                    webEngine.executeScript("test('" + escapedMsg + "');");
                    webEngine.getLoadWorker().stateProperty().removeListener(this);
                }
            }
        });
        webEngine.load(file.toString());
        browser.setContextMenuEnabled(false);
    }

    StringBuilder selected = new StringBuilder();
    StringBuilder selectedFolder = new StringBuilder();
    StringBuilder selectedFile = new StringBuilder();
    StringBuilder selectedFolderPath = new StringBuilder();
    StringBuilder selectedFilePath = new StringBuilder();
    public static boolean isBatchExecution = false;

    private Boolean importFileReplaceStatus = false;

    List<String> fileNameToUpdateTestcase = null;

    private boolean rename_Status = false;

    private String updateFileNameInTestSuite = null;

    private Boolean renameFolderStatus = false;

    @FXML
    void executeTestsActionPerformed(ActionEvent event) throws InterruptedException {
        logger.traceEntry();
		getSelectedSheets();
		if ((selectedSheets != null) && (!selectedSheets.isEmpty())) {
			UserProperties.headLessStatus = getHeadLessComboBox();
			// Only "YES", in any letter case, runs in parallel. Any other value runs sequentially.
			if (parallelComboBox.getValue().equalsIgnoreCase("YES")) {
				executeTests(selectedSheets, true, false);
			} else {
				executeTests(selectedSheets, false, false);
			}
		} else {
			new InformationDialog().showAlertAndWait("Make a selection of sheets to execute",
					"/iaf/resources/information1.png");
		}
		logger.traceExit();
    }//Execute tests

    List<String> listOfTestcases = new LinkedList<>();


    public int selectedTestcaseCount_MultiBrowser_MobileEmulator = 0;

    String workbookname;
    int copycount;
    Workbook workbookCopy;
    /**
     * Fixed size 10. Index 10 or above throws ArrayIndexOutOfBoundsException.
     */
    Sheet[] sheetCopy = new Sheet[10];
    boolean workbookcopyflag = false;
    String newsheetname = null;
    String newbookname = null;
    String sheetName = null;
    /**
     * Fixed size 10, like sheetCopy.
     */
    String[] name = new String[10];
    Boolean flag1 = true;
    Boolean flag3 = true;

    public void setLoggerConfig() {
        // Source and destination are the same file, so the configuration is rewritten in place.
        String source = IAFProperties.WORKING_DIRECTORY + IAFProperties.FILE_SEPARATOR + "log4j2.xml";
        String dest = IAFProperties.WORKING_DIRECTORY + IAFProperties.FILE_SEPARATOR + "log4j2.xml";
        try {
            createWorkSpaceLogFile(source, dest);
        } catch (IOException e) {
            logger.error(e);
        }
    }

    private void createWorkSpaceLogFile(String source, String dest) throws IOException {
        File xmlFile = new File(source);
        String newline = System.getProperty("line.separator");
        String line = null;
        StringBuilder sb = new StringBuilder();
        // The whole file is read and closed before the writer opens, because FileWriter truncates
        // dest, which is the same path.
        BufferedReader br = new BufferedReader(new FileReader(xmlFile));
        // The ${date:...} lookup gives each redirected log its own timestamped file name.
        String text = "Testlog/RedirectedLog/RedirectedLog_${date:y-MM-dd_HH-mm-ss-SSS}.log";
        while ((line = br.readLine()) != null) {
            // Prefixes the pattern with the working directory, for example
            // C:\ws\Testlog/RedirectedLog/... for a working directory of C:\ws. The contains check
            // keeps repeated calls from adding the prefix twice.
            if (line.contains(text) && !line.contains(IAFProperties.WORKING_DIRECTORY))
                line = line.replace(text, IAFProperties.WORKING_DIRECTORY + "\\" + text);
            sb.append(line).append(newline);
        }
        br.close();
        BufferedWriter bw = new BufferedWriter(new FileWriter(dest));
        bw.write(sb.toString());
        System.out.println("Log file created");
        bw.close();
        // Points the running Log4j context at the rewritten file and reapplies it to existing
        // loggers, so the new path takes effect without a restart.
        LoggerContext ctx = (LoggerContext) LogManager.getContext(false);
        ctx.setConfigLocation(new File(IAFProperties.WORKING_DIRECTORY + IAFProperties.FILE_SEPARATOR + "log4j2.xml").toURI());
        ctx.updateLoggers();
    }

    boolean isClosing = false;
    int completed = 0;
    int running = 0;
    /**
     * Static and insertion-ordered: the sheets keep their selection order and contain no
     * duplicates.
     */
    public static Set<String> selectedSheets = new LinkedHashSet<>();

    protected static String logText = null;
    private List<String> excelList = new LinkedList<>();
    Cell cell = null;
    @FXML
    ToolBar appToolBar;
    List<TreeItem<String>> folderList1 = new ArrayList<>();
    Map<TreeItem<String>, List<TreeItem<String>>> MapOfObjects = new HashMap<>();
    private String testSuitFolderPath = "";
    private Stage stage;
    String stageTitle = null;
    Set<String> updated = new LinkedHashSet<>();


    /**
     * Returns "" for a null cell and always trims the result. The cell is converted to a string
     * cell in place, which changes the workbook cell itself.
     */
    private String getStringCellValue(Cell cell) {
        String returnVal = "";

        if (cell != null) {
            cell.setCellType(Cell.CELL_TYPE_STRING);
            if (cell.getCellType() == Cell.CELL_TYPE_BLANK) {
                return "";
            } else if (cell.getCellType() == Cell.CELL_TYPE_BOOLEAN) {
                returnVal = String.valueOf(cell.getBooleanCellValue());
            } else if (cell.getCellType() == Cell.CELL_TYPE_ERROR) {
                returnVal = String.valueOf(cell.getErrorCellValue());
            } else if (cell.getCellType() == Cell.CELL_TYPE_FORMULA) {
                returnVal = String.valueOf(cell.getCellFormula());
            } else if (cell.getCellType() == Cell.CELL_TYPE_NUMERIC) {
                // The numeric value is cast to int, so 3.7 yields "3".
                returnVal = String.valueOf((int) cell.getNumericCellValue());
            } else {
                returnVal = cell.getStringCellValue();
            }
        }

        return returnVal.trim();
    }

    @FXML
    void stopButtonActionPerformed(ActionEvent event) {
        logger.traceEntry();
        ActionType response = new ConfirmationDialog().showAlertAndWait("Execution under progress...\nDo you want to stop the execution?", null, null, "", "/iaf/resources/confirmation.png");
        // Only an explicit NO or CANCEL aborts. Any other response proceeds to stop the execution.
        if (ActionType.NO == response || ActionType.CANCEL == response)
            return;
        logger.info("Execution is going to stop, Please wait for some time...");
        spawnThreads.stopExecution();
        logger.traceExit();
    }

    @FXML
    void encryptActionPerformed(ActionEvent event) {
        logger.traceEntry();
        new EncryptionDialog().showAlertAndWait();
        logger.traceExit();
    }

    @FXML
    void objSpyActionPerformed(ActionEvent event) {
        logger.traceEntry();
        ActionType actionType = new ConfirmationDialog("Object Spy Launch").showAlertAndWait("Do you want to launch Object Spy Tool?", "Yes", "No", "/iaf/resources/confirmation.png");
        if (actionType == ActionType.YES) {
            try {
                // The button stays disabled while the Object Spy window is open. It is re-enabled
                // here only if launching fails.
                btnObjSpy.setDisable(true);
                MainApp window = new MainApp(this);
                // The window cannot shrink below its initial size.
                window.mainFrame.setMinimumSize(window.mainFrame.getSize());
                window.mainFrame.setVisible(true);
            } catch (Exception e) {
                btnObjSpy.setDisable(false);
                e.printStackTrace();
            }
        }
        logger.traceExit();
    }

    @FXML
    void refreshButtonActionPerformed(ActionEvent event) {
        logger.traceEntry();
        clear_HelpConsole();
        // These resets run before the execution check, so they apply even when the refresh is
        // refused.
        UserProperties.DEFAULT_BROWSER = "None";
        UserProperties.ListOfObjectRepoSelectedMultipleObjects.clear();
        if (!executionUnderWay) {
            initialSetup();
            for (AbstractEditorTabController obj : tcEditorTabs) {
                // A RuntimeException from one tab is swallowed so the remaining tabs are still
                // refreshed.
                try {
                    obj.updateTabData();
                } catch (RuntimeException e) {
                    e.getMessage();
                }
            }
            logger.info("Refresh done");
        } else {
            new InformationDialog().showAlertAndWait("Execution under progress...", "/iaf/resources/information1.png");
        }
        logger.traceExit();
    }

    public void refreshTabData() {
        for (AbstractEditorTabController obj : tcEditorTabs) {
            try {
                obj.updateTabData();
            } catch (RuntimeException e) {
                e.getMessage();
            }
        }
    }

    @FXML
    void saveAllButtonActionPerformed(ActionEvent event) {
        logger.traceEntry();
        boolean isSaved = true;
        String message1 = "All files saved successfully";
        // Every tab is attempted even after one fails. A single failure or exception is enough to
        // show the dialog.
        for (AbstractEditorTabController obj : tcEditorTabs) {
            try {
                if (!obj.saveTab(false))
                    isSaved = false;
            } catch (RuntimeException e) {
                isSaved = false;
                e.getMessage();
            }
        }
        if (!isSaved) {
            message1 = "Failed to save One or more tabs, Please try to save them individually";
            new InformationDialog().showAlertAndWait(message1);
        }
        // The outcome message is logged whether or not the save succeeded.
        logger.info(message1);
        logger.traceExit();
    }

    @FXML
    void openLogFileActionPerformed(ActionEvent event) {
        logger.traceEntry();
        // General logs are read from the GenLog subfolder of the logs directory.
        openLogFile(IAFProperties.PATH_TO_LOGS_DIRECTORY + "/GenLog");
        logger.traceExit();
    }

    @FXML
    void openRedirectLogFileActionPerformed(ActionEvent event) {
        logger.traceEntry();
        openLogFile(IAFProperties.PATH_TO_REDIRECTED_LOGS_DIRECTORY);
        logger.traceExit();
    }

    private void openLogFile(String path) {
        logger.traceEntry(path);
        File logsDir = null;
        try {
            // new File(null) throws NullPointerException, so a null path is reported as no
            // executions performed.
            logsDir = new File(path);
        } catch (NullPointerException npe) {
            new InformationDialog().showAlertAndWait("No executions performed", "/iaf/resources/information1.png");
            // The early returns in this method skip traceExit.
            return;
        }
        // Only regular files ending in .txt or .log are considered. listFiles returns null if the
        // path is not a readable directory.
        File[] files = logsDir.listFiles(new FileFilter() {

            @Override
            public boolean accept(File pathname) {
                if (!pathname.isDirectory() && (pathname.getName().endsWith(".txt") || pathname.getName().endsWith(".log")))
                    return true;
                return false;
            }
        });

        if (files != null && files.length > 0) {
            // Sorted newest first, so files[0] is the most recently modified log.
            Arrays.sort(files, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
        } else {
            new InformationDialog().showAlertAndWait("Log file not available to display", "/iaf/resources/information1.png");
            return;
        }

        try {
            Desktop.getDesktop().open(files[0]);
        } catch (Exception e) {
            logger.error("Exception occured while opening the log file :" + e.getMessage());
            new InformationDialog().showAlertAndWait("Unable to open the log file", "/iaf/resources/information1.png");
            return;
        }
        logger.traceExit();
    }

    @FXML
    void batchCreationCheckboxActionPerformed(ActionEvent event) {
        logger.traceEntry();
        createBatchFile();
        // The checkbox acts as a one-shot trigger. It is cleared right after the batch file is
        // created, and the screen is then reinitialised.
        batchCreationCheckbox.setSelected(false);
        initialize();
        logger.traceExit();
    }

    private void configuringDirectoryChooser(DirectoryChooser directoryChooser) {
        // Set title for DirectoryChooser
        directoryChooser.setTitle("Select Some Directories");
        // Set Initial Directory
        directoryChooser.setInitialDirectory(new File(System.getProperty("user.home")));
    }
}
