package iaf;

import com.brivevik.frameworks.keyword_driven.SpawnThreads;
import com.brivevik.frameworks.keyword_driven.utils.IAFProperties;
import com.brivevik.frameworks.keyword_driven.utils.UserProperties;

import iaf.eventHandler.BaseEventHandler;
import iaf.eventHandler.ExeTblViewContextMenuHandler;
import iaf.ui.control.ActionType;
import iaf.ui.control.ConfirmationDialog;
import iaf.ui.control.InformationDialog;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.cell.TextFieldTableCell;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;
import javafx.util.Callback;
import javafx.util.converter.DefaultStringConverter;
import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.FileAppender;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.core.layout.PatternLayout;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

public class iAF_Controller extends BaseEventHandler
{
	private static Logger logger = LogManager.getLogger(iAF_Controller.class);
	@FXML
	private Button executeTests;

	@FXML
	private Button executeTests_order;

	@FXML
	private Button btnStop;
	
	@FXML
	private ComboBox<String> defaultBrowserDetailsComboBox;
	
	@FXML
	private ComboBox<String> envDetailsComboBox;
	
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

	public List<String> list = null;

	public List<AbstractEditorTabController> tcEditorTabs = new ArrayList<>();

	/** The TextArea for displaying logs. Instantiated in the FXML file. */
	@FXML
	private TextArea logArea;
	
	/** The TextArea for displaying StatusBar. Instantiated in the FXML file. */
	@FXML
	private TextArea StatusBarTextArea;

	private SpawnThreads spawnThreads = null;

	/**
	 * True only while the execution thread is between its setup and its cleanup.
	 */
	static boolean executionUnderWay = false;

	boolean isClosing = false;

	int completed = 0;
	int running = 0;

	/**
	 * Shared across instances, insertion-ordered, with entries in the form name[folder].
	 */
	public static Set<String> selectedSheets = new LinkedHashSet<>();

	private List<String> excelList = new LinkedList<>();
	private Stage stage;

	String stageTitle = null;

	/**
	 * Holds the order chosen in the reorder dialog; an empty set tells the caller to run nothing.
	 */
	Set<String> updated = new LinkedHashSet<>();

	// get testcases from test case tagging
	private String[] getTestcasesFromTestCaseTagFile(String tagName)
	{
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
			// The header row is not counted, so there is one slot per data row; slots left null
			// are dropped below.
			testCaseArray = new String[testSheet.getPhysicalNumberOfRows() - 1];
			row = testSheet.getRow(0);

			for (int i = 0; i < row.getLastCellNum(); i++)
			{
				columnHeaders.add(getStringCellValue(row.getCell(i)));
			}
			
			int testCaseIndex = 0;

			for (int rowNum = 1; rowNum <= testSheet.getPhysicalNumberOfRows(); rowNum++)
			{
				for (int i = 0; i < columnHeaders.size(); i++)
				{
					Row row1 = testSheet.getRow(rowNum);

					// getRow returns null for rows never written, so gaps in the sheet are
					// skipped.
					if (row1 != null)
					{
						// Each row is read as pairs of columns: the tag sits one column to the
						// right of the test case path in column i, so every matching pair adds one
						// entry.
						String tagNameFromExcelFile = getStringCellValue(row1.getCell(i + 1)).trim();
						if (tagName.equals(tagNameFromExcelFile))
						{
							String testCase = getStringCellValue(row1.getCell(i)).trim();

							// Example: "Suite\\Login\\TC1.csv" becomes "TC1.csv[Suite\\Login]",
							// the same name[folder] form that listFilesForFolder builds.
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

		// The caller gets a single element holding the whole list as one string, e.g.
		// "[TC1.csv[Suite], TC2.csv[Misc]]", or "[]" when nothing matched.
		String val = Arrays.toString(list.toArray(new String[list.size()]));
		String[] arrayOfTestCases = new String[1];
		arrayOfTestCases[0] = val;
		return arrayOfTestCases;
	}

	/**
	 * Walks the folder tree recursively and adds every .csv file to selectedSheets; since it is a
	 * set, a name[folder] entry already present is not added twice.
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
						if (fileEntry.getName().endsWith(".csv"))
						{
							int dirLen = (UserProperties.PATH_TO_TEST_ARTEFACTS + IAFProperties.TESTCASES_FOLDER_NAME).length();
							// dirLen + 1 strips the test case root and the separator after it.
							// With root "C:\\art\\TestCases" and folder
							// "C:\\art\\TestCases\\login", this adds "TC1.csv[login]".
							selectedSheets.add(fileEntry.getName() + "[" + folder.getPath().substring(dirLen + 1) + "]");
						}
					}
				}
			}
		}
	}

	/**
	 * Returns false only on Cancel or when a save fails; answering No returns true without saving.
	 * The dialog appears only if at least one tab is dirty, and Yes saves every tab.
	 */
	private boolean validateSaveChanges()
	{
		logger.traceEntry();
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
		if (isSaveALL)
		{
			ConfirmationDialog dialog = new ConfirmationDialog("Save All");
			ActionType response = dialog.showAlertAndWait("Do you want to save changes...", "Yes", "No", "Cancel", "/iaf/resources/confirmation.png");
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
						String msg = e.getMessage();
						res = false;
					}
				}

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
		this.stage = stage;
		this.stageTitle = stage.getTitle();
	}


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

				// Reordered sheets must run one after another in the chosen order, so parallel
				// mode is switched off.
				parallelComboBox.setValue("NO");
				// From here on, selectedSheets and updated are the same set object, so clearing
				// either one empties both.
				selectedSheets = updated;
			}

			executeTests(selectedSheets, false, false);
		} 
		else
		{
			new InformationDialog().showAlertAndWait("Make a selection of sheets to execute","/iaf/resources/information1.png");
		}
		logger.traceExit();
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void updateOrder(Set<String> testCases)
	{
		logger.traceEntry();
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

						row.addEventFilter(MouseEvent.MOUSE_PRESSED, new EventHandler<MouseEvent>()
								{
									public void handle(MouseEvent event) 
									{
										final int index = row.getIndex();
										
										// Presses below the last item clear the selection and are
										// consumed, so an empty row is never selected.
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

						// Empty rows get no context menu, so the move actions only ever apply to a
						// real test case.
						row.contextMenuProperty().bind(
								Bindings.when(row.emptyProperty())
								.then((ContextMenu) null)
								.otherwise(contextMenu));
						return row;
					}
				});

		tableView.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
		Iterator<String> itr = testCases.iterator();
		while (itr.hasNext())
		{
			data.add(itr.next());
		}

		final TableColumn<String, String> tc = new TableColumn<>("TestCase");
		tc.setSortable(false);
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
		downMenu.setOnAction(new ExeTblViewContextMenuHandler(tableView, "Down"));
		topMenu.setOnAction(new ExeTblViewContextMenuHandler(tableView, "Top"));
		bottomMenu.setOnAction(new ExeTblViewContextMenuHandler(tableView, "Bottom"));
		cutMenu.setOnAction(new ExeTblViewContextMenuHandler(tableView, "Cut"));
		pasteMenu.setOnAction(new ExeTblViewContextMenuHandler(tableView, "Paste"));

		//Add menu items to context menu
		contextMenu.getItems().addAll(upMenu, downMenu, topMenu, bottomMenu);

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
				// JavaFX fires this only when the window is closed from its frame; the close()
				// calls made by the buttons and Escape do not run it.
				updated.clear();
			}
		});

		window.addEventHandler(KeyEvent.KEY_RELEASED, keyEvent -> 
		{
			if (keyEvent.getCode() == KeyCode.ESCAPE) 
			{
				window.close();
			}
		});

		ok.setOnAction(actionEvent ->
		{
			checkMenuOrder(tableView,window);
		});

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

		// Blocks until the dialog closes, so the caller reads updated only after the user has
		// finished.
		window.showAndWait();
		logger.traceExit();
	}
	
	private void checkMenuOrder(TableView<String> tableView,Stage window) 
	{
		Iterator<String> itr1 = tableView.getItems().iterator();
		// Clearing first means updated holds exactly the table's current rows, in display order,
		// since a LinkedHashSet keeps insertion order.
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
	
	public void debugTestsActionPerformed_TC(Set<String> testcase, List<String> listOfBreakPoints, boolean debugStatus) throws Exception 
	{
		logger.traceEntry();

		// These statics are read by the execution thread, which runs the post-debug step when
		// debugStatus is true.
		iAF_Controller.debugStatus = debugStatus;
		iAF_Controller.listOfBreakPoints = listOfBreakPoints;
		
		// The shared static set is cleared and refilled rather than replaced, so other holders of
		// it see the new contents.
		selectedSheets.clear();
		selectedSheets.addAll(testcase);
		
		executeTests(selectedSheets, false, true);
		
		logger.traceExit();
	}
	
	public void executeTestsActionPerformed_TC(Set<String> testcase) throws Exception 
	{
		logger.traceEntry();

		selectedSheets.clear();
		selectedSheets.addAll(testcase);

		// Runs started from an editor tab pass isParallel true and skip initialSetup afterwards.
		executeTests(selectedSheets, true, true);
		logger.traceExit();
	}
	
	public void debugExecutionDisable()
	{
		enableBtnsOnExecution();
	}
	private String getLogFileName()
	{
		logger.traceEntry();
		String logFileName = "";
		try
		{
			// Milliseconds and zone are included so runs started within the same second still get
			// separate log files.
			DateFormat df = new SimpleDateFormat("y-MM-dd_HH-mm-ss-SSS-z");
			Calendar calobj = Calendar.getInstance();
			String currentTimeStamp = df.format(calobj.getTime());
			logFileName = IAFProperties.PATH_TO_LOGS_DIRECTORY + "/GenLog/GenLog-" + currentTimeStamp + ".log";
		} 
		catch (Exception e)
		{
			e.printStackTrace();
			// Every run that reaches this fallback writes to this same file name.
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
		logger.traceEntry();
		final String fileName = getLogFileName();
		final LoggerContext ctx = (LoggerContext)LogManager.getContext(false);
		Configuration config = ctx.getConfiguration();
		// The empty name selects the root logger, so the run log receives output from every
		// logger.
		LoggerConfig loggerConfig = config.getLoggerConfig("");
		PatternLayout layout = PatternLayout.newBuilder().withPattern("%d{ddMMMyyyy HH:mm:ss.SSS} [%t] %c{1}.%M():%L - %m%n").withPatternSelector(null).withConfiguration(config).withRegexReplacement(null).withCharset(null).withAlwaysWriteExceptions(false).withNoConsoleNoAnsi(false).withHeader(null).withFooter(null).build();

		// One id is generated per execution and passed to startExecution.
		String userId = UUID.randomUUID().toString();
		Thread executionThread = new Thread(new Runnable() 
		{
			@Override
			public void run()
			{
				try
				{
					// append false means a file with the same name is overwritten rather than
					// extended.
					FileAppender appender = FileAppender.newBuilder().withFileName(fileName).withAppend(false).withName("genlogAppender").withImmediateFlush(false).withIgnoreExceptions(false).withBufferedIo(false).withLayout(layout).withAdvertiseUri(null).setConfiguration(config).build();
					appender.start();
					// An unrecognised or missing level name falls back to DEBUG.
					Level level = Level.toLevel(UserProperties.Exe_Log_Level, Level.DEBUG);
					loggerConfig.addAppender(appender, level, null);
					// Loggers only pick up the added appender after updateLoggers.
					ctx.updateLoggers();

					// The counters and log areas are reset at the start of each run.
					iAF_Controller.this.completed = 0;
					iAF_Controller.this.running = 0;
					if (iAF_Controller.this.StatusBarTextArea != null)
					{
						iAF_Controller.this.StatusBarTextArea.clear();
					}
					iAF_Controller.this.logArea.clear();
					executionUnderWay = true;
					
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
					disableBtnsOnExecution();
					UserProperties.headLessStatus = getHeadLessComboBox();
					iAF_Controller.this.spawnThreads.startExecution(testcase, isParallel,userId);
					
					if (debugStatus) {
						TCEditorTabController.postExecutioOfDebugTestCases();
					}
					
					// From here on, the block restores the state that was set before
					// startExecution.
					enableBtnsOnExecution();
					
					// Browser and environment go back to "None" after every run.
					UserProperties.DEFAULT_BROWSER = "None";
					UserProperties.ENVIRONMENT_DETAILS = "None";
					excelList.clear();
					executionUnderWay = false;
					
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
					// The appender is removed by the name given above, so the two must stay the
					// same.
					loggerConfig.removeAppender("genlogAppender");
					ctx.updateLoggers();
				}
				catch (Exception e)
				{
					logger.error(("Exception occured in executeTests() " + e.getMessage()));
					e.printStackTrace();
				}
				// If closing was requested during the run, the process exits once the run has
				// ended.
				if (isClosing)
					IAFProperties.sysExt(0);
				
				// Tab-level runs return here without calling initialSetup.
				if(isTabLevel)
				{
					return;
				}
				// initialSetup is queued onto the JavaFX application thread.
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
		executionThread.start();
		logger.traceExit();
	}

	
}
