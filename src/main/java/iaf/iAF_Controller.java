/*
 * Runs the main window of a keyword-driven test tool. It builds explorer trees over the test case,
 * reusable block, test data, object repository, configuration, service and command-line folders,
 * opens their files in editor tabs, and runs the checked test cases on a background thread through
 * SpawnThreads. initialSetup copies configuration files out of the jar, reloads UserProperties and
 * rebuilds every tree; initialize calls it at load, and the refresh, import, reset and post-run
 * paths call it again. Open editors are tracked twice, by key in list and by controller in
 * tcEditorTabs, and the tab close handlers remove both. Static fields such as selectedSheets and
 * executionUnderWay are shared with other classes and block most actions while a run is under way.
 * executeBatchFile runs test cases from command-line options without the window, and
 * writeToBatchFile writes such command lines into script files.
 */
package iaf;

import au.com.bytecode.opencsv.CSVReader;
import au.com.bytecode.opencsv.CSVWriter;
import com.brivevik.frameworks.keyword_driven.SpawnThreads;
import com.brivevik.frameworks.keyword_driven.exceptions.IAFException;
import com.brivevik.frameworks.keyword_driven.integration.objspy.MainApp;
import com.brivevik.frameworks.keyword_driven.reports.HtmlReporter;
import com.brivevik.frameworks.keyword_driven.utils.FileHandler;
import com.brivevik.frameworks.keyword_driven.utils.Filter;
import com.brivevik.frameworks.keyword_driven.utils.IAFProperties;
import com.brivevik.frameworks.keyword_driven.utils.LibraryLoader;
import com.brivevik.frameworks.keyword_driven.utils.UserProperties;
import iaf.eventHandler.BaseEventHandler;
import iaf.eventHandler.ContextMenuHandler;
import iaf.eventHandler.ContextMenuHandlerObj;
import iaf.eventHandler.ContextMenuHandlerTabPane;
import iaf.eventHandler.ContextMenuHandlerTestData;
import iaf.eventHandler.ExeTblViewContextMenuHandler;
import iaf.eventHandler.Services_ContextMenuHandler;
import iaf.logging.helper.TextAreaAppender;
import iaf.ui.control.ActionType;
import iaf.ui.control.ConfirmationDialog;
import iaf.ui.control.EncryptionDialog;
import iaf.ui.control.InformationDialog;
import iaf.ui.control.InputDialog;
import java.awt.Desktop;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.DateFormat;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Scanner;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.regex.Pattern;
import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Worker;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Accordion;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.CheckBoxTreeItem;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.SplitPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.control.ToolBar;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.control.cell.CheckBoxTreeCell;
import javafx.scene.control.cell.TextFieldTableCell;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;
import javafx.stage.DirectoryChooser;
import javafx.stage.FileChooser;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;
import javafx.util.Callback;
import javafx.util.converter.DefaultStringConverter;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.Options;
import org.apache.commons.exec.util.StringUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.comparator.LastModifiedFileComparator;
import org.apache.commons.lang.SystemUtils;
import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.FileAppender;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.core.layout.PatternLayout;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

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
    /**
     * Breakpoints and the debug flag of the latest debug run. Only debugTestsActionPerformed_TC
     * assigns them, and the run thread reads debugStatus after the execution to call the
     * post-debug step of TCEditorTabController.
     */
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

    /**
     * When true, setDefaultComBoxDropDownValues_Browser_Env leaves the browser and environment
     * selections as they are.
     */
    private boolean batFileStatus = false;

    @FXML
    private Tab HOME;
    /**
     * Environment keys collected from the environment properties files, plus "None". Unlike the
     * combo box items, this list is never cleared, so keys accumulate across refreshes, each one
     * only once.
     */
    public List<String> listOfEnvDetailsComboBox = new ArrayList<>();

    /**
     * Keys of the open editor tabs in the order they were opened, for example
     * "TestCases/Suite/Sub/a.csv". Double-click handlers check a key here before opening a second
     * editor. They select the tab at the key's position plus one, and close handlers remove the
     * key.
     */
    public List<String> list = new ArrayList<String>();
    ObservableList<TreeItem<String>> selectedItems = null;
    /**
     * Test case editor controllers and TabClose records that closeAll and closeOtherTabs walk to
     * close tabs by file name and folder.
     */
    public List<AbstractEditorTabController> tcEditorTabsClose = new ArrayList<AbstractEditorTabController>();
    /**
     * Controller of every open editor tab. Save-all, refresh, the dirty check at close, and
     * enabling or disabling buttons during a run all iterate it.
     */
    public List<AbstractEditorTabController> tcEditorTabs = new ArrayList<>();
    /**
     * A LinkedHashSet, so repeated calls of setBrowserDetailsComBoxDropDown keep one copy of each
     * browser name, in the order first added.
     */
    public Set<String> listOfDefaultBrowserDetailsCombobox = new LinkedHashSet<>();
    /**
     * Shared with every ContextMenuHandlerTabPane created here, so the tab context menus all see
     * the same marked tabs.
     */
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

    /**
     * Created by initialize. The stop button and closeAction call stopExecution on it, and the run
     * thread calls startExecution on it.
     */
    private SpawnThreads spawnThreads = null;

    public boolean isExecutionUnderWay() {
        return executionUnderWay;
    }

    boolean decide = false;

    /**
     * Set true on the run thread just before execution starts and false in its finally block. Tree
     * menus, imports, deletes and refresh refuse to act while it is true.
     */
    static boolean executionUnderWay = false;

    /**
     * Selects the second console tab (index 1) and appends the message, then the arguments on an
     * indented line. For example, "x" with "a" and "b" appends "x", a newline, two tabs, then
     * "a\tb\t" and a newline.
     */
    public void updateVariablesTab(String msg, String... args) {
        ConsoleTabPane.getSelectionModel().clearAndSelect(1);
        varArea.appendText(msg + "\n\t\t");
        for (String arg : args) {
            varArea.appendText(arg + "\t");
        }
        varArea.appendText("\n");

    }

    /**
     * Selects the third console tab and loads action.html from the action details folder into the
     * WebView. Once the page has loaded, it calls the page's JavaScript function test with the
     * escaped message.
     */
    public void updateParametersTab(String msg, String... args) {
        ConsoleTabPane.getSelectionModel().clearAndSelect(2);
        webEngine = browser.getEngine();
        webEngine.setJavaScriptEnabled(true);
        File file = new File("file:///" + IAFProperties.PATH_TO_ACTIONDETAILS + IAFProperties.FILE_SEPARATOR + "action.html");
        // escape the message so it stays a single-quoted JavaScript string literal
        String escapedMsg = String.valueOf(msg).replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
        // The script runs only after the load worker reports SUCCEEDED. The listener then removes
        // itself, so a later load in the same engine does not run it again. Each call of this
        // method adds a new listener.
        webEngine.getLoadWorker().stateProperty().addListener(new ChangeListener<Worker.State>() {
            @Override
            public void changed(ObservableValue ov, Worker.State oldState, Worker.State newState) {
                if (newState == Worker.State.SUCCEEDED) {
                    webEngine.executeScript("test('" + escapedMsg + "');");
                    webEngine.getLoadWorker().stateProperty().removeListener(this);
                }
            }
        });
        webEngine.load(file.toString());
        browser.setContextMenuEnabled(false);
    }

    /**
     * Accumulators for batch-file generation. loadSelectedCSVSheets appends comma-terminated
     * entries to selectedFolder and selectedFile, writeToBatchFile joins them into selected, and
     * it then replaces all three with empty builders.
     */
    StringBuilder selected = new StringBuilder();
    StringBuilder selectedFolder = new StringBuilder();
    StringBuilder selectedFile = new StringBuilder();
    StringBuilder selectedFolderPath = new StringBuilder();
    StringBuilder selectedFilePath = new StringBuilder();
    /**
     * Set by executeBatchFile, so other code can tell a command-line run from a window run.
     */
    public static boolean isBatchExecution = false;

    /**
     * Import state. addWorkbooksActionPerformed resets these four fields at the start of each
     * import, and uploadFolders reads and sets them while it resolves name clashes.
     */
    private Boolean importFileReplaceStatus = false;

    /**
     * Paths of renamed folders copied under the test cases folder. Their CSV rows are rewritten
     * after the import by updateTestcasesOnImporting_WithRename.
     */
    List<String> fileNameToUpdateTestcase = null;

    /**
     * Set when any folder was renamed during the current import. It triggers the rewrite of test
     * case references once all folders are copied.
     */
    private boolean rename_Status = false;

    /**
     * New name of a renamed reusable folder, for example "ProjBReusable". The rewrite uses it to
     * point references in the third column at that folder.
     */
    private String updateFileNameInTestSuite = null;

    private Boolean renameFolderStatus = false;

    /**
     * Collects the checked sheets of the test case tree and stores the headless choice. It runs
     * them in parallel only when the parallel combo reads "Yes" (compared ignoring case);
     * otherwise it shows a dialog asking for a selection.
     */
    @FXML
    void executeTestsActionPerformed(ActionEvent event) throws InterruptedException {
        logger.traceEntry();
		getSelectedSheets();
		if ((selectedSheets != null) && (!selectedSheets.isEmpty())) {
			UserProperties.headLessStatus = getHeadLessComboBox();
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

    /**
     * Test case paths relative to the test cases folder, filled by
     * getTestCasesFromTestCasesFolder. Each user clears the list before filling it again.
     */
    List<String> listOfTestcases = new LinkedList<>();

    /**
     * Total that getStatusMsg shows when the default browser is one of the multi-browser or mobile
     * emulator values, in place of the number of selected sheets.
     */
    public int selectedTestcaseCount_MultiBrowser_MobileEmulator = 0;

    String workbookname;
    int copycount;
    Workbook workbookCopy;
    Sheet[] sheetCopy = new Sheet[10];
    boolean workbookcopyflag = false;
    String newsheetname = null;
    String newbookname = null;
    String sheetName = null;
    String[] name = new String[10];
    Boolean flag1 = true;
    Boolean flag3 = true;

    /**
     * The source and destination are the same path, so the working directory's log4j2.xml is
     * rewritten in place and then reloaded.
     */
    public void setLoggerConfig() {
        String source = IAFProperties.WORKING_DIRECTORY + IAFProperties.FILE_SEPARATOR + "log4j2.xml";
        String dest = IAFProperties.WORKING_DIRECTORY + IAFProperties.FILE_SEPARATOR + "log4j2.xml";
        try {
            createWorkSpaceLogFile(source, dest);
        } catch (IOException e) {
            logger.error(e);
        }
    }

    /**
     * Reads the whole file into memory and closes the reader before the writer opens. That order
     * is needed because source and dest can be the same file and the FileWriter truncates it.
     * Logging is then reconfigured from the working directory's log4j2.xml.
     */
    private void createWorkSpaceLogFile(String source, String dest) throws IOException {
        File xmlFile = new File(source);
        String newline = System.getProperty("line.separator");
        String line = null;
        StringBuilder sb = new StringBuilder();
        BufferedReader br = new BufferedReader(new FileReader(xmlFile));
        // Relative file pattern of the redirected log in the log4j2 configuration. Only lines that
        // contain it are changed.
        String text = "TestLog/RedirectedLog/RedirectedLog_${date:y-MM-dd_HH-mm-ss-SSS}.log";
        while ((line = br.readLine()) != null) {
            // Prefixes the pattern with the working directory, for example
            // C:\ws\TestLog/RedirectedLog/... for a working directory of C:\ws. The contains check
            // keeps repeated calls from adding the prefix twice.
            if (line.contains(text) && !line.contains(IAFProperties.WORKING_DIRECTORY))
                line = line.replace(text, IAFProperties.WORKING_DIRECTORY + IAFProperties.FILE_SEPARATOR + text);
            sb.append(line).append(newline);
        }
        br.close();
        BufferedWriter bw = new BufferedWriter(new FileWriter(dest));
        bw.write(sb.toString());
        System.out.println("Log file created");
        bw.close();
        // getContext(false) returns the current logger context; setting its configuration location
        // makes log4j reload from the rewritten file.
        LoggerContext ctx = (LoggerContext) LogManager.getContext(false);
        ctx.setConfigLocation(new File(IAFProperties.WORKING_DIRECTORY + IAFProperties.FILE_SEPARATOR + "log4j2.xml").toURI());
        ctx.updateLoggers();
    }

    /**
     * Set when the user closes the window during a run and agrees to stop. The run thread then
     * exits the application once execution has ended.
     */
    boolean isClosing = false;
    /**
     * Run counters, changed only inside the synchronized status methods and reset to zero at the
     * start of each run.
     */
    int completed = 0;
    int running = 0;
    /**
     * Shared set of test cases to run, each written as "file[folder]", for example
     * "a.csv[Suite/Sub]". The LinkedHashSet keeps selection order and drops duplicates. The tree,
     * the command line and the reorder dialog each refill or replace it.
     */
    public static Set<String> selectedSheets = new LinkedHashSet<>();

    protected static String logText = null;
    private List<String> excelList = new LinkedList<>();
    Cell cell = null;
    @FXML
    ToolBar appToolBar;
    List<TreeItem<String>> folderList1 = new ArrayList<>();
    /**
     * Folder item to its CSV children, filled by reCall and read by getTreeView. The map is a
     * field, so entries accumulate until getTreeView clears it.
     */
    Map<TreeItem<String>, List<TreeItem<String>>> MapOfObjects = new LinkedHashMap<>();
    /**
     * Folder path of the tree item being walked, for example "Suite/Sub". loadSelectedSheets
     * extends it when entering a folder and cuts the last segment when leaving.
     */
    private String testSuitFolderPath = "";
    private Stage stage;
    String stageTitle = null;
    /**
     * Test cases in the order confirmed in the reorder dialog; it stays empty when the dialog is
     * cancelled or closed.
     */
    Set<String> updated = new LinkedHashSet<>();

    /**
     * Returns "" for a null cell and otherwise a trimmed string. The cell's type is set to string
     * before the type checks, so the cell itself is changed in its workbook. The numeric branch
     * truncates through the int cast, for example 3.9 gives "3".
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
                returnVal = String.valueOf((int) cell.getNumericCellValue());
            } else {
                returnVal = cell.getStringCellValue();
            }
        }

        return returnVal.trim();
    }

    /**
     * Asks for confirmation first: NO or CANCEL leaves the run going. Otherwise SpawnThreads is
     * told to stop, and the run thread's finally block restores the buttons once execution has
     * ended.
     */
    @FXML
    void stopButtonActionPerformed(ActionEvent event) {
        logger.traceEntry();
        ActionType response = new ConfirmationDialog().showAlertAndWait("Execution under progress...\nDo you want to stop the execution?", null, null, "", "/iaf/resources/confirmation.png");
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

    /**
     * The spy button stays disabled while the spy window is open, and enableObjSpyButton turns it
     * back on. The window is given this controller, and if creating or showing it throws, the
     * button is enabled again at once.
     */
    @FXML
    void objSpyActionPerformed(ActionEvent event) {
        logger.traceEntry();
        ActionType actionType = new ConfirmationDialog("Object Spy Launch").showAlertAndWait("Do you want to launch Object Spy Tool?", "Yes", "No", "/iaf/resources/confirmation.png");
        if (actionType == ActionType.YES) {
            try {
                btnObjSpy.setDisable(true);
                MainApp window = new MainApp(this);
                // The window cannot shrink below the size it has when first created.
                window.mainFrame.setMinimumSize(window.mainFrame.getSize());
                window.mainFrame.setVisible(true);
            } catch (Exception e) {
                btnObjSpy.setDisable(false);
                e.printStackTrace();
            }
        }
        logger.traceExit();
    }

    /**
     * Resets the default browser to "None" and clears the object repository multi-selection.
     * Outside a run it rebuilds every tree through initialSetup and reloads each open tab; a
     * RuntimeException from one tab is dropped so the rest still reload.
     */
    @FXML
    void refreshButtonActionPerformed(ActionEvent event) {
        logger.traceEntry();
        clear_HelpConsole();
        UserProperties.DEFAULT_BROWSER = "None";
        UserProperties.ListOfObjectRepoSelectedMultipleObjects.clear();
        if (!executionUnderWay) {
            initialSetup();
            // Tabs reload after the trees are rebuilt, so they read the files as they now are on
            // disk.
            for (AbstractEditorTabController obj : tcEditorTabs) {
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

    /**
     * Saves every open tab with saveTab(false). A false result or a RuntimeException marks the
     * whole run as failed, but the loop still tries the remaining tabs, and a single dialog
     * reports any failure at the end.
     */
    @FXML
    void saveAllButtonActionPerformed(ActionEvent event) {
        logger.traceEntry();
        boolean isSaved = true;
        String message1 = "All files saved successfully";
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
        logger.info(message1);
        logger.traceExit();
    }

    /**
     * Opens the newest .txt or .log file in the GenLog folder under the logs directory.
     */
    @FXML
    void openLogFileActionPerformed(ActionEvent event) {
        logger.traceEntry();
        openLogFile(IAFProperties.PATH_TO_LOGS_DIRECTORY + "/GenLog");
        logger.traceExit();
    }

    @FXML
    void openRedirectLogFileActionPerformed(ActionEvent event) {
        logger.traceEntry();
        openLogFile(IAFProperties.PATH_TO_REDIRECTED_LOGS_DIRECTORY);
        logger.traceExit();
    }

    /**
     * Finds the most recently modified .txt or .log file directly inside path and hands it to the
     * desktop to open. It shows a dialog when the path is null, is not a readable folder, or holds
     * no such file.
     */
    private void openLogFile(String path) {
        logger.traceEntry(path);
        File logsDir = null;
        try {
            // new File throws NullPointerException only for a null path; that case is reported as
            // no executions having been run.
            logsDir = new File(path);
        } catch (NullPointerException npe) {
            new InformationDialog().showAlertAndWait("No executions performed", "/iaf/resources/information1.png");
            return;
        }
        // listFiles returns null when the path is not a folder or cannot be read; that null falls
        // into the "not available" branch below.
        File[] files = logsDir.listFiles(new FileFilter() {

            @Override
            public boolean accept(File pathname) {
                if (!pathname.isDirectory() && (pathname.getName().endsWith(".txt") || pathname.getName().endsWith(".log")))
                    return true;
                return false;
            }
        });

        if (files != null && files.length > 0) {
            // Newest first, so files[0] is the most recently modified log.
            Arrays.sort(files, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
        } else {
            new InformationDialog().showAlertAndWait("Log file not available to display", "/iaf/resources/information1.png");
            return;
        }

        final File logFile = files[0];
        handToDesktop(desktop -> desktop.open(logFile), e -> {
            logger.error("Exception occured while opening the log file :" + e.getMessage());
            new InformationDialog().showAlertAndWait("Unable to open the log file", "/iaf/resources/information1.png");
        });
        logger.traceExit();
    }

    /** What is handed to java.awt.Desktop: a file to open or an address to browse. */
    private interface DesktopHandOff {
        void to(Desktop desktop) throws Exception;
    }

    /**
     * java.awt.Desktop never returns when it is called on the JavaFX thread under GTK, so the hand-off
     * runs on a thread of its own; a failure is handled back on the JavaFX thread.
     */
    private void handToDesktop(DesktopHandOff handOff, Consumer<Exception> onFailure) {
        new Thread(() -> {
            try {
                handOff.to(Desktop.getDesktop());
            } catch (Exception e) {
                Platform.runLater(() -> onFailure.accept(e));
            }
        }, "Desktop hand-off").start();
    }

    /**
     * createBatchFile acts only while the box is checked. The box is then unchecked, and
     * initialize rebuilds the trees, which also drops the check marks used for the batch.
     */
    @FXML
    void batchCreationCheckboxActionPerformed(ActionEvent event) {
        logger.traceEntry();
        createBatchFile();
        batchCreationCheckbox.setSelected(false);
        initialize();
        logger.traceExit();
    }

    /**
     * The chooser starts in the user's home folder. addWorkbooksActionPerformed then ignores a
     * choice of the home folder itself.
     */
    private void configuringDirectoryChooser(DirectoryChooser directoryChooser) {
        // Set title for DirectoryChooser
        directoryChooser.setTitle("Select Some Directories");
        // Set Initial Directory
        directoryChooser.setInitialDirectory(new File(System.getProperty("user.home")));
    }



	/**
	 * 
	 * 
	 * This Method is used to upload multiple Folders at one time
	 * [TestData,TestSuite,Reusable And ObjectRepo]
	 * 
	 * {@link DirectoryChooser} is the dialog where the user is able to select the
	 * folder to Upload.
	 * 
	 * {@link #configuringDirectoryChooser(DirectoryChooser)} for configuring the
	 * DirectoryChooser.
	 * 
	 * This Method internally calls {@link #initialSetup()}.
	 * 
	 */
	@FXML
	void addWorkbooksActionPerformed(ActionEvent event) throws IOException {

		logger.traceEntry("executionUnderWay= " + executionUnderWay);

		/*
		 * executionUnderWay is to restrict uploading folders during execution.
		 */
		if (!executionUnderWay) {

			DirectoryChooser directoryChooser = new DirectoryChooser();
			configuringDirectoryChooser(directoryChooser);

			Stage stage = (Stage) accordion.getScene().getWindow();
			File dir = directoryChooser.showDialog(stage);

			File userDir = SystemUtils.getUserHome();
			// A null result means the dialog was cancelled. Choosing the home folder itself is
			// treated the same way.
			if (dir == null || dir.equals(userDir)) {
				return;
			}

			/*
			 * list to hold all the directories present in the folder selected by the
			 * user.
			 */
			List<File> foldersList = new ArrayList<File>();
			// Clears the rename and replace state left by an earlier import, so each import starts
			// with no rename choice made.
			renameFolderStatus = false;
			rename_Status = false;
			importFileReplaceStatus = false;
			updateFileNameInTestSuite = null;
			UserProperties.windowClosed = false;
			UserProperties.cancelButtonPressed = false;
			/*
			 * Adding all the directories present in the folder selected by the user to
			 * foldersList. listFiles() method list out the subFolders of selected
			 * directory.
			 */
			for (final File fileEntry : dir.listFiles()) {
				if (fileEntry.isDirectory()) {
					foldersList.add(fileEntry);
				}
			}

			// A new list for each import; uploadFolders appends the renamed test case folders to
			// it.
			fileNameToUpdateTestcase = new ArrayList<String>();
			File destFolder = null;

			if (!foldersList.isEmpty()) {

				/*
				 * Get the File from foldersList and check whether it's one of
				 * the folder we are looking for (like TestSuite,TestData,ObjectRepo,Reusable)
				 * and if it is, copy to its corresponding folder.
				 */
				for (File folderName : foldersList) {

					// Once a rename dialog is cancelled or closed, the whole import returns at
					// once. The trees are then not rebuilt and no references are rewritten.
					if (!UserProperties.cancelButtonPressed && !UserProperties.windowClosed) {
						destFolder = null;

						// Folders are matched by a lowercase suffix, so "ProjATestSuite" and
						// "testsuite" both count as test suites. Subfolders with any other name
						// are skipped.
						if (folderName.getName().toLowerCase().endsWith("testsuite")) {

							destFolder = new File(IAFProperties.PATH_TO_TESTCASES_FOLDER);
							InputDialog dialog = new InputDialog();
							// The dialog answers with a map whose first key names the choice and
							// whose value holds the entered path. Only that first entry is read.
							Map<String, String> response_Text = dialog.getUserFolderPath_For_TestCases();
							String key = response_Text.keySet().iterator().next();

							// The custom-path choice copies the suite into a subfolder of the test
							// cases folder. copyDirectory merges into an existing folder,
							// overwriting files of the same name, without the clash dialog of
							// uploadFolders.
							if (key.length() > 0 && key.contains("ALM Folder Path")) {
								String folderPath = response_Text.get(key);

								if (folderPath.contains("/")) {
									// Forward slashes are turned into file separators before the
									// subfolder is built under the test cases folder.
									folderPath = folderPath.replace("/", IAFProperties.FILE_SEPARATOR);
								}

								if (folderPath.length() > 0) {
									File multiFolder = new File(IAFProperties.PATH_TO_TESTCASES_FOLDER
											+ IAFProperties.FILE_SEPARATOR + folderPath);
									if (!multiFolder.exists())
										multiFolder.mkdirs();
									// For example, an entered path "Release/Smoke" becomes Release
									// and Smoke nested folders under the test cases folder.
									FileUtils.copyDirectory(folderName, multiFolder);
								}

							} else if (key.length() > 0 && key.contains("Default Path")) {
								// The default choice copies the suite itself into the test cases
								// folder, with the same checks and rename or override handling as
								// the other folder kinds.
								uploadFolders(folderName, destFolder);
							}

						} else if (folderName.getName().toLowerCase().endsWith("testdata")) {
							// Test data, reusable and object repository folders always go through
							// uploadFolders into their fixed locations.
							destFolder = new File(IAFProperties.PATH_TO_TESTDATA_FOLDER);
							uploadFolders(folderName, destFolder);
						} else if (folderName.getName().toLowerCase().endsWith("reusable")) {
							destFolder = new File(IAFProperties.PATH_TO_REUSABLE_BLOCKS_FOLDER);
							uploadFolders(folderName, destFolder);
						} else if (folderName.getName().toLowerCase().endsWith("objectrepo")) {
							destFolder = new File(IAFProperties.PATH_TO_OBJECT_REPOSITORY_FOLDER);
							uploadFolders(folderName, destFolder);
						}
					} else {
						return;
					}
				}
			}

			/*
			 * Calls {@link iAF_Controller#initialSetup()}
			 */
			initialSetup();

			// rename_Status is set by any rename, while fileNameToUpdateTestcase holds only
			// renamed folders under the test cases folder, so the rewrite can receive an empty
			// list.
			if (rename_Status) {
				updateTestcasesOnImporting_WithRename(fileNameToUpdateTestcase);
			}

			logger.info("Imported Finished");
		}
		logger.traceExit();
	}

	/**
	 * Rewrites the files of the given folders so that their references point to
	 * the renamed reusable folder.
	 */
	private void updateTestcasesOnImporting_WithRename(List<String> list) throws IOException {
		// For each folder, every file is rewritten into a TempFolder. Surrounding double quotes
		// are stripped from the first six fields, and a dotted reference in the third field is
		// repointed to the renamed reusable folder. The rewritten files are then copied back over
		// the originals.
		for (int i = 0; i < list.size(); i++) {

			File file1 = new File(list.get(i));
			// get the temp file path
			File tempFileDirectory = null;
			String tempFolder = null;
			String originalFolderPath = null;

			// Folders whose canonical path contains "TestCases" use a TempFolder inside the test
			// cases folder; any other folder uses one inside the reusable blocks folder.
			if (file1.getCanonicalPath().contains("TestCases")) {

				tempFolder = IAFProperties.PATH_TO_TESTCASES_FOLDER + IAFProperties.FILE_SEPARATOR + "TempFolder";
				tempFileDirectory = new File(tempFolder);

				if (!tempFileDirectory.exists()) {
					tempFileDirectory.mkdir();
				}

				originalFolderPath = file1.getCanonicalPath();
			} else {

				tempFolder = IAFProperties.PATH_TO_REUSABLE_BLOCKS_FOLDER + IAFProperties.FILE_SEPARATOR + "TempFolder";
				tempFileDirectory = new File(tempFolder);

				if (!tempFileDirectory.exists()) {
					tempFileDirectory.mkdir();
				}

				originalFolderPath = file1.getCanonicalPath();
			}

			// Each entry of the folder is read line by line with a Scanner, so the folder is
			// expected to hold only files.
			for (String fileName : file1.list()) {

				Scanner main = null;
				CSVWriter writer = null;
				try {
					main = new Scanner(
							new File(file1.getCanonicalPath() + IAFProperties.FILE_SEPARATOR + fileName));
					String tempfile = tempFolder + IAFProperties.FILE_SEPARATOR + fileName;

					writer = new CSVWriter(new FileWriter(new File(tempfile)), ',', CSVWriter.NO_QUOTE_CHARACTER);
					while (main.hasNext()) {

						// Lines are split on every comma, with no handling of quoted commas, and
						// fields 0 to 5 are read. A row with fewer fields throws, and the catch
						// below ends that file.
						String[] nextRecord = main.nextLine().split(",");

						if (nextRecord[0] != null)
							nextRecord[0] = nextRecord[0].replaceAll("^\"|\"$", "");
						if (nextRecord[1] != null)
							nextRecord[1] = nextRecord[1].replaceAll("^\"|\"$", "");

						if (nextRecord[2] != null && nextRecord[2].contains("."))
							nextRecord[2] = nextRecord[2].replaceAll("^\"|\"$", "");
						// For example, with updateFileNameInTestSuite "NewReusable", a third field
						// "OldReusable.Login" becomes "NewReusable.Login". For LoadSingleTestData
						// rows the lowercase text "reusable" in the new name is replaced by
						// "testdata" first.
						if (nextRecord[2] != null && nextRecord[2].contains(".") && updateFileNameInTestSuite != null) {
							String text = nextRecord[2].split("\\.")[1];

							if (nextRecord[1].equals("LoadSingleTestData")) {
								nextRecord[2] = updateFileNameInTestSuite.replace("reusable", "testdata") + "." + text;
							} else {
								nextRecord[2] = updateFileNameInTestSuite + "." + text;
							}
						}

						if (nextRecord[3] != null)
							nextRecord[3] = nextRecord[3].replaceAll("^\"|\"$", "");
						if (nextRecord[4] != null)
							nextRecord[4] = nextRecord[4].replaceAll("^\"|\"$", "");
						if (nextRecord[5] != null)
							nextRecord[5] = nextRecord[5].replaceAll("^\"|\"$", "");

						// The writer uses no quote character, so fields go out bare and separated
						// by commas.
						writer.writeNext(nextRecord);
					}
					writer.close();
					main.close();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						if (writer != null)
							writer.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (main != null)
						main.close();
				}
			}

			// A successful rename puts the temporary folder in place of the original and rebuilds
			// the trees. Otherwise the copy below overwrites the original files with the rewritten
			// ones.
			if (tempFileDirectory.renameTo(new File(originalFolderPath))) {
				initialSetup();
			}

			// to delete the tempFolder and its content
			if (tempFileDirectory != null && tempFileDirectory.listFiles().length > 0) {

				// the rewritten files replace those of the original directory
				FileUtils.copyDirectory(tempFileDirectory, new File(originalFolderPath));

				try {

					FileUtils.deleteDirectory(tempFileDirectory);

				} catch (IOException e2) {
					e2.printStackTrace();
				}
			}

			System.out.println(list.toString());
		}
	}

	/**
	 * Copies dir into destFolder when no folder of that name exists there and dir holds only CSV
	 * files. On a clash it shows a dialog whose choice comes back in UserProperties.buttonClicked:
	 * rename copies through a temporary folder under a new name, and override deletes the existing
	 * folder first. Errors are printed, not thrown.
	 */
	private void uploadFolders(File dir, File destFolder) {
		String destFoldername;
		try {
			destFoldername = destFolder.getCanonicalPath();

			// The clash test looks only for a folder with the same name directly inside the
			// destination.
			File checkfolderExist = new File(destFoldername + IAFProperties.FILE_SEPARATOR + dir.getName());

			// checkDirectoryContents looks at every depth, so a single non-CSV file anywhere below
			// rejects the whole folder with a dialog.
			if (dir != null && !checkfolderExist.exists()) {
				boolean filestatus = checkDirectoryContents(dir);
				if (!filestatus) {
					new InformationDialog().showAlertAndWait(
							"Folder '" + dir + "' should not contains other than .csv files",
							"/iaf/resources/information1.png");
				} else {
					/*
					 * Copies a directory to within another directory preserving the file dates.
					 **/
					try {
						FileUtils.copyDirectoryToDirectory(dir, destFolder);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			/*
			 * if destination folder already exists, the user chooses to rename the
			 * imported folder or to override the destination folder
			 */
			else if (dir != null && checkfolderExist.exists()) {

				if (!importFileReplaceStatus) {

					new InformationDialog().showAlertAndWait_ForExists(
							"Folder '"
									+ dir.getCanonicalPath().substring(
											dir.getCanonicalPath().lastIndexOf(IAFProperties.FILE_SEPARATOR) + 1)
									+ "' already exist ",
							"/iaf/resources/information1.png");
				}

				// Rename is acted on only when the clash dialog was not closed. The rename dialog
				// is skipped when renameFolderStatus is already set, and then the earlier name is
				// used again.
				if (UserProperties.buttonClicked != null && !UserProperties.windowClosed && UserProperties.buttonClicked.equalsIgnoreCase("rename")) {

					String endingFolderName = null;
					String currentKey = null;
					if (dir.getName().toLowerCase().endsWith("testsuite")) {

						// The suffix match here ignores letter case, like the lowercased match in
						// the caller. For example "ProjATestSuite" gives key "ProjA" and ending
						// "TestSuite".
						currentKey = dir.getName().substring(0, dir.getName().length() - "TestSuite".length());
						endingFolderName = "TestSuite";

					} else if (dir.getName().toLowerCase().endsWith("reusable")) {

						currentKey = dir.getName().substring(0, dir.getName().length() - "Reusable".length());
						endingFolderName = "Reusable";

					} else if (dir.getName().toLowerCase().endsWith("objectrepo")) {

						currentKey = dir.getName().substring(0, dir.getName().length() - "ObjectRepo".length());
						endingFolderName = "ObjectRepo";

					} else if (dir.getName().toLowerCase().endsWith("testdata")) {

						currentKey = dir.getName().substring(0, dir.getName().length() - "TestData".length());
						endingFolderName = "TestData";
					}

					// Getting new Folder name using dialog
					if (!renameFolderStatus)
						new InputDialog().getRenameFolderName(destFolder.getCanonicalPath(), currentKey, endingFolderName);

					// if Folder Name returns , copy to Temp then to destination
					if (UserProperties.renamedFileName != null) {

						// The new name comes back in UserProperties.renamedFileName; null means no
						// name was given, and nothing is copied.
						try {

							// Only a reusable rename is remembered, because test cases refer to
							// reusable folders by name in their third column.
							if (endingFolderName.equalsIgnoreCase("reusable"))
								updateFileNameInTestSuite = UserProperties.renamedFileName + endingFolderName;

							// Temporarily Copying Directory to temp location
							String tmpFolderPath = IAFProperties.WORKING_DIRECTORY + IAFProperties.FILE_SEPARATOR + "Temp";
							// The copy goes first to a Temp folder in the working directory, is
							// renamed there, and then moves on, so the source folder stays
							// untouched.
							File tmpFolder = new File(tmpFolderPath);
							tmpFolder.mkdir();

							// copyDirectoryToDirectory
							FileUtils.copyDirectoryToDirectory(dir, tmpFolder);

							// Renaming copied folder in Temp location
							String copiedfilePath = tmpFolder.getAbsolutePath() + IAFProperties.FILE_SEPARATOR + dir.getName();
							dir = new File(copiedfilePath);
							// The new folder name is the entered prefix plus the kind suffix, for
							// example "ProjB" plus "Reusable" gives "ProjBReusable".
							File renameFolder = new File(tmpFolder.getAbsolutePath() + IAFProperties.FILE_SEPARATOR + UserProperties.renamedFileName + endingFolderName);

							// Rename Folder
							dir.renameTo(renameFolder);
							dir = renameFolder;

							// Copying renamed folder to its destination
							FileUtils.copyDirectoryToDirectory(dir, destFolder);

							// Adding renamed file to Updation in TestCase
							if (destFolder.getAbsolutePath().contains("TestCases"))
								fileNameToUpdateTestcase.add(destFolder + IAFProperties.FILE_SEPARATOR + UserProperties.renamedFileName + endingFolderName);

							// Marks that the import renamed something, so the caller rewrites
							// references after every folder is copied.
							rename_Status = true;
							// deleting tmp Folder
							FileUtils.forceDelete(tmpFolder);

						} catch (IOException e) {
							e.printStackTrace();
						}

					}

				} else if (UserProperties.buttonClicked != null && UserProperties.buttonClicked.equalsIgnoreCase("Override")) {

					// override destination
					FileUtils.forceDelete(checkfolderExist);
					// The existing destination folder was deleted just before, so no files of the
					// old folder remain after the copy.
					try {
						FileUtils.copyDirectoryToDirectory(dir, destFolder);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns true only when every file at every depth below dir ends in ".csv"; an empty folder
	 * counts as valid. For example, a folder holding a.csv and notes.txt returns false.
	 */
	public boolean checkDirectoryContents(File dir) {

		boolean fileStatus = true;
		try {
			// The loop does not stop at the first bad file, so every subfolder is still visited.
			for (File file : dir.listFiles()) {
				if (file.isDirectory()) {
					if (!checkDirectoryContents(file)) {
						fileStatus = false;
					}
				} else {
					if (!file.getCanonicalPath().endsWith(".csv")) {

						fileStatus = false;
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return fileStatus;
	}

	/**
	 * Finds every .xlsx file below root, at any depth, and hands each of its sheets to XLSXtoCSV.
	 * Errors while opening or reading a file are swallowed, and that file is skipped.
	 */
	private void convertToCSV(File root) {
		try {
			String[] extensions = new String[] { "xlsx" };
			boolean recursive = true;

			Collection files = FileUtils.listFiles(root, extensions, recursive);

			for (Iterator iterator = files.iterator(); iterator.hasNext();) {
				File file = (File) iterator.next();

				System.out.println("File = " + file.getAbsolutePath());
				{

					InputStream inp = null;
					try {
						inp = new FileInputStream(file.getAbsolutePath());

						// WorkbookFactory detects the format from the stream content.
						Workbook wb = WorkbookFactory.create(inp);

						for (int i = 0; i < wb.getNumberOfSheets(); i++) {
							System.out.println(wb.getSheetAt(i).getSheetName());
							XLSXtoCSV(wb.getSheetAt(i), file.getAbsolutePath() + "");

						}
					} catch (FileNotFoundException e) {
					} catch (IOException e) {
					} finally {
						try {
							inp.close();
						} catch (IOException e) {
						}
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Writes one sheet to a CSV file in a folder named after the workbook. The file's kind comes
	 * from the text of its whole path: testdata keeps a header row, reusable and testsuite get
	 * padded columns and an extra "Y" field, and objectrepo gets a fixed header.
	 */
	private void XLSXtoCSV(final Sheet sheet, final String fileName) {
		Row row = null;

		System.out.println("fileName - " + fileName);
		String COMMA_DELIMITER = ",";
		String NEW_LINE_SEPARATOR = "\n";
		String[] arrStr = fileName.split("\\.");

		// The folder is the path up to its first dot. For example, "C:\data\testsuite.xlsx" with
		// sheet "Login" writes "C:\data\testsuite\Login.csv". The separator is always a backslash.
		String csvName = arrStr[0] + "\\" + sheet.getSheetName() + ".csv";

		FileWriter fileWriter = null;

		File file = new File(arrStr[0]);

		// if directory does not exists, create it
		if (!file.exists()) {
			if (file.mkdir()) {
				System.out.println("Directory is created!" + arrStr[0]);
			} else {
				System.out.println("Failed to create directory!");
			}
		}

		try {

			fileWriter = new FileWriter(csvName);

			int testdataHeaderCount = 0;

			// The kind checks use the whole path, so a folder name containing testdata, reusable,
			// testsuite or objectrepo also counts. Only test data writes row 0, unquoted; the
			// other kinds start at row 1.
			if (fileName.contains("testdata")) {
				row = sheet.getRow(0);

				testdataHeaderCount = row.getLastCellNum();
				for (int j = 0; j < row.getLastCellNum(); j++) {
					System.out.print("\"" + row.getCell(j) + "\",");
					fileWriter.append(row.getCell(j) + "");
					fileWriter.append(COMMA_DELIMITER);
				}

				fileWriter.append(NEW_LINE_SEPARATOR);
				System.out.println("");
			}

			// getLastRowNum is the last row index, so the loop covers rows 1 to the last row
			// inclusive.
			for (int i = 1; i < sheet.getLastRowNum() + 1; i++) {
				row = sheet.getRow(i);
				int columnCount = row.getLastCellNum();
				// For reusable and testsuite files, rows whose second cell is missing are skipped.
				if (row.getCell(1) == null && (fileName.contains("reusable") || fileName.contains("testsuite"))) {
					// rows without a second cell are skipped for reusable and testsuite files
				} else {
					// Because && binds before ||, this sets 5 columns for every reusable path, and
					// for testsuite paths only when the row has fewer than 5.
					if (fileName.contains("reusable") || fileName.contains("testsuite") && columnCount < 5)
						columnCount = 5;

					// The object repository header is written once, just before the first data
					// row.
					if (fileName.contains("objectrepo") && i == 1) {

						fileWriter.append("Unique_ID,ID,Name,LinkText,XPATH,CSSSelector,Comments");
						fileWriter.append(NEW_LINE_SEPARATOR);

					}

					if (fileName.contains("objectrepo") && columnCount < 7)
						columnCount = 7;

					if (fileName.contains("testdata") && columnCount < testdataHeaderCount)
						columnCount = testdataHeaderCount;

					// Marks the row whose second cell reads LoadSingleTestData, so its fourth cell
					// keeps only the text before the first dot, for example "Data.Login" gives
					// "Data".
					Boolean isLoadSingleTestData = false;

					String uniqueId = null;
					for (int j = 0; j < columnCount; j++) {
						System.out.print("\"" + row.getCell(j) + "\",");

						Cell cel = row.getCell(j);
						Boolean nullValue = false;
						if (cel == null) {
							nullValue = true;
							uniqueId = " ";
						} else
							uniqueId = row.getCell(j) + "";

						if (j == 1 && uniqueId.equalsIgnoreCase("LoadSingleTestData")) {
							isLoadSingleTestData = true;
						}

						if (j == 3 && isLoadSingleTestData && uniqueId.contains(".")) {
							uniqueId = uniqueId.substring(0, uniqueId.indexOf("."));
						}

						// In reusable and testsuite files, the fourth cell is followed by an extra
						// "Y" field, so each written row has one field more than it read.
						if ((fileName.contains("reusable") || fileName.contains("testsuite")) && j == 3) {

							if (uniqueId == null) {
								fileWriter.append("\"\"");
							} else if (uniqueId != null)
								fileWriter.append("\"" + uniqueId + "\"");

							fileWriter.append(COMMA_DELIMITER);
							fileWriter.append("\"Y\"");

						} else if (j == 0 && uniqueId.contains(".")) {
							// A first cell read as a number prints with a decimal part, for
							// example "12.0", and is cut to "12".
							uniqueId = uniqueId.substring(0, uniqueId.indexOf("."));
							fileWriter.append("\"" + uniqueId + "\"");
						}

						else {
							if (nullValue) {
								fileWriter.append("\"\"");
							} else
								fileWriter.append("\"" + uniqueId + "\"");
						}

						// A comma follows every field, including the last, so every line ends with
						// ",".
						fileWriter.append(COMMA_DELIMITER);
					}
					fileWriter.append(NEW_LINE_SEPARATOR);
					System.out.println("");
				}
			}

		} catch (Exception e) {
			System.out.println("Error in CsvFileWriter !!!");
			e.printStackTrace();
		} finally {

			try {
				fileWriter.flush();
				fileWriter.close();
			} catch (IOException e) {
				System.out.println("Error while flushing/closing fileWriter !!!");
				e.printStackTrace();
			}
		}
	}

	// Updates the window title with the id of the selected tab
	class ChangeListenerImpl implements ChangeListener {
		/**
		 * Sets the window title to the base title plus the selected tab's id, for example "Title -
		 * TestCases/Suite/a.csv". Tabs with no id or a blank id leave the title as it is.
		 */
		public void changed(ObservableValue observable, Object oldValue, Object newValue) {
			Tab t1 = (Tab) newValue;
			String tabTitle = t1.getId();
			if (tabTitle != null && !tabTitle.trim().isEmpty()) {
				if (!tabTitle.contains("/")) {
					stage.setTitle(stageTitle + " - " + tabTitle);
					return;
				}
				stage.setTitle(stageTitle + " - " + tabTitle);
				return;
			}
		}
	}

	/**
	 * In local mode it opens the report index file if it exists. Otherwise it browses to the
	 * report address plus the project name. The hand-off runs off the JavaFX thread, and failures
	 * come back as a dialog.
	 */
	@FXML
	void viewReportsActionPerformed(ActionEvent event) {
		logger.traceEntry();
		Consumer<Exception> notOpened = e -> {
			logger.error("Exception Occured :: Unable to open reports"+e.getMessage());
			new InformationDialog().showAlertAndWait("Unable to open reports",  "/iaf/resources/information1.png");
		};
		if (UserProperties.LOCAL_DB_DETAILS.equalsIgnoreCase("local")) {
			File file = new File(IAFProperties.PATH_TO_INDEX_FILE_IN_REPORTS);
			if (file.exists())
				handToDesktop(desktop -> desktop.open(file), notOpened);
			else
				new InformationDialog().showAlertAndWait("No reports available to display",  "/iaf/resources/information1.png");
		}
		else {
			// A malformed address makes new URI throw inside the hand-off, and it is reported
			// through notOpened.
			handToDesktop(desktop -> desktop.browse(new URI(UserProperties.DYNAMIC_REPORT+UserProperties.REPORT_PROJ_NAME)), notOpened);
		}
		logger.traceExit();
	}

	@FXML
	void displayGAIActionPerformed(ActionEvent event) {
		logger.traceEntry();
		// Nothing happens when the platform has no Desktop support; other failures are only
		// printed.
		if (Desktop.isDesktopSupported()) {
			handToDesktop(desktop -> desktop.browse(new URI(UserProperties.GEN_AI_URL)), Exception::printStackTrace);
		}
	}

	@FXML
	void completeExecutionReportsMenuItemActionPerformed(ActionEvent event) {
		logger.traceEntry();
		// Opens the complete test report file if it exists; otherwise a dialog says there is none.
		File file = new File(IAFProperties.PATH_TO_COMPLETE_TEST_REPORTS_FILE_IN_REPORTS);
		if (file.exists())
			handToDesktop(desktop -> desktop.open(file), e -> {
				logger.error("Exception Occured :: Unable to open reports"+e.getMessage());
				new InformationDialog().showAlertAndWait("Unable to open the reports",  "/iaf/resources/information1.png");
			});
		else
			new InformationDialog().showAlertAndWait("Reports does not exist",  "/iaf/resources/information1.png");
		logger.traceExit();
	}

	@FXML
	public void closeButtonAction(ActionEvent event) {
		closeAction();
	}

	/**
	 * Copies the whole test artefacts folder into the backup location, into a folder named
	 * TestArtefacts plus the current day in ddMMyyyy form. Backups made on the same day merge into
	 * one folder, and newer files overwrite older ones.
	 */
	public void copyTestArtefacts_ToBackUPFolder() {
		try {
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
	 * The tagging file is rewritten and the backup is taken first, even if the close is then
	 * cancelled. During a run it only offers to stop, and the run thread exits once it ends.
	 * Otherwise the application exits when validateSaveChanges returns true.
	 */
	void closeAction() {
		logger.traceEntry();
		updateTestCaseTagsFromTestCases();
		copyTestArtefacts_ToBackUPFolder();
		if (executionUnderWay) {
			ActionType response = new ConfirmationDialog("Confirm").showAlertAndWait(
					"Execution under progress...\nDo you want to stop the execution?", "Yes", "No",
					"/iaf/resources/confirmation.png");
			logger.debug("User choice on stop execution request : " + response);
			if (ActionType.NO != response && ActionType.CANCEL != response) {
				logger.info("Execution is going to stop, Please wait for some time...");
				isClosing = true;
				spawnThreads.stopExecution();
			}
			return;
		}
		if (validateSaveChanges())
			IAFProperties.sysExt(0);
		logger.traceExit();
	}
	
	@FXML
	void aboutAction(ActionEvent event) {
		logger.traceEntry();
		// The workspace is PATH_TO_JAR_FILE up to its last separator: "dir/app.jar" shows as "dir".
		String Mesg="MAGiX is an Automation framework built " + " using Open Source Technologies.\nBased on the automation best practices "
				+ "(Keyword driven, Data driven & modular approach).\nBuilt to integrate with other testing tools.\n\n"
				+ "Salient Features:\n- Testers with no coding skills can write test scripts.\n- Integration with Test Link, Micro Focus QC/ALM\n"
				+ "- Uses Selenium 3.x (Web driver) \u2013 the latest version of Selenium.\n- Easily extendible to support additional features/functionality.\n"
				+ "- Configurable test reporting functionality.\n- Robust Object Repository for web application automation.\n- Parallel execution.\n"
				+ "- Test case recording for faster script development.\n- Reporting emails.\n- Portable, works on Windows as well as Unix.\n\n\n"
				+ "Current MAGiX workspace location: "+IAFProperties.PATH_TO_JAR_FILE.substring(0,IAFProperties.PATH_TO_JAR_FILE.lastIndexOf(IAFProperties.FILE_SEPARATOR));
	
		InformationDialog dialog = new InformationDialog("About Us");
		dialog.showAlertAndWait(Mesg);
		logger.traceExit();
	}

	@FXML
	void DeleteAction(ActionEvent event) {
	}

	/**
	 * Copies source into the folder dest under its own name, replacing a file of that name. It
	 * returns false on any IOException.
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

	/**
	 * Clears only the pane of the console tab currently selected: the log text, the variables
	 * text, or the parameters page.
	 */
	@FXML
	void clearConsoleLog(ActionEvent event) {
		logger.traceEntry();
		try {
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
	 * Called from execution threads, hence synchronized. The counter changes even when there is no
	 * status area, and the text is set later on the JavaFX thread from the fields as they are
	 * then, so it shows the latest counts.
	 */
	public synchronized void updateExeStatusBefore() {
		logger.traceEntry();
		running++;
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

	/**
	 * A test case moved from running to completed. The sum completed plus running never drops
	 * here, so "Not yet started" shrinks only in updateExeStatusBefore.
	 */
	public synchronized void updateExeStatusAfter() {
		logger.traceEntry();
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

	/**
	 * Can be called from any thread; the text is set on the JavaFX thread.
	 */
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
	 * Builds the status line. For example, 10 selected, 3 completed and 2 running show "Not yet
	 * started = 5". The total is selectedTestcaseCount_MultiBrowser_MobileEmulator in the
	 * multi-browser and mobile emulator modes, and the size of selectedSheets otherwise.
	 */
	private String getStatusMsg(final int completed, final int running) {
		logger.entry(completed, running);
		int totalSheets = 0;
		if (UserProperties.DEFAULT_BROWSER != "None" && (UserProperties.DEFAULT_BROWSER.equalsIgnoreCase("MultiBrowser") ||
				UserProperties.DEFAULT_BROWSER.equalsIgnoreCase("MobileEmulator")||
				UserProperties.DEFAULT_BROWSER.equalsIgnoreCase("BrowserStackMultiBrowser") ||
				UserProperties.DEFAULT_BROWSER.equalsIgnoreCase("ExperiTestMultiBrowser"))) {
			totalSheets = selectedTestcaseCount_MultiBrowser_MobileEmulator;
		} else
			totalSheets = selectedSheets.size();
		StringBuilder statusMsg;
		// On a large screen more leading tabs push the text further right.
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

	/**
	 * Parallel execution is the default choice after every setup.
	 */
	private void setParallelComboxBox() {
		logger.traceEntry();
		parallelComboBox.getItems().clear();
		parallelComboBox.getItems().add("Yes");
		parallelComboBox.getItems().add("No");
		parallelComboBox.setValue("Yes");
		logger.traceExit();
	}

	/**
	 * Headless is off by default after every setup.
	 */
	private void setHeadLessComboxBox() {
		logger.traceEntry();
		headLessComboBox.getItems().clear();
		headLessComboBox.getItems().add("Yes");
		headLessComboBox.getItems().add("No");
		headLessComboBox.setValue("No");
		logger.traceExit();
	}


	/**
	 * Creates each base folder if missing. mkdir makes only the last level, so every parent must
	 * already exist. When the working directory lies inside the command-line files folder, logs go
	 * to a TestLog folder two levels up instead.
	 */
	private void createTestEnvironment() throws FileNotFoundException, SecurityException {	      
		logger.traceEntry();
		
		
		System.out.println("IAFProperties.WORKING_DIRECTORY     "+IAFProperties.WORKING_DIRECTORY);
		File testLog;
		
	   
	    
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

		// mkdir results are not checked, so a folder that cannot be created shows up later when it
		// is listed or copied into.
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
	/** Set once the listeners of initialize are added, so a later call does not add them again. */
	private boolean listenersAdded = false;

	/**
	 * FXML calls this after injecting the fields, and the batch checkbox and reset call it again.
	 * Listeners are added only on the first call, while setOn... handlers replace earlier ones, so
	 * repeating them adds nothing. Each call rebuilds the trees and creates a new SpawnThreads.
	 */
	@FXML
    public void initialize() {
		logger.traceEntry();		
		ChangeListenerImpl changeListenerImpl = new ChangeListenerImpl();		
		// Read before listenersAdded is set, so only the very first call sees true.
		boolean addListeners = !listenersAdded;
		listenersAdded = true;
		if (addListeners)
			tabPane.getSelectionModel().selectedItemProperty().addListener(changeListenerImpl);
		AnchorPane.setRightAnchor(btnClearConsole, 10.0);
		// Gives logArea to TextAreaAppender; the listener below switches the console to the log
		// tab whenever that text changes.
		TextAreaAppender.setTextArea(logArea);
		if (addListeners)
		logArea.textProperty().addListener(new ChangeListener<String>() {
	        @Override
	        public void changed(ObservableValue ov, String oldVal, String newVal) {
	        	ConsoleTabPane.getSelectionModel().clearAndSelect(0);
	        }
	    });
		accordion.setExpandedPane(TestCases);	
		if (addListeners)
		searchText.textProperty().addListener(new ChangeListener<String>() {
			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				getSearchText(newValue);
			}
		});
		// Clears search results left by an earlier search, because reCall keeps adding to this
		// map.
		MapOfObjects.clear();
		if(searchText.getText() != null)
		{
			// Clicking a pane's title while the search field has text switches the filter to that
			// pane's tree and repeats the search on it.
			TestCases.setOnMouseClicked(new EventHandler<MouseEvent>() {
				@Override
				public void handle(MouseEvent event) {
					if (searchText.getText() != null && searchText.getText().length() != 0) {
						FilterComboBox.setValue("Test Cases");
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
			// The object repository handler is set without the null test used for the other three
			// panes.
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
		logger.info("MAGiX Launched...");
		// Runs before initialSetup, which reads KeywordDriven.properties through UserProperties,
		// so library keys added here are picked up in the same start.
		updateActionLibraries();
		initialSetup();
		// Each call replaces the instance, so stop and start always use the one made by the latest
		// initialize.
		spawnThreads = new SpawnThreads();
		if (addListeners)
		defaultBrowserDetailsComboBox.valueProperty().addListener(new ChangeListener<String>() {
			@Override
			public void changed(ObservableValue ov, String oldVal, String newVal) {
				// Clearing the combo gives null, which is stored as "None".
				if(newVal==null)
					newVal="None";
				
				UserProperties.DEFAULT_BROWSER = newVal;
				// The two remaining multi-browser values also load their browser settings.
				if ((newVal.equalsIgnoreCase("BrowserStackMultiBrowser"))|| (newVal.equalsIgnoreCase("ExperiTestMultiBrowser"))) {
					UserProperties.getDefaultBrowserValue();
				}
			}
		});
		logger.traceExit();
    }

	

	/** Checks and Updates the KeywordDriven.properties file with latest Action Library Classes (if any) available */
	private void updateActionLibraries()
	{
		// Exports KeywordDriven.properties from the jar into the artefacts folder, adds a key for
		// each action library class it finds in the library package, and keeps any non-blank value
		// already present.
		try {
			FileHandler.exportFileFromJarToLocal("/config", IAFProperties.WORKING_DIRECTORY
					+ System.getProperty("file.separator")
					+ IAFProperties.TEST_ARTEFACTS_FOLDER_NAME, "KeywordDriven.properties");

			Properties prop = new Properties();
			File f_env = new File(IAFProperties.PATH_TO_KEYWORD_DRIVEN_PROPERTIES);

			try (FileReader reader = new FileReader(f_env)) {
				prop.load(reader);
			}

			String key = "", str = "";
			// The package is scanned for public top-level classes. For example, WebLibrary becomes
			// key ACTION_LIBRARY_WEB with value "WebLibrary".
			String packageName = "com.brivevik.frameworks.keyword_driven.library";
			Set<String> clsNames = getClassNames(packageName);
			// The base class is not an action library, so it never gets a key.
			clsNames.remove("BaseLibrary");

			// A class not named in the switch leaves the key as bare "ACTION_LIBRARY_", so only
			// the first such class can fill it.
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
				// Only missing or blank keys are filled, so a value a user typed is never
				// overwritten.
				if(prop.getProperty(key) == null || prop.getProperty(key).trim().isEmpty())
				{
					prop.setProperty(key, str);
				}
			}
			// Properties.store rewrites the whole file, so comments in it are lost and key order
			// is not kept.
			try (FileOutputStream out = new FileOutputStream(f_env)) {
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

		// Sets the root logger level from App_Log_Level, falling back to ALL for unknown names.
		// readPropertiesFile runs further down, so this uses the value from the previous load.
		LoggerContext ctx = (LoggerContext) LogManager.getContext(false);
		Configuration config = ctx.getConfiguration();
		LoggerConfig loggerConfig = config.getLoggerConfig("");
		Level level = Level.toLevel(UserProperties.App_Log_Level, Level.ALL);
		loggerConfig.setLevel(level);
		ctx.updateLoggers();

		logger.traceEntry();

		try 
		{
			// Rewrites the log configuration and creates the base folders before any file is
			// exported into them.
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
			// A missing folder structure ends the application with status -1.
			System.exit(-1);
		}

		try 
		{
			String srcDir = "/config", VBSFolder = "/Batchfile_VBS";
			String destDir = IAFProperties.WORKING_DIRECTORY+ System.getProperty("file.separator")+ IAFProperties.TEST_ARTEFACTS_FOLDER_NAME;

			// Copies each configuration file from the jar's /config folder into the artefacts
			// folder.
			FileHandler.exportFileFromJarToLocal(srcDir, destDir, "EnvironmentDetails.properties");
			FileHandler.exportFileFromJarToLocal(srcDir, destDir, "KeywordDriven.properties");
			FileHandler.exportFileFromJarToLocal(srcDir, destDir, "MobileDeviceInfo.properties");			

			FileHandler.exportFileFromJarToLocal(srcDir, destDir, "BrowserStackMultiBrowser.properties");
			FileHandler.exportFileFromJarToLocal(srcDir, destDir, "ExperitestMultiBrowser.properties");			
			FileHandler.exportFileFromJarToLocal(srcDir, destDir, "TestManagementDetails.properties");
			FileHandler.exportFileFromJarToLocal(srcDir, destDir, "GridDetails.properties");
			FileHandler.exportFileFromJarToLocal(srcDir, destDir, "CTAD.properties");

			// The scheduling script used by CreateBatchWithScheduling goes into the command-line
			// files folder.
			FileHandler.exportFileFromJarToLocal(VBSFolder, IAFProperties.PATH_TO_COMMANDLINEFILES_FOLDER, "SchRun.vbs");

			// Reads the configuration and loads the action libraries. An IAFException from either
			// ends the application with status -1.
			UserProperties.readPropertiesFile();
			LibraryLoader.loadLibraryClasses();
		} catch (IAFException e) {
			logger.info("ERROR : Unable to load KeywordDriven.properties...");
			System.exit(-1);
		}

		// A test folder name other than the default is used only if it exists under the workspace
		// folder of the working directory; otherwise the error is logged and the default folder is
		// kept.
		if(!UserProperties.PARENT_DIRECTORY_FOR_TESTS.trim().equalsIgnoreCase(IAFProperties.TESTCASES_FOLDER_NAME)) 
		{
			try 
			{
				// For example, "Regression" resolves to the working directory, then workspace,
				// then Regression. The path is normalized to NFD, the same form the tree uses.
				String testCasesNewPath = Normalizer.normalize(IAFProperties.WORKING_DIRECTORY+ IAFProperties.FILE_SEPARATOR + "workspace"+ IAFProperties.FILE_SEPARATOR
						+ UserProperties.PARENT_DIRECTORY_FOR_TESTS, java.text.Normalizer.Form.NFD);
				File f1 = new File(testCasesNewPath);
				// checking if the user specified TestCases folder name exist in WD or not
				// if it does not exist, then throws an exception and keeps the default TestCases folder
				if(f1 != null && f1.exists() && f1.isDirectory()) {
					IAFProperties.TESTCASES_FOLDER_NAME = UserProperties.PARENT_DIRECTORY_FOR_TESTS;
					IAFProperties.PATH_TO_TESTCASES_FOLDER = f1.getAbsolutePath();
				}else {
					// The throw only routes the missing-folder case to the logging catch below.
					throw new Exception();
				}
			}catch(Exception e) {
				logger.error("ERROR : User Specified TestCases Folder name : '"+ UserProperties.PARENT_DIRECTORY_FOR_TESTS + "' does not exist in Working Directory : "
						+ IAFProperties.WORKING_DIRECTORY+", hence pointing to default TestCases folder.");
			}
		}

		// Trees are built from disk each time, so check marks and expanded nodes from before are
		// lost.
		setTreeview(new File(Normalizer.normalize(IAFProperties.PATH_TO_TESTCASES_FOLDER, Normalizer.Form.NFD)), TestCaseTreeView,
				new CheckBoxTreeItem<String>("TestCases"));
		setTreeview(new File(IAFProperties.PATH_TO_REUSABLE_BLOCKS_FOLDER), ReusableTreeView,
				new CheckBoxTreeItem<String>("Reusable"));
		setTreeview(new File(IAFProperties.PATH_TO_TESTDATA_FOLDER), TestDataTreeView, new CheckBoxTreeItem<String>("TestData"));
		setTreeview(new File(IAFProperties.PATH_TO_OBJECT_REPOSITORY_FOLDER), RepositoryTreeView,new CheckBoxTreeItem<String>("Repository"));
		setConfigTreeView();
		setTreeview(new File(IAFProperties.PATH_TO_COMMANDLINEFILES_FOLDER), CommandLineTreeView,new CheckBoxTreeItem<String>("CommandlineFiles"));
		// Combos are refilled, so earlier choices reset to the defaults set in these methods.
		setParallelComboxBox();
		setHeadLessComboxBox();
		setFilterComBoxDropDown();
		setBrowserDetailsComBoxDropDown();
		setEnvironmentDetailsToCombobox();
		batchCreationCheckbox.setSelected(false);
		SplitPane.setResizableWithParent(accordion.getParent(), false);

		// All tabs show close buttons until an editor from a tree switches the policy to
		// SELECTED_TAB.
		tabPane.setTabClosingPolicy(TabPane.TabClosingPolicy.ALL_TABS);

		setToolBarIcons();

		// Puts the toolbar back in its idle state: run controls enabled, stop disabled.
		parallelComboBox.setDisable(false);
		batchCreationCheckbox.setDisable(false);
		btnExplorerSaveAll.setDisable(false);
		btnExplorerRefresh.setDisable(false);
		executeTests.setDisable(false);
		btnStop.setDisable(true);
		btnObjSpy.setDisable(false);

		// Adds the service and command-line panes after the trees, so they sit at the end of the
		// accordion.
		tabPanesHandle();

		logger.traceExit();
	}
	/**
	 * An empty search restores the full test case tree and collapses the open pane. Otherwise the
	 * tree chosen in the filter is rebuilt from disk and then filtered, because getTreeView
	 * removes items from the tree it filters.
	 */
	public void getSearchText(String searchTestCase) 
	{
		if (searchTestCase.isEmpty()) {
			searchText.setStyle("");
			prepareTreeView(new File(IAFProperties.PATH_TO_TESTCASES_FOLDER), null, TestCaseTreeView);
			if (accordion.getExpandedPane() != null) {
				accordion.getExpandedPane().setExpanded(false);
			}
		}
		else 
		{
			// The switch follows the filter combo's text, so the cases must match the items added
			// by setFilterComBoxDropDown.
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
	 * Maps each folder item to its direct CSV children, visiting subfolders first. For Suite
	 * holding Sub (with a.csv) and b.csv, Sub maps to [a.csv] before Suite maps to [b.csv]. Any
	 * item whose name lacks ".csv" is treated as a folder, workbook items included.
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
			// Recursion results are not used directly; they land in the shared MapOfObjects.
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
		// The map is insertion-ordered, so deeper folders come before their parents, which
		// getTreeView relies on.
		MapOfObjects.put(suite, folderList);
		return MapOfObjects;
	}
	/**
	 * Filters treeview in place to CSV items whose names contain the search text, ignoring case.
	 * The surviving top-level folders are moved under a new hidden root. CSV files directly under
	 * the tree root are not searched and do not appear in the result.
	 */
	private void getTreeView(String searchTestCase, TreeView<String> treeview, TitledPane pane) 
	{
		searchText.setStyle("");
		boolean status = false;
		MapOfObjects.clear();
		List<TreeItem<String>> list = new ArrayList<TreeItem<String>>();
		TreeItem<String> allsuite = new CheckBoxTreeItem<String>();
		List<TreeItem<String>> moreSuites=new ArrayList<TreeItem<String>>();
		// Only folder children of the root are walked; see the note on top-level files above.
		for (TreeItem<String> suite : treeview.getRoot().getChildren()) 
		{
			String suiteValue = suite.getValue();
			// Cleared per top-level folder, so each map covers one folder's subtree.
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
						// For example, "log" matches "Login.csv" and "CATALOG.csv".
						if (tree1.getValue().toLowerCase().contains(searchTestCase.toLowerCase()) || tree1.getValue().toUpperCase().contains(searchTestCase.toUpperCase())) 
						{
							list.add(tree1);
							tree1.getParent().setExpanded(true);
							// Each matching file's own folder is expanded here, but the folder
							// itself only becomes visible if it is kept below.
							status = true;
						} 
					}
					
					// Destructive step: the folder keeps only its matching files and the
					// sub-folders kept before it (reCall maps each folder after its sub-folders),
					// which is why getSearchText rebuilds the tree from disk before every search.
					parentFolder.getChildren().removeIf(child -> !list.contains(child) && !moreSuites.contains(child));
					// Matches are collected per folder, so the list is emptied before the next
					// folder.
					list.clear();
					if(!parentFolder.getChildren().isEmpty())
					{
						parentFolder.setExpanded(true);
						moreSuites.add(parentFolder);
					}
				}		
			}

		}
		// A subfolder that kept items stays under its parent, so only folders whose parent is the
		// old root are lifted to the new root.
		if(!moreSuites.isEmpty())
		{
			// Only the top folders go to the new root; the others stay under them
			moreSuites.removeIf(folder -> folder.getParent() != treeview.getRoot());
			allsuite.getChildren().addAll(moreSuites);
			allsuite.setExpanded(true);
			moreSuites.clear();
			accordion.setExpandedPane(pane);
		}
		// With no match, the field turns red, the open pane collapses, and the tree gets an empty
		// root.
		if (!status) {
			if (accordion.getExpandedPane() != null) 
			{
				accordion.getExpandedPane().setExpanded(false);

			}
			searchText.setStyle("-fx-background-color: Red;");
		}
		treeview.setRoot(allsuite);
	}

	/** Reset Browser and Environment ComboBox */
	public void setDefaultComBoxDropDownValues_Browser_Env()
	{
		// Posted to the JavaFX thread, so it can be called from execution threads. Index 0 is
		// "None" in both combos, because "None" is the first item each one gets.
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				if(!batFileStatus && defaultBrowserDetailsComboBox != null)
				{
					defaultBrowserDetailsComboBox.getSelectionModel().clearAndSelect(0);
					envDetailsComboBox.getSelectionModel().clearAndSelect(0);
					UserProperties.DEFAULT_BROWSER = "None";
					UserProperties.ENVIRONMENT_DETAILS = "None";

				}
			}
		});
	}

	/**
	 * Fills the environment combo from keys in files whose names start with "environment"
	 * (ignoring case) and end in ".properties" in the artefacts folder. Each call also adds
	 * another value listener to the combo.
	 */
	private void setEnvironmentDetailsToCombobox() 
	{
		logger.traceEntry();

		File f = new File(IAFProperties.WORKING_DIRECTORY+ System.getProperty("file.separator")+ IAFProperties.TEST_ARTEFACTS_FOLDER_NAME);
		// listFiles returns null when the artefacts folder is missing or unreadable.
		File[] files = f.listFiles(new java.io.FileFilter() {
			public boolean accept(File pathname) {
				if (pathname.getName().toUpperCase().startsWith("ENVIRONMENT") && pathname.getName().endsWith(".properties")) {
					return true;
				}
				return false;
			}
		});

		// The combo is refilled from scratch, with "None" always first.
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
							String[] dataArr = data.split("=");
							if(dataArr != null && dataArr.length > 1)
							{
								data = dataArr[0];
								// The same key in two files appears twice in the combo but only
								// once in listOfEnvDetailsComboBox.
								if(!dataArr[1].contains(".xlsx") && !dataArr[1].endsWith("}"))
								{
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

		// Every call adds one more listener; all of them store the same converted value, so the
		// result does not change.
		envDetailsComboBox.valueProperty().addListener(new ChangeListener<String>() {

			@Override
			public void changed(ObservableValue ov, String oldVal, String newVal) {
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

		FilterComboBox.setValue("Test Cases");
	}

	
	
	
	private void setBrowserDetailsComBoxDropDown()
	{
		listOfDefaultBrowserDetailsCombobox.add("None");
		listOfDefaultBrowserDetailsCombobox.add("Chrome");
		listOfDefaultBrowserDetailsCombobox.add("InternetExplorer");
		listOfDefaultBrowserDetailsCombobox.add("FireFox");
		listOfDefaultBrowserDetailsCombobox.add("Edge");
		listOfDefaultBrowserDetailsCombobox.add("MultiBrowser");
		listOfDefaultBrowserDetailsCombobox.add("MobileEmulator");
		listOfDefaultBrowserDetailsCombobox.add("BrowserStackMultiBrowser");
		listOfDefaultBrowserDetailsCombobox.add("ExperiTestMultiBrowser");
		// The set keeps insertion order and no duplicates, so the combo lists each browser once
		// with "None" first.
		defaultBrowserDetailsComboBox.getItems().clear();
		defaultBrowserDetailsComboBox.getItems().addAll(listOfDefaultBrowserDetailsCombobox);
	}
	
	/**
	 * Removes the REST, SOAP and command-line panes and adds them back in that order, REST and
	 * SOAP only when their library keys are configured. Any folders they need are created first.
	 * Exceptions are logged only at debug level.
	 */
	private void tabPanesHandle()
	{
		try
		{
			// Removing first keeps the panes from appearing twice after repeated setups.
			accordion.getPanes().remove(restPane);
			accordion.getPanes().remove(soapPane);
			accordion.getPanes().remove(commandLinePane);
			// Library keys "rest_" and "soap_" decide which service panes are shown.
			Map<String, String> actionsLibrary= UserProperties.actionsLibraryClasses;

			String value = actionsLibrary.get("rest_");
			restPane.setVisible(false);
			if( value != null &&  !value.trim().isEmpty())
			{
				String restFolderPath = IAFProperties.WORKING_DIRECTORY + IAFProperties.FILE_SEPARATOR + IAFProperties.TEST_ARTEFACTS_FOLDER_NAME + IAFProperties.FILE_SEPARATOR + "REST";
				File f = new File(restFolderPath);
				if( !f.exists() || !f.isDirectory() )
					f.mkdir();
				String restRequestFolderPath = IAFProperties.WORKING_DIRECTORY + IAFProperties.FILE_SEPARATOR + IAFProperties.TEST_ARTEFACTS_FOLDER_NAME + 
										IAFProperties.FILE_SEPARATOR + "REST" + IAFProperties.FILE_SEPARATOR + "RequestFiles";
				String restResponseFolderPath = IAFProperties.WORKING_DIRECTORY + IAFProperties.FILE_SEPARATOR + IAFProperties.TEST_ARTEFACTS_FOLDER_NAME + 
					IAFProperties.FILE_SEPARATOR + "REST" + IAFProperties.FILE_SEPARATOR + "ResponseFiles";
				String restPayloadFolderPath = IAFProperties.WORKING_DIRECTORY + IAFProperties.FILE_SEPARATOR + IAFProperties.TEST_ARTEFACTS_FOLDER_NAME +
											IAFProperties.FILE_SEPARATOR + "REST" + IAFProperties.FILE_SEPARATOR + "Payload";
				// mkdir makes one level; the REST folder above is created first, so these
				// subfolders have a parent.
				File restRequestFile = new File(restRequestFolderPath);
				if(!restRequestFile.exists() || ! restRequestFile.isDirectory())
					restRequestFile.mkdir();
				File restResponseFile = new File (restResponseFolderPath);
				if(!restResponseFile.exists() || ! restResponseFile.isDirectory())
					restResponseFile.mkdir();
				File restPayloadFile = new File (restPayloadFolderPath);
				if(!restPayloadFile.exists() || ! restPayloadFile.isDirectory())
					restPayloadFile.mkdir();		
						
				setServicesTreeView(f, restTreeView,  new CheckBoxTreeItem<String>("REST"));
				accordion.getPanes().add(restPane);
				restPane.setVisible(true);
			}
			// value is reused for the SOAP key; the same non-blank rule applies.
			value = actionsLibrary.get("soap_");
			soapPane.setVisible(false);
			if( value != null &&  !value.trim().isEmpty())
			{
				String soapFolderPath = IAFProperties.WORKING_DIRECTORY + IAFProperties.FILE_SEPARATOR + IAFProperties.TEST_ARTEFACTS_FOLDER_NAME + IAFProperties.FILE_SEPARATOR + "Web Service Testing";
				File f = new File(soapFolderPath);
				if( !f.exists() || !f.isDirectory() )
					f.mkdir();
				setServicesTreeView(f, soapTreeView,  new CheckBoxTreeItem<String>("Web Service Testing"));
				accordion.getPanes().add(soapPane);
				soapPane.setVisible(true);
			}
			
			// The command-line pane is always shown.
			String commandLinePath = IAFProperties.WORKING_DIRECTORY + IAFProperties.FILE_SEPARATOR + IAFProperties.TEST_ARTEFACTS_FOLDER_NAME + IAFProperties.FILE_SEPARATOR  + "CommandlineFiles";			
			File f = new File(commandLinePath);
			if( !f.exists() || !f.isDirectory() )
				f.mkdir();
			
			// This replaces the click and press handlers that setTreeview gave the command-line
			// tree in initialSetup; the key handler it added stays.
			setServicesTreeView(f, CommandLineTreeView, new CheckBoxTreeItem<String>("CommandlineFiles"));
			accordion.getPanes().add(commandLinePane);
			commandLinePane.setVisible(true);		
		}
		catch(Exception e)
		{
			// Any failure here leaves the panes removed so far off the accordion.
			logger.debug(e.getMessage());
		}
	}
	
	/**
	 * Builds the tree for a service folder. A double click on a file opens it in a text editor
	 * tab, and a right-button press builds a context menu for the selection.
	 */
	private void setServicesTreeView(File dir, TreeView<String> treeview,CheckBoxTreeItem<String> root) 
	{
		prepareTreeView(dir, null, treeview);
		treeview.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
		treeview.setOnMouseClicked(new EventHandler<MouseEvent>()
		{
			@Override
			public void handle(MouseEvent mouseEvent)
			{
				int count=mouseEvent.getClickCount();
				// handleSelection clears the selection when the click is not on an item with text.
				handleSelection(treeview,mouseEvent);
				if(mouseEvent.getButton()== MouseButton.PRIMARY && count>1)
				{
			//Selected files double clicking...
					CheckBoxTreeItem<String> selectedItem = (CheckBoxTreeItem<String>) treeview.getSelectionModel().getSelectedItem();
					try
					{
				//Get selected fileName
						if(selectedItem == null)
						{
							return;
						}
						String selectedVal = selectedItem.getValue();
						TreeItem<String> parent = selectedItem.getParent();
						String wbParentDir = "";
						// Climbs from the item's parent to the hidden root, building the folder
						// part. For example, REST, then RequestFiles, then a.json gives
						// "/RequestFiles".
						while(parent != treeview.getRoot())
						{
							wbParentDir = IAFProperties.FILE_SEPARATOR + parent.getValue() +  wbParentDir ;
							parent = parent.getParent();
						}
						String parentFolderPath = dir.toString() + wbParentDir;
						String selectedPath = parentFolderPath + IAFProperties.FILE_SEPARATOR + selectedVal;
						File sel = new File(selectedPath);
						// Folders are not opened as tabs.
						if(sel.isDirectory())
						{
							return;
						}						
						// Key of the editor, for example "REST/RequestFiles/a.json"; it is also
						// the tab's id.
						String tabVal = dir.getName() + wbParentDir +IAFProperties.FILE_SEPARATOR +selectedVal;
				//Open a new tab only if the file is not already open
						if(!list.contains(tabVal))
						{
							list.add(tabVal);
							FXMLLoader loader = new FXMLLoader();
							Tab configEditor;
							loader.setLocation(iAF_Controller.class.getResource("TextEditorTab.fxml"));	
							configEditor = loader.load();
							configEditor.setId(tabVal);
							configEditor.setText(selectedVal);
							TextEditorTabController configController = loader.getController();
							configController.showTabData(parentFolderPath, selectedVal, null);
							tabPane.setTabClosingPolicy(TabPane.TabClosingPolicy.ALL_TABS);
							tabPane.getTabs().add(configEditor);
							tcEditorTabs.add(configController);
							tabPane.getSelectionModel().select(configEditor);
							// The key's position plus one is the tab index, matching the other
							// handlers.
							tabPane.getSelectionModel().select(list.indexOf(tabVal) + 1);
							ContextMenuHandlerTabPane contextMenu = new ContextMenuHandlerTabPane(browser , ConsoleTabPane , tabPane , tcEditorTabs , markedTabs,list, configController, tabVal,configEditor);
				    		configEditor.setContextMenu(contextMenu.getContextMenu());
				    		tabPane.getSelectionModel().getSelectedIndex();
				    		
				    		// A dirty tab asks first. YES saves and keeps the tab open if saving
				    		// fails or throws, NO discards the changes, and CANCEL keeps the tab.
				    		// Closing removes the key, the controller and the tab, then selects
				    		// the tab at the index equal to the number of keys left, which is the
				    		// last tab.
				    		configEditor.setOnCloseRequest(new EventHandler<Event>() 
							{
								@Override
								public void handle(Event event) 
								{
									
									// A clean tab closes without a question.
									if (configController.isDirty()) 
									{
										ActionType response = new ConfirmationDialog("Save").
										showAlertAndWait("Do you want to save changes...", "Yes", "No", "Cancel","/iaf/resources/confirmation.png");
										
										if (response == ActionType.YES)
										{
											try 
											{
											if (!configController.saveTab(true)) { event.consume(); return; }
											} 
											catch (RuntimeException e) 
											{
												e.printStackTrace();
												event.consume();
												return;
											}
											
										} 
										else if (response == ActionType.CANCEL)
										{
											event.consume();
											return;
										}
									}
									// Key and controller are removed together so list and
									// tcEditorTabs stay in the same order.
									list.remove(tabVal);
									tcEditorTabs.remove(configController);	
									tabPane.getTabs().remove(configEditor);
									tabPane.getSelectionModel().select(list.size());
								}	
		
							});
							
							
						}
						else
						{
							logger.debug("File already opened");
							tabPane.getSelectionModel().select(list.indexOf(tabVal) + 1);
						}
					}
					catch(Exception e)
					{
						logger.error("Error occured while building Configuration Tab " + e.getMessage());
					}
				}
			}
		});
		// The context menu is rebuilt at every right-button press, before the tree shows it (on
		// Linux right after the press), so it reflects the item under the pointer.
		treeview.setOnMousePressed((mouseEvent) ->
		{
				 // Only the right button builds a menu; left presses are left to the tree.
				 if (mouseEvent.getButton() == MouseButton.SECONDARY) 
				{
					handleSelection(treeview,mouseEvent);
					 // During a run the menu is removed and a dialog is shown instead.
					 if(!executionUnderWay)
					 {
						TreeItem<String> rootParent = treeview.getRoot( );						
						String dirPath = dir.toString();
						String selectedItemVal = null;
						String eventType = null;						
						selectedItems = treeview.getSelectionModel().getSelectedItems();
						if(selectedItems != null && !selectedItems.isEmpty())
						{
							// One selected item gives eventType DELETE with the item's folder
							// path; more than one gives DELETE-MULTIPLE; none gives NONE.
							if( selectedItems.size() <= 1)
							{
								eventType = "DELETE";
								rootParent = selectedItems.get(0);
								selectedItemVal = rootParent.getValue();
								TreeItem<String> parent = rootParent.getParent();
								String wbParentDir = "";
								while(parent != treeview.getRoot())
								{
									wbParentDir = IAFProperties.FILE_SEPARATOR + parent.getValue() +  wbParentDir ;
									parent = parent.getParent();
								}
								dirPath += wbParentDir;
							}
							else
							{
								eventType = "DELETE-MULTIPLE";
							}
						}
						else
						{
							eventType = "NONE";
						}
						// With no selection the name is null and the path ends in "null". That is
						// not a folder, so dirPath stays the tree's folder.
						String selectedPath = dirPath + IAFProperties.FILE_SEPARATOR + selectedItemVal; 
						File sel = new File(selectedPath);
						// A selected folder becomes the target directory itself
						if(sel.isDirectory())
						{
							dirPath = selectedPath ;
							selectedItemVal = null;
						}
						// A selected folder is passed as the directory with a null file name, so
						// the handler acts on the folder itself.
						Services_ContextMenuHandler contextMenu = new Services_ContextMenuHandler(dirPath, selectedItemVal, eventType,(CheckBoxTreeItem<String>) rootParent,tabPane,selectedItems.size());
						treeview.setContextMenu(contextMenu.getContextMenu());
				     }
					 else
					 {
						treeview.setContextMenu(null);
						new InformationDialog().showAlertAndWait("Execution under progress...", "/iaf/resources/information1.png");
					 }
				}
		});
	}
	/**
	 * Deletes everything below filePath during idle time, mirroring it in the tree. For each
	 * subfolder it finds the child item of that name, recurses, deletes the emptied folder and
	 * removes the item. For each file it closes its tab, deletes it and removes its item. Errors
	 * on an entry are ignored.
	 */
	public void deleteAllWSRequestFiles(String filePath , CheckBoxTreeItem<String> rootParent)
	{
		if(!executionUnderWay)
		{
			File dir = new File(filePath);
			for (File file : dir.listFiles())
			{
				try
				{
					// rootParent is moved to the subfolder's item before the call and back to its
					// parent afterwards, so the next entry is matched at this level again.
					if(file.isDirectory())
					{
						for(TreeItem<String> item : rootParent.getChildren())
						{
							if(item.getValue().equals(file.getName()))
							{
								rootParent = (CheckBoxTreeItem<String>) item;
								break;
							}
						}
						deleteAllWSRequestFiles(file.getPath() ,  rootParent );
						// File.delete removes only an empty folder, so the recursion above must
						// empty it first.
						file.delete();
						TreeItem<String> parent = rootParent.getParent();
						parent.getChildren().remove(rootParent);
						rootParent = (CheckBoxTreeItem<String>) parent;						
					}
					else
					{
						// The tab is closed before the file is deleted.
						closeTab(null , file.getName() , filePath );
						file.delete();
						for(TreeItem<String> item : rootParent.getChildren())
						{
							if(item.getValue().toString().equalsIgnoreCase(file.getName()))
							{	
								rootParent.getChildren().remove(item);
								break;
							}
						}
						
					}
				}
				catch (Exception e) 
				{}
			}
		}
		else
		{
			new InformationDialog().showAlertAndWait("Execution under progress...", "/iaf/resources/information1.png");
		}		
	}
	
	/**
	 * Deletes the file or folder of each selected item; its path is filePath plus the item's names
	 * up to the tree's root. The first file open in another program stops the loop with a warning,
	 * which leaves later items and skips the tree rebuild.
	 */
	public void deleteWbWsFRequestFiles(String filePath ,String rootFolder)
	{
		
			for(TreeItem<String> fileItem :  selectedItems)
			{
				String filePathToFolder = "";
				// The item's folders up to the tree's root, as the double click builds them
				for(TreeItem<String> item = fileItem; item.getParent() != null; item = item.getParent())
				{
					filePathToFolder = IAFProperties.FILE_SEPARATOR + item.getValue() + filePathToFolder;
				}
				// The loop stops at the item whose parent is null, so the tree's root name is not
				// part of the path.
				File destDir = new File(filePath + filePathToFolder);
				if (destDir.exists()) 
				{
					// Only files are checked for being open; folders are deleted with
					// deleteQuietly, which never throws.
					if (destDir.isFile() && FileHandler.isFileOpen(destDir))
					{
						new InformationDialog("Warn").showAlertAndWait("File is in use by other programs , Please close the file and try again","/iaf/resources/information1.png");
						return;
					}
					FileUtils.deleteQuietly(destDir);
				}
			}
			// Rebuilds every tree so they match the disk.
			initialSetup();
	}
	
	/**
	 * Three cases: a named file is deleted with its tab and tree item. A path whose parent is the
	 * working directory deletes every item selected in the matching service tree. Any other folder
	 * is emptied by deleteAllWSRequestFiles and then removed if nothing is left.
	 */
	public void deleteWSRequestFiles(String filePath , String fileName, CheckBoxTreeItem<String> rootParent)
	{
		if (!executionUnderWay)
		{
			if(fileName != null)
			{
				// The file is kept when another program holds it open.
				File file =new File(filePath +  IAFProperties.FILE_SEPARATOR + fileName);
				if (FileHandler.isFileOpen(file)) 
				{
					new InformationDialog().showAlertAndWait("File is using by other programs , Please close the file and try again","/iaf/resources/information1.png");
					return;
				}
				closeTab(fileName, filePath);
				
				file.delete();
				TreeItem<String> parent = rootParent.getParent();
				parent.getChildren().remove(rootParent);
				return;
			}
			// Compares paths ignoring case, so it must match the working directory string exactly
			// apart from case.
			if(new File(filePath).getParent().equalsIgnoreCase(IAFProperties.WORKING_DIRECTORY))
			{
				ObservableList<TreeItem<String>> items =  null;

				// The tree is picked by how the path ends: REST, the command-line folder name, or
				// otherwise the SOAP tree.
				if(filePath.endsWith("REST"))
					items = restTreeView.getSelectionModel().getSelectedItems();
				else if(filePath.endsWith(IAFProperties.COMMANDLINEFILES_FOLDER_NAME))
					items = CommandLineTreeView.getSelectionModel().getSelectedItems();
				else
					items = soapTreeView.getSelectionModel().getSelectedItems();				
				// Works from the last selected item to the first, building each path by climbing
				// to rootParent.
				for(int index = items.size() -1 ; index >= 0 ; index--)
				{
					TreeItem<String> selectedItem = items.get(index);
					String selectedVal = selectedItem.getValue();
					String wbParentDir = "";
					while(selectedItem != rootParent)
					{
						wbParentDir = IAFProperties.FILE_SEPARATOR + selectedItem.getValue() +  wbParentDir ;
						selectedItem = selectedItem.getParent();
					}

					String parentFolderPath = filePath + wbParentDir;
					File parentFolder = new File(parentFolderPath);
					
					try {
						// A folder's tabs are closed file by file before the folder is deleted.
						if(parentFolder.isDirectory())
						{
							for (File fileDel : parentFolder.listFiles())
							{
								closeTab(null, fileDel.getName(), fileDel.getParent());
							}
							FileUtils.deleteDirectory(parentFolder);
						}
						else
						{
							closeTab(null, parentFolder.getName(), parentFolder.getParent());
							parentFolder.delete();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// Tree items are removed only after all files are gone, so the selection list
				// stays unchanged while paths are built.
				for(int index = items.size() -1 ; index >= 0 ; index--)
				{
					TreeItem<String> selItem = items.get(index);
				
					TreeItem<String> parent = selItem.getParent();
					parent.getChildren().remove(selItem);
				}
				return;
			}
			// A folder that is not a direct child of the working directory is emptied recursively.
			deleteAllWSRequestFiles(filePath , rootParent);
			File dir = new File(filePath);
			// listFiles is null when the folder no longer exists; the folder and its item are then
			// removed anyway.
			if(dir.listFiles() == null || dir.listFiles().length == 0)
			{
				dir.delete();
				TreeItem<String> parent = rootParent.getParent();
				parent.getChildren().remove(rootParent);
			}
		}
		else
		{
			new InformationDialog().showAlertAndWait("Execution under progress...", "/iaf/resources/information1.png");
		}
	}

    /**
     * After an OK it closes every editor tab, deletes the test case, reusable, test data and
     * object repository folders, empties the executions folder, and deletes the report index and
     * four configuration files. It then calls initialize, which recreates the folders and exports
     * fresh configuration from the jar. Errors are only logged.
     */
    @FXML
    public void resetActionPerformed(ActionEvent event) throws IOException {
        try {
            File TC_F = new File(IAFProperties.PATH_TO_TESTCASES_FOLDER);
            File RU_F = new File(IAFProperties.PATH_TO_REUSABLE_BLOCKS_FOLDER);
            File TD_F = new File(IAFProperties.PATH_TO_TESTDATA_FOLDER);
            File OR_F = new File(IAFProperties.PATH_TO_OBJECT_REPOSITORY_FOLDER);
            File EXE_F = new File(IAFProperties.PATH_TO_EXECUTIONS_DIRECTORY);

            File indexFile = new File(IAFProperties.PATH_TO_INDEX_FILE_IN_REPORTS);

            ActionType response = ActionType.YES;
            // Any answer other than YES leaves everything untouched.
            response = new ConfirmationDialog("Warning Message")
                    .showAlertAndWait("Reset iAF Test Environment will permanently delete all Test Cases, Test Data, \n Object Repository, Reusable Blocks and Reports. \n\n Are you sure you want to Reset?",
                            "OK",
                            "Cancel",
                            "/iaf/resources/Warning_sign.png");
            if (response == ActionType.YES) {
                // Each pass removes one tab whose id is not "HOME" and breaks, because removing
                // while iterating the tab list is not allowed. The number of passes equals the
                // number of editor controllers.
                for (int i = 0; i <= tcEditorTabs.size() - 1; i++) {
                    for (Tab tab : tabPane.getTabs()) {
                        if (tab.getId() != null && !tab.getId().equals("HOME")) {
                            tabPane.getTabs().remove(tab);
                            break;
                        }
                    }
                }
                // every editor tab is closed now, so no key or controller stays behind
                tcEditorTabs.clear();
                list.clear();
                // System.gc is only a request to the JVM; the two-second sleep follows before the
                // folders are deleted.
                System.gc();
                Thread.sleep(2000);
                FileUtils.deleteDirectory(TC_F);
                FileUtils.deleteDirectory(RU_F);
                FileUtils.deleteDirectory(TD_F);
                FileUtils.deleteDirectory(OR_F);
                // The executions folder is emptied but kept.
                if (EXE_F != null && EXE_F.exists()) {
                    FileUtils.cleanDirectory(EXE_F);
                }
                if (indexFile != null && indexFile.exists()) {
                    indexFile.delete();
                }

                // These files are deleted so that initialSetup exports the jar's copies again.
                String[] configFilePath = {IAFProperties.PATH_TO_DEFAULT_ENVIRONMENT_DETAILS_PROPERTIES_FILE_NAME,
                        IAFProperties.PATH_TO_DEFAULT_GRID_DETAILS_PROPERTIES_FILE_NAME,
                        IAFProperties.PATH_TO_KEYWORD_DRIVEN_PROPERTIES, IAFProperties.PATH_TO_TEST_MANAGEMENT_PROPERTIES};

                for (int i = 0; i < configFilePath.length; i++) {
                    File fl = new File(configFilePath[i]);
                    fl.delete();
                }
                initialize();
            }
        } catch (Exception e) {
            logger.error("Exception Occured :: Unable to Reset. Please try again!" + e.getMessage());
        }
    }

    /**
     * Copies files chosen in a file dialog into the folder at filePath, creating the folder if
     * needed, and adds a tree item for each file copied. A name already present asks whether to
     * replace it; NO skips that file.
     */
    public void importWSRequestFiles(String filePath, CheckBoxTreeItem<String> rootParent1) {
        logger.traceEntry("executionUnderWay= " + executionUnderWay);
        if (!executionUnderWay) {
            File file = new File(filePath);
            List<String> filesAlreadyPresent = new LinkedList<String>();
            // Only file names directly in the folder count as already present.
            if (file.exists()) {
                File[] fileList = file.listFiles();
                for (int i = 0; i < fileList.length; i++) {
                    if (fileList[i].isFile()) {
                        filesAlreadyPresent.add(fileList[i].getName());
                    }
                }
            } else {
                file.mkdir();
            }
            UIManager.put("FileChooser.readOnly", Boolean.TRUE);

            javafx.stage.Stage stage = (javafx.stage.Stage) accordion.getScene().getWindow();
            FileChooser fileChooser = new FileChooser();
            fileChooser.getExtensionFilters().addAll(new FileChooser.ExtensionFilter("Plain Text", "*.txt", "*.xml", "*.json", "*.csv"));

            // null means the dialog was cancelled, and nothing happens.
            List<File> selectedFile = fileChooser.showOpenMultipleDialog(stage);

            if (selectedFile != null) {
                CheckBoxTreeItem<String> suite;
                Image nodeImage = new Image(getClass().getResourceAsStream("/iaf/resources/16/propfile.png"));
                for (int i = 0; i < selectedFile.size(); i++) {
                    if (filesAlreadyPresent.contains(selectedFile.get(i).getName())) {
                        ActionType response = null;
                        // The question repeats until YES, NO or CANCEL comes back.
                        while (response != ActionType.NO && response != ActionType.YES && response != ActionType.CANCEL) {
                            response = new ConfirmationDialog("File already exists")
                                    .showAlertAndWait(selectedFile.get(i).getName() + " : Do you want to replace it?",
                                            "Yes",
                                            "No",
                                            "/iaf/resources/confirmation.png");
                        }
                        // A replaced file still gets a new tree item.
                        if (response == ActionType.YES) {
                            if (!fileCopy(selectedFile.get(i), file)) {
                                new InformationDialog().showAlertAndWait("File : " + selectedFile.get(i).getName() + " cannot be copied, operation aborted",
                                        "/iaf/resources/information1.png");
                            } else {
                                suite = new CheckBoxTreeItem<>(selectedFile.get(i).getName(), new ImageView(nodeImage));
                                rootParent1.getChildren().add(suite);
                            }
                        }
                    } else {
                        // A failed copy shows a dialog and the loop goes on with the next file.
                        if (!fileCopy(selectedFile.get(i), file)) {
                            new InformationDialog().showAlertAndWait("File : " + selectedFile.get(i).getName() + " cannot be copied, operation aborted",
                                    "/iaf/resources/information1.png");
                        } else {
                            suite = new CheckBoxTreeItem<>(selectedFile.get(i).getName(), new ImageView(nodeImage));
                            rootParent1.getChildren().add(suite);
                        }
                    }
                }
                // The success message appears after the loop whether or not a copy failed.
                new InformationDialog().showAlertAndWait("File(s) imported successfully", "/iaf/resources/information1.png");
            }
        } else {
            new InformationDialog().showAlertAndWait("Execution under progress...", "/iaf/resources/information1.png");
        }
        logger.traceExit();
    }

    public String getParallel() {
        return parallelComboBox.getValue();
    }

    public String getHeadLessComboBox() {
        return headLessComboBox.getValue();
    }

    /**
     * Closes the first tab whose id starts with a key built from dirPath relative to the working
     * directory. For example, with working directory "/w" and dirPath
     * "/w/TestArtefacts/REST/RequestFiles", the key is "REST/RequestFiles". index starts at -1, so
     * the tab at position p maps to entry p-1 in tcEditorTabs and list.
     */
    public void closeTab(String sheetName, String wbName, String dirPath) {
        logger.traceEntry(sheetName, wbName, dirPath);
        int index = -1;
        int rootDirLen = IAFProperties.WORKING_DIRECTORY.length();
        // dirPath must start with the working directory followed by one separator; otherwise
        // substring throws or cuts wrongly.
        dirPath = dirPath.substring(rootDirLen + 1);
        String tabVal = dirPath;
        // When dirPath contains the workbook name, the key is cut to the text before it and its
        // separator.
        if (tabVal.contains(wbName) && wbName.length() > 0) {
            tabVal = tabVal.substring(0, (tabVal.indexOf(wbName) - 1));
        }

        // A sheet name adds the workbook and sheet back in key form.
        if (sheetName != null && !sheetName.trim().isEmpty()) {
            tabVal += IAFProperties.FILE_SEPARATOR + wbName + IAFProperties.FILE_SEPARATOR + sheetName;
        }
        // Drops everything up to and including the first separator, so the key is relative to the
        // first folder.
        if (tabVal.contains(IAFProperties.TEST_ARTEFACTS_FOLDER_NAME)) {
            tabVal = tabVal.substring(tabVal.indexOf(IAFProperties.FILE_SEPARATOR) + 1);
        }

        // Only the first matching tab closes, and the loop breaks right after removing it, before
        // the iterator moves on.
        for (Tab tab : tabPane.getTabs()) {
            if (tab.getId() != null && tab.getId().startsWith(tabVal)) {
                tabPane.getTabs().remove(tab);
                tcEditorTabsClose.remove(tab);
                tcEditorTabs.remove(index);
                list.remove(index);
                break;
            }
            index++;
        }

    }

    /**
     * Same as the three-argument closeTab, but the key is dirPath relative to the working
     * directory plus fileName, with the artefacts folder segment dropped.
     */
    public void closeTab(String fileName, String dirPath) {
        int index = -1;
        int rootDirLen = IAFProperties.WORKING_DIRECTORY.length() + 1;
        dirPath = dirPath.substring(rootDirLen);
        String tabVal = dirPath;

        if (fileName != null && !fileName.trim().isEmpty()) {
            tabVal += IAFProperties.FILE_SEPARATOR + fileName;
        }
        if (tabVal.contains(IAFProperties.TEST_ARTEFACTS_FOLDER_NAME)) {
            tabVal = tabVal.substring(tabVal.indexOf(IAFProperties.FILE_SEPARATOR) + 1);
        }

        for (Tab tab : tabPane.getTabs()) {
            if (tab.getId() != null && tab.getId().startsWith(tabVal)) {
                tabPane.getTabs().remove(tab);
                tcEditorTabsClose.remove(tab);
                tcEditorTabs.remove(index);
                list.remove(index);
                break;
            }
            index++;
        }

    }

    /**
     * Outside a run it gives the tab the shared TabPaneMenuHandler menu, but only if the tab has
     * no menu yet. The contextMenu parameter is replaced before use.
     */
    private void showContextMenu(TabPane tabPane, Tab tCEditor, TabPaneMenuHandler contextMenu) {
        if (executionUnderWay) {
            new InformationDialog().showAlertAndWait("Execution under progress...", "/resources/information1.png");
        } else {
            contextMenu = TabPaneMenuHandler.getInstance();
            // Tabs opened from setTreeview already carry a ContextMenuHandlerTabPane menu, so this
            // leaves them unchanged.
            if (tCEditor.contextMenuProperty().getValue() == null) {
                tCEditor.setContextMenu(contextMenu.getContextMenu());
            }
        }
    }

    /**
     * After validateSaveChanges agrees, closes the tab of each recorded test case editor by its
     * file name and folder.
     */
    public void closeAll() {
        if (validateSaveChanges()) {
            for (int j = 0; j <= tcEditorTabsClose.size() - 1; j++) {
                closeTab(tcEditorTabsClose.get(j).getFileName(), tcEditorTabsClose.get(j).getDirPath());
            }
        }
    }

    /**
     * Keeps the selected tab and closes the others recorded in tcEditorTabsClose, after the same
     * save prompt as closeAll. Tabs are compared by their visible text.
     */
    public void closeOtherTabs() {

        // The text includes a leading "*" on a dirty tab, so a dirty selected tab compares
        // differently from its recorded name.
        String selectedTab = tabPane.getSelectionModel().getSelectedItem().getText();
        if (validateSaveChanges()) {
            for (int j = 0; j <= tcEditorTabsClose.size() - 1; j++) {
                System.out.println("-----------" + tcEditorTabsClose.get(j).getTabName() + "+++++++++" + selectedTab);
                if (!tcEditorTabsClose.get(j).getTabName().equals(selectedTab)) {
                    closeTab1(tcEditorTabsClose.get(j).getFileName(), tcEditorTabsClose.get(j).getDirPath(), selectedTab);
                }
            }
        }

    }

    /**
     * Like closeTab(fileName, dirPath), but it skips tabs whose id contains tabName.
     */
    public void closeTab1(String fileName, String dirPath, String tabName) {
        int index = -1;
        int rootDirLen = IAFProperties.WORKING_DIRECTORY.length() + 1;
        dirPath = dirPath.substring(rootDirLen);
        String tabVal = dirPath;

        if (fileName != null && !fileName.trim().isEmpty()) {
            tabVal += IAFProperties.FILE_SEPARATOR + fileName;
        }
        if (tabVal.contains(IAFProperties.TEST_ARTEFACTS_FOLDER_NAME)) {
            tabVal = tabVal.substring(tabVal.indexOf(IAFProperties.FILE_SEPARATOR) + 1);
        }

        // the tab whose id contains the selected tab's name is kept open
        for (Tab tab : tabPane.getTabs()) {
            if (tab.getId() != null && tab.getId().startsWith(tabVal) && !tab.getId().contains(tabName)) {
                tabPane.getTabs().remove(tab);
                tcEditorTabsClose.remove(tab);
                tcEditorTabs.remove(index);
                list.remove(index);
                break;
            }
            index++;
        }

    }

    /**
     * True when any tab id contains value as a substring, so "a.csv" also matches "ba.csv".
     */
    public boolean isOpenInTabPane(String value) {
        boolean status = false;
        for (Tab tab : tabPane.getTabs()) {
            if (tab.getId() != null && tab.getId().contains(value)) {
                status = true;
            }
        }
        return status;
    }

    /**
     * Prefixes "*" to the first tab whose id contains a key made from dirPath, wbName and
     * sheetName, once only.
     */
    public void createDirtyTab(String sheetName, String wbName, String dirPath) {
        logger.traceEntry(sheetName, wbName, dirPath);
        if (dirPath != null && wbName != null) {
            int rootDirLen = IAFProperties.WORKING_DIRECTORY.length();
            // A dirPath shorter than the working directory makes substring throw; the key then
            // starts empty.
            try {
                dirPath = dirPath.substring(rootDirLen + 1);
            } catch (Exception e) {
                dirPath = "";
            }
            String tabVal = dirPath;
            // Drops the first path segment. With no separator, indexOf returns -1, so the whole
            // string is kept.
            tabVal = tabVal.substring(tabVal.indexOf(IAFProperties.FILE_SEPARATOR) + 1);
            if (wbName != null && !wbName.trim().isEmpty()) {
                tabVal += IAFProperties.FILE_SEPARATOR + wbName;
                // Keeps the key from its first separator on, separator included. For example,
                // "TestCases/Sub" plus "Book" gives "TestCases/Sub/Book", which then becomes
                // "/Sub/Book".
                tabVal = tabVal.substring(tabVal.indexOf(IAFProperties.FILE_SEPARATOR));
            }
            if (sheetName != null && !sheetName.trim().isEmpty()) {
                tabVal += IAFProperties.FILE_SEPARATOR + sheetName;
            }
            // Containment, not equality, picks the tab, so the key only has to appear somewhere in
            // the id.
            for (Tab tab : tabPane.getTabs()) {
                if (tab.getId() != null && tab.getId().contains(tabVal)) {
                    // The star is added once, so repeated edits do not stack stars.
                    if (!tab.getText().startsWith("*")) {
                        tab.setText("*" + tab.getText());
                    }
                    break;
                }
            }
        }

    }

    /**
     * Removes one leading "*" from the first tab whose id contains the same key createDirtyTab
     * builds.
     */
    public void clearDirtyTab(String sheetName, String wbName, String dirPath) {
        logger.traceEntry(sheetName, wbName, dirPath);
        if (dirPath != null && wbName != null) {
            int rootDirLen = IAFProperties.WORKING_DIRECTORY.length();
            try {
                dirPath = dirPath.substring(rootDirLen + 1);
            } catch (Exception e) {
                dirPath = "";
            }
            String tabVal = dirPath;
            tabVal = tabVal.substring(tabVal.indexOf(IAFProperties.FILE_SEPARATOR) + 1);

            if (wbName != null && !wbName.trim().isEmpty()) {
                tabVal += IAFProperties.FILE_SEPARATOR + wbName;
                tabVal = tabVal.substring(tabVal.indexOf(IAFProperties.FILE_SEPARATOR));
            }

            if (sheetName != null && !sheetName.trim().isEmpty()) {
                tabVal += IAFProperties.FILE_SEPARATOR + sheetName;
            }
            for (Tab tab : tabPane.getTabs()) {
                if (tab.getId() != null && tab.getId().contains(tabVal)) {
                    // A tab without a star is left alone, so clearing twice does no harm.
                    if (tab.getText().startsWith("*")) {
                        tab.setText(tab.getText().substring(1));
                    }
                    break;
                }
            }
        }

    }

/**
 * This method is used to create a tree from the given directory provided
 * @param dir Main directory
 * @param treeview treeview to which changes have to be affected
 * @param root not used here
 * */
    private void setTreeview(final File dir, final TreeView<String> treeview, CheckBoxTreeItem<String> root) {
        logger.traceEntry();

        // prepare tree structure for the Main Node
        prepareTreeView(dir, null, treeview);
        // Several items can be selected at once, which the context menu handlers count.
        treeview.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);

        // addEventHandler keeps earlier handlers, so each initialSetup adds one more key handler
        // to the same tree.
        treeview.addEventHandler(KeyEvent.ANY, (event) -> {
            handleKeyEvent(treeview, event);
        });

        // A double click on a leaf opens an editor: either a sheet under a workbook, or a CSV file
        // with its folder as the workbook. The editor kind follows the tree: object repository,
        // test data, or otherwise the test case editor.
        treeview.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent mouseEvent) {

                int count = mouseEvent.getClickCount();
                CheckBoxTreeItem<String> selectedItem=(CheckBoxTreeItem<String>) treeview.getSelectionModel().getSelectedItem();

                // Only the primary button opens editors; right presses are handled in the press
                // handler below.
                if (mouseEvent.getButton()==MouseButton.PRIMARY){
                    boolean add = true;
                    if(selectedItem!=null){
                        if(selectedItem.isLeaf() && count==2){ 
                            TreeItem<String> parent=selectedItem.getParent();

                            if(parent.getValue().endsWith(".xls") || parent.getValue().endsWith(".xlsx") || selectedItem.getValue().endsWith(".csv")){   //This "if" is just to allow .xls extension files and .csv in the tree view.
                                // For a CSV, "sheetName" is the file name and "wbName" is the
                                // folder that holds it.
                                String sheetName=selectedItem.getValue();  
                                String wbName = parent.getValue();
                                String wbParentDir = "";
                                String wbPath = dir.toString();

                                // generate complete directory structure from root
                                while (true){
                                    // Climbs to the hidden root, building the folders above
                                    // wbName. For TestCases, Suite, Sub, a.csv: wbParentDir
                                    // "/Suite", wbPath is the folder plus "/Suite", and the key is
                                    // "TestCases/Suite/Sub/a.csv".
                                    if ((parent = parent.getParent()) == treeview.getRoot()){
                                        wbPath += wbParentDir;
                                        String fs = IAFProperties.FILE_SEPARATOR;
                                        String tabVal = dir.getName()+ wbParentDir + fs + wbName + fs + sheetName; 

                                        TabClose tabClose = new TabClose();
                                        // tabVal is the key for an open editor. A key already in
                                        // list means the editor is open, so that tab is selected
                                        // instead of opening a second one.
                                        if (!list.contains(tabVal)){
                                            list.add(tabVal);

                                            /* Assigning .fxml file for the respective tests that need to be opened*/
                                            FXMLLoader loader =new FXMLLoader();
                                            try{
                                                // check if test case belongs to Repository set
                                                if(treeview == RepositoryTreeView){
                                                    // Object repository files open in the object
                                                    // repository editor, with the tab text set to the
                                                    // file name.
                                                    loader.setLocation(iAF_Controller.class.getResource("ObjectRepoEditorTab.fxml"));
                                                    Tab TCEditor = loader.load(); //controller for this .fxml will be instantiated
                                                    TCEditor.setId(tabVal);
                                                    TCEditor.setText(selectedItem.getValue());                
                                                    ObjectRepoEditorTabController objRepoController =loader.getController();
                                                    tcEditorTabs.add(objRepoController);
                                                    objRepoController.showTabData(wbPath, wbName, sheetName); 
                                                    // From here only the selected tab shows a close
                                                    // button.
                                                    tabPane.setTabClosingPolicy(TabPane.TabClosingPolicy.SELECTED_TAB);                                                 
                                                    tabPane.getTabs().add(TCEditor);
                                                    tabPane.getSelectionModel().select(TCEditor);
                                                    tabPane.getSelectionModel().select(list.indexOf(tabVal)+1); 

                                                    ContextMenuHandlerTabPane contextMenu =new ContextMenuHandlerTabPane(
                                                        browser, ConsoleTabPane,tabPane, tcEditorTabs, markedTabs, list, objRepoController, tabVal, TCEditor);                                                  
                                                    TCEditor.setContextMenu(contextMenu.getContextMenu());

                                                    // Same save, discard or cancel flow as the other
                                                    // editors; closing removes the key, the controller
                                                    // and the tab.
                                                    TCEditor.setOnCloseRequest(new EventHandler<Event>() {
                                                        @Override
                                                        public void handle(Event event) {
                                                            if(objRepoController.isDirty()){
                                                                ActionType response = new ConfirmationDialog("Save")
                                                                        .showAlertAndWait(
                                                                            "Do you want to save changes...",
                                                                            "Yes", "No",
                                                                            "Cancel",
                                                                            "/iaf/resources/confirmation.png");

                                                                if(response==ActionType.YES){
                                                                    try{
                                                                        if (!objRepoController.saveTab(true)) { event.consume(); return; }
                                                                    } catch (RuntimeException e){
                                                                        e.printStackTrace();
                                                                        event.consume();
                                                                        return;
                                                                    }
                                                                }else if(response==ActionType.CANCEL){
                                                                    event.consume();
                                                                    return;
                                                                }
                                                            }
                                                            list.remove(tabVal);
                                                            tcEditorTabs.remove(objRepoController);
                                                            tabPane.getTabs().remove(TCEditor);
                                                            tabPane.getSelectionModel().select(list.size());                                                        
                                                        }
                                                    });
                                                }                                   

                                                // check if test case belongs to Test Data
                                                else if(treeview == TestDataTreeView)
                                                {
                                                    // Test data files open in the test data editor,
                                                    // which is given the folder, the workbook and the
                                                    // sheet.
                                                    loader.setLocation(iAF_Controller.class.getResource("TestDataEditorTab.fxml"));
                                                    Tab TCEditor = loader.load(); //controller for this .fxml will be instantiated
                                                    TCEditor.setId(tabVal);
                                                    TCEditor.setText(selectedItem.getValue());
                                                    TestDataEditorTabController tableController =(TestDataEditorTabController) loader.getController();
                                                    tcEditorTabs.add(tableController);
                                                    tableController.showTabData(wbPath, wbName, sheetName); 
                                                    // tabClose is filled here but recorded only in the
                                                    // test case branch.
                                                    tabClose.setFileName(wbName);
                                                    tabClose.setDirPath(wbPath);

                                                    ContextMenuHandlerTabPane contextMenu =new ContextMenuHandlerTabPane(
                                                            browser, ConsoleTabPane,tabPane, tcEditorTabs, markedTabs, list, tableController, tabVal, TCEditor);
                                                    TCEditor.setContextMenu(contextMenu.getContextMenu());

                                                    // The policy is set before the tab is added, so the
                                                    // new tab gets the selected-tab close button.
                                                    tabPane.setTabClosingPolicy(TabPane.TabClosingPolicy.SELECTED_TAB);
                                                    tabPane.getTabs().add(TCEditor);
                                                    tabPane.getSelectionModel().select(TCEditor);

                                                    TCEditor.setOnCloseRequest(new EventHandler<Event>() {
                                                        @Override
                                                        public void handle(Event event) {
                                                            if(tableController.isDirty()){
                                                                ActionType response = new ConfirmationDialog("Save")
                                                                        .showAlertAndWait(
                                                                            "Do you want to save changes...",
                                                                            "Yes", "No",
                                                                            "Cancel",
                                                                            "/iaf/resources/confirmation.png");

                                                                if(response==ActionType.YES){
                                                                    try{
                                                                        if (!tableController.saveTab(true)) { event.consume(); return; }
                                                                    } catch (RuntimeException e){
                                                                        e.printStackTrace();
                                                                        event.consume();
                                                                        return;
                                                                    }
                                                                }else if(response==ActionType.CANCEL){
                                                                    event.consume();
                                                                    return;
                                                                }
                                                            }
                                                            list.remove(tabVal);
                                                            tcEditorTabs.remove(tableController);
                                                            tabPane.getTabs().remove(TCEditor);
                                                            tabPane.getSelectionModel().select(list.size());
                                                        }
                                                    });
                                                }  
                                                else 
                                                    /*Assigned .fxml file for the respective tests that need to be opened*/ 
                                                {
                                                    // Every other tree opens the test case editor, which
                                                    // is also recorded in tcEditorTabsClose for closeAll
                                                    // and closeOtherTabs.
                                                    loader.setLocation(iAF_Controller.class.getResource("TCEditorTab.fxml"));
                                                    Tab TCEditor = loader.load(); //controller for this .fxml will be instantiated
                                                    TCEditor.setId(tabVal);
                                                    TCEditor.setText(selectedItem.getValue());
                                                    TabPaneMenuHandler contextMenu = null;
                                                    tabClose.setFileName(wbName);
                                                    tabClose.setDirPath(wbPath);
                                                    TCEditorTabController tcController =(TCEditorTabController) loader.getController();
                                                    tcEditorTabs.add(tcController);                                                 
                                                    tcEditorTabsClose.add(tcController);
                                                    // The test case tree passes the reusable tree's root
                                                    // to the editor.
                                                    if(treeview == TestCaseTreeView)
                                                    {
                                                        tcController.showTabData(wbPath, wbName, sheetName, ReusableTreeView.getRoot());  /*Root object is passed as argument to get the test names for the dropdown in the open test case*/
                                                    }
                                                    else
                                                    {
                                                        tcController.showTabData(wbPath, wbName, sheetName); 
                                                    }

                                                    tabPane.setTabClosingPolicy(TabPane.TabClosingPolicy.SELECTED_TAB);
                                                    tabPane.getTabs().add(TCEditor);
                                                    tabPane.getSelectionModel().select(TCEditor);                                               
                                                    ContextMenuHandlerTabPane  contextMenu1 =new ContextMenuHandlerTabPane(
                                                        browser , ConsoleTabPane,tabPane, tcEditorTabs, markedTabs, list, tcController, tabVal, TCEditor);                                                    
                                                    TCEditor.setContextMenu(contextMenu1.getContextMenu());                                                    
                                                    TCEditor.setOnCloseRequest(new EventHandler<Event>() {
                                                        @Override
                                                        public void handle(Event event) {
                                                            if(tcController.isDirty()){
                                                                ActionType response = new ConfirmationDialog("Save")
                                                                        .showAlertAndWait(
                                                                            "Do you want to save changes...",
                                                                            "Yes", "No",
                                                                            "Cancel",
                                                                            "/iaf/resources/confirmation.png");

                                                                if(response==ActionType.YES){
                                                                    try{
                                                                        if (!tcController.saveTab(true)) { event.consume(); return; }
                                                                    } catch (RuntimeException e){
                                                                        e.printStackTrace();
                                                                        event.consume();
                                                                        return;
                                                                    }
                                                                }else if(response==ActionType.CANCEL){
                                                                    event.consume();
                                                                    return;
                                                                }
                                                            }
                                                            // Closing a test case editor also resets the help
                                                            // pane to its hint text.
                                                            clear_HelpConsole();
                                                            list.remove(tabVal);
                                                            tcEditorTabs.remove(tcController);
                                                            tabPane.getTabs().remove(TCEditor);
                                                            tabPane.getSelectionModel().select(list.size());
                                                        }
                                                    });

                                                    // A new handler is added to the tab pane for each
                                                    // editor opened here, and each right click runs all
                                                    // of them.
                                                    tabPane.addEventHandler(MouseEvent.MOUSE_CLICKED, new  EventHandler<MouseEvent>(){
                                                        @Override
                                                        public void handle(MouseEvent mouseEvent) {
                                                            if (mouseEvent.getButton()==MouseButton.SECONDARY){
                                                                showContextMenu(tabPane, TCEditor, contextMenu);
                                                            }
                                                        }
                                                    });

                                                    // tabClose is added unless a recorded entry matches
                                                    // it by path.
                                                    if(tcEditorTabsClose.size() > 0) {
                                                        String currentPath = tabClose.getDirPath() + IAFProperties.FILE_SEPARATOR + tabClose.getFileName();
                                                        for(AbstractEditorTabController closedTab : tcEditorTabsClose) {
                                                            // A recorded entry's path is its folder, file and
                                                            // file again, for example "/d/Suite/Suite", while
                                                            // the new one's is "/d/Suite".
                                                            String closedPath = closedTab.getDirPath() + IAFProperties.FILE_SEPARATOR + closedTab.getFileName() 
                                                                    + IAFProperties.FILE_SEPARATOR + closedTab.getFileName();
                                                            if (currentPath.equals(closedPath)) {
                                                                add = false;
                                                                break;
                                                            }
                                                        }
                                                        if(add) {
                                                            tcEditorTabsClose.add(tabClose);
                                                        }
                                                    } else {
                                                        tcEditorTabsClose.add(tabClose);
                                                    }
                                                }
                                            }
                                            catch(Exception e){
                                                logger.error("Error Occured while loading the .fxml files "+e.getMessage());
                                            }
                                        } else {
                                            // The editor is already open, so its tab is selected
                                            // by the key's position plus one.
                                            tabPane.getSelectionModel().select(list.indexOf(tabVal)+1);
                                        }
                                        // Ends the climb once the root was reached and the tab
                                        // handled.
                                        break;
                                    }

                                    // generate parent directory path
                                    wbParentDir = (IAFProperties.FILE_SEPARATOR + parent.getValue()) + wbParentDir;                                 
                                }
                            }                   
                        }
                        
                    }
                }
            }
        });
        /************************** CONTEXT MENU **********************/
        // Built at the mouse press, when the item under the pointer is selected: on Linux the
        // tree shows its menu right after the press, before the click.
        treeview.setOnMousePressed((mouseEvent) -> {
                // The selection is read at the press, so it is the item under the pointer when the
                // tree selects on press.
                CheckBoxTreeItem<String> selectedItem=(CheckBoxTreeItem<String>) treeview.getSelectionModel().getSelectedItem();
                if (mouseEvent.getButton() == MouseButton.SECONDARY){

                    // No context menu during a run; a dialog says why.
                    if(executionUnderWay){
                        treeview.setContextMenu(null);
                        new InformationDialog().showAlertAndWait("Execution under progress...","/iaf/resources/information1.png");
                        return;
                    }
                    String dirPath = dir.toString();
                    String wbName = null;
                    String sheetName = null;
                    CheckBoxTreeItem<String> rootParent = null;
                    // With nothing selected, the menu works on the tree's root folder.
                    rootParent = (CheckBoxTreeItem<String>) treeview.getRoot();

                    // generate directory path for clicked item
                    if(selectedItem != null) {                        
                        // The item's parent becomes rootParent, so menu actions add or remove
                        // items there.
                        String selectedItemVal = selectedItem.getValue();
                        TreeItem<String> parent = selectedItem.getParent();
                        String parentVal = parent.getValue();
                        String curDir = null;
                        rootParent=(CheckBoxTreeItem<String>) parent;

                        // if selected value is "leaf" & not a directory
                        if(selectedItem.isLeaf() && (selectedItemVal.contains(".csv"))){
                            // A CSV leaf: the file is the sheet, its folder the workbook, and the
                            // path is built from the folder's parent.
                            sheetName = selectedItemVal;
                            wbName = parentVal;
                            parent = parent.getParent();
                        } 
                        // if selected value is workbook i.e. Test Data
                        else if(selectedItem.isLeaf() == false && (selectedItemVal.endsWith(".xls") || selectedItemVal.endsWith(".xlsx"))) {
                            // A workbook item with sheet children is the workbook itself.
                            wbName = selectedItemVal;
                        }
                        // if selected value is a directory path
                        else { 
                            // Any other item is treated as a folder and appended to the path.
                            curDir = selectedItemVal;
                        }
                        // generate directory path from the selected item
                        String tmpPath = "";
                        // Builds the folders between the root and the item. For example, selecting
                        // folder Sub under Suite gives the tree's folder plus "/Suite/Sub".
                        for(;parent!=treeview.getRoot();parent= parent.getParent()){
                            tmpPath = (IAFProperties.FILE_SEPARATOR + parent.getValue()) + tmpPath;
                        }
                        if(curDir != null) {
                            tmpPath += IAFProperties.FILE_SEPARATOR + curDir;
                        }                       
                        dirPath += tmpPath;
                    }
                    // verify the clicked item and instantiate corresponding context menu object
                    if(treeview == TestCaseTreeView || treeview == ReusableTreeView) {
                        // Test case and reusable trees share one menu handler; the repository and
                        // test data trees have their own.
                        ContextMenuHandler contextMenu= new ContextMenuHandler(dirPath, wbName, sheetName, rootParent,
                                tabPane, treeview);   
                        treeview.setContextMenu(contextMenu.getContextMenu());
                    }
                    else if(treeview == RepositoryTreeView) {
                        ContextMenuHandlerObj contextMenu= new ContextMenuHandlerObj(dirPath, wbName, sheetName,
                                rootParent, tabPane, treeview);   
                        treeview.setContextMenu(contextMenu.getContextMenu());
                    }
                    else if(treeview == TestDataTreeView) {
                        ContextMenuHandlerTestData contextMenu= new ContextMenuHandlerTestData(dirPath, wbName, sheetName, 
                                rootParent, tabPane, treeview);   
                        treeview.setContextMenu(contextMenu.getContextMenu());
                    }
                }
        });
        // excelList is emptied each time a tree is set up.
        excelList.clear();
        logger.traceExit();
    }

    /*
     * Method to clear the help console
     **/
    private void clear_HelpConsole() {
        // Clears the help page, selects the log tab, then loads the hint text into the page.
        browser.getEngine().loadContent("");
        this.ConsoleTabPane.getSelectionModel().clearAndSelect(0);								  
        this.browser.getEngine().loadContent("Please select the keyword to know more about it");                    
    }

    /**
     * Builds a CheckBoxTreeItem tree mirroring dir. Hidden entries starting with "~" or "." are
     * skipped, subfolders are added recursively, and workbooks get one child per sheet. At the top
     * call (parent null) the result becomes the tree's hidden root; otherwise it is added under
     * parent.
     */
    private void prepareTreeView(File dir,CheckBoxTreeItem<String> parent, TreeView<String> treeview){

        Image folderImage = new Image(getClass().getResourceAsStream("/iaf/resources/16/folder.png"));
        Image nodeImage = new Image(getClass().getResourceAsStream("/iaf/resources/16/workbook.png"));
        Image childImage = new Image(getClass().getResourceAsStream("/iaf/resources/16/testcase.png"));

        // The item carries only the folder's name; paths are rebuilt later by climbing the tree.
        CheckBoxTreeItem<String> root = new CheckBoxTreeItem<String>(dir.getName(), new ImageView(folderImage));

        try{
            // extracting all folders and workbook
            File[] files = dir.listFiles(new Filter() {
                @Override
                public boolean accept(File pathname) {
                    // Names are trimmed before the test, so " ~x" is also skipped.
                    if(pathname.getName().trim().startsWith("~") || pathname.getName().trim().startsWith("."))
                        return false;
                    // Only folders and these extensions appear; the checks use endsWith, so "xlsx"
                    // also matches a name ending in "xlsx" without a dot.
                    if(pathname.isDirectory() || pathname.getName().endsWith("xlsx") || pathname.getName().endsWith("xls") || pathname.getName().endsWith(".txt") || pathname.getName().endsWith(".xml") || pathname.getName().endsWith(".json") || pathname.getName().endsWith(".csv") || pathname.getName().endsWith(".bat"))
                        return true;
                    return false;
                }
            });
            
            // generating TreeItem for each item
            for (File file : files) {
                // Subfolders are added as they come in the listing; listFiles gives no set order.
                if (file.isDirectory()) {
                    // recursive function call for generating tree items for each sub directory
                    prepareTreeView(file, root, treeview);
                }
                else{                   
                    // Workbooks use the workbook icon; other files use the properties-file icon.
                    Image fileImage = nodeImage;
                    if(!(file.getName().endsWith(".xls") || file.getName().endsWith(".xlsx")))
                    {   	
                        fileImage = new Image(getClass().getResourceAsStream("/iaf/resources/16/propfile.png"));
                    }
                    // creation of item for each file
                    CheckBoxTreeItem<String> suite = new CheckBoxTreeItem<String>(file.getName(), new ImageView(fileImage));
                    root.getChildren().add(suite);

                    // obtain work sheet names if file is a work book
                    if (file.getName().endsWith(".xls") || file.getName().endsWith(".xlsx"))
                        {
                            // list of the work sheets present in the workbook
                            String[] sheets = getWorkSheets(file.getAbsolutePath());
                            // A workbook that cannot be read has null sheets and gets no children.
                            for(int sheetIndex=0; sheets!=null && sheetIndex < sheets.length; sheetIndex++)
                            {
                                // generate items for each sheet present in the work book
                                CheckBoxTreeItem<String> testcase = new CheckBoxTreeItem<String>(sheets[sheetIndex], new ImageView(childImage));
                                suite.getChildren().add(testcase);   
                            }
                    }
                }
            }

            // Only the outermost call sets the root, so the tree changes once per rebuild.
            if(parent == null){
                treeview.setRoot(root);
                treeview.setShowRoot(false);
                if (treeview == TestCaseTreeView) {
                    // Only the test case tree shows check boxes, which getSelectedSheets and
                    // loadSelectedCSVSheets read.
                    treeview.setCellFactory(CheckBoxTreeCell.<String> forTreeView());
                }
            }
            else{
                parent.getChildren().add(root);
            }
            
        }
        catch(Exception e){
            // When a folder cannot be listed its subtree is skipped; at the top call the tree
            // keeps its old root.
            logger.error("Exception occured in prepareTreeView() while preparing tree view structure "+e.getMessage());
        }
    }

	
	//Tool Bar Controls

	//Explorer Tree Tab Controls

	//Console Tabs Controls

	//Console Controls

	//Comment View Controls

	//For BatchFile

	/**
	 * Returns the array of work sheets in a Workbook
	 *
	 * @param wbPaths
	 *            - Workbook path
	 * @return Array of work sheets
	 */
	private String[] getWorkSheets(String wbPaths) {
		// Opens the workbook, reads its sheet names in order, and closes it. Any error is logged
		// and null is returned.
		InputStream inp = null;
		Workbook wb = null;
		Sheet sheet;
		String[] sheets = null;
		// The path is normalized to NFD, the same form used when the test case folder path is set.
		wbPaths=Normalizer.normalize(wbPaths, Normalizer.Form.NFD);
		try {			
			inp = new FileInputStream(new File(wbPaths));
			wb = WorkbookFactory.create(inp);
			sheet = null;
			// The array has one slot per sheet, filled in sheet order.
			sheets = new String[wb.getNumberOfSheets()];

			for (int i = 0; i < wb.getNumberOfSheets(); i++) {
				sheet = wb.getSheetAt(i);
				sheets[i] = new String(sheet.getSheetName());
			}
			// The finally block still closes the workbook and stream after this return.
			return sheets;
		} catch (Exception e) {
			logger.error(new StringBuilder("Exception Occured in getWorkSheets() ").append(e.getMessage()).toString());
		} finally {
			try {
				if (wb != null)
					wb.close();
			} catch (IOException e) {
				logger.error(new StringBuilder("Exception Occured in getWorkSheets() ").append(e.getMessage()).toString());
			}
			try {
				if (inp != null)
					inp.close();
			} catch (IOException e) {
				logger.error(new StringBuilder("Exception Occured in getWorkSheets() ").append(e.getMessage()).toString());
			}
		}
		return sheets;
	}

	/**
	 * Initialization Method for Tool Bar Icons
	 */
	private void setToolBarIcons(){
		// Each toolbar button gets its icon from a classpath image.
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
		// Refills selectedSheets with the checked leaves of the test case tree, each as
		// "name[folder path]". For example, a checked Suite/Sub/a.csv gives "a.csv[Suite/Sub]".
		logger.traceEntry();
		// Clears the shared set first, so earlier selections do not remain.
		selectedSheets.clear();
		CheckBoxTreeItem<String> root = (CheckBoxTreeItem)TestCaseTreeView.getRoot();
		// loops recursively until gets all the child Sheets for a selected Parent testsuit
		for (int j = 0; j < root.getChildren().size(); j++) {
			// Each top-level item is a folder under the tree's hidden root. A CSV placed directly
			// in the test cases folder has no children and is never collected.
			CheckBoxTreeItem currentTestSuite = (CheckBoxTreeItem)root.getChildren().get(j);
			// The path restarts at each top-level folder's name.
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
			// A folder with no children is also a leaf, so a checked empty folder is added like a
			// file.
			CheckBoxTreeItem currentTestSuite = (CheckBoxTreeItem)item.getChildren().get(j);
			// Only checked leaves count; a half-checked folder is walked for its checked files.
			if(currentTestSuite.isLeaf()){
				if(currentTestSuite.isSelected()){
					selectedSheets.add(currentTestSuite.getValue().toString()+"["+testSuitFolderPath+"]");
				}
			}else{
				// Entering a folder appends its name; the cut at the end removes it again.
				testSuitFolderPath= testSuitFolderPath+"/"+currentTestSuite.getValue();
				loadSelectedSheets(currentTestSuite);
			}

		}
		// Drops the last segment when leaving this item, for example "Suite/Sub" back to "Suite".
		if(testSuitFolderPath.contains("/")){
			testSuitFolderPath=testSuitFolderPath.substring(0, testSuitFolderPath.lastIndexOf("/"));
		}
	}
	/**
	 * Initialization Method to Load the Configuration Files as tree Items in the Left Panel of the Application and open them in editor tabs on double click.
	 */
	private void setConfigTreeView() {
		// Lists the known configuration files, by fixed names compared ignoring case, as items of
		// the configuration tree. A double click opens the file in a config editor tab, or selects
		// it if it is already open.
		logger.traceEntry();
		File f = new File(IAFProperties.WORKING_DIRECTORY + System.getProperty("file.separator") + IAFProperties.TEST_ARTEFACTS_FOLDER_NAME);

		// listFiles returns null if the artefacts folder is missing.
		File[] files = f.listFiles(new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				String path = pathname.getName();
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
		// Files appear in listing order; listFiles gives no set order.
		for (int i = 0; i < files.length; i++) {

			CheckBoxTreeItem<String> property = new CheckBoxTreeItem<>(files[i].getName(), new ImageView(nodeImage));
			root.getChildren().add(property);
		}
		ConfigTreeView.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
		// The handler reacts to a double click on the selected item.
		ConfigTreeView.setOnMouseClicked(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent mouseEvent) {
				int count = mouseEvent.getClickCount();
				int SelectedIndex = ConfigTreeView.getSelectionModel().getSelectedIndex();
				// The selection is cleared and set again to the same row, leaving one selected
				// row.
				ConfigTreeView.getSelectionModel().clearSelection();
				if (SelectedIndex >= 0) {
					ConfigTreeView.getSelectionModel().select(SelectedIndex);
				}
				CheckBoxTreeItem<String> selectedItem = (CheckBoxTreeItem<String>) ConfigTreeView.getSelectionModel().getSelectedItem();
				if (count == 2) {
					try {						
						if (selectedItem != null) {
							// The key in list is the bare file name, while the tab id is "/" plus
							// the name.
							final String tabVal = selectedItem.getValue();
							final String tabId = new StringBuilder().append(IAFProperties.FILE_SEPARATOR).append(tabVal).toString();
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
									// YES saves, and a failed save keeps the tab; NO discards;
									// CANCEL keeps it. Closing removes the key, the controller and
									// the tab.
									@Override public void handle(Event t) {
										if (configController.isDirty()) {
											ActionType response =new ConfirmationDialog("Save").showAlertAndWait("Do you want to save changes...","Yes","No", "Cancel", "/iaf/resources/confirmation.png");
											// YES saves. If saving fails or throws, the close is cancelled
											// and the tab stays open. NO falls through and
											// discards the changes.
											if (response == ActionType.YES) {
												try {
													if (!configController.saveTab(true)) { t.consume(); return; }
												} catch (RuntimeException e) {
													e.printStackTrace();
													t.consume();
													return;
												} 
											}else if (response == ActionType.CANCEL) {
												t.consume();
												return;
											}
										}
										list.remove(tabVal);
										tcEditorTabs.remove(configController);
										tabPane.getTabs().remove(configEditor);
										tabPane.getSelectionModel().select(list.size());
									}
								});
							}
							// Chosen by exact text. Once createDirtyTab has prefixed "*", the text
							// no longer equals the file name and no tab is selected.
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
		// mkdirs also creates missing parent folders, unlike the mkdir calls in
		// createTestEnvironment.
		logger.traceEntry();
		File f = new File(IAFProperties.PATH_TO_IE_SERVERS);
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
		// Adds checked folders to selectedFolder and checked files to selectedFile for a batch
		// command line. A checked top-level suite is added whole. A checked file becomes
		// "name[path]", for example "a.csv[Suite/Sub]". An unchecked folder with children is
		// walked recursively.
		logger.traceEntry();

		// Both path builders restart from filePath on every call, while selectedFolder and
		// selectedFile keep growing until writeToBatchFile resets them.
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
				// Only leaves are taken as files; a non-leaf whose name ends in ".csv" is skipped.
				if (currentTestSuite.isLeaf()) {
					if (currentTestSuite.isSelected()) {

						final StringBuilder filePathToFolder = new StringBuilder();
						String filePath3 = "";
						String slash = "/";
						int i = 0;

						StringBuilder filePath1 = new StringBuilder();
						TreeItem<String> trItem = new TreeItem<String>();
						// The path is built upward from the file's folder.
						trItem = currentTestSuite.getParent();

						filePath1.append(trItem.getValue());

						// The literal "TestCases" is the root item's name only when the default
						// test cases folder is in use.
						if (filePath1.toString().equals("TestCases")) {
							filePath1 = new StringBuilder();
						}
						// Climbs until the item whose parent is named "TestCases", collecting
						// names from the file's folder upward. For Suite, Sub, a.csv this gives
						// "Sub,Suite".
						while ((trItem != null) && (trItem.getParent() != null) && (!trItem.getParent().getValue().equalsIgnoreCase("TestCases"))) {
							trItem = trItem.getParent();
							filePath1.append(",").append(trItem.getValue());
						}
						String[] filePath2Value=null;
						if(!filePath1.toString().equals("")){
							filePath2Value = filePath1.toString().trim().split(",");
						}
						if (filePath2Value!=null) {
							// Joins the collected names in reverse with "/", for example
							// "Sub,Suite" becomes "Suite/Sub"; the last name gets no slash.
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
							// This runs only when filePath1 was reset, that is, when the file's
							// folder is the one named "TestCases".
							if ((trItem.getParent() != null) && (!trItem.getValue().equalsIgnoreCase("TestCases")) && (trItem.getParent().getValue().equalsIgnoreCase("TestCases")) && (!trItem.getValue().endsWith(".csv"))) {
								filePathToFolder.append("/").append(trItem.getValue());
							}
						}
						// Entries end with a comma; writeToBatchFile strips the final one.
						selectedFile.append(currentTestSuite.getValue().toString() + "[" + filePathToFolder + "]").append(",");
					}
				}
			} else {
				// Adds the parent's name to the folder path before the folder is checked or
				// walked.
				selectedFolderPath.append(currentTestSuite.getParent().getValue()).append("/");
				if (currentTestSuite.isSelected()) {
					// A checked subfolder is added with its path, for example "Suite/Sub".
					selectedFolder.append((selectedFolderPath + currentTestSuite.getValue().toString())).append(",");
					return;
				} else {
					if (currentTestSuite.getChildren().isEmpty() == false) {
						// Only folders with children are walked.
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
		// Writes one command line with the checked suites and test cases, plus switches for
		// browser, environment, tags, headless, report destination, pass percentage and parallel,
		// to fileName in the command-line files folder. It then resets the accumulators and the
		// browser, environment and tag choices.
		logger.traceEntry("filename-"+fileName);
		StringBuilder testSuite = new StringBuilder();
		StringBuilder testCase = new StringBuilder();
		CheckBoxTreeItem<String> root = (CheckBoxTreeItem) TestCaseTreeView.getRoot();
		// The file always goes to the command-line files folder of the artefacts folder.
		String path = new StringBuilder().append(IAFProperties.WORKING_DIRECTORY).append(IAFProperties.FILE_SEPARATOR).append(IAFProperties.TEST_ARTEFACTS_FOLDER_NAME).append(IAFProperties.FILE_SEPARATOR)
				.append("CommandlineFiles").append(IAFProperties.FILE_SEPARATOR).append(fileName).toString();
		File file1 = new File(path);
		// The file is opened for appending. getBatchFileName has refused names that exist, so it
		// normally starts empty, then gets a blank line from newLine below.
		BufferedWriter out = new BufferedWriter(new FileWriter(file1, true));
		String envfilename ="EnvironmentDetails.properties";
		// The jar and the "-u" argument are given relative to the batch file's working directory,
		// using the cmd variable %cd% ($PWD in the shell of a .sh file). Example line: java -jar
		// ..\..\<jar> -e EnvironmentDetails.properties -u "%cd%\.." -testsuite "Suite" -testcase
		// "a.csv[Suite/Sub]" -p
		String currentFolder = fileName.endsWith(".sh") ? "$PWD" : "%cd%";
		testSuite.append(new StringBuilder().append("java -jar  ..").append(IAFProperties.FILE_SEPARATOR).append("..").append(IAFProperties.FILE_SEPARATOR).append("MAGiX.jar").append(" -e  ").append(envfilename).append(" -u ").append("\"").append(currentFolder).append(IAFProperties.FILE_SEPARATOR).append("..\"").toString()).append(" ");

		// Walks each top-level folder of the test case tree, filling selectedFolder and
		// selectedFile.
		for (int j = 0; j < root.getChildren().size(); j++) {
			CheckBoxTreeItem currentTestSuite = (CheckBoxTreeItem) root.getChildren().get(j);
			testSuitFolderPath = new StringBuilder().append(currentTestSuite.getValue()).toString();
			loadSelectedCSVSheets(fileName, currentTestSuite, "");
		}
		if (!selectedFolder.toString().isEmpty()) {
			// Strips the trailing comma, for example "Suite,Other," becomes "Suite,Other".
			testSuite.append("-testsuite").append(" ").append("\"").append(selectedFolder.toString().substring(0, selectedFolder.length() - 1)).append("\"");
		}
		// Test cases go in one quoted, comma-separated argument, which executeBatchFile splits at
		// the commas.
		if (!selectedFile.toString().isEmpty()) {
			testCase.append(" ").append("-testcase").append(" ").append("\"").append(selectedFile.toString().substring(0, selectedFile.length() - 1)).append("\"");
		}

		// Each optional switch is emitted only when its setting is not "None", or not null for the
		// report setting and not blank for the pass percentage.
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

		// The parallel switch follows the combo at the time of writing.
		String status = parallelComboBox.getValue().toString();
		if (status.equalsIgnoreCase("yes")) {
			testCase.append(" ").append("-p");
		}
		// The suite part comes before the test case part and the switches.
		selected.append(testSuite).append(testCase);
		// newLine comes before the text, so each command line is preceded by a line break.
		out.newLine();
		out.write(selected.toString());
		out.close();
		// Clears the accumulators and browser/environment/tags choices so the next batch starts from
		// nothing.
		selected = new StringBuilder();
		selectedFolder = new StringBuilder();
		selectedFile = new StringBuilder();
		UserProperties.DEFAULT_BROWSER = "None";
		UserProperties.ENVIRONMENT_DETAILS = "None";
		UserProperties.selectedTestCaseTags = "None";
		logger.traceExit();
	}

	/**
	 * Method called to creates batch file
	 */
	private void createBatchFile(){
	    	// Acts only while the batch box is checked. It picks the dialog mode from whether any
	    	// sheet is checked, then writes the batch for the name the dialog returns.
	    	logger.traceEntry();
		// Batch file generation
		if(batchCreationCheckbox.isSelected()){
			// Refreshes selectedSheets, which is used only to choose the dialog mode.
			getSelectedSheets();
			UserProperties.DEFAULT_BROWSER="None";
			UserProperties.ENVIRONMENT_DETAILS="None";
			String response=null;

			// With no sheet checked, the dialog is opened in tagging mode.
			if(selectedSheets.isEmpty()){
				response= getBatchFileName(true);
			}else{
				response =getBatchFileName(false);
			}
			// A null name means the dialog was cancelled, and nothing is written.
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
	
	
	
	
	
	/**
	 * 
	 * Get the Batch file Name, asking again while a file with that name already exists
	 * 
	 * @param TestCaseTaggingFlag
	 * @return the batch file name with the extension for the current OS, or null
	 */
	private String getBatchFileName(Boolean TestCaseTaggingFlag)
	{
		// Repeats the dialog until it returns null or a name with no existing file in the
		// command-line files folder. For example, "nightly" becomes "nightly.sh" on Linux and
		// "nightly.bat" on other systems.
		logger.traceEntry();
		String response = null;
		boolean isExist = true;
		// isExist starts true so the dialog is shown at least once.
		while(isExist)
		{
			Batch_File_and_Schedule_Task_for_IAF batchDialog = new Batch_File_and_Schedule_Task_for_IAF(this);
			response = batchDialog.showAlertAndWait("Batch File Name:","/iAF2.1_Core/src/iaf/resources/32/bat.png", TestCaseTaggingFlag);
			isExist = false;
			if(response!=null)
			{
				// The name is trimmed before the extension is added.
				response = response.trim();
				
				// The OS name is compared ignoring case against "Linux"; names containing "Win"
				// and any other system both get ".bat".
				if(IAFProperties.OS_NAME.equalsIgnoreCase("Linux"))
				{
					if(!response.endsWith(".sh"))
						response = response + ".sh";
				}
				else if(IAFProperties.OS_NAME.contains("Win"))
				{
					if(!response.endsWith(".bat"))
						response = response + ".bat";
				}
				else
				{
					logger.trace("Default: Genearting Batch file for Window OS.");
					if(!response.endsWith(".bat"))
						response = response + ".bat";
				}
				// A clash shows a dialog and the loop shows the name dialog again.
				isExist = checkFileExists(response);
				if (isExist)
				{
					InformationDialog msgDialog = new InformationDialog();
					msgDialog.showAlertAndWait("File with given name already exists. Please choose another name.", "/iaf/resources/information1.png");
				}
			}
		}
		logger.traceExit();
		return response;
	}
	
	private boolean checkFileExists(String fileName)
	{
		logger.traceEntry(fileName);
		// Looks only in the command-line files folder of the working directory.
		File f = new File(IAFProperties.WORKING_DIRECTORY+IAFProperties.FILE_SEPARATOR
							+IAFProperties.TEST_ARTEFACTS_FOLDER_NAME + IAFProperties.FILE_SEPARATOR
							+"CommandlineFiles"+IAFProperties.FILE_SEPARATOR+fileName);
		logger.trace("Exit from checkFileExists()");
		if(f.exists())
			return true;
		else
			return false;
	}
	
	public void copyFilestoDest(File src, File dest)
	{
		try
			{
				// Reads src as CSV and writes the rows to dest without quote characters. Rows with
				// a single field are dropped; a blank line also reads as one field.
				List<String[]> dataList = new ArrayList<String[]> ();
				
				String[] data;
			    Reader reader = Files.newBufferedReader(Paths.get(src.getPath()));
			    CSVWriter writer = new CSVWriter(new FileWriter(dest),
			            ',',CSVWriter.NO_QUOTE_CHARACTER);
			            
			    // CSVReader handles quoted fields, so a quoted comma stays inside its field;
			    // without quoting on output, that comma then splits the field in dest.
			    CSVReader csvReader = new CSVReader(reader);
			    
			    while ((data = csvReader.readNext()) != null) 
			    {
			        // Single-column lines are skipped
			        if (data.length != 1)
			        {
			        	dataList.add(data);
			        }
			    }
			    // All kept rows are written at once, after the whole file has been read.
			    writer.writeAll(dataList);
			    //Closing the Reader and writer
			    csvReader.close();
			    writer.close();
			}
			  	catch (IOException e)
			  	{
			  		  e.printStackTrace();
			  	}
	}
	
	
	/**
	 * 
	 * Run the test cases given on the command line and log the execution summary
	 * 
	 * @param arguments
	 */
	void executeBatchFile(String[] arguments) 
	{		
		// Parses the options, collects test cases from -testsuite folders, -testcase names or
		// -TestCaseTags matches into selectedSheets, runs them, and logs a summary. With
		// -PassPercentage it ends the JVM with an exit status that shows whether the gate was met.
		logger.traceEntry();
		// Marks the run as a command-line run for other classes.
		isBatchExecution = true;
		// The run logs as the log4j2.xml of the working folder says, the summary included
		((LoggerContext) LogManager.getContext(false)).setConfigLocation(new File(IAFProperties.WORKING_DIRECTORY + IAFProperties.FILE_SEPARATOR + "log4j2.xml").toURI());
    	// Options that take a value take one argument each; -p and -headless take none.
    	Options options = new Options();
    	options.addOption("testsuite",true,"Test Suite");
    	options.addOption("testcase",true,"test cases from TestCases folder");
    	options.addOption("p",false,"parallel execution");
        options.addOption("e",true,"env file");
        options.addOption("u",true,"Path for test artefacts ");
        options.addOption("defBrowser",true,"Default Browser");
        options.addOption("defEnvironment",true,"Default Environment");
        options.addOption("headless",false,"headless");
    	
    	options.addOption("ReportsDestination",true,"ReportsDestination");
    	options.addOption("PassPercentage",true,"passpercentage");
    	options.addOption("TestCaseTags",true,"TestCaseTags");
            
    	String[] testsuite = null;
		String[] testcase = null;
		String sheetFormatTestCase = null;
		String sheetFormatTestSuite = null;
		
		boolean isParallelExe = false;
		String envfilename = null;
		CommandLine line = null;
		// Parse errors are caught below and logged, and the summary is still printed.
		CommandLineParser parser = new GnuParser();
		String passPercentage = null;
		String defBrowser = null; 
		String defEnvironment = null;
		String testcaseTag = null;
		String reportsDest = null;
        try
        {
            // parse the command line arguments  
            line = parser.parse( options, arguments );    
            // parse returns a result or throws, so the null test only guards the option reads.
            if(line!=null)
            {
            	if(line.hasOption("testsuite"))
            	{
            		// Only the first value of a repeated -testsuite is used further down.
            		testsuite = line.getOptionValues("testsuite");
            	}
            	if(line.hasOption("testcase"))
            	{
            		testcase = line.getOptionValues("testcase");
            	}
            	
            	if(line.hasOption("e"))
            	{
            		envfilename = line.getOptionValue("e");
            		// The file name given with -e is kept as given.
            		UserProperties.CURRENT_ENVIRONMENT_DETAILS_PROPERTIES_FILE_NAME = envfilename;
            	}
            	
            	if(line.hasOption("p"))
            	{
            		isParallelExe = true;
            	}   
            	if(line.hasOption("TestCaseTags"))
            	{
            		testcaseTag = line.getOptionValue("TestCaseTags");
            		// Tag matches replace any -testcase value.
            		testcase = getTestCasesTagsFromTestCase(testcaseTag);
            	}
            	
            	System.out.println( line.toString());
            	
            	
            	if(line.hasOption("PassPercentage"))
            	{
            		passPercentage = line.getOptionValue("PassPercentage");
            		// The expected percentage is kept as text; it is parsed only when the gate is
            		// checked.
            		UserProperties.CICD_EXPECTED_PASS_PERCENTAGE = passPercentage;
            		
            	}    
            	
            	 if(line.hasOption("defBrowser"))
                 {
            		 defBrowser = line.getOptionValue("defBrowser");
            		 UserProperties.DEFAULT_BROWSER = defBrowser;
                 } 
            	
            	if(line.hasOption("defEnvironment"))
             	{
            		defEnvironment = line.getOptionValue("defEnvironment");
            		UserProperties.ENVIRONMENT_DETAILS = defEnvironment;

             	} 
            	if(line.hasOption("ReportsDestination"))
            	{
            		reportsDest = line.getOptionValue("ReportsDestination");
            		// The report destination goes to the batch-specific property.
            		UserProperties.BAT_LOCAL_DB_DETAILS = reportsDest;
            		
            		logger.info("UserProperties.LOCAL_DB_DETAILS ............."+reportsDest);
            	}
            	
            	if(line.hasOption("headless"))
                {
            		// Headless is on whenever the switch is present.
            		UserProperties.headLessStatus = "yes";
                } 
            	
            	// The EnvironmentDetails.properties under this folder is taken unless -e gave a file;
            	// a bare -e file name is then found in this folder.
            	if(line.hasOption("u"))
            	{
            		// Only the first -u value is used.
            		String path[] = line.getOptionValues("u");
            		
            		// Reads the keyword configuration from the given artefacts path.
            		UserProperties.readKeywordDrivenPropertiesFile(path[0]);
            		if(!line.hasOption("e"))
            			UserProperties.CURRENT_ENVIRONMENT_DETAILS_PROPERTIES_FILE_NAME = path[0]+IAFProperties.FILE_SEPARATOR+"EnvironmentDetails.properties";
            		
            	}
            }
            // Each comma-separated name is a folder under the test cases folder of the artefacts
            // path, and every CSV below it is added.
            if(testsuite!=null && testsuite.length > 0)
            {
            	sheetFormatTestSuite = testsuite[0];
            	String[] folderNames = sheetFormatTestSuite.split(",");
            	
            	for (int i = 0; i < folderNames.length; i++) 
            	{
					// Names are used as given, so a space after a comma becomes part of the folder
					// name.
					File folder = new File(UserProperties.PATH_TO_TEST_ARTEFACTS + IAFProperties.FILE_SEPARATOR + IAFProperties.TESTCASES_FOLDER_NAME + IAFProperties.FILE_SEPARATOR + folderNames[i]);
					listFilesForFolder(folder);
				}
            	
            }
            // Only the first -testcase value is used. It is split at commas and each part trimmed,
            // for example "a.csv[S], b.csv[S/T]" gives two entries.
            if(testcase!=null && testcase.length > 0) 
            {
            	sheetFormatTestCase = testcase[0];
            	String testcases[] = sheetFormatTestCase.split(",");
            	for (int i = 0; i < testcases.length; i++) 
            	{
            		// Blank parts, as in "a.csv[S],,", are skipped.
            		if (!testcases[i].trim().isEmpty())
                    {
                    	selectedSheets.add(testcases[i].trim());
                    }
				}
            	
            }
            
            // With nothing selected, only a line naming the tag is logged.
            if(!selectedSheets.isEmpty())
            {
            	SpawnThreads start = new SpawnThreads();
            	// The summary below is logged once startExecution returns.
            	start.startExecution(selectedSheets,isParallelExe,UUID.randomUUID().toString());
            }
            else
            {
            	logger.info("");
            	logger.info("No Testcases selected for the selected Tag {}",testcaseTag);

            }
            
        }    
        catch( Exception exp )
        {
        	// Any exception above is logged, and the summary is printed anyway.
        	logger.error("Exception occured while parsing:: "+exp.getMessage());
        }
        
        logger.info(" ");
        
        logger.info("Execution Summary");
        logger.info("------------------------------"+"\n");
        // HtmlReporter fills these per-test results and totals during the run.
        for (Map.Entry<String, String> testcase_status : HtmlReporter.map_Of_TestCases_Status_BAT.entrySet())
        {
        	logger.info(testcase_status.getKey()+" - "+testcase_status.getValue());
        }
        
        logger.info(" ");
        
        logger.info(" ");

		// Totals come from the reporter's batch counters.
		logger.info("Total Testcases :" + HtmlReporter.total_TestCases_BAT);
		logger.info("Total Passed :"+ HtmlReporter.total_passed_BAT);
		logger.info("Total Failed :"+ HtmlReporter.total_Failed_BAT);
		logger.info("Total Skipped :"+ HtmlReporter.total_skipped_BAT);
		logger.info("Total Stopped :"+ HtmlReporter.total_stopped_BAT);
        
        logger.info(" ");
        
		// Without a pass percentage no exit status is set here, and the method simply returns.
		if(passPercentage!=null)
		{
			// A value that is not an integer throws NumberFormatException here, outside the try.
			if(UserProperties.CICD_ACTUAL_PASS_PERCENTAGE>=Integer.parseInt(passPercentage))
	    	{
				logger.info("Quality Gate: "+Integer.parseInt(passPercentage));
				logger.info("Actual Pass percentage: "+UserProperties.CICD_ACTUAL_PASS_PERCENTAGE);
				logger.info("\n ------------------------------"+ "\n \n Test Automation Quality Gate is met \n \n "+ "------------------------------ \n ");
				System.exit(0);
	    	}
			else
			{
				logger.info("Quality Gate: "+Integer.parseInt(passPercentage));
				logger.info("Actual Pass percentage: "+UserProperties.CICD_ACTUAL_PASS_PERCENTAGE);
				logger.info("\n"+ "------------------------------"+ "\n \n Test Automation Quality Gate is not met \n \n "+ "------------------------------ \n ");
				
				// A missed gate exits with status 1, or with 0 when the pipeline flag in
				// UserProperties is set.
				if(!UserProperties.EXECUTE_ON_AZURE_DEVOPS)
					System.exit(1);
				else
					System.exit(0);
			}
		}
                
	}
	
	/**
	 * For "a&b&c" returns a, b, c, then the pairs a&b, a&c, b&c, then a&b&c; a text with no "&"
	 * returns just itself. Tags are not trimmed, and the set drops duplicates, so "a&b" yields a,
	 * b, a&b.
	 */
	public Set<String> getAllCombinationsOfTags(String tags)
	{
		Set<String> resultListOfTags = new LinkedHashSet<>();
		
		// Without "&", the whole string is the only tag.
		if(tags.contains("&"))
		{
			String allCombonations = "";
			List<String> firstList = new ArrayList<>();
			List<String> secondList = new ArrayList<>();
			for (String tag : tags.split("&")) 
			{
				firstList.add(tag);
				secondList.add(tag);
				
				allCombonations = allCombonations+"&"+tag;
				
				resultListOfTags.add(tag);
     		}
			
			// Pairs are formed in input order, each tag with every later one.
			List<String> intermediateList = new ArrayList<>();
			for (int i = 0; i < firstList.size(); i++)
			{
				for (int j = i+1; j < secondList.size(); j++) 
				{
					intermediateList.add(firstList.get(i) + "&"+secondList.get(j));
				}
           	}
			resultListOfTags.addAll(intermediateList);
			
			// Drops the leading "&" left by the loop, for example "&a&b&c" becomes "a&b&c".
			allCombonations = allCombonations.trim().substring(1);
			resultListOfTags.add(allCombonations.trim());
			
			firstList= null;
			secondList= null;
			intermediateList=null;
			allCombonations=null;
			return resultListOfTags;
			
     	}
		else
		{
			// A single tag is returned unchanged.
			resultListOfTags.add(tags);
			return resultListOfTags;
			
		}
	}
	
	/**
	 * Matches the first row of every test case CSV. When its second field is setTags (ignoring
	 * case) and its fourth field contains any of the tags (lowercase substring), the file is
	 * taken. The result is one string, for example "a.csv[S], b.csv[]", in a one-element array,
	 * the form executeBatchFile splits at commas.
	 */
	private String[] getTestCasesTagsFromTestCase(String TagName)
	{
		Map<String, String> mapOfTestCasesAndTags = new LinkedHashMap<>();
		
		// The list is refilled from disk on each call.
		listOfTestcases.clear();
		getTestCasesFromTestCasesFolder(new File(IAFProperties.PATH_TO_TESTCASES_FOLDER));
		String[] testCaseArray = null;
		// One slot per test case file; slots of files that do not match stay null and are dropped
		// below.
		testCaseArray = new String[listOfTestcases.size()];
		
		String basePath = IAFProperties.PATH_TO_TESTCASES_FOLDER;
		
		List<String> listOfTags = new ArrayList<>();
		
		// Tags joined by "&" are matched as any-of: the first tag that matches takes the file.
		if(TagName.contains("&"))
		{
			for (String tag : TagName.split("&")) 
			{
				listOfTags.add(tag.toLowerCase());
     		}
     	}
		else
		{
			listOfTags.add(TagName.toLowerCase());
     	}
           
		CSVReader csvReader = null;
		for (int i = 0; i < listOfTestcases.size(); i++)
		{
			
			try 
			{
			        // Paths are relative to the test cases folder.
			        csvReader = new CSVReader(new FileReader(basePath + IAFProperties.FILE_SEPARATOR + listOfTestcases.get(i)));
			        String[] row =null;
			        if ((row = csvReader.readNext()) != null) 
			        {
			        	// Only a first row holding setTags is read; other rows are never examined.
			        	if (row.length > 3 && row[1].equalsIgnoreCase("setTags"))
			        	{
			        		mapOfTestCasesAndTags.put(listOfTestcases.get(i),row[3]);
			        		
			        		 for(String tag: listOfTags)
					          {
					        	 // Substring match, so tag "smoke" also matches "smoketest".
					        	 if(row[3].toLowerCase().contains(tag))
					        	 {
					        		 // Splits the relative path at the last separator:
					        		 // "Login/TC1.csv" becomes "TC1.csv[Login]", "TC1.csv" "TC1.csv[]".
					        		 String TestcaseName = listOfTestcases.get(i).substring(listOfTestcases.get(i).lastIndexOf(IAFProperties.FILE_SEPARATOR)+1);
					        		 String TestCasePath = listOfTestcases.get(i).substring(0, Math.max(0, listOfTestcases.get(i).lastIndexOf(IAFProperties.FILE_SEPARATOR)));
						        	  testCaseArray[i] = TestcaseName+"["+TestCasePath+"]";
						        	  break;
					        	 }
					          }
			        	}
			        }
			    	csvReader.close();
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		 }// end of for
		
		// Drops the empty slots.
		List<String> list = new ArrayList<String>();
		for(String str : testCaseArray) 
		{
		    if(str != null && str.length() > 0) 
		    {
		        list.add(str);
		    }
		}
		// Arrays.toString gives "[x, y]"; the brackets are cut, leaving "x, y", or "" when nothing
		// matched.
		String val = Arrays.toString(list.toArray(new String[list.size()]));
		val = val.substring(1,val.length()-1);
		String[] arrayOfTestCases = new String[1];
		arrayOfTestCases[0] = val;
		return arrayOfTestCases;
	}
	
	
	
	/**
	 * 
	 * Get all the Testcases inside the TestCases Folder
	 * 
	 * @param dir
	 */
	private void getTestCasesFromTestCasesFolder(File dir)
    {
		// Adds every file below dir, at any depth, with its path relative to the test cases
		// folder. Files of every type are added, not only CSV.
		try 
		{
			for (File file : dir.listFiles()) 
			{	
			    // Subfolders are walked depth-first.
			    if (file.isDirectory()) 
				{
		        	getTestCasesFromTestCasesFolder(file);
		        }
			    else
			    {
				     	String testCasefilePath = file.getCanonicalPath();
						// Keeps the text after the first occurrence of the folder name plus one
						// separator, for example "/w/TestCases/S/a.csv" gives "S/a.csv".
						testCasefilePath = testCasefilePath.substring(testCasefilePath.indexOf(IAFProperties.TESTCASES_FOLDER_NAME)+IAFProperties.TESTCASES_FOLDER_NAME.length()+1);
						listOfTestcases.add(testCasefilePath);
			    	
			     }
			}
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
    }
	
	
	/**
	 * 
	 * Write the data into a File
	 * 
	 * @param mapOfTestCasesWithTags
	 */
	private void writeToTestCaseTaggingFile(Map<String, String> mapOfTestCasesWithTags)
	{
		// Writes TestCaseTagging.xlsx in the artefacts folder from scratch, with a header row
		// (TestCasePath, TagNames) and one row per map entry in map order.
		logger.traceEntry();
		
		final String TESTCASE_TAGGING_FILENAME = "TestCaseTagging.xlsx";
		String testCaseTaggingFilePath = IAFProperties.PATH_TO_TEST_ARTEFACTS+IAFProperties.FILE_SEPARATOR+TESTCASE_TAGGING_FILENAME;
		File destFile = new File(testCaseTaggingFilePath);
 		// An old file is deleted first, so the workbook is always written fresh.
 		if(destFile.exists())
		{
			destFile.delete();
		}
		try {
			destFile.createNewFile();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		// XSSFWorkbook writes the .xlsx format the file name asks for.
		Workbook workbook = new XSSFWorkbook();
		Sheet newsheet = workbook.createSheet("Sheet1");
		
		org.apache.poi.ss.usermodel.Row row = newsheet.createRow(0);
		row.createCell(0).setCellValue("TestCasePath");
        row.createCell(1).setCellValue("TagNames");				
		
        // Data rows start under the header.
        int rowNo = 1;
		for(Map.Entry<String, String> m : mapOfTestCasesWithTags.entrySet())
		{
			org.apache.poi.ss.usermodel.Row row1 = newsheet.createRow(rowNo);
			row1.createCell(0).setCellValue(m.getKey());
	            row1.createCell(1).setCellValue(m.getValue());
			
	            rowNo++;
		}
		
        // try-with-resources closes the stream; the workbook is closed in finally.
        try (FileOutputStream outputStream = new FileOutputStream(destFile))
        {
        	workbook.write(outputStream);
	    } 
        catch (Exception e)
        {
	    	System.out.println(e.getMessage());
	    }
        finally
        {
        	try 
        	{
        		workbook.close();
        	} 
        	catch (IOException e) 
        	{
        		e.printStackTrace();
        	}
        }
		
	}
	
	private void updateTestCaseTagsFromTestCases()
	{
		// Rebuilds the tag list from the first row of every test case file and rewrites the
		// tagging workbook when any file was read.
		logger.traceEntry();
		// The shared list is refilled from disk.
		listOfTestcases.clear();
		
		String basePath = IAFProperties.PATH_TO_TESTCASES_FOLDER;
		Map<String, String> mapOfTestCasesAndTags = new LinkedHashMap<>();
		getTestCasesFromTestCasesFolder(new File(IAFProperties.PATH_TO_TESTCASES_FOLDER));
		
		CSVReader csvReader = null;
		for (int i = 0; i < listOfTestcases.size(); i++)
		{
			
			try 
			{
			    csvReader = new CSVReader(new FileReader(basePath + IAFProperties.FILE_SEPARATOR + listOfTestcases.get(i)));
		        String[] row =null;
		        if ((row = csvReader.readNext()) != null) 
		        {
		        	// A first row of setTags gives its fourth field as the tags.
		        	if (row.length > 3 && row[1].equalsIgnoreCase("setTags"))
		        	{
		        		mapOfTestCasesAndTags.put(listOfTestcases.get(i),row[3]);
		        	} 
		        	else
		        	{
		        		// Files with other first rows are listed with empty tags; empty files get
		        		// no row.
		        		mapOfTestCasesAndTags.put(listOfTestcases.get(i),"");	
		        	}
		        }
		        csvReader.close();
		    	
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		 }
		
		// When no file was read, the old tagging workbook is left as it is.
		if (!mapOfTestCasesAndTags.isEmpty())
		{
			writeToTestCaseTaggingFile(mapOfTestCasesAndTags);
		}
		
	}
	

	
	
	
	
	

	
	

	/** The TextArea for displaying logs. Instantiated in the FXML file. */
	
	/** The TextArea for displaying StatusBar. Instantiated in the FXML file. */




	// get testcases from test case tagging
	private String[] getTestcasesFromTestCaseTagFile(String tagName)
	{
		// Reads the tagging workbook and takes rows whose tag cell equals tagName exactly. Each
		// match turns "S\a.csv" into "a.csv[S]". The result is one string from Arrays.toString,
		// brackets kept, in a one-element array.
		InputStream inputStream = null;
		Sheet testSheet = null;
		Row row = null;
		String[] testCaseArray = null;
		List<String> columnHeaders = new ArrayList<String>();

		try
		{
			inputStream = new FileInputStream(IAFProperties.PATH_TO_TESTCASE_TAGGING);
			Workbook workbook = WorkbookFactory.create(inputStream);
			testSheet = workbook.getSheetAt(0);
			// Sized as the row count minus the header row.
			testCaseArray = new String[testSheet.getPhysicalNumberOfRows() - 1];
			row = testSheet.getRow(0);

			// Header texts are read from row 0 only to count the columns.
			for (int i = 0; i < row.getLastCellNum(); i++)
			{
				columnHeaders.add(getStringCellValue(row.getCell(i)));
			}
			
			int testCaseIndex = 0;

			// For each header index i, column i+1 is compared with the tag and column i is taken
			// as the path. With the two headers that writeToTestCaseTaggingFile writes, i = 0
			// compares TagNames with the tag and takes TestCasePath.
			for (int rowNum = 1; rowNum <= testSheet.getPhysicalNumberOfRows(); rowNum++)
			{
				for (int i = 0; i < columnHeaders.size(); i++)
				{
					Row row1 = testSheet.getRow(rowNum);

					if (row1 != null)
					{
						// The cell text is trimmed before the exact comparison.
						String tagNameFromExcelFile = getStringCellValue(row1.getCell(i + 1)).trim();
						if (tagName.equals(tagNameFromExcelFile))
						{
							String testCase = getStringCellValue(row1.getCell(i)).trim();

							// The folder is split at the last backslash, so a path without one
							// makes substring throw, and the catch below ends the scan.
							String testCasePath = testCase.substring(0, testCase.lastIndexOf("\\"));
							testCaseArray[testCaseIndex] = testCase.substring(testCase.lastIndexOf("\\") + 1) + "[" + testCasePath + "]";
							testCaseIndex++;
						}
					}
				}
			}
		} catch (Exception e)
		{

		}
		
		List<String> list = new ArrayList<String>();
		for (String s : testCaseArray)
		{
			if (s != null && s.length() > 0)
			{
				list.add(s);
			}
		}

		// Unlike getTestCasesTagsFromTestCase, the brackets from Arrays.toString are kept.
		String val = Arrays.toString(list.toArray(new String[list.size()]));
		String[] arrayOfTestCases = new String[1];
		arrayOfTestCases[0] = val;
		return arrayOfTestCases;
	}

	/**
	 * Adds every CSV file below folder, at any depth, to selectedSheets as "name[relative
	 * folder]".
	 */
	public void listFilesForFolder(final File folder) 
	{
		if (folder.isDirectory()) 
		{
			File[] files = folder.listFiles();

			if (files != null) 
			{
				for (File fileEntry : files)
				{
					if (fileEntry.isDirectory())
					{
						listFilesForFolder(fileEntry);
					}
					else
					{
						// Only ".csv" files are added.
						if (fileEntry.getName().endsWith(".csv"))
						{
							// dirLen is the length of PATH_TO_TEST_ARTEFACTS and the test cases
							// folder name joined with no separator; one more character is skipped
							// after it.
							int dirLen = (UserProperties.PATH_TO_TEST_ARTEFACTS + IAFProperties.TESTCASES_FOLDER_NAME).length();
							selectedSheets.add(fileEntry.getName() + "[" + folder.getPath().substring(dirLen + 1) + "]");
						}
					}
				}
			}
		}
	}

	private boolean validateSaveChanges()
	{
		// Returns true when closing may go on. With no dirty tab there is no dialog. YES saves all
		// tabs and returns false if any save failed or threw. CANCEL returns false. Any other
		// answer, such as NO, returns true and the changes are dropped.
		logger.traceEntry();
		// One dirty tab is enough to show the dialog.
		boolean isSaveALL = false;
		for (AbstractEditorTabController obj : this.tcEditorTabs)
		{
			if (obj.isDirty())
			{
				isSaveALL = true;
				break;
			}
		}
		boolean res = true;
		// The dialog appears only when some tab has unsaved changes.
		if (isSaveALL)
		{
			ConfirmationDialog dialog = new ConfirmationDialog("Save All");
			ActionType response = dialog.showAlertAndWait("Do you want to save changes...", "Yes", "No", "Cancel", "/iaf/resources/confirmation.png");
			// Every tab is saved, dirty or not.
			if (response == ActionType.YES)
			{
				for (AbstractEditorTabController obj : this.tcEditorTabs)
				{
					try
					{
						if (!obj.saveTab(false))
							res = false;
					}
					catch (RuntimeException e)
					{
						res = false;
					}
				}

				// A failed save shows one dialog for all tabs.
				if (!res)
				{
					new InformationDialog().showAlertAndWait("Failed to save One or more tabs, Please try to save them individually");
				}
			}
			else if (response == ActionType.CANCEL)
				res = false;
		}
		logger.traceExit();
		return res;
	}

	public void setStage(Stage stage)
	{
		// The title at this moment becomes the base to which ChangeListenerImpl appends the tab
		// id.
		this.stage = stage;
		this.stageTitle = stage.getTitle();
	}

	/**
	 * With two or more checked sheets it first shows the reorder dialog and runs the confirmed
	 * order one at a time; a single sheet runs directly. A cancelled dialog runs nothing.
	 */
	@FXML
	void executeTestsActionPerformed_Order(ActionEvent event) throws InterruptedException
	{
		logger.traceEntry();
		getSelectedSheets();
		if (selectedSheets != null && !selectedSheets.isEmpty())
		{
			// Call the task for order update only when the selected sheets are more than 1
			if (selectedSheets.size() > 1)
			{
				//Reorder method to be called
				updateOrder(selectedSheets);
				// Reordering can be cancelled, then nothing is executed
				if (updated == null || updated.isEmpty())
				{
					return;
				}

				// The combo is set to "NO" to match the sequential run started below.
				parallelComboBox.setValue("NO");
				// From here both fields name one set object.
				selectedSheets = updated;
			}

			// Runs sequentially and not from a tab, so the trees are rebuilt when the run ends.
			executeTests(selectedSheets, false, false);
		} 
		else
		{
			new InformationDialog().showAlertAndWait("Make a selection of sheets to execute","/iaf/resources/information1.png");
		}
		logger.traceExit();
	}

	/**
	 * Shows a modal window listing the test cases in a one-column table, with a row context menu
	 * to move the selected row up, down, to the top or to the bottom. Ok copies the table order
	 * into updated; Cancel, Escape or closing the window leaves updated empty.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void updateOrder(Set<String> testCases)
	{
		logger.traceEntry();
		// The table holds copies of the entries, so moving rows does not touch testCases.
		TableView<String> tableView = new TableView<>();
		final ObservableList<String> data = FXCollections.observableArrayList();
		tableView.setItems(data);
		tableView.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
		tableView.setEditable(false);

		tableView.getSelectionModel().selectedIndexProperty()
		.addListener(new ChangeListener() 
		{
			@Override
			public void changed(ObservableValue arg0, Object oldValue, Object newValue) 
			{
				int ix = ((Number) newValue).intValue();
				if (ix == data.size()) 
				{
					return;
				}
			}
		});

		final ContextMenu contextMenu = new ContextMenu();

		//context menu on every non-empty row
		tableView.setRowFactory(
				new Callback<TableView<String>, TableRow<String>>() 
				{
					@Override
					public TableRow<String> call(TableView<String> tableView) 
					{
						final TableRow<String> row = new TableRow<>();

						// A press below the last row clears the selection and is consumed, so the
						// menu cannot act on an empty row.
						row.addEventFilter(MouseEvent.MOUSE_PRESSED, new EventHandler<MouseEvent>()
								{
									public void handle(MouseEvent event) 
									{
										final int index = row.getIndex();
										
										if (index >= 0 && index < tableView.getItems().size())
										{
											
										} 
										else 
										{
											tableView.getSelectionModel().clearSelection();
											event.consume();
										}
									}
								});

						row.contextMenuProperty().bind(
								Bindings.when(row.emptyProperty())
								.then((ContextMenu) null)
								.otherwise(contextMenu));
						return row;
					}
				});

		// The single column fills the table's width.
		tableView.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
		// Rows start in the set's order, which for selectedSheets is selection order.
		Iterator<String> itr = testCases.iterator();
		while (itr.hasNext())
		{
			data.add(itr.next());
		}

		final TableColumn<String, String> tc = new TableColumn<>("TestCase");
		tc.setSortable(false);
		// Each row's text is the test case entry itself.
		tc.setCellValueFactory(cellData -> new SimpleStringProperty(cellData.getValue()));
		tableView.getColumns().add(tc);
		tc.setCellFactory(TextFieldTableCell.forTableColumn(new DefaultStringConverter()));

		String imgPath = "/iaf/resources/32/";

		//Create menu items and icons
		final MenuItem upMenu = getMenu("Move Up", imgPath, "cut.png");
		final MenuItem downMenu = getMenu("Move Down", imgPath, "del.png");
		final MenuItem topMenu = getMenu("Move Top", imgPath, "cut.png");
		final MenuItem bottomMenu = getMenu("Move Bottom", imgPath, "del.png");
		final MenuItem cutMenu = getMenu("Cut", imgPath, "cut.png");
		final MenuItem pasteMenu = getMenu("Paste", imgPath, "del.png");

		//Click events for context menu
		upMenu.setOnAction(new ExeTblViewContextMenuHandler(tableView, "UP"));
		// ExeTblViewContextMenuHandler is given the table and a move name; the four added to the
		// menu are UP, Down, Top and Bottom.
		downMenu.setOnAction(new ExeTblViewContextMenuHandler(tableView, "Down"));
		topMenu.setOnAction(new ExeTblViewContextMenuHandler(tableView, "Top"));
		bottomMenu.setOnAction(new ExeTblViewContextMenuHandler(tableView, "Bottom"));
		cutMenu.setOnAction(new ExeTblViewContextMenuHandler(tableView, "Cut"));
		pasteMenu.setOnAction(new ExeTblViewContextMenuHandler(tableView, "Paste"));

		//Add menu items to context menu
		contextMenu.getItems().addAll(upMenu, downMenu, topMenu, bottomMenu);

		// APPLICATION_MODAL blocks the other windows until this one closes.
		final Stage window = new Stage();
		window.initModality(Modality.APPLICATION_MODAL);
		window.setMinHeight(100);
		window.setTitle("Execution Order Update");

		final Button ok = new Button("Ok");
		final Button cancel = new Button("Cancel");
		HBox buttons = new HBox();
		buttons.setPadding(new Insets(10, 10, 10, 10));
		buttons.setSpacing(10);
		ok.setMinWidth(50);
		cancel.setMinWidth(50);
		buttons.setAlignment(Pos.BOTTOM_CENTER);
		buttons.getChildren().addAll(ok, cancel);

		VBox vBox = new VBox();
		vBox.setAlignment(Pos.CENTER);
		vBox.getChildren().addAll(tableView, buttons);

		Scene scene = new Scene(vBox);
		window.setScene(scene);

		// Put a logo on the window
		window.getIcons().add(new Image(this.getClass().getResourceAsStream("/iaf/resources/logo.png")));

		// Closing the window discards the reordering
		window.setOnCloseRequest(new EventHandler<WindowEvent>()
		{
			@Override
			public void handle(WindowEvent we)
			{
				// updated is cleared before the window shows; this covers a close after Ok was
				// pressed.
				updated.clear();
			}
		});

		// Escape anywhere in the window closes it, and updated stays empty.
		window.addEventHandler(KeyEvent.KEY_RELEASED, keyEvent -> 
		{
			if (keyEvent.getCode() == KeyCode.ESCAPE) 
			{
				window.close();
			}
		});

		// Ok, or Enter on the table or the Ok button, confirms the order.
		ok.setOnAction(actionEvent ->
		{
			checkMenuOrder(tableView,window);
		});

		// Enter confirms and Escape cancels while the table has focus.
		tableView.setOnKeyReleased(keyEvent ->
		{
			if(keyEvent.getCode() == KeyCode.ENTER)
			{
				checkMenuOrder(tableView,window);	
			}
			else if (keyEvent.getCode() == KeyCode.ESCAPE) 
			{
				window.close();
			}
		});

		ok.setOnKeyReleased(keyEvent ->
		{
			if(keyEvent.getCode() == KeyCode.ENTER)
			{
				checkMenuOrder(tableView,window);	
			}
			else if (keyEvent.getCode() == KeyCode.ESCAPE) 
			{
				window.close();
			}
		});

		// Cancel closes without filling updated.
		cancel.setOnAction(actionEvent ->
		{
			window.close();	
		});

		cancel.setOnKeyReleased(keyEvent ->
		{
			if(keyEvent.getCode() == KeyCode.ENTER)
			{
				window.close();
			}
			else if (keyEvent.getCode() == KeyCode.ESCAPE) 
			{
				window.close();
			}
		});

		// Only Ok fills updated again, so a cancelled dialog leaves it empty and nothing runs (the
		// table holds its own copy of the test cases).
		updated.clear();
		// Blocks until the window closes; the caller then reads updated.
		window.showAndWait();
		logger.traceExit();
	}
	
	/**
	 * Copies the table rows in their current order into updated and closes the window.
	 */
	private void checkMenuOrder(TableView<String> tableView,Stage window) 
	{
		Iterator<String> itr1 = tableView.getItems().iterator();
		// The LinkedHashSet keeps the table order.
		updated.clear();
		while(itr1.hasNext())
		{
			String val = itr1.next();
			updated.add(val);
		}
		
		window.close();
	}
	
	private MenuItem getMenu(String menuName, String imgPath, String imgName)
	{
		logger.traceEntry();
		MenuItem newMenu = new MenuItem(menuName);
		Label newlabel = new Label(menuName);
		ImageView newimage = new ImageView(new Image(imgPath+imgName));
		newimage.setFitHeight(15);
		newimage.setFitWidth(15);
		HBox newbox = new HBox();
		newbox.setSpacing(10);
		newbox.getChildren().addAll(newimage,newlabel);
		logger.traceExit();
		return newMenu;
	}
	
	/**
	 * Stores the debug flag and breakpoints in the static fields, replaces the selection with the
	 * given test cases, and runs them sequentially as a tab-level run, so the trees are not
	 * rebuilt after it.
	 */
	public void debugTestsActionPerformed_TC(Set<String> testcase, List<String> listOfBreakPoints, boolean debugStatus) throws Exception 
	{
		logger.traceEntry();

		// The static flag stays as set here until the next debug call changes it.
		iAF_Controller.debugStatus = debugStatus;
		iAF_Controller.listOfBreakPoints = listOfBreakPoints;
		
		selectedSheets.clear();
		// The shared set is cleared and refilled, so checked tree items are not part of this run.
		selectedSheets.addAll(testcase);
		
		// Sequential and tab-level: parallel false, isTabLevel true.
		executeTests(selectedSheets, false, true);
		
		logger.traceExit();
	}
	
	/**
	 * Runs the given test cases in parallel as a tab-level run; the trees are not rebuilt
	 * afterwards.
	 */
	public void executeTestsActionPerformed_TC(Set<String> testcase) throws Exception 
	{
		logger.traceEntry();

		selectedSheets.clear();
		selectedSheets.addAll(testcase);

		// Parallel and tab-level, unlike the debug run.
		executeTests(selectedSheets, true, true);
		logger.traceExit();
	}
	
	/**
	 * Restores the editor tabs' buttons once a debug run ends.
	 */
	public void debugExecutionDisable()
	{
		enableBtnsOnExecution();
	}
	/**
	 * Returns GenLog/GenLog-<timestamp>.log under the logs directory. The timestamp pattern runs
	 * from year down to milliseconds and time zone, so each run writes a new file; if formatting
	 * fails, a fixed name without a timestamp is used.
	 */
	private String getLogFileName()
	{
		logger.traceEntry();
		String logFileName = "";
		try
		{
			// The y pattern letter prints the full year.
			DateFormat df = new SimpleDateFormat("y-MM-dd_HH-mm-ss-SSS-z");
			Calendar calobj = Calendar.getInstance();
			String currentTimeStamp = df.format(calobj.getTime());
			logFileName = IAFProperties.PATH_TO_LOGS_DIRECTORY + "/GenLog/GenLog-" + currentTimeStamp + ".log";
		} 
		catch (Exception e)
		{
			e.printStackTrace();
			logFileName = IAFProperties.PATH_TO_LOGS_DIRECTORY + "/GenLog/GenLog-.log";
		}
		logger.traceExit();
		return logFileName;
	}

	/**
	 * Executes the given test cases on a separate thread.
	 *
	 * @param testcase the test cases to execute
	 * @param isParallel whether to execute them in parallel
	 * @param isTabLevel whether the execution was started from an editor tab
	 */
	private void executeTests(Set<String> testcase, boolean isParallel, boolean isTabLevel)
	{
		// Starts a thread that adds a file appender for the run's GenLog file, runs the test cases
		// through spawnThreads, then removes the appender and restores the controls. A run not
		// started from a tab also rebuilds the trees. The JavaFX thread clears the log and
		// disables the controls before the thread starts.
		logger.traceEntry();
		// The log file name is fixed before the thread starts, so it records when the run was
		// requested.
		final String fileName = getLogFileName();
		final LoggerContext ctx = (LoggerContext)LogManager.getContext(false);
		Configuration config = ctx.getConfiguration();
		LoggerConfig loggerConfig = config.getLoggerConfig("");
		// One layout, built here and used by the run's appender, gives each line a timestamp,
		// thread, class, method and line number.
		PatternLayout layout = PatternLayout.newBuilder().withPattern("%d{ddMMMyyyy HH:mm:ss.SSS} [%t] %c{1}.%M():%L - %m%n").withPatternSelector(null).withConfiguration(config).withRegexReplacement(null).withCharset(null).withAlwaysWriteExceptions(false).withNoConsoleNoAnsi(false).withHeader(null).withFooter(null).build();

		// A fresh id for each run is passed to startExecution.
		String userId = UUID.randomUUID().toString();
		// The thread is named "MAGiX Main Thread"; everything in run executes off the JavaFX
		// thread.
		Thread executionThread = new Thread(new Runnable() 
		{
			@Override
			public void run()
			{
				try
				{
					// The appender writes a new file (append false) and is registered on the root
					// logger under the name genlogAppender, which the finally block removes.
					FileAppender appender = FileAppender.newBuilder().withFileName(fileName).withAppend(false).withName("genlogAppender").withImmediateFlush(false).withIgnoreExceptions(false).withBufferedIo(false).withLayout(layout).withAdvertiseUri(null).setConfiguration(config).build();
					appender.start();
					// Exe_Log_Level sets the level; an unknown name falls back to DEBUG.
					Level level = Level.toLevel(UserProperties.Exe_Log_Level, Level.DEBUG);
					loggerConfig.addAppender(appender, level, null);
					ctx.updateLoggers();

					// The counters are reset at the start of each run; the log areas were cleared before it.
					iAF_Controller.this.completed = 0;
					iAF_Controller.this.running = 0;
					// Set only now, on the run thread, so UI actions see the run as under way from
					// this point.
					executionUnderWay = true;
					UserProperties.headLessStatus = getHeadLessComboBox();
					// The finally block below runs after this call returns or throws.
					iAF_Controller.this.spawnThreads.startExecution(testcase, isParallel,userId);
					
					// debugStatus is the static flag set by debugTestsActionPerformed_TC.
					if (debugStatus) {
						TCEditorTabController.postExecutioOfDebugTestCases();
					}
					
				}
				catch (Exception e)
				{
					logger.error(("Exception occured in executeTests() " + e.getMessage()));
					e.printStackTrace();
				}
				finally
				{
					// Button changes are posted to the JavaFX thread because this code runs on the
					// run thread.
					Platform.runLater(() -> enableBtnsOnExecution());
					
					// Browser and environment choices reset to "None" after every run.
					UserProperties.DEFAULT_BROWSER = "None";
					UserProperties.ENVIRONMENT_DETAILS = "None";
					excelList.clear();
					// Cleared before the buttons come back, since those updates are only posted to
					// run later.
					executionUnderWay = false;
					Platform.runLater(() -> {
					
					btnExplorerSaveAll.setDisable(false);
					btnExplorerRefresh.setDisable(false);
					executeTests.setDisable(false);
					executeTests_order.setDisable(false);
					parallelComboBox.setDisable(false);
					headLessComboBox.setDisable(false);
					batchCreationCheckbox.setDisable(false);
					btnStop.setDisable(true);
					defaultBrowserDetailsComboBox.setDisable(false);
					envDetailsComboBox.setDisable(false);
					});
					// Removing the appender by name stops GenLog writing for this run.
					loggerConfig.removeAppender("genlogAppender");
					ctx.updateLoggers();
				}
				// A close requested during the run exits the application only after the run has
				// ended.
				if (isClosing)
					IAFProperties.sysExt(0);
				
				// Tab-level runs keep the trees as they are.
				if(isTabLevel)
				{
					return;
				}
				// Other runs rebuild the trees on the JavaFX thread, which also clears the check
				// marks.
				Platform.runLater(new Runnable()
				{
					@Override
					public void run()
					{
						iAF_Controller.this.initialSetup();
					}
				});
			}
		}, "MAGiX Main Thread");
		// The window is set for the run on the JavaFX thread, before the run starts.
		if (iAF_Controller.this.StatusBarTextArea != null)
		{
			// The status line and the log are cleared on the JavaFX thread before the run starts.
			iAF_Controller.this.StatusBarTextArea.clear();
		}
		iAF_Controller.this.logArea.clear();
		
		btnExplorerSaveAll.setDisable(true);
		btnExplorerRefresh.setDisable(true);
		executeTests.setDisable(true);
		executeTests_order.setDisable(true);
		parallelComboBox.setDisable(true);
		headLessComboBox.setDisable(true);
		defaultBrowserDetailsComboBox.setDisable(true);
		envDetailsComboBox.setDisable(true);
		batchCreationCheckbox.setDisable(true);
		btnStop.setDisable(false);
		// Editor tabs disable their own run buttons too.
		disableBtnsOnExecution();
		// The thread starts only after the controls are disabled, so a second run cannot be
		// started while this one is beginning.
		executionThread.start();
		logger.traceExit();
	}

	

	

	
	
    

	/**
	 * Tells each open editor to disable its buttons. A RuntimeException from one tab is logged,
	 * and the rest are still updated.
	 */
	void disableBtnsOnExecution()
	{
		logger.traceEntry();
		
		for (AbstractEditorTabController obj : tcEditorTabs)
		{
			try
			{
				obj.disableBtnsOnExecution();
			}
			catch(RuntimeException e)
			{
				logger.error("Exception occured while disabling buttons based on execution " + e.getMessage());
			}
		}
		logger.traceExit();
	}
	
	/**
	 * Tells each open editor to enable its buttons again; a failing tab is logged and the others
	 * still run.
	 */
	void enableBtnsOnExecution()
	{
		logger.traceEntry();

		for (AbstractEditorTabController obj : tcEditorTabs)
		{
			try
			{
				obj.enableBtnsOnExecution();
			}
			catch(RuntimeException e)
			{
				logger.error("Exception occured while enabling buttons based on execution " + e.getMessage());
			}
		}
		
		logger.traceExit();
	}
	
	/**
	 * Shows the command-line syntax that executeBatchFile accepts.
	 */
	@FXML void showCMDLineExecutionFormat()
	{
		logger.traceEntry();
		// The placeholders in this message are shown to the user as written.
		String message1 = "java -jar MAGIXPath -e EnvironmentDetails.properties -u <path to TestArtefacts> -testsuite folder1, folder2... -testcase tc1, tc2, ... -p ";
		
		InformationDialog dialog = new InformationDialog();
		dialog.showAlertAndWait(message1);
		logger.traceExit();
	}
	
	/**
	 * Exports the sample workbook from the jar's /Help folder into the working directory's Help
	 * folder and opens it.
	 */
	@FXML void showSampleTestcase()
	{
		logger.traceEntry();
		String srcDir    = "/Help";
		String destDir   = IAFProperties.WORKING_DIRECTORY + IAFProperties.FILE_SEPARATOR + "Help";
		String fileName  = "SampleTest.xlsx";
		// Export and open both run on the hand-off thread.
		openFile(srcDir,destDir,fileName);
		logger.traceExit();
	}
	
	@FXML void showActionsList()
	{
		logger.traceEntry();
		File file = new File(IAFProperties.PATH_TO_ACTIONDETAILS + IAFProperties.FILE_SEPARATOR
				+ "WebLibrary.html"); 
		if(file.exists())
		{
			// Desktop.open can throw for a missing handler or an unsupported platform; the
			// failure shows a dialog.
			handToDesktop(desktop -> desktop.open(file), e -> {
				logger.error(
						"Exception Occured :: Unable to open MAGiX Action File " + e.getMessage());
				new InformationDialog().showAlertAndWait("Unable to open MAGiX Action File ", "/iaf/resources/information1.png");
			});
		}
		else
		{
			new InformationDialog().showAlertAndWait("MAGiX Action File does not exist", "/iaf/resources/information1.png");
		}
		logger.traceExit();
	}
	/**
	 * Opens the overview HTML from the action details folder when it exists; otherwise a dialog
	 * says it is missing.
	 */
	@FXML 
	void showiAFOverView()
	{
		logger.traceEntry();
		File file = new File(IAFProperties.PATH_TO_ACTIONDETAILS + IAFProperties.FILE_SEPARATOR
				+ "MAGiXOverview.html"); 
		if(file.exists())
		{
			handToDesktop(desktop -> desktop.open(file), e -> {
				logger.error(
						"Exception Occured :: Unable to open MAGiX Overview " + e.getMessage());
				new InformationDialog().showAlertAndWait("Unable to open MAGiX Overview ", "/iaf/resources/information1.png");
			});
		}
		else
		{
			new InformationDialog().showAlertAndWait("MAGiX Overview does not exist", "/iaf/resources/information1.png");
		}
		logger.traceExit();
	}

	/**
	 * Exports fileName2 from srcDir2 in the jar into destDir2 and opens it with the desktop. A
	 * failure in either step shows a dialog naming the file.
	 */
	private void openFile(String srcDir2, String destDir2, String fileName2)
	{
		logger.traceEntry(srcDir2,destDir2,fileName2);
		// The export happens inside the hand-off, off the JavaFX thread, before the open.
		handToDesktop(desktop -> {
			FileHandler.exportFileFromJarToLocal(srcDir2, destDir2, fileName2);
			File rec = new File(destDir2 + IAFProperties.FILE_SEPARATOR + fileName2);
			desktop.open(rec);
		}, e -> {
			e.printStackTrace();
			logger.debug("Unable to open file: " + fileName2);
			new InformationDialog().showAlertAndWait("Unable to open " + fileName2, "/iaf/resources/information1.png");
		});
		logger.traceExit();
	}

	// Clears the tree selection when the click did not land on an item with text
	private void handleSelection(TreeView<String> treeview, MouseEvent mouseEvent)
	{
		// The picked node is a Text for a click on an item's label, or a TreeCell for its padding.
		// An empty cell below the last item has no text, so the selection is cleared.
		Node node = mouseEvent.getPickResult().getIntersectedNode();
		String val = null;
		if(node instanceof Text)
		{
			val = ((Text) node).getText();
		}
		else if(node instanceof TreeCell)
		{
			val = ((TreeCell<?>) node).getText();
		}
		// Any other node, such as the check box or the arrow, leaves val null and also clears the
		// selection.
		if(val == null || val.isEmpty())
		{
			treeview.getSelectionModel().clearSelection();
		}
	}

	/**
	 * Finds the simple names of public top-level classes of a package, from every classpath
	 * resource for the package's path, sorted by name.
	 */
	private static Set<String> getClassNames(String packageName) throws IOException
	{
		ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
		assert classLoader != null;
		String path = packageName.replace('.', '/');
		// Every classpath entry holding the package path yields one URL.
		Enumeration<URL> resources = classLoader.getResources(path);
		List<File> dirs = new ArrayList<File>();
		while(resources.hasMoreElements())
		{
			URL resource = resources.nextElement();
			// Each URL's file part is treated as a directory. A URL into a jar gives a path that
			// does not exist as a file, so only classes on directory classpath entries are found.
			dirs.add(new File(resource.getFile()));
		}
		// A TreeSet returns the names sorted and without duplicates.
		Set<String> classNames = new TreeSet<String>();
		for(File directory : dirs)
		{
			System.out.println(directory);
			// Paths that do not exist are skipped.
			if(directory.exists())
			{
				classNames.addAll(findClassNames(directory, packageName));
			}
		}
		return classNames;
	}

	// Recursively collects the simple names of public, non-nested classes below the directory
	private static Set<String> findClassNames(File directory, String packageName)
	{
		Set<String> classNames = new HashSet<String>();
		// Subpackages are searched under their dotted names.
		File[] files = directory.listFiles();
		for(File file : files)
		{
			if(file.isDirectory())
			{
				assert !file.getName().contains(".");
				classNames.addAll(findClassNames(file, packageName + "." + file.getName()));
			}
			else if(file.getName().endsWith(".class"))
			{
				String fileName = file.getName();
				// Names with "$" are nested or anonymous classes and are skipped.
				if(!fileName.contains("$"))
				{
					// Removes the 6 characters of ".class", so "WebLibrary.class" gives
					// "WebLibrary".
					fileName = file.getName().substring(0, file.getName().length() - 6);
					try
					{
						// Class.forName also initializes the class, so its static initializers run
						// during the scan.
						Class<?> cls = Class.forName(packageName + '.' + fileName);
						// Non-public classes are left out.
						if(Modifier.isPublic(cls.getModifiers()))
						{
							classNames.add(fileName);
						}
					}
					catch(ClassNotFoundException e)
					{
						// classes that cannot be loaded are skipped
					}
				}
			}
		}
		return classNames;
	}

	/**
	 * Turns the button back on that objSpyActionPerformed disabled.
	 */
	public void enableObjSpyButton()
	{
		btnObjSpy.setDisable(false);
		
	}

	/**
	 * Validates one test case file through a new SpawnThreads, not the run's instance.
	 */
	public boolean ValidateTestcaseFromTCEditor(String filePath,Boolean reusableStatus){
		SpawnThreads spawnThreads = new SpawnThreads();
		return spawnThreads.validateTestCase(filePath,reusableStatus);
	}

	/**
	 * Builds the path of the named .bat file in the batch files folder and runs the scheduling
	 * script SchRun.vbs from the command-line files folder with that path and dateToExecute. It
	 * waits for the script process to end. With nothing checked it shows a warning.
	 */
	public void CreateBatchWithScheduling(String filename,String dateToExecute,String time,String date) throws IOException
	{
		// Reads the checked sheets from the test case tree into selectedSheets.
		getSelectedSheets();
		// A copy, so entries can be replaced while the loop walks it.
		List<String> selectedSheets_from_UI = new ArrayList<String>(selectedSheets);
		
		String finalpath = null ;
		// Nothing is scheduled when no sheet is checked.
		if(selectedSheets_from_UI.size()>0){
		
		StringBuilder tests = new StringBuilder();
		StringBuilder test_paths = new StringBuilder();
		test_paths.append("\""); 
        StringBuilder batData = new StringBuilder();
        
        for(int i=0; i<selectedSheets_from_UI.size(); i++){
        	// An entry equal to "bat" is skipped with a message.
        	if(((selectedSheets_from_UI.get(i)).toString()).equals("bat")){
        		 JOptionPane.showMessageDialog(null,"Selection already contains a bat file");
        		 continue;		
        	}else{
        		StringBuilder sb = new StringBuilder();
                sb.append(IAFProperties.PATH_TO_UFT_TESTS);
               System.out.println("-----IAFProperties.PATH_TO_UFT_TESTS---"+IAFProperties.PATH_TO_UFT_TESTS);
                sb.append("\\");
                
        		if(selectedSheets_from_UI.get(i).contains("\\")){
        			String Patterns = Pattern.quote(System.getProperty("file.separator"));
        			String[] global = selectedSheets_from_UI.get(i).split(Patterns);
        			System.out.println("the global sheets are"+Arrays.asList(global).toString());
        			
        			if(global[(global.length)-1].contains("xls") 
        					|| global[(global.length)-1].contains("xlsx") ){
        				List path = Arrays.asList(global[(global.length)-1].split(","));
        			    Collections.reverse(path);
        				finalpath = path.toString().replace(",", "[");
                    	 System.out.println(finalpath);
                    	 selectedSheets_from_UI.remove(i);
                    	 selectedSheets.remove(i);
      			         selectedSheets_from_UI.add(i,finalpath);
      			         
                     }
        			
        			    for(int count=0;count<=(global.length)-2;count++){
        			    String[] updatedTestname = null;
        			    if(global[count].contains("")){
        			    updatedTestname = StringUtils.split(global[count], "[");
        			    }
        			    System.out.println("the splitted stuff is"+Arrays.asList(updatedTestname).toString());
        			    finalpath = updatedTestname[(updatedTestname.length)-2]+finalpath ;
        			    selectedSheets_from_UI.remove(i);
                    	 selectedSheets.remove(i);
           		        selectedSheets_from_UI.add(i,finalpath);
        			    
        			    sb.append(updatedTestname[(updatedTestname.length)-1]);
        			    sb.append("\\");
        			    
        			    }
        			}
        			        		
				tests.append("["+selectedSheets_from_UI.get(i)+"]");
				tests.append(";");		
				test_paths.append(sb.toString());			
				test_paths.append(";");
				
        	}
        }
       	           		
		tests.reverse().deleteCharAt(0).reverse();
        tests.append(" ");
        test_paths.reverse().deleteCharAt(0).reverse();
        tests.append("\"");
        tests.append(" ");
        test_paths.append("\"");
        // The batch file name gets ".bat" whatever the platform.
        String pathtoBatchFile = IAFProperties.PATH_TO_BATCHFILES_FOLDER+ IAFProperties.FILE_SEPARATOR+filename+".bat";
        System.out.println("---pathtoBatchFile"+pathtoBatchFile);
        System.out.println("******batdata-->"+batData.toString());
        // The opening quote for this path comes from the command string below. For example, the
        // arguments read "<batch path>" "<dateToExecute>" followed by a line separator.
        batData.append(pathtoBatchFile+"\"");
        batData.append(" ");
        batData.append("\""+dateToExecute+"\"");
        batData.append(System.getProperty("line.separator"));
        logger.debug("---batData"+batData);
        logger.debug("--IAFProperties.PATH_TO_BATCHFILES_FOLDER+---"+IAFProperties.PATH_TO_BATCHFILES_FOLDER+ "\\"+filename+".bat");
        logger.debug("list of arguments:"+batData.toString());

        // The Windows Script Host command; the setting iaf.wscript names another host where the
        // platform lacks it
        String cmd = System.getProperty("iaf.wscript", "WScript") + " \"" + System.getProperty("user.dir") + System.getProperty("file.separator") + IAFProperties.TEST_ARTEFACTS_FOLDER_NAME
        		+ System.getProperty("file.separator") + "CommandlineFiles" + IAFProperties.FILE_SEPARATOR + "SchRun.vbs\" \""+ batData.toString();  
        logger.debug("---System.getProperty--"+System.getProperty("user.dir"));
        logger.debug("--cmd---"+cmd);
        
        logger.info(batData.toString());
        
        try {
        	// The script host is found through the platform's command path.
        	Process p=Runtime.getRuntime().exec(cmd);
        	// Blocks the calling thread until the WScript process exits. An interrupt is only
        	// printed; a start failure goes to the caller.
        	p.waitFor();
        } catch (IOException e) {
            
          e.printStackTrace();
          throw e;
          
        } catch (InterruptedException e){
        	e.printStackTrace();
        	
        }
	
    }else{
    	// The warning uses a Swing dialog rather than a JavaFX one.
    	JOptionPane.showMessageDialog(null,"Nothing selected. Please select scenarios to create batch...","WARNING",JOptionPane.ERROR_MESSAGE);
    }		

	}

	
}
