/*
 * Runs one editor tab that shows the rows of a test-case or reusable-block sheet in a six-column
 * table, lets the user edit, reorder, comment, indent and group them, and writes them back as CSV.
 * updateTabData fills the shared observable list data from an Excel sheet or a CSV file. Each edit
 * handler then replaces or inserts TestStep objects in data and calls updateDataMgr, which records
 * an undo snapshot and marks the tab dirty. saveTab checks the actions against actionChoice before
 * it writes anything. Static fields carry debug state (break points and the last debug command)
 * between this tab and a running execution. Several context menus open modal pickers that return
 * locators, test-data sets or reusable-block paths.
 */
package iaf;

import au.com.bytecode.opencsv.CSVWriter;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.brivevik.frameworks.keyword_driven.library.WebLibrary;
import com.brivevik.frameworks.keyword_driven.utils.Filter;
import com.brivevik.frameworks.keyword_driven.utils.IAFProperties;
import com.brivevik.frameworks.keyword_driven.utils.LibraryLoader;
import com.brivevik.frameworks.keyword_driven.utils.UserProperties;
import com.opencsv.CSVReader;
import com.opencsv.CSVReaderBuilder;
import com.opencsv.RFC4180Parser;
import com.opencsv.RFC4180ParserBuilder;

import iaf.controller.util.DataCopierHelper;
import iaf.controller.util.LibraryActionsLoader;
import iaf.ui.control.ActionType;
import iaf.ui.control.ConfirmationDialog;
import iaf.ui.control.InformationDialog;
import iaf.ui.control.InputDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Stack;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBoxTreeItem;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.Separator;
import javafx.scene.control.Tab;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TablePosition;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.ToolBar;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;
import javafx.util.Callback;
import javafx.util.converter.DefaultStringConverter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

public class TCEditorTabController extends AbstractEditorTabController implements Initializable {
	private static Logger logger = LogManager.getLogger(TCEditorTabController.class);
	/**
	 * Toolbar buttons injected from FXML. showTabData removes some of them from toolBar, depending
	 * on the folder the sheet comes from.
	 */
	@FXML
	Button btnSaveTestData, btnNew, btnCut, btnCopy, btnPaste, btnDelete, btnUndo, btnRedo, btnUp,
			btnDown, btnIf, btnReusableBlock, btnToggleComments, btnIndent,btnRun;
	@FXML
	Separator runSeparator;
	@FXML
	ToolBar toolBar;
	@FXML 
	Tab TCEditorTab;
	
	@FXML
	private Button debugTestCase;
	
	/**
	 * Debug controls. initialize disables all of them except updateStepNo, and
	 * disableBtnsOnExecution and enableBtnsOnExecution switch them by debugStatus.
	 */
	@FXML Button continueExecution,goToNextBreakPoint,goToNextStep,updateStepNo,stopExecution;
	
	@FXML private TableView<TestStep> tableView;
	@FXML private TableColumn<TestStep, String> srNoCol;
	@FXML private TableColumn<TestStep, String> actionCol;
	@FXML private TableColumn<TestStep, String> locatorCol;
	@FXML private TableColumn<TestStep, String> valueCol;
	@FXML private TableColumn<TestStep, String> commentsCol;
	@FXML private TableColumn<TestStep, String> printStepCol;

	/**
	 * Workbook or CSV file on disk for this tab. saveTab replaces it with the
	 * dirPath/fileName/tabName path when it is not a regular file.
	 */
	private File file = null;
	private Sheet sheet = null;
	private String testcase = null;
	/**
	 * Scratch buffer that getrowdata fills with one string per cell. It is read by index and
	 * cleared after each row becomes a TestStep.
	 */
	private List<String> TestStepList = new ArrayList<String>();
	/**
	 * The table's backing list. Every edit goes through it so that updateDataMgr can take a
	 * snapshot of it.
	 */
	private ObservableList<TestStep> data = FXCollections.observableArrayList();
	
	/**
	 * Serial numbers (column 1) of rows marked as break points. Because the field is static, every
	 * tab shares it; the first initialize creates it and postExecutioOfDebugTestCases empties it.
	 */
	public static List<String> listOfBreakPoints= null;
	/**
	 * Set to "saved" by saveTab when a save happens during an execution, and reset to null
	 * whenever the action list is reloaded. Being volatile, a write is visible to other threads at
	 * once.
	 */
	public static volatile String savedStatus = null;
	public static Stage secondStage = null;
	/**
	 * Last debug command chosen by a debug button: "continue", "Go To next BreakPoint", "stop Run"
	 * or "next step". Being volatile, the newest value is visible across threads.
	 */
	public static volatile String debugButtonPressed= null;
	/**
	 * True from debugExecution until the run ends or the user declines to save. It decides which
	 * buttons disableBtnsOnExecution and enableBtnsOnExecution touch.
	 */
	public static boolean debugStatus=false;
	/**
	 * The dir/workbook/sheet path built in showTabData. UpdateStepNumberActionPerformed writes
	 * straight to this path.
	 */
	private String currentFileOpened=null;
	
	/**
	 * Set by saveTab when validation fails, so that saveTestStepsActionPerformed skips its
	 * follow-up validation once before resetting it.
	 */
	private Boolean errorDisplayed = false;
	/**
	 * Undo history. Each entry is a shallow list of the TestStep references present after one
	 * change; dataMgrIndex is the entry the table shows. A change made after an undo drops the
	 * entries after that one.
	 */
	private List<List<TestStep>> dataMgr = null;
	/**
	 * Holds -1 until the first snapshot, and afterwards the position in dataMgr of the snapshot
	 * the table shows.
	 */
	private int dataMgrIndex;
	
	/**
	 * Navigator tree node passed to the four-argument showTabData. createReusableBlock adds new
	 * files under it.
	 */
	private TreeItem<String> root = null;
	
	/**
	 * Folder and file names typed into the createReusableBlock dialog. setReusableBlockDetails
	 * sets them, and Escape sets them back to null.
	 */
	private String folderName = null;
	private String bookName = null;
	private String sheetName = null;
	/**
	 * Action names offered by the Action column's combo box and used to validate rows.
	 * initializeAtionChoice and updateTabData refill it.
	 */
	private ObservableList<String> actionChoice = FXCollections.observableArrayList();
	/**
	 * Cell recorded by the KEY_PRESSED filter when Enter is pressed. The KEY_RELEASED filter reads
	 * it to move one row down.
	 */
	private TablePosition enterPosition = null;
	/**
	 * The key-pressed filter clears this when the user navigates inside an edit that was opened by
	 * a double click or F2. The key-released filter then leaves the key to the editor instead of
	 * changing cells.
	 */
	private boolean cellChnge = true;
	/**
	 * Click count of the last mouse click in the table. F2 sets it to 3 and Enter resets it to 0.
	 */
	private int click = 0;
	/**
	 * Whether the main controller has already been told to mark this tab dirty. It limits
	 * createDirtyTab to one call until the flag is cleared.
	 */
	private boolean dirtyTab;
	/**
	 * Result slot written by the getReusableSheet dialog handlers.
	 */
	private String reusableSheet = null;
	/**
	 * Result slot for getSelectedMultipleObjects. It is static and is not cleared when the dialog
	 * opens.
	 */
	private static String objectValue = null;

	@Override
	protected void setToolBarIcons() {
		logger.traceEntry();
		btnSaveTestData.setGraphic(new ImageView(new Image(getClass().getResourceAsStream("/iaf/resources/16/Save1.png"))));
		btnNew.setGraphic(new ImageView(new Image(getClass().getResourceAsStream("/iaf/resources/16/Add2.png"))));
		btnCut.setGraphic(new ImageView(new Image(getClass().getResourceAsStream("/iaf/resources/16/cut1.png"))));
		btnCopy.setGraphic(new ImageView(new Image(getClass().getResourceAsStream("/iaf/resources/16/button42.png"))));
		btnPaste.setGraphic(new ImageView(new Image(getClass().getResourceAsStream("/iaf/resources/16/paste2.png"))));
		btnDelete.setGraphic(new ImageView(new Image(getClass().getResourceAsStream("/iaf/resources/16/rubbish7.png"))));
		btnUndo.setGraphic(new ImageView(new Image(getClass().getResourceAsStream("/iaf/resources/16/undo19.png"))));
		btnRedo.setGraphic(new ImageView(new Image(getClass().getResourceAsStream("/iaf/resources/16/redo10.png"))));
		btnUp.setGraphic(new ImageView(new Image(getClass().getResourceAsStream("/iaf/resources/16/arrow-up.png"))));
		btnDown.setGraphic(new ImageView(new Image(getClass().getResourceAsStream("/iaf/resources/16/down126.png"))));
		btnIf.setGraphic(new ImageView(new Image(getClass().getResourceAsStream("/iaf/resources/32/if.png"))));
		btnReusableBlock.setGraphic(new ImageView(new Image(getClass().getResourceAsStream("/iaf/resources/32/func.png"))));
		btnToggleComments.setGraphic(new ImageView(new Image(getClass().getResourceAsStream("/iaf/resources/32/comment1.png"))));
		btnIndent.setGraphic(new ImageView(new Image(getClass().getResourceAsStream("/iaf/resources/16/text_indent_16x16.gif"))));
		btnRun.setGraphic(new ImageView(new Image(getClass().getResourceAsStream("/iaf/resources/16/sprint.png"))));
		debugTestCase.setGraphic(new ImageView(new Image(getClass().getResourceAsStream("/iaf/resources/16/debug12.png"))));
		goToNextBreakPoint.setGraphic(new ImageView(new Image(getClass().getResourceAsStream("/iaf/resources/16/go_To_Next_BreakPoint.png"))));
		continueExecution.setGraphic(new ImageView(new Image(getClass().getResourceAsStream("/iaf/resources/16/continue.png"))));
		stopExecution.setGraphic(new ImageView(new Image(getClass().getResourceAsStream("/iaf/resources/16/stop.png"))));
		goToNextStep.setGraphic(new ImageView(new Image(getClass().getResourceAsStream("/iaf/resources/16/go_To_Next_Step.png"))));
		updateStepNo.setGraphic(new ImageView(new Image(getClass().getResourceAsStream("/iaf/resources/16/autoFill.png"))));
		logger.traceExit();
	}	
	
	/**
	 * Replaces actionChoice with a new list holding the sorted library actions, and clears
	 * savedStatus.
	 */
	private void initializeAtionChoice() {
		logger.traceEntry();
		actionChoice = FXCollections.observableArrayList();
		actionChoice.addAll(LibraryActionsLoader.getActionsListSorted());
		savedStatus = null;
		logger.traceExit();
	}
	
	@Override
	public void initialize(URL url, ResourceBundle rb) {
		logger.traceEntry();
		
		setToolBarIcons();
		dirtyTab = false;
		// The break-point list is static, so only the first tab creates it and later tabs reuse
		// it.
		if (listOfBreakPoints == null) {
			listOfBreakPoints= new ArrayList<String>();
		}
		stopExecution.setDisable(true);
		goToNextBreakPoint.setDisable(true);
		continueExecution.setDisable(true);
		goToNextStep.setDisable(true);
		updateStepNo.setDisable(false);
		debugStatus=false;
		
		initializeAtionChoice();
		
		dataMgr = new ArrayList<List<TestStep>>();
		// An index of -1 makes the first updateDataMgr call record a snapshot without comparing.
		dataMgrIndex = -1;

		// PropertyValueFactory reads the properties column1 to column6 from TestStep by name, so
		// TestStep must expose matching accessors for the cells to show values.
		srNoCol.setCellValueFactory(new PropertyValueFactory<TestStep, String>(
						"column1"));
		actionCol.setCellValueFactory(new PropertyValueFactory<TestStep, String>(
						"column2"));
		locatorCol
				.setCellValueFactory(new PropertyValueFactory<TestStep, String>(
						"column3"));
		valueCol.setCellValueFactory(new PropertyValueFactory<TestStep, String>(
						"column4"));
		commentsCol
				.setCellValueFactory(new PropertyValueFactory<TestStep, String>(
						"column5"));
		printStepCol
				.setCellValueFactory(new PropertyValueFactory<TestStep, String>(
						"column6"));
		tableView.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);

		tableView.setEditable(true);
		// A press on a row past the last item clears the selection and consumes the event.
		// Clicking empty space below the data therefore neither selects a row nor starts an edit.
		tableView.setRowFactory(new Callback<TableView<TestStep>, TableRow<TestStep>>() {
			public TableRow<TestStep> call(TableView<TestStep> view) {
				final TableRow<TestStep> row = new TableRow<TestStep>();
				row.addEventFilter(MouseEvent.MOUSE_PRESSED,
						new EventHandler<MouseEvent>() {
							public void handle(MouseEvent event) {
								final int index = row.getIndex();
								if (index < 0 || index >= tableView.getItems().size()) {
									tableView.getSelectionModel().clearSelection();
									event.consume();
								}
							}
						});
				return row;
			}
		});

		// Each width is a fixed share of the table width: 1/20, 1/5, 1/4, 1/5, 1/3 and 1/14. A
		// 1000 px table gives 50+200+250+200+333+71 = 1104 px in total.
		srNoCol.prefWidthProperty().bind(tableView.widthProperty().divide(20));
		actionCol.prefWidthProperty().bind(tableView.widthProperty().divide(5));
		locatorCol.prefWidthProperty().bind(tableView.widthProperty().divide(4));
		valueCol.prefWidthProperty().bind(tableView.widthProperty().divide(5));
		commentsCol.prefWidthProperty().bind(tableView.widthProperty().divide(3));
		printStepCol.prefWidthProperty().bind(tableView.widthProperty().divide(14));

		srNoCol.setCellFactory(new Callback<TableColumn<TestStep, String>, TableCell<TestStep, String>>() {
			public TableCell<TestStep, String> call(TableColumn<TestStep, String> column) {
				FocusChangeTableCell<TestStep, String> tc = new FocusChangeTableCell<TestStep, String>(
						new DefaultStringConverter()) {
					@Override
					public void updateItem(String item, boolean empty) {
						super.updateItem(item, empty);
						setText(empty ? "" : getItem().toString());
						setGraphic(null);
						final TableRow<TestStep> currentRow = getTableRow();
						if (!isEmpty()) {
							// For example, "//3" or " comment 2" give the row the comment style,
							// while "12" removes it. The contains check keeps the class from being
							// added twice to a reused row.
							if (item.startsWith("//")
									|| item.trim().toUpperCase().startsWith("COMMENT")) {
								if (!currentRow.getStyleClass().contains("table-view-row-comment-selection")) {
									currentRow.getStyleClass()
											.add("table-view-row-comment-selection");
								}
							} else {
								if (currentRow
										.getStyleClass()
										.contains("table-view-row-comment-selection")) {
									currentRow
											.getStyleClass()
											.remove("table-view-row-comment-selection");
								}
							}
						} else if (currentRow != null) {
							currentRow.getStyleClass().remove("table-view-row-comment-selection");
						}
					}

				};
				tc.setAlignment(Pos.CENTER);
				tc.setEditable(true);
				return tc;
			}
		});
		// Each commit replaces the row through data.set before recording a snapshot. updateDataMgr
		// compares snapshots by reference, so it only records a change when a different TestStep
		// instance is installed.
		srNoCol.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<TestStep, String>>() {
			public void handle(TableColumn.CellEditEvent<TestStep, String> t) {
				String newValue = t.getNewValue();
				int rowNum = t.getTablePosition().getRow();
				TestStep old = data.get(rowNum);
				TestStep newStep = old.getNewObject(1, newValue);
				data.set(rowNum, newStep);
				updateDataMgr(data);
			}
		});
		// Action cells are combo boxes built with the list that actionChoice holds when each cell
		// is created.
		Callback<TableColumn<TestStep, String>, TableCell<TestStep, String>> cellFactory = new Callback<TableColumn<TestStep, String>, TableCell<TestStep, String>>() {
			public TableCell<TestStep, String> call(
					TableColumn<TestStep, String> column) {
				CustomComboBoxTableCell myComboBox = new CustomComboBoxTableCell<TestStep, String>(
						actionChoice);
				myComboBox.setAlignment(Pos.CENTER_LEFT);
				return myComboBox;
			}
		};
		actionCol.setCellFactory(cellFactory);

		// A left or middle click on a selected Action cell shows that action's details. The column
		// is found by its header text "Action", so this depends on that header.
		tableView.setOnMouseClicked(new EventHandler<MouseEvent>() {

			@Override
			public void handle(MouseEvent mouse) {
				logger.traceEntry();
				TablePosition focusedCellPos = tableView.getFocusModel().getFocusedCell();
				if (mouse.getButton() != MouseButton.SECONDARY
						&& focusedCellPos.getTableColumn() != null
						&& focusedCellPos.getTableColumn().getText().trim().equalsIgnoreCase("Action")
						&& tableView.getSelectionModel().getSelectedItem() != null) {
					displayMethodDetails(null);
				}
				logger.traceExit();
			}
		});

		actionCol.setStyle("-fx-font-weight:bold;");
		// For a non-comment row, the typed action is matched case-insensitively against
		// actionChoice and replaced by the list's spelling. An unknown action brings up a dialog
		// and is stored as empty. For example, "click" is stored as "Click" if the list holds
		// "Click". Comment rows keep whatever was typed.
		actionCol.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<TestStep, String>>() {
			public void handle(TableColumn.CellEditEvent<TestStep, String> t) {
				String newValue = t.getNewValue();
				int rowNum = t.getTablePosition().getRow();
				TestStep old = data.get(rowNum);
				String sno = old.getColumn1().trim();
				// A row counts as a comment when its trimmed serial number starts with //, or with
				// comment in any case.
				boolean res = (sno.startsWith("//") || sno.toLowerCase().startsWith("comment")) ? true : false;
				if (newValue != null && !newValue.trim().isEmpty() && !res) {
					boolean isMatched = false;
					for (String actionVal : actionChoice) {
						if (newValue != null && newValue.equalsIgnoreCase(actionVal)) {
							isMatched = true;
							newValue = actionVal;
							break;
						}
					}
					if (!isMatched) {
						new InformationDialog().showAlertAndWait(
								"Selected action \""+newValue+"\" is not valid action,"
								+ " please select an Action available in the dropdown",
								"/iaf/resources/information1.png");
						newValue = "";
					}
					// On a mismatch newValue is assigned the literal "", so this reference test
					// separates that case from a matched action, whose details are then shown.
					if(newValue != ""){
						displayMethodDetails(newValue);
					}
					
				}
				TestStep newStep = old.getNewObject(2, newValue);
				data.set(rowNum, newStep);
				// Selecting the cell below and then clearing the selection leaves no selection and
				// only the focus on the edited Action cell.
				tableView.getSelectionModel().selectBelowCell();
				tableView.getSelectionModel().clearSelection();
				tableView.getFocusModel().focus(rowNum, actionCol);
				updateDataMgr(data);
			}
		});
		// Locator cells build a fresh context menu with four import items on each right click.
		locatorCol.setCellFactory(new Callback<TableColumn<TestStep, String>, TableCell<TestStep, String>>() {
					public TableCell<TestStep, String> call(TableColumn<TestStep, String> column) {
						final FocusChangeTableCell<TestStep, String> tc = new FocusChangeTableCell<TestStep, String>(new DefaultStringConverter());
						tc.setAlignment(Pos.CENTER);
						tc.setEditable(true);
						tc.setOnMouseClicked(new EventHandler<MouseEvent>() {
							@Override
							public void handle(MouseEvent event) {
								if (event.getButton() == MouseButton.SECONDARY) {
									TableRow row = tc.getTableRow();
									if (row == null) {
										return;
									}
									TestStep rowObj = (TestStep) row.getItem();
									if (rowObj == null) { return; }
									ObservableList<TestStep> testStepsSel = tableView.getSelectionModel().getSelectedItems();
									// The imports act on one row. With more than one selected row
									// a warning is shown and nothing changes. step is the selected
									// row, which may differ from the row that was right-clicked.
									if (testStepsSel.size() > 1) {
										new InformationDialog("Warning").showAlertAndWait("Please select single cell to perform the operation");
										return;
									}
									final TestStep step = testStepsSel.get(0);									
									final int index = data.indexOf(step);

									ContextMenu contextMenu = new ContextMenu();
									MenuItem importAsObjRepo = getMenuItem("/iaf/resources/32/","import2.png","Import locator From Obj_Repo");
									MenuItem importAsReusable = getMenuItem("/iaf/resources/32/","import2.png","Import Reusable block");
									MenuItem importAsTestData = getMenuItem("/iaf/resources/32/","import2.png","Import Single TestDataSet From TestData");
									MenuItem importAsMultipleTestData = getMenuItem("/iaf/resources/32/","import2.png","Import Multiple TestDataSet From TestData");
									importAsObjRepo.setOnAction(new EventHandler<ActionEvent>() {
										public void handle(ActionEvent event) {
											try {												
												String objRepo = "";
												// When more than one object-repository object is
												// listed, a picker chooses one; otherwise the
												// locator is read from the iAF-ObjRepo system
												// property.
												if (UserProperties.ListOfObjectRepoSelectedMultipleObjects.size() > 1) {
													objRepo = getSelectedMultipleObjects();													
												} else {
													objRepo = System.getProperty("iAF-ObjRepo");
												}
												if (objRepo == null || objRepo.trim().isEmpty()) {
													new InformationDialog("Warning").showAlertAndWait("Please export locator value from object repository and try again");
													return;
												}
												// The row is replaced by inserting the new object at
												// the old index and then removing the old object, so
												// the new object ends up at index.
												TestStep stepTmp = step.getNewObject(3, objRepo);
												data.add(index, stepTmp);
												data.remove(step);
												dirty = true;
												updateDataMgr(data);
												tableView.getSelectionModel().clearAndSelect(index);
											} catch (Exception e) {
												logger.info(e.getMessage());
											}
										}
									});
									importAsReusable.setOnAction(new EventHandler<ActionEvent>() {
										public void handle(ActionEvent event) {
											// Writes the chosen reusable-block path into the
											// locator and offers to set the action to
											// callFunction. This handler works on the row of the
											// clicked cell, not on the selection.
											String reusableLoc = getReusableSheet();
											if (reusableLoc == null || reusableLoc.trim().isEmpty()) { return; }
											TestStep stepImp = tc.getTableRow().getItem();
											int index = data.indexOf(stepImp);
											TestStep stepNew = stepImp.getNewObject(3, reusableLoc);
											String action = stepNew.getColumn2();
											if (action == null || action.trim().isEmpty() || !action.trim().equalsIgnoreCase("callFunction")) {
												ActionType response = new ConfirmationDialog("Warning - Inappropriate Action Found")
												.showAlertAndWait("Action name must be 'callFunction' To use this feature.\nDo you want to update it to 'callFunction'.", "Yes", "No");
											if (response == ActionType.YES) {
												stepNew.setColumn2("callFunction");
											}											
											}
											data.add(index, stepNew);
											data.remove(stepImp);
											dirty = true;
											updateDataMgr(data);
										}
									});
									importAsTestData.setOnAction(new EventHandler<ActionEvent>() {
										public void handle(ActionEvent event) {
											try {												
												String testData = System.getProperty("iAF-SingleTestData");
												if (testData == null || testData.trim().isEmpty()) {
													new InformationDialog("Warning").showAlertAndWait("Please export TestDataSet from Testdata and try again");
													return;
												}
												// The exported value has the form name=data. The
												// split limit of 2 keeps any later = inside the
												// data: "Set1=a=b" gives locator "Set1" and value
												// "a=b". With no = there is no second element, and
												// the resulting exception is logged by the catch
												// below.
												String[] testDataArr = testData.split("=", 2);
												String action = step.getColumn2();
												String sNo = step.getColumn1();
												TestStep stepTmp = step.getNewObject(3, testDataArr[0]);
												stepTmp = stepTmp.getNewObject(4, testDataArr[1]);
												if (action == null || action.trim().isEmpty() || !action.trim().equalsIgnoreCase("LoadSingleTestData")) {
													ActionType response = new ConfirmationDialog("Warning - Inappropriate Action Found")
															.showAlertAndWait("Action name must be 'LoadSingleTestData' To use this feature.\nDo you want to update it to 'LoadSingleTestData'.", "Yes", "No");
													if (response == ActionType.YES) {
														stepTmp = stepTmp.getNewObject(2, "LoadSingleTestData");
													}
												}
												// A serial number is needed because it is embedded
												// in the generated variable names. The input dialog
												// repeats until it returns a non-null value.
												if (sNo == null || sNo.trim().isEmpty()) {
													new InformationDialog("Warning").showAlertAndWait("Valid 'SrNo' is mandatory to use LoadSingleTestData Action, Please provide SrNo");
													InputDialog dialog = new InputDialog("LoadSingleTestData Action's SrNo");
													sNo = null;
													while (sNo == null) {														
														sNo = dialog.showAlertAndWait("Enter SrNo ");
													}
													stepTmp.setColumn1(sNo);
												}
												data.add(index, stepTmp);
												data.remove(step);
												dirty = true;
												updateDataMgr(data);
												tableView.getSelectionModel().clearAndSelect(index);
												
												// Each tab-separated variable name becomes
												// {V_<sno>_<name>}. For example, sNo 4 and
												// "user\tpass" give {V_4_user} and {V_4_pass} in the
												// variables tab.
												String testDataVars = System.getProperty("iAF-SingleTestDataVars");
												String[] vars = testDataVars.split("\t");
												for (int i = 0; i < vars.length; i++) {
													vars[i] = "{V_" + sNo + "_" + vars[i] + "}";
												}
												iAF_UI.controller.updateVariablesTab("Sno : "+sNo+", Action : LoadSingleTestData Variables:", vars);
												
											} catch (Exception e) {
												logger.info(e.getMessage());
											}
										}
									});
									importAsMultipleTestData.setOnAction(new EventHandler<ActionEvent>() {
										public void handle(ActionEvent event) {
											try {												
												// Works like the single import, with three
												// differences: the whole exported text goes into the
												// locator, a reusable block picked in a dialog goes
												// into the value, and the expected action is
												// executeTC_MultipleTestData.
												String testData = System.getProperty("iAF-MultipleTestData");
												if (testData == null || testData.trim().isEmpty()) {
													new InformationDialog("Warning").showAlertAndWait("Please export Multiple TestDataSet from Testdata and try again");
													return;
												}												
												String action = step.getColumn2();
												String sNo = step.getColumn1();
												TestStep stepTmp = step.getNewObject(3, testData);
												String reusableLoc = getReusableSheet();
												if (reusableLoc != null && !reusableLoc.trim().isEmpty()) {
													stepTmp.setColumn4(reusableLoc);
												} else {
													new InformationDialog("Warning").showAlertAndWait("Reusable block must be provided in value column to use this feature.\nYou can update the details anytime by right clicking on specified cell");
												}
												if (action == null || action.trim().isEmpty() || !action.trim().equalsIgnoreCase("executeTC_MultipleTestData")) {
													ActionType response = new ConfirmationDialog("Warning - Inappropriate Action Found")
															.showAlertAndWait("Action name must be 'executeTC_MultipleTestData' To use this feature.\nDo you want to update it to 'executeTC_MultipleTestData'.", "Yes", "No");
													if (response == ActionType.YES) {
														stepTmp.setColumn2("executeTC_MultipleTestData");
													}
												}
												if (sNo == null || sNo.trim().isEmpty()) {
													new InformationDialog("Warning").showAlertAndWait("Valid 'SrNo' is mandatory to use executeTC_MultipleTestData Action, Please provide SrNo");
													InputDialog dialog = new InputDialog("executeTC_MultipleTestData Action's SrNo");
													sNo = null;
													while (sNo == null) {														
														sNo = dialog.showAlertAndWait("Enter SrNo ");
													}
													stepTmp.setColumn1(sNo);
												}
												data.add(index, stepTmp);
												data.remove(step);
												dirty = true;
												updateDataMgr(data);
												tableView.getSelectionModel().clearAndSelect(index);
												
												String testDataVars = System.getProperty("iAF-MultipleTestDataVars");
												String[] vars = testDataVars.split("\t");
												for (int i = 0; i < vars.length; i++) {
													vars[i] = "{V_" + sNo + "_" + vars[i] + "}";
												}
												iAF_UI.controller.updateVariablesTab("Sno : "+sNo+", Action : executeTC_MultipleTestData Variables:", vars);
												
											} catch (Exception e) {
												logger.info(e.getMessage());
											}
										}
									});
									contextMenu.getItems().addAll(importAsObjRepo, importAsReusable,importAsTestData,importAsMultipleTestData);
									// The menu is bound to the cell only while the cell is
									// editable; at other times the cell's context menu is null.
									tc.contextMenuProperty().bind(Bindings.when(tc.editableProperty()).then(contextMenu).otherwise((ContextMenu) null));
								}
							}
						});
						return tc;
		            }
		});

		// The column numbers given to getNewObject are 1-based in table order: 1 serial number, 2
		// action, 3 locator, 4 value, 5 comments, 6 print step.
		locatorCol.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<TestStep, String>>() {
					public void handle(TableColumn.CellEditEvent<TestStep, String> t) {
						String newValue = t.getNewValue();
						int rowNum = t.getTablePosition().getRow();
						TestStep old = data.get(rowNum);
						TestStep newStep = old.getNewObject(3, newValue);
						data.set(rowNum, newStep);
						updateDataMgr(data);
					}
		});

		// Value cells center their text and offer two items on right click: a reusable-block
		// import and a break-point toggle.
		valueCol.setCellFactory(new Callback<TableColumn<TestStep, String>, TableCell<TestStep, String>>() {
			public TableCell<TestStep, String> call(TableColumn<TestStep, String> column) {
				FocusChangeTableCell<TestStep, String> tc = new FocusChangeTableCell<TestStep, String>(
						new DefaultStringConverter()) {
					@Override
					public void updateItem(String item, boolean empty) {
						super.updateItem(item, empty);
						setText(empty ? "" : getItem().toString());
						setGraphic(null);

					}
				};
				tc.setAlignment(Pos.CENTER);
				tc.setEditable(true);
				tc.setOnMouseClicked(new EventHandler<MouseEvent>() {
					@Override
					public void handle(MouseEvent event) {
						if (event.getButton() == MouseButton.SECONDARY) {
							TableRow row = tc.getTableRow();
							if (row == null) {
								return;
							}
							final TestStep step = (TestStep) row.getItem();
							if (step == null) { return; }
							// Create ContextMenu
							ContextMenu contextMenu = new ContextMenu();
							MenuItem importAsReusable = getMenuItem("/iaf/resources/32/","import2.png","Import Reusable block");
							MenuItem ToggleBreakPoint = getMenuItem("/iaf/resources/32/","BreakPoint.png","ToggleBreakPoint");							
							importAsReusable.setOnAction(new EventHandler<ActionEvent>() {
								public void handle(ActionEvent event) {
									String reusableLoc = getReusableSheet();
									if (reusableLoc == null || reusableLoc.trim().isEmpty()) { return; }
									TestStep step = tc.getTableRow().getItem();
									int index = data.indexOf(step);
									// Here the reusable path goes into the value column and the
									// suggested action is executeTC_MultipleTestData, whereas the
									// locator import suggests callFunction.
									TestStep stepNew = step.getNewObject(4, reusableLoc);
									String action = stepNew.getColumn2();
									if (action == null || action.trim().isEmpty() || !action.trim().equalsIgnoreCase("executeTC_MultipleTestData")) {
										ActionType response = new ConfirmationDialog("Warning - Inappropriate Action Found")
												.showAlertAndWait("Action name must be 'executeTC_MultipleTestData' To use this feature.\nDo you want to update it to 'executeTC_MultipleTestData'.", "Yes", "No");
										if (response == ActionType.YES) {
											stepNew.setColumn2("executeTC_MultipleTestData");
										}
									}
									data.add(index, stepNew);
									data.remove(step);
									dirty = true;
									updateDataMgr(data);
								}
							});
							ToggleBreakPoint.setOnAction(new EventHandler<ActionEvent>() {
								public void handle(ActionEvent event) {
									final TestStep step = tc.getTableRow().getItem();
									int index = data.indexOf(step);
									// Break points are keyed by serial number, so a row without
									// one cannot be marked.
									if(step.getColumn1().equals("") || step.getColumn1().length()==0){
										new InformationDialog().showAlertAndWait("Please add the Sr No to add the break point"
												, "/iaf/resources/information1.png");
										
									}else{
									System.out.println("index of the selected column is "+index+"  and data is "+step.getColumn2());
									// A listed serial number is removed and the row returns to the
									// normal style. Otherwise, unless it starts with //, it is
									// added and the row gets the debug style. Two rows that share
									// a serial number share one break point.
									if(listOfBreakPoints.contains(step.getColumn1())){
										listOfBreakPoints.remove(step.getColumn1());
										
										if(tc.getTableRow().getStyleClass().contains("table-view-row-debug-selection"))
										{
											tc.getTableRow().getStyleClass().remove("table-view-row-debug-selection");
									
											tc.getTableRow().getStyleClass().add("table-view-row-normal-selection");
										}
									}else if(!step.getColumn1().startsWith("//")){
										listOfBreakPoints.add(step.getColumn1());
										if(tc.getTableRow().getStyleClass().contains("table-view-row-normal-selection"))
										{
											tc.getTableRow().getStyleClass().remove("table-view-row-normal-selection");
										}
										tc.getTableRow().getStyleClass().add("table-view-row-debug-selection");
									}
									}
								}
							});
							contextMenu.getItems().addAll(importAsReusable,ToggleBreakPoint);
							tc.contextMenuProperty().bind(Bindings.when(tc.editableProperty()).then(contextMenu).otherwise((ContextMenu) null));
						}
					}
				});
				return tc;
			}
		});
		valueCol.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<TestStep, String>>() {
			public void handle(TableColumn.CellEditEvent<TestStep, String> t) {
				String newValue = t.getNewValue();
				int rowNum = t.getTablePosition().getRow();
				TestStep old = data.get(rowNum);
				TestStep newStep = old.getNewObject(4, newValue);
				data.set(rowNum, newStep);

				updateDataMgr(data);
			}
		});

		commentsCol.setCellFactory(FocusChangeTableCell.<TestStep> forTableColumn());
		commentsCol.setStyle("-fx-text-fill:green;-fx-font-style:italic;");
		commentsCol.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<TestStep, String>>() {
			public void handle(TableColumn.CellEditEvent<TestStep, String> t) {
				String newValue = t.getNewValue();
				int rowNum = t.getTablePosition().getRow();
				TestStep old = data.get(rowNum);
				TestStep newStep = old.getNewObject(5, newValue);
				data.set(rowNum, newStep);
				updateDataMgr(data);
			}
		});
		printStepCol.setCellFactory(FocusChangeTableCell.<TestStep> forTableColumn());
		printStepCol.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<TestStep, String>>() {
			public void handle(TableColumn.CellEditEvent<TestStep, String> t) {
				String newValue = t.getNewValue();
				int rowNum = t.getTablePosition().getRow();
				TestStep old = data.get(rowNum);
				TestStep newStep = old.getNewObject(6, newValue);
				data.set(rowNum, newStep);
				updateDataMgr(data);
			}
		});

		tableView.getSelectionModel().selectedIndexProperty().addListener(new RowSelectChangeListener());

		// With cell selection enabled, the key filters below can move between single cells instead
		// of whole rows.
		tableView.getSelectionModel().setCellSelectionEnabled(true);
		// Records the click count so the key filters can tell an edit opened by a double click
		// from one opened by typing.
		tableView.addEventFilter(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent mouseEvent) {
				click = mouseEvent.getClickCount();
			}
		});
		// Runs after each key release. Enter moves one row down in the same column, and arrow and
		// Tab keys move between cells while editing. The Action column is skipped entirely because
		// its combo box handles keys itself.
		tableView.addEventFilter(KeyEvent.KEY_RELEASED, new EventHandler<KeyEvent>() {
			@Override
			public void handle(KeyEvent event) {
				TablePosition focusedCellPos = tableView.getFocusModel().getFocusedCell();
				if (focusedCellPos.getTableColumn() == null || focusedCellPos.getTableColumn().getText().trim().equalsIgnoreCase("Action")) { return; }

				if (event.getCode() == KeyCode.ENTER) {
					click = 0;					
					// A row of -1 means no cell was focused when Enter was pressed, so the first
					// row is selected.
					if (enterPosition.getRow() == -1) {
						tableView.getSelectionModel().select(0);
					} else if (enterPosition.getRow() == (tableView.getItems().size() - 1)) {
						try {
							addRowAtEnd();
						} catch (Exception e) {
							logger.error("Exception Occured :"+e.getMessage());
						}
					}
					if (enterPosition.getRow() < (tableView.getItems().size() - 1)) {
						try {
							tableView.getSelectionModel().clearAndSelect(enterPosition.getRow() + 1 ,
									enterPosition.getTableColumn());
							tableView.getFocusModel().focus(enterPosition.getRow() + 1 ,enterPosition.getTableColumn());
							// Navigation also calls updateDataMgr, which records nothing when no value changed.
							updateDataMgr(data);
						} catch (Exception e) {
							tableView.getSelectionModel().clearAndSelect(enterPosition.getRow() + 1 , enterPosition.getTableColumn());
							tableView.getFocusModel().focus(enterPosition.getRow() + 1, enterPosition.getTableColumn());
						}
					}					
					return;
				}
				// A false value means the user is moving the caret inside an editor opened by a
				// double click or F2, so the cell is not changed.
				if (!cellChnge) {
					return;
				}
				TablePosition pos = tableView.getFocusModel().getFocusedCell();
				if ((event.getCode() == KeyCode.RIGHT || event.getCode() == KeyCode.TAB) && tableView.getEditingCell() != null) {
					// Right or Tab in the last column, like Left in the first, keeps focus on the
					// same cell and only clears the selection.
					if ((pos.getColumn() + 1) >= tableView.getColumns().size()) {
						tableView.getSelectionModel().clearSelection();
						tableView.getFocusModel().focus(pos.getRow(), pos.getTableColumn());
						return;
					} else {
						TableColumn column = tableView.getColumns().get(pos.getColumn() + 1);
						try {
							tableView.getSelectionModel().clearAndSelect(pos.getRow(), column);
						} catch (Exception e) {
							tableView.getSelectionModel().clearAndSelect(pos.getRow(), column);
						}
						updateDataMgr(data);
					}
				} else if (event.getCode() == KeyCode.LEFT && tableView.getEditingCell() != null) {
					if ((pos.getColumn() - 1) < 0) {
						tableView.getSelectionModel().clearSelection();
						tableView.getFocusModel().focus(pos.getRow(), pos.getTableColumn());
						return;
					} else {
						TableColumn column = tableView.getColumns().get(pos.getColumn() - 1);
						try {
							tableView.getSelectionModel().clearAndSelect(pos.getRow(), column);
						} catch (Exception e) {
							tableView.getSelectionModel().clearAndSelect(pos.getRow(), column);
						}
						updateDataMgr(data);
					}
				} else if (event.getCode() == KeyCode.UP) {
					// Without an active edit, Up and Down only reselect the focused cell, which
					// drops any other selected cells.
					if (tableView.getEditingCell() == null) {						
						tableView.getSelectionModel().clearAndSelect(pos.getRow(),pos.getTableColumn());
						return;
					}
					if (pos.getRow() <= 0) {
						tableView.getSelectionModel().clearSelection();
						tableView.getFocusModel().focus(pos.getRow(), pos.getTableColumn());
						return;
					}					
					// Row 0 has already returned above, so rowNum is always the row above.
					int rowNum = pos.getRow() <= 0 ? pos.getRow() : pos.getRow() - 1;
					try {
						tableView.getSelectionModel().clearAndSelect(rowNum, pos.getTableColumn());
						tableView.getFocusModel().focus(rowNum, pos.getTableColumn());
					} catch (Exception e) {
						tableView.getSelectionModel().clearAndSelect(rowNum, pos.getTableColumn());
						tableView.getFocusModel().focus(rowNum, pos.getTableColumn());
					}
					updateDataMgr(data);
				}
				if (event.getCode() == KeyCode.DOWN) {
					if (tableView.getEditingCell() == null) {
						tableView.getSelectionModel().clearAndSelect(pos.getRow(),pos.getTableColumn());
						return;
					}					
					// The last row, data.size() - 1, keeps focus; any other row moves one down.
					if (pos.getRow() >= data.size() - 1) {
						tableView.getSelectionModel().clearSelection();
						tableView.getFocusModel().focus(pos.getRow(), pos.getTableColumn());
						return;
					}					
					int rowNum = (pos.getRow() >= data.size() - 1) ? pos.getRow(): pos.getRow() + 1;
					try {
						tableView.getSelectionModel().clearAndSelect(rowNum, pos.getTableColumn());
						tableView.getFocusModel().focus(rowNum, pos.getTableColumn());
					} catch (Exception e) {
						tableView.getSelectionModel().clearAndSelect(rowNum, pos.getTableColumn());
						tableView.getFocusModel().focus(rowNum, pos.getTableColumn());
					}
					updateDataMgr(data);
				}
			}
		});
		// Runs before the table handles a key press. It records the cell for Enter, starts editing
		// on F2, letters, digits, Backspace or Tab, and flags caret navigation inside an open
		// editor.
		tableView.addEventFilter(KeyEvent.KEY_PRESSED, new EventHandler<KeyEvent>() {
			@Override
			public void handle(KeyEvent event) {
				TablePosition focusedCellPos = tableView.getFocusModel().getFocusedCell();
				if (focusedCellPos.getTableColumn() == null) {
					return;
				}
				// In the Action column only the editing cell is remembered, and the key is left to
				// the combo box.
				if (focusedCellPos.getTableColumn().getText().trim().equalsIgnoreCase("Action")) {
					enterPosition = tableView.getEditingCell();
					return;
				}
				cellChnge = true;
				if (event.getCode() == KeyCode.ENTER) {
					enterPosition = tableView.getFocusModel().getFocusedCell();
					return;
				}
				if (event.getCode() == KeyCode.F2) {
					TablePosition focusedCellPosition = tableView.getFocusModel().getFocusedCell();
					tableView.edit(focusedCellPosition.getRow(),focusedCellPosition.getTableColumn());
					// F2 counts as a double click, so later arrow keys move the caret instead of
					// the cell.
					click = 3;
					return;
				}
				if (tableView.getEditingCell() == null) {					
					// Typing a letter or digit on a cell that is not being edited starts editing
					// it.
					if (event.getCode().isLetterKey() || event.getCode().isDigitKey()) {
						TablePosition focusedCellPosition = tableView.getFocusModel().getFocusedCell();
						tableView.edit(focusedCellPosition.getRow(),focusedCellPosition.getTableColumn());
					}					
					if (event.getCode() == KeyCode.BACK_SPACE) {
						TablePosition focusedCellPosition = tableView.getFocusModel().getFocusedCell();
						int row = focusedCellPosition.getRow();
						// getNewObject takes 1-based column numbers, so table column index col
						// maps to col + 1.
						int col = focusedCellPosition.getColumn();
						// Backspace installs a new row object with the value emptied and records
						// it before editing starts, so undo brings the value back.
						data.set(row, data.get(row).getNewObject(col + 1, ""));
						updateDataMgr(data);
						tableView.edit(focusedCellPosition.getRow(),focusedCellPosition.getTableColumn());
						return;
					}
					if (event.getCode() == KeyCode.TAB) {
						TablePosition focusedCellPosition = tableView.getFocusModel().getFocusedCell();
						tableView.edit(focusedCellPosition.getRow(),focusedCellPosition.getTableColumn());
						return;
					}
				}
				if (tableView.getEditingCell() != null && click > 1
						&& (event.getCode().isArrowKey() || event.getCode().isNavigationKey())) {
					cellChnge = false;
					return;
				}
			}
		});
		logger.traceExit();
	}

	/**
	 * Keeps the navigator tree root for createReusableBlock, then loads the tab.
	 */
	public boolean showTabData(String dirPath, String wbName, String sheetName, TreeItem<String> root) {
		logger.traceEntry();
		this.root = root;
		boolean res = showTabData(dirPath, wbName, sheetName);
		logger.traceExit();
		return res;
	}

	@Override
	public boolean showTabData(String dirPath, String fileName, String sheetName) {
		logger.traceEntry("Directory path :"+dirPath+" Workbook name : "+fileName+"Sheet name : "+sheetName);
		boolean res = true;
		this.fileName = fileName;
		this.tabName = sheetName;
		this.dirPath = dirPath;
		// The workbook path. For a CSV tab, fileName is a folder and tabName is the CSV file
		// inside it, as updateTabData reads it.
		String filePath = dirPath+IAFProperties.FILE_SEPARATOR+fileName;
		file = new File(filePath);
		
		currentFileOpened=filePath+IAFProperties.FILE_SEPARATOR+sheetName; 
		// testcase is sheetName[relative path]: the root folder and its separator are cut off and
		// separators become /. With root /w/TestCases, dirPath equal to it, fileName Login and
		// sheet a.csv, the result is a.csv[Login].
		if (dirPath.endsWith(IAFProperties.PATH_TO_TESTCASES_FOLDER)) {
			int len = IAFProperties.PATH_TO_TESTCASES_FOLDER.length();
			filePath = filePath.substring(len + 1).replace(IAFProperties.FILE_SEPARATOR,"/");
			testcase = sheetName+ "[" + filePath + "]";
		} else {
			int len = IAFProperties.PATH_TO_REUSABLE_BLOCKS_FOLDER.length();
			filePath = filePath.substring(len+1).replace(IAFProperties.FILE_SEPARATOR, "/");
			testcase = sheetName+ "[" + filePath + "]";
		}
		// A tab opened during a run starts with the run-related buttons disabled.
		if (iAF_UI.controller.isExecutionUnderWay()) {
			disableBtnsOnExecution();
		}		
		res = updateTabData();
		// Outside the test-case folder, the run and debug controls leave the toolbar.
		// Object-repository and TestData folders also lose the IF, reusable-block and
		// comment-toggle buttons.
		if (!dirPath.contains(IAFProperties.TESTCASES_FOLDER_NAME)) {
			toolBar.getItems().remove(btnRun);
			toolBar.getItems().remove(runSeparator);
			toolBar.getItems().remove(btnReusableBlock);
			toolBar.getItems().remove(debugTestCase);
			toolBar.getItems().remove(continueExecution);
			toolBar.getItems().remove(goToNextBreakPoint);
			toolBar.getItems().remove(stopExecution);
			toolBar.getItems().remove(goToNextStep);
		}
		if (dirPath.contains(IAFProperties.OBJECT_REPOSITORY_FOLDER_NAME)
				|| dirPath.contains("TestData")) {
			toolBar.getItems().remove(btnIf);
			toolBar.getItems().remove(btnReusableBlock);
			toolBar.getItems().remove(btnToggleComments);
		}		
		logger.traceExit();
		return res;
	}	

	@Override
	public boolean updateTabData() {
		logger.traceEntry();
		boolean res = true;
		actionChoice.clear();
		actionChoice.addAll(LibraryActionsLoader.getActionsListUpdated(true));
		Workbook workbook = null;
		if (!tabName.endsWith(".csv")) {			
			try {
				FileInputStream fis = new FileInputStream(file);
				workbook = WorkbookFactory.create(fis);
				sheet = workbook.getSheet(tabName);
				fis.close();
				System.gc();
			} catch (InvalidFormatException e) {
				logger.error("Exception Occured :"+e.getMessage());
				return false;
			} catch (IOException e) {
				logger.error("Exception Occured :"+e.getMessage());
				return false;
			}			
			data.clear();
			// Excel path: the first row is a header and is skipped. Each later row becomes a
			// TestStep built from cells 0 to 5 in order.
			Iterator<Row> rows = sheet.iterator();
			Row colsRow = null;
			if (rows.hasNext()) {
				colsRow = rows.next();				
			}
			while (rows.hasNext()) {
				Row row = rows.next();
				if (row == null) { continue; }
				// getrowdata fills TestStepList from the row; its entries are read by index and
				// then cleared for the next row.
				getrowdata(row, 6);
				data.add(new TestStep(TestStepList.get(0), TestStepList.get(1), TestStepList.get(2),
						TestStepList.get(3), TestStepList.get(4), TestStepList.get(5)));
				TestStepList.clear();
			}
			tableView.setItems(data);
			updateDataMgr(data);
			// A sheet with no rows gets a header row (SNO, ACTION, LOCATOR, VALUE, COMMENT,
			// blank), and the workbook is written back to the same file.
			if (colsRow == null) {
				colsRow = sheet.createRow(0);
				colsRow.createCell(0).setCellValue("SNO");
				colsRow.createCell(1).setCellValue("ACTION");
				colsRow.createCell(2).setCellValue("LOCATOR");
				colsRow.createCell(3).setCellValue("VALUE");
				colsRow.createCell(4).setCellValue("COMMENT");
				colsRow.createCell(5).setCellValue("");

				try (FileOutputStream fileOut = new FileOutputStream(file)) {
					workbook.write(fileOut);
				 	fileOut.close();
				 	System.gc();
				} catch (IOException e) {
					res = false;
					logger.error("Exception Occured :"+e.getMessage());
				}
			}
		} else {
			// CSV path: the tab is the file dirPath/fileName/tabName, read as UTF-8 with the RFC
			// 4180 parser. This file has no header row.
			String filePath = dirPath+IAFProperties.FILE_SEPARATOR+fileName+IAFProperties.FILE_SEPARATOR+tabName;			
			data.clear();
			RFC4180Parser rfc4180Parser = new RFC4180ParserBuilder().build();
			try {
				Reader reader = Files.newBufferedReader(Paths.get(filePath), StandardCharsets.UTF_8);
				CSVReaderBuilder csvReaderBuilder = new CSVReaderBuilder(reader).withCSVParser(rfc4180Parser);
							
				String[] nextRecord;
				try (CSVReader csvReader = csvReaderBuilder.build()) {
					while ((nextRecord = csvReader.readNext()) != null) {
						// Records with five or fewer fields, such as a blank line, become an empty
						// row so that row positions still match the file.
						if (nextRecord.length <= 5) {
							data.add(new TestStep("","","","","",""));
							continue;
						}
						String step = nextRecord[0];
						if (step.contains("\"")) {
							step = step.replace("\"", "");
						}
						String action = nextRecord[1];
						String locator = nextRecord[2];
						String value = nextRecord[3];
						String comment = nextRecord[4];
						String reportStatus = nextRecord[5];
						// Fields 4 and 5 go in swapped order: the fifth constructor argument takes
						// field 5 and the sixth takes field 4. saveTab swaps them back when
						// writing.
						data.add(new TestStep(step, action, locator, value, reportStatus,comment));
						TestStepList.clear();
					}
					tableView.setItems(data);
					updateDataMgr(data);
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		// updateDataMgr above sets dirty and dirtyTab. They are cleared here because the table now
		// matches the file.
		if (dirtyTab) {
			iAF_UI.controller.clearDirtyTab(tabName, fileName, dirPath);
			dirtyTab = false;
		}
		dirty = false;
		logger.traceExit();
		return res;
	}

	/**
	 * Adds one string per cell from 0 to columns-1 to TestStepList. Missing or blank cells become
	 * a single space, and text cells give their text. Numeric cells are first changed to text
	 * cells in the loaded workbook. Cells of any other type add nothing.
	 */
	private void getrowdata(Row row, int columns) {
		logger.traceEntry();
		for (int i = 0; i < columns; i++) {
			Cell cell = row.getCell(i);
			if (cell == null) {
				TestStepList.add(" ");
				continue;
			}
			if (cell.getCellType() == Cell.CELL_TYPE_BLANK) {
				TestStepList.add(" ");
				continue;
			} else {
				if (cell.getCellType() == Cell.CELL_TYPE_STRING) {
					TestStepList.add(cell.getStringCellValue());

				}
				if (cell.getCellType() == Cell.CELL_TYPE_NUMERIC) {
					cell.setCellType(Cell.CELL_TYPE_STRING);
					TestStepList.add(cell.getStringCellValue());

				}

			}

		}
		logger.traceExit();
	}

	@FXML
	void addTestStepActionPerformed(ActionEvent event) {
		logger.traceEntry();
		int row = data.size();
		TestStep testStep = new TestStep("", "", "", "", "", "");

		int index = tableView.getSelectionModel().getSelectedIndex();
		if (index >= 0) {
			row = index;
			data.add(index, testStep);
		} else {
			data.add(testStep);
		}
		setFocus(row);
		dirty = true;
		updateDataMgr(data);
		logger.traceExit();
	}

	@FXML
	void cutTestStepsActionPerformed(ActionEvent event) {
		logger.traceEntry();
		ObservableList<TestStep> testStepsCut = tableView.getSelectionModel().getSelectedItems();
		if (testStepsCut == null || testStepsCut.isEmpty()) { return; }
		DataCopierHelper.tcEditorPasteStepsClear();
		DataCopierHelper.setTcEditorStepsPaste(testStepsCut, true);
		// removeAll drops every element of data that is contained in the selection, not only the
		// selected positions.
		data.removeAll(testStepsCut);
		dirty = true;
		tableView.getSelectionModel().clearSelection();
		updateDataMgr(data);
		logger.traceExit();
	}

	@FXML
	void copyTestStepsActionPerformed(ActionEvent event) {
		logger.traceEntry();
		ObservableList<TestStep> testStepsCopy = tableView.getSelectionModel().getSelectedItems();
		if (testStepsCopy == null || testStepsCopy.isEmpty()) { return; }
		DataCopierHelper.tcEditorPasteStepsClear();
		DataCopierHelper.setTcEditorStepsPaste(testStepsCopy, false);
		tableView.getSelectionModel().clearSelection();
		logger.traceExit();
	}

	@FXML
	void pasteTestStepsActionPerformed(ActionEvent event) {
		logger.traceEntry();
		List<TestStep> tcEditorStepsPaste = DataCopierHelper.getTcEditorStepsPaste();
		if (tcEditorStepsPaste == null || tcEditorStepsPaste.isEmpty()) { return; }
		int index = tableView.getSelectionModel().getSelectedIndex();
		if (index < 0) {
			index = 0;
		}
		for (int i = 0; i < tcEditorStepsPaste.size(); i++) {
			try {
				data.add(index + i, tcEditorStepsPaste.get(i).clone());
			} catch (CloneNotSupportedException e) {
				logger.error("Exception Occured :"+e.getMessage());
			}
		}
		dirty = true;
		tableView.getSelectionModel().clearSelection();
		updateDataMgr(data);
		logger.traceExit();
	}

	@FXML
	void deleteTestStepsActionPerformed(ActionEvent event) {
		logger.traceEntry();
		ObservableList<TestStep> testStepsDelete = tableView.getSelectionModel().getSelectedItems();
		if (testStepsDelete == null || testStepsDelete.isEmpty()) { return; }
		data.removeAll(testStepsDelete);
		dirty = true;
		updateDataMgr(data);
		logger.traceExit();
	}

	@FXML
	void moveUpTestStepsActionPerformed(ActionEvent event) {
		logger.traceEntry();
		ObservableList<TestStep> testStepsCut = tableView.getSelectionModel().getSelectedItems();
		if (testStepsCut == null || testStepsCut.isEmpty()) { return; }
		int index = data.indexOf(testStepsCut.get(0)) - 1;
		if (index < 0) { return; }
		// The selection is copied because clearSelection below empties the live selection list.
		List<TestStep> testSteps = new ArrayList<TestStep>();
		for (TestStep tstep : testStepsCut) {
			testSteps.add(tstep);
		}
		try {
			tableView.getSelectionModel().clearSelection();
			for (TestStep step : testSteps) {
				// Rows A, B, C with C selected: the clone goes in at 1, giving A, C', B, C, and
				// removing C leaves A, C', B.
				index = (data.indexOf(step) - 1);
				data.add(index, step.clone());
				data.remove(step);
			}
		} catch (CloneNotSupportedException e) {
			logger.error("Exception Occured :"+e.getMessage());
		}
		dirty = true;
		updateDataMgr(data);
		logger.traceExit();
	}

	@FXML
	void moveDownTestStepsActionPerformed(ActionEvent event) {
		logger.traceEntry();
		ObservableList<TestStep> testStepsCutTmp = tableView.getSelectionModel().getSelectedItems();
		if (testStepsCutTmp == null || testStepsCutTmp.isEmpty()) { return; }
		int index = (data.indexOf(testStepsCutTmp.get(testStepsCutTmp.size() - 1)) + 1);
		if (index >= data.size()) { return; }
		List<TestStep> testStepsCut = new ArrayList<TestStep>();
		for (TestStep tstep : testStepsCutTmp) {
			testStepsCut.add(tstep);
		}
		try {
			tableView.getSelectionModel().clearSelection();
			for (int i = testStepsCut.size() - 1; i >= 0; i--) {
				TestStep step = testStepsCut.get(i);
				// Rows A, B, C with A selected: the target is 1, removing A gives B, C, and
				// inserting the clone at 1 gives B, A', C.
				index = data.indexOf(step) + 1;
				TestStep steptmp = step.clone();
				data.remove(step);
				data.add(index, steptmp);
			}
		} catch (CloneNotSupportedException e) {
			logger.error("Exception Occured :"+e.getMessage());
		}
		dirty = true;
		updateDataMgr(data);
		logger.traceExit();
	}

	@FXML
	void saveTestStepsActionPerformed(ActionEvent event) {
		logger.traceEntry();
		if(!dirty){
			logger.info("No changes are there to save");
		}else if (saveTab(true)) {
			logger.info("Sheet : '" + tabName + "' in file: '" + file.getName()+ "' saved successfully");
		}
		Boolean reusableblockstatus = false;
		// The controller validates test cases and reusable blocks differently, and this flag tells
		// it which one this tab holds.
		if (dirPath.contains(IAFProperties.REUSABLE_BLOCKS_FOLDER_NAME)) {
			reusableblockstatus = true;
		}
		if (!errorDisplayed) {
			errorDisplayed = false;
			boolean status_ValidateTests = iAF_UI.controller.ValidateTestcaseFromTCEditor(testcase, reusableblockstatus);
			if (!status_ValidateTests) {
				dirty = true;
				iAF_UI.controller.createDirtyTab(tabName, fileName, dirPath);
			}
		}
		errorDisplayed = false;
		logger.traceExit();
	}
	
	@Override
	public boolean saveTab(boolean alertOnFail) {
		logger.traceEntry();
		if(!dirty){
			return true;
		}
		boolean isValid = true;
		// executionUnderWay is the main controller's static flag; a save made during a run is
		// recorded in savedStatus.
		if(iAF_Controller.executionUnderWay){
			savedStatus = "saved";
		}
		String sno = "";
		String actionVal = "";
		int rowNum = 0;
		// rowNum counts from 1. Together with sno and actionVal it still describes the failing row
		// after the break, so the message names it: a bad action in the third row reports Row
		// num:3.
		for (TestStep teststep : data) {
			rowNum++;
			sno = teststep.getColumn1().trim();
			if (sno.startsWith("//") || sno.toLowerCase().startsWith("comment"))
				continue; // no validation
			actionVal = teststep.getColumn2() == null ? "" : teststep.getColumn2();
			if (actionVal.trim().isEmpty()) {
				// A row with an empty action is skipped only when the whole row is empty;
				// otherwise the save fails.
				if (teststep.isEmpty()) {
					continue;
				} else {
					isValid = false;
				}
			}
			if (!isValid) {
				break;
			}
			boolean isMatched = false;
			for (String choiceVal : actionChoice) {
				if (actionVal.trim().equalsIgnoreCase(choiceVal)) {
					isMatched = true;
					break;
				}
			}
			if (!isMatched) {
				isValid = false;
				break;
			}
		}
		if (!isValid) {
			errorDisplayed = true;
			if(alertOnFail){
				new InformationDialog().showAlertAndWait(
						"Test case cannot be saved.\nOne or more actions are either invalid or empty.\n "
						+ "Please refer Sr No. "+sno+" or Row num:"+rowNum+" and action: "+actionVal,
						"/iaf/resources/information1.png");
				logger.debug("There is no keyword by the name: \"" + actionVal + "\" in MAGiX. \n "
						+ "Please refer Row number " + rowNum + " & Sr No " + sno );
			}
			return false;
		}
		//Condition to check the status of the file whether any other process is using the file
		RandomAccessFile fos = null;
		try {
			// When the path is not a regular file, as for a CSV tab whose fileName is a folder,
			// the CSV file inside that folder is used.
			if (!file.isFile()) {
				String fileToSave= dirPath + IAFProperties.FILE_SEPARATOR + fileName+ IAFProperties.FILE_SEPARATOR+tabName;
				file = new File(fileToSave);
			}
			// Opening in rw mode fails if the file cannot be opened for reading and writing. The
			// handle is only a check and is closed in finally.
			fos = new RandomAccessFile(file, "rw");
			fos.getChannel();
		} catch (Exception e) {
			logger.error("Exception Occured:File is using by other programs, Please close the file and try again.");
			if(alertOnFail){
				new InformationDialog("Warn").showAlertAndWait("File is using by other programs , "
						+ "Please close the file and try again","/iaf/resources/information1.png");
		     }
			return false;
		}finally {
				if (fos != null) {
					try {
						fos.close();
						fos=null;
						System.gc();
					} catch (IOException e) {
						logger.error("Exception occured while closing the RandomAccessFile instance"+e.getMessage());
					}
				}				
		}
		boolean isSaved = false;		
		try{
			// Opening this stream empties the file before any row is written.
			FileOutputStream fileOutputStream= new FileOutputStream(file);
			boolean dirtyStatus=false;
			CSVWriter writer=new CSVWriter(new OutputStreamWriter(fileOutputStream, StandardCharsets.UTF_8)); 
		
			for (int i = 0; i < data.size(); i++) {
				TestStep teststep = data.get(i);				
				// Rows are written in file order: sno, action, locator, value, column6, column5. A
				// row whose getColumnSize is not 6 is left out with a warning and keeps the tab
				// marked dirty.
				if (teststep.getColumnSize() == 6) {
					String[] row =  {teststep.getColumn1(), teststep.getColumn2(), teststep.getColumn3(),
							teststep.getColumn4(), teststep.getColumn6(), teststep.getColumn5()};
					writer.writeNext(row);
                   
				}else {					
					dirtyStatus = true;
					isSaved=false;
					new InformationDialog().showAlertAndWait("Please check the double quotes",
							"/iaf/resources/information1.png");
				}
			}
			// Closing the writer flushes it and closes the underlying stream.
			writer.close();			
			if (!dirtyStatus) {
				iAF_UI.controller.clearDirtyTab(tabName, fileName, dirPath);
				dirty = false;
				dirtyTab = false;
			}
			isSaved = true;
		}catch (IOException e) {
			e.printStackTrace();
		}
		logger.traceExit();
		return isSaved;
	}

	@FXML
	void indent(ActionEvent event) {
		logger.traceEntry();
		int dataSize = data.size();
		Stack<Boolean> condVal = new Stack<Boolean>();
		for (int i = 0; dataSize > 0 && i < dataSize; i++) {
			String val = data.get(i).getColumn2();
			if (val == null) {
				continue;
			}
			// Trimming drops any old indentation, so running indent twice gives the same result.
			val = val.trim();
			int condValSize = condVal.isEmpty() ? 0 : condVal.size();
			condValSize = (val.toUpperCase().equals("ELSE") || val.toUpperCase().equals("END_IF") || val.toUpperCase().equals("END WHILE")) ? condValSize - 1 : condValSize;
			String colVal = val;
			// A stray END_IF makes condValSize -1, and the loop then adds no spaces.
			for (int spaces = condValSize * 4; spaces > 0; spaces--) {
				colVal = " " + colVal;
			}
			TestStep old = data.get(i);
			TestStep newStep = old.getNewObject(2, colVal);
			data.set(i, newStep);
			if (val.equalsIgnoreCase("IF") || val.equalsIgnoreCase("WHILE")) {
				condVal.push(true);
			} else if (val.equalsIgnoreCase("END_IF") || val.equalsIgnoreCase("END WHILE")) {
				// An END_IF or END WHILE with no open block finds the stack empty; the exception
				// is ignored so the pass continues.
				try {
					condVal.pop();
				} catch (EmptyStackException ee) {
				}
			}
		}
		dirty = true;
		updateDataMgr(data);
		logger.traceExit();
	}

	@FXML
	void undoTestStepsActionPerformed(ActionEvent event) {
		logger.traceEntry();
		if(dataMgr.size() == 1){
			return;
		}
		// Undo moves to the snapshot before the one shown, if one exists.
		int index = dataMgrIndex;
		if(index > 0){
			dataMgrIndex = index - 1;
			List<TestStep> snapshot = dataMgr.get((index-1));
			data.setAll(snapshot);
			tableView.setItems(data);
			dirty = true;
			if(!dirtyTab){
				iAF_UI.controller.createDirtyTab(tabName, fileName, dirPath);
				dirtyTab = true;
			}
		}
		logger.traceExit();
	}

	@FXML
	void redoTestStepsActionPerformed(ActionEvent event) {
		logger.entry(dataMgr.size());
		if(dataMgr.size() == 1){
			return;
		}
		int index = dataMgrIndex;
		if((index+1) < dataMgr.size()){
			dataMgrIndex = index + 1;
			List<TestStep> snapshot = dataMgr.get((index+1));
			data.setAll(snapshot);
			tableView.setItems(data);
			dirty = true;
			if(!dirtyTab){
				iAF_UI.controller.createDirtyTab(tabName, fileName, dirPath);
				dirtyTab = true;
			}
		}
		logger.traceExit();
	}

	@FXML
	void ifActionPerformed(ActionEvent event) {
		logger.traceEntry();
		int row = data.size();
		TestStep testStepIf = new TestStep("", "IF", "", "", "", "");
		TestStep testStepElse = new TestStep("", "ELSE", "", "", "", "");
		TestStep testStepEndIf = new TestStep("", "END_IF", "", "", "", "");
		TestStep testStep = new TestStep("", "", "", "", "", "");
		int index = tableView.getSelectionModel().getSelectedIndex();
		try {
			if (index >= 0) {
				row = index;
				data.add(index++, testStepIf);
				data.add(index++, testStep);
				data.add(index++, testStepElse);
				data.add(index++, testStep.clone());
				data.add(index++, testStepEndIf);
			} else {
				data.add(testStepIf);
				data.add(testStep);
				data.add(testStepElse);
				data.add(testStep.clone());
				data.add(testStepEndIf);
			}
		} catch (CloneNotSupportedException e) {
			logger.error("Exception Occured :"+e.getMessage());
		}
		setFocus(row);
		dirty = true;
		updateDataMgr(data);
		logger.traceExit();
	}

	@FXML
	void commentsActionPerformed(ActionEvent event) {
		logger.traceEntry();
		ObservableList<TestStep> testStepsSel = tableView.getSelectionModel().getSelectedItems();
		if (testStepsSel == null || testStepsSel.isEmpty()) { return; }
		boolean commentReq = false;
		for (TestStep teststep : testStepsSel) {
			if (teststep.getColumn1() == null || teststep.getColumn1().trim().startsWith("//")) {
				continue;
			} else {
				commentReq = true;
				break;
			}
		}
		List<TestStep> testSteps = new ArrayList<TestStep>();
		for (TestStep tstep : testStepsSel) {
			testSteps.add(tstep);
		}
		try {
			tableView.getSelectionModel().clearSelection();
			for (TestStep step : testSteps) {
				int index = data.indexOf(step);
				TestStep stepTmp = null;
				if (commentReq) {
					stepTmp = step.getNewObject(1, "//" + step.getColumn1());
				} else {
					stepTmp = step.getNewObject(1, step.getColumn1().substring(2));
				}
				data.add(index, stepTmp);
				data.remove(step);
			}
		} catch (Exception e) {
			logger.error("Exception Occured :"+e.getMessage());
		}
		dirty = true;
		tableView.getSelectionModel().clearSelection();
		updateDataMgr(data);
		logger.traceExit();
	}

	@FXML
	void reusableBlockActionPerformed(ActionEvent event) {
		logger.traceEntry();
		ObservableList<TestStep> testStepsSel = tableView.getSelectionModel().getSelectedItems();
		if (testStepsSel == null || testStepsSel.isEmpty()) { return; }
		try {
			String[] reusableLoc = createReusableBlock(testStepsSel);
			if (reusableLoc == null) { return; }
			String folderName = reusableLoc[0];
			String workbookName = reusableLoc[1];
			// workbookName always ends in .csv here, so cutting at the last dot leaves the name
			// that was typed.
			String workbookNameOnly = workbookName.substring(0, workbookName.lastIndexOf("."));
			String locator = folderName + "." + workbookNameOnly;
			// The callFunction row goes where the first selected row was, before removeAll takes
			// out the selected rows.
			int index = data.indexOf(testStepsSel.get(0));
			TestStep step = new TestStep("", "callFunction", locator.toString(), "", "", "");
			data.add(index, step);
			data.removeAll(testStepsSel);
			dirty = true;
			updateDataMgr(data);
			iAF_UI.controller.initialize();
		} catch (Exception e) {
			logger.error("Exception Occured :"+e.getMessage());
		}
		logger.traceExit();
	}

	/**
	 * Asks for a folder and a file name in a modal dialog, writes the rows to <reusable
	 * folder>/<folder>/<name>.csv and adds the file to the navigator tree under root. Returns
	 * {folder, name + ".csv"}, or null when either name is empty or <name>.csv already exists there.
	 */
	private String[] createReusableBlock(ObservableList<TestStep> testStepsSel) throws Exception {
		logger.traceEntry();
		Stage window = new Stage();
		window.initModality(Modality.APPLICATION_MODAL);
		window.setMinHeight(100.0);
		window.setTitle("Sheet Name");
		window.getIcons().add(new Image(getClass().getResourceAsStream("/iaf/resources/logo.png")));
		window.setMinHeight(100.0);
		window.setMinWidth(250.0);
		Label folderlabel = new Label("Enter Folder Name");
		Label booklabel = new Label("Enter File Name");
		Button enter = new Button("OK");
		enter.setAlignment(Pos.BOTTOM_CENTER);
		TextField folderVal = new TextField();
		folderVal.setPromptText("Enter Folder Name");
		TextField bookVal = new TextField();
		bookVal.setPromptText("Enter file Name");
		VBox vBox = new VBox();
		vBox.setAlignment(Pos.CENTER);
		vBox.getChildren().addAll(folderlabel, folderVal, booklabel, bookVal, enter);
		Scene scene = new Scene(vBox);
		window.setScene(scene);
		// Escape closes the dialog and clears both names, so the method returns null.
		window.addEventHandler(KeyEvent.KEY_RELEASED, event -> {
			if (event.getCode() == KeyCode.ESCAPE) {
				window.close();
				folderName=null;
				bookName=null;
			}
		});
		// Enter moves from the folder field to the file field. Enter in the file field, or OK,
		// submits the dialog.
		folderVal.setOnKeyReleased(event -> {
			if (event.getCode() == KeyCode.ENTER) {
				bookVal.requestFocus();
				return;
			}
		});
		bookVal.setOnKeyReleased(event -> {
			if (event.getCode() == KeyCode.ENTER) {
				setReusableBlockDetails(window,folderVal,bookVal);
			}
		});
		enter.setOnAction(event -> {
			setReusableBlockDetails(window,folderVal,bookVal);
		});
		enter.setOnKeyReleased(event -> {
			if (event.getCode() == KeyCode.ENTER) {
				setReusableBlockDetails(window,folderVal,bookVal);
			}
		});
		// Blocks until setReusableBlockDetails or Escape closes the window; folderName and
		// bookName carry the result.
		window.showAndWait();
		if (bookName == null || folderName == null || bookName.trim().isEmpty() || folderName.trim().isEmpty()) {
			return null;
		}
		String[] result = new String[2];
		result[0] = null;
		String destPath = IAFProperties.PATH_TO_REUSABLE_BLOCKS_FOLDER;
		File destFile = null;
		if (folderName != null && !folderName.trim().isEmpty()) {
			// One leading and one trailing backslash are dropped, so \Login\ becomes Login;
			// forward slashes are kept.
			folderName = folderName.startsWith("\\") ? folderName.substring(1) : folderName;
			folderName = folderName.endsWith("\\") ? folderName.substring(0, folderName.length() - 1) : folderName;
			destPath = destPath + IAFProperties.FILE_SEPARATOR + folderName;
			result[0] = folderName;
		}
		destPath = destPath + IAFProperties.FILE_SEPARATOR + bookName;
		destFile = new File(destPath + ".csv");
		if (destFile != null && destFile.exists()) {
			new InformationDialog().showAlertAndWait("file '" + bookName + "' already exist in " + destFile.getAbsolutePath(),
					"/iaf/resources/information1.png");
			return null;
		}

		// Cutting at the last separator removes bookName and leaves the folder to create.
		destPath = destPath.substring(0, destPath.lastIndexOf(IAFProperties.FILE_SEPARATOR));
		new File(destPath).mkdirs();

		destPath = destPath + IAFProperties.FILE_SEPARATOR + bookName + ".csv";
		
		List<String[]> dataList = new ArrayList<String[]>();
		for (TestStep teststep : testStepsSel) {
             // Fields are written in file order, column6 before column5, the same layout saveTab
             // uses.
             String[] firstRow = { teststep.getColumn1(), teststep.getColumn2(), teststep.getColumn3(), teststep.getColumn4(), teststep.getColumn6(), teststep.getColumn5() };
             dataList.add(firstRow);
		}
		
		// The writer uses comma separators and a NUL quote character, which opencsv treats as no
		// quoting, so each field's text is written as it is.
		CSVWriter writer = new CSVWriter(new FileWriter(new File(destPath)),',','\0');  
		writer.writeAll(dataList);
		writer.close();

		Image folderImage = new Image(getClass().getResourceAsStream("/iaf/resources/16/folder.png"));
		Image childImage = new Image(getClass().getResourceAsStream("/iaf/resources/16/propfile.png"));
		CheckBoxTreeItem<String> newFolder = new CheckBoxTreeItem<>(folderName, new ImageView(folderImage));
		CheckBoxTreeItem<String> filename = new CheckBoxTreeItem<>(bookName, new ImageView(childImage));
		newFolder.getChildren().add(filename);
		boolean res = false;
		ObservableList<TreeItem<String>> treeList = root.getChildren(); // Contains
																		// all
																		// folders
																		// in
																		// ReusableBlock
		for (TreeItem<String> item : treeList) {
			// A top-level folder with the same name, ignoring case, receives the new file;
			// otherwise a new folder node holding the file is added. Only direct children of root
			// are checked.
			if (item.getValue().toString().equalsIgnoreCase(folderName)) {
				item.getChildren().add(filename);
				res = true;
				break;
			}
		}
		if (!res) {
			root.getChildren().add(newFolder);
		}
		result[1] = bookName + ".csv";
		return result;
	}
	/**
	 * Resets debug state after a run: clears every break point, which all tabs share, turns debug
	 * mode off here and in the main controller, and empties the last debug command.
	 */
	public static void postExecutioOfDebugTestCases(){
		listOfBreakPoints.clear();
		debugStatus=false;
		// The run reads the main controller's flag, set by debugTestsActionPerformed_TC.
		iAF_Controller.debugStatus=false;
		debugButtonPressed="";
	}
	
	@FXML
	public void ContinueExecutionActionPerformed(ActionEvent event) {
		debugButtonPressed="continue";		
	}
	
	@FXML
	public void goToNextBreakPointActionPerformed(ActionEvent event) {
		debugButtonPressed="Go To next BreakPoint";
	}
	@FXML
	public void StopExecutingActionPerformed(ActionEvent event) {
		debugButtonPressed="stop Run";
	}
	@FXML
	public void goToNextStep(ActionEvent event) {
		debugButtonPressed="next step";		
	}
	
	@FXML
	public void debugActionPerformed(ActionEvent event){
		logger.traceEntry();
		debugExecution();
	}
	
	@FXML
	public void UpdateStepNumberActionPerformed(ActionEvent event){
		try {	
			// Opening the stream empties the file at that path at once.
			FileOutputStream fileOutputStream= new FileOutputStream(currentFileOpened);
			boolean dirtyStatus=false;
			CSVWriter writer=new CSVWriter(new OutputStreamWriter(fileOutputStream, StandardCharsets.UTF_8)); 
			int stepNumber=1;
			for (int i = 0; i < data.size(); i++) {
				TestStep teststep = data.get(i);				
				if (teststep.getColumnSize() == 6) {
					String testStepNO=teststep.getColumn1();
					String action=teststep.getColumn2();
					// A row gets the next number (1, 2, ...) when its serial number is empty, all
					// digits, or contains characters other than letters, digits and underscore; it
					// must also not start with //, and its action must have two or more
					// characters. Serial numbers "", "7", "L1" and "//x" become 1, 2, L1 and //x.
					if((!testStepNO.matches("([a-zA-Z0-9_]*)")) || (testStepNO.matches("([0-9]+)")) || (testStepNO.length()==0)){
						if(!testStepNO.startsWith("//")){
							if(((action!=null) && (action.length() > 1)) ){
								// setColumn1 changes the row object in place, so the undo
								// snapshots, which hold the same objects, show the new numbers as
								// well.
								teststep.setColumn1(String.valueOf(stepNumber));
								stepNumber++;
							}
						}
					}
					String[] row = {teststep.getColumn1(), teststep.getColumn2(), teststep.getColumn3(),teststep.getColumn4(), teststep.getColumn6(), teststep.getColumn5()};
						writer.writeNext(row);
				}else {					
					dirtyStatus = true;
					new InformationDialog().showAlertAndWait("Please check the double quotes",
							"/iaf/resources/information1.png");
				}
			}
			writer.close();	
			iAF_UI.controller.refreshTabData();
			Boolean reusableblockstatus = false;
			if (dirPath.contains(IAFProperties.REUSABLE_BLOCKS_FOLDER_NAME)) {
				reusableblockstatus = true;
			}
			if (!errorDisplayed) {
				errorDisplayed = false;
				boolean status_ValidateTests = iAF_UI.controller.ValidateTestcaseFromTCEditor(testcase, reusableblockstatus);
				if (!status_ValidateTests) {
					dirty = true;
					iAF_UI.controller.createDirtyTab(tabName, fileName, dirPath);
				}
			}
		}catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * Works like executeTestCaseActionPerformed, but sets debugStatus first and passes the
	 * break-point list. Declining to save, cancelling, or a failed save turns debugStatus off
	 * again and runs nothing.
	 */
	private void debugExecution() {
		logger.traceEntry();
		debugStatus=true;
		Set<String> testcaseSet = new HashSet<String>();		
		if (dirty) {
			ActionType response = new ConfirmationDialog("Save and Run").showAlertAndWait(
					"Do you want to save changes before execution...", "Yes", "No", "Cancel", "/iaf/resources/confirmation.png");
			if (response == ActionType.NO || response == ActionType.CANCEL) { debugStatus=false; return; }
			if (response == ActionType.YES) {
				if (!saveTab(true)) { debugStatus=false; return; }
				dirty = false;
			}
		}
		testcaseSet.add(testcase);
		try {
			iAF_UI.controller.debugTestsActionPerformed_TC(testcaseSet,listOfBreakPoints,debugStatus);			
		} catch (Exception e) {
			logger.error("Exception Occured :"+e.getMessage());
		}
		logger.traceExit();
	}

	/**
	 * Stores both field texts. The window closes only when neither is empty; otherwise a warning
	 * appears and the dialog stays open.
	 */
	private void setReusableBlockDetails(Stage window, TextField folderVal, TextField bookVal) {
		folderName = folderVal.getText();
		bookName = bookVal.getText();
		if (bookName == null || folderName == null || bookName.trim().isEmpty() || folderName.trim().isEmpty()) {
			new InformationDialog("Warning").showAlertAndWait("Folder name, file name must not be empty.", "/iaf/resources/information1.png");
			return;
		}
		window.close();
	}	

	@FXML
	void executeTestCaseActionPerformed(ActionEvent event) {
		logger.traceEntry();
		Set<String> testcaseSet = new HashSet<String>();		
		if (dirty) {
			ActionType response = new ConfirmationDialog("Save and Run").showAlertAndWait(
					"Do you want to save changes before execution...", "Yes", "No", "Cancel", "/iaf/resources/confirmation.png");
			if (response == ActionType.NO || response == ActionType.CANCEL) { return; }
			if (response == ActionType.YES) {
				if (!saveTab(true)) { return; }
				dirty = false;
			}
		}
		testcaseSet.add(testcase);
		try {
			iAF_UI.controller.executeTestsActionPerformed_TC(testcaseSet);			
		} catch (Exception e) {
			logger.error("Exception Occured :"+e.getMessage());
		}
		logger.traceExit();
	}

	@Override
	public void disableBtnsOnExecution() {
		logger.traceEntry();
		if(debugStatus){
			stopExecution.setDisable(false);
			goToNextBreakPoint.setDisable(false);
			continueExecution.setDisable(false);
			goToNextStep.setDisable(false);
		}			
		updateStepNo.setDisable(true);
		btnSaveTestData.setDisable(true);
		btnRun.setDisable(true);
		debugTestCase.setDisable(true);
		logger.traceExit();
	}
	
	@Override
	public void enableBtnsOnExecution() {
		logger.traceEntry();
		btnSaveTestData.setDisable(false);
		if(debugStatus){
			btnRun.setDisable(true);
			debugTestCase.setDisable(true);
			stopExecution.setDisable(false);
			goToNextBreakPoint.setDisable(false);
			continueExecution.setDisable(false);
			goToNextStep.setDisable(false);
		}else{
			updateStepNo.setDisable(false);	
			btnRun.setDisable(false);
			debugTestCase.setDisable(false);
			stopExecution.setDisable(true);
			goToNextBreakPoint.setDisable(true);
			continueExecution.setDisable(true);
			goToNextStep.setDisable(true);
			
			// Outside debug mode the action list is loaded again. runLater defers this to the FX
			// thread.
			Platform.runLater(new Runnable() {
		        @Override
		        public void run() {
		            initializeAtionChoice();
		        }
		    });
		}			
		logger.traceExit();
	}
	
	private class RowSelectChangeListener implements ChangeListener {
		@Override
		public void changed(ObservableValue observable, Object oldValue, Object newValue) {
			int ix = ((Number) newValue).intValue();
			if (ix == data.size()) {
				return;
			}
		}
	}

	/**
	 * Clears the selection, gives the table keyboard focus, and selects and focuses the given row
	 * index.
	 */
	private void setFocus(int row) {
		tableView.getSelectionModel().clearSelection();
		tableView.requestFocus();
		tableView.getSelectionModel().select(row);
		tableView.getFocusModel().focus(row);
	}

	/**
	 * Records a shallow snapshot of the current rows, unless they are the rows of the snapshot shown,
	 * and marks the tab dirty. The first call also creates the dirty-tab marker.
	 */
	private void updateDataMgr(ObservableList<TestStep> tblData) {
		logger.traceEntry();
		ArrayList<TestStep> tblDataTmp = new ArrayList<TestStep>();
		for (TestStep teststep : tblData) {
			tblDataTmp.add(teststep);
		}
		// History [S0, S1, S2] at index 1 after an undo: a new edit clears S2 and appends S3 at
		// index 2, while an unchanged table adds nothing.
		if (dataMgrIndex < 0 || !tblDataTmp.equals(dataMgr.get(dataMgrIndex))) {
			dataMgr.subList(dataMgrIndex + 1, dataMgr.size()).clear();
			dataMgr.add(tblDataTmp);
			dataMgrIndex = dataMgr.size() - 1;
		}
		if(!dirtyTab){
			iAF_UI.controller.createDirtyTab(tabName, fileName, dirPath);
			dirtyTab = true;
		}
		dirty = true;
		logger.traceExit();
	}

	/**
	 * Appends an empty row. Enter on the last row uses it so that the selection has a row to move
	 * into.
	 */
	private void addRowAtEnd() {
		logger.traceEntry();
		TestStep testStep = new TestStep("", "", "", "", "", "");
		data.add(testStep);
		dirty = true;
		updateDataMgr(data);
		logger.traceExit();
	}
	
	/**
	 * Builds a menu item whose graphic is a 20x20 icon, a vertical separator and the label text;
	 * the item's own text stays empty. Image resolves path plus file name as a classpath resource
	 * when no URL scheme is given.
	 */
	private MenuItem getMenuItem(String ImageFilePath, String imgFileName, String menuName) {		
		ImageView newimage = new ImageView(new Image(ImageFilePath+imgFileName));
		newimage.setFitHeight(20.0);
		newimage.setFitWidth(20.0);
		Separator sepVert1 = new Separator();
		sepVert1.setOrientation(Orientation.VERTICAL);
		sepVert1.setValignment(VPos.CENTER);
		sepVert1.setPrefHeight(20.0);
		HBox newbox = new HBox();
		newbox.setSpacing(5.0);
		newbox.getChildren().addAll(newimage,sepVert1,new Label(menuName));
		MenuItem menu = new MenuItem();
		menu.setGraphic(newbox);
		return menu;
	}
	
	/**
	 * Lists the exported object-repository values under one expanded node and returns the value
	 * chosen by double click or by OK.
	 */
	private String getSelectedMultipleObjects() {
		logger.traceEntry();
		TreeView<String> treeview = new TreeView<String>();
		Image folderImage = new Image(getClass().getResourceAsStream("/iaf/resources/16/folder.png"));
		Image childImage = new Image(getClass().getResourceAsStream("/iaf/resources/16/testcase.png"));

		CheckBoxTreeItem<String> parent = new CheckBoxTreeItem<>("ExportedItems", new ImageView(folderImage));
		for (String obj : UserProperties.ListOfObjectRepoSelectedMultipleObjects) {
			CheckBoxTreeItem<String> item = new CheckBoxTreeItem<String>(obj, new ImageView(childImage));
			parent.getChildren().add(item);
		}
		parent.setExpanded(true);
		treeview.setRoot(parent);

		Stage window = new Stage();
		window.initModality(Modality.APPLICATION_MODAL);
		window.setMinHeight(100.0);
		window.setTitle("Choose ObjectRepo values");

		Button ok = new Button("Ok");
		Button cancel = new Button("Cancel");
		VBox vBox = new VBox();
		HBox buttons = new HBox();
		buttons.setPadding(new Insets(10.0, 10.0, 10.0, 10.0));
		buttons.setSpacing(10.0);
		ok.setMinWidth(50.0);
		cancel.setMinWidth(50.0);
		buttons.setAlignment(Pos.BOTTOM_CENTER);
		buttons.getChildren().addAll(ok, cancel);
		vBox.getChildren().addAll(treeview, buttons);
		Scene scene = new Scene(vBox);
		window.setScene(scene);
		window.getIcons().add(new Image(getClass().getResourceAsStream("/iaf/resources/logo.png")));
		window.setOnCloseRequest(new EventHandler<WindowEvent>() {
			public void handle(WindowEvent we) {
				window.close();
			}
		});
		treeview.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
		treeview.setOnMouseClicked(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent mouseEvent) {
				int count = mouseEvent.getClickCount();
				CheckBoxTreeItem<String> selectedItem = (CheckBoxTreeItem<String>) treeview.getSelectionModel()
						.getSelectedItem();				
				if (count > 1) {
					objectValue = selectedItem.getValue();
					window.close();
				}
			}
		});
		ok.setOnAction(event -> {
			CheckBoxTreeItem<String> selectedItem = (CheckBoxTreeItem<String>) treeview.getSelectionModel().getSelectedItem();
			objectValue = selectedItem.getValue();
			System.out.println(objectValue);	
			window.close();
		});
		cancel.setOnAction(event -> {
			window.close();
		});
		cancel.setOnKeyReleased(event -> {
			if(event.getCode() == KeyCode.ENTER){
				window.close();
			}
		});
		window.showAndWait();
		return objectValue;		
	}

	/**
	 * Opens a tree of the reusable-block folder and returns the chosen CSV as a path relative to
	 * that folder, with the parent folder and file name joined by a dot. Returns null when
	 * cancelled or closed.
	 */
	private String getReusableSheet() {
		logger.traceEntry();
		reusableSheet = null;
		File dir = new File(IAFProperties.PATH_TO_REUSABLE_BLOCKS_FOLDER);
		TreeView<String> treeview = new TreeView<String>();
		prepareTreeView(dir, null, treeview);
		treeview.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
		
		Stage window = new Stage();
		window.initModality(Modality.APPLICATION_MODAL);
		window.setMinHeight(100.0);
		window.setTitle("Choose Reusable Sheet");
		Button ok = new Button("Ok");
		Button cancel = new Button("Cancel");
		VBox vBox = new VBox();
		HBox buttons = new HBox();
		buttons.setPadding(new Insets(10.0, 10.0, 10.0, 10.0));
		buttons.setSpacing(10.0);
		ok.setMinWidth(50.0);
		cancel.setMinWidth(50.0);
		buttons.setAlignment(Pos.BOTTOM_CENTER);
		buttons.getChildren().addAll(ok, cancel);
		vBox.getChildren().addAll(treeview, buttons);
		Scene scene = new Scene(vBox);
		window.setScene(scene);
		window.getIcons().add(new Image(getClass().getResourceAsStream("/iaf/resources/logo.png")));
		// Closing the window from its title bar clears the result, so the method returns null.
		window.setOnCloseRequest(new EventHandler<WindowEvent>() {
			public void handle(WindowEvent we) {
				reusableSheet = null;
			}
		});
		ok.setOnAction(event -> {
			CheckBoxTreeItem<String> selectedItem = (CheckBoxTreeItem<String>) treeview.getSelectionModel().getSelectedItem();
			if (selectedItem != null && selectedItem.isLeaf()){
				TreeItem<String> parent = selectedItem.getParent();
				String wbName = parent.getValue();
				// Selecting a.csv under Login gives Login.a. If Login sits inside Common, the walk
				// below turns it into Common, FILE_SEPARATOR, Login.a.
				reusableSheet = wbName + "." + selectedItem.getValue();				
				if(reusableSheet.contains(".csv")){
					reusableSheet = reusableSheet.substring(0,reusableSheet.indexOf(".csv")); //replacing only if it's csv file
				}
				String wbParentDir = "";
				// Walks up from the sheet's parent and collects the names of the folders between
				// it and the hidden root, outermost first.
				while (parent != treeview.getRoot() && (parent = parent.getParent()) != treeview.getRoot()) {
					wbParentDir = IAFProperties.FILE_SEPARATOR + parent.getValue() + wbParentDir;					
				}
				if(wbParentDir != null && !wbParentDir.trim().isEmpty()){
					wbParentDir = wbParentDir.substring(1);
					reusableSheet = wbParentDir + IAFProperties.FILE_SEPARATOR + reusableSheet;
				}				
				window.close();
			} else {
				new InformationDialog("Warning").showAlertAndWait("Please Select the sheet to complete the action");
			}
		});
		// Enter on OK completes only when the parent's name ends in .xls or .xlsx; that extension
		// is dropped before it is joined to the sheet name. Otherwise the window stays open.
		ok.setOnKeyReleased(event -> {
			if (event.getCode() == KeyCode.ENTER) {
				CheckBoxTreeItem<String> selectedItem = (CheckBoxTreeItem<String>) treeview.getSelectionModel().getSelectedItem();
				if (selectedItem != null && selectedItem.isLeaf()) {
					TreeItem<String> parent = selectedItem.getParent();
					if(parent.getValue().endsWith(".xls") || parent.getValue().endsWith(".xlsx")){
						String wbName = parent.getValue();
						wbName = wbName.substring(0,wbName.lastIndexOf(".")); // removing the work book extension
						reusableSheet = wbName + "." + selectedItem.getValue();
						String wbParentDir = "";
						while ((parent = parent.getParent()) != treeview.getRoot()) {
							wbParentDir = IAFProperties.FILE_SEPARATOR + parent.getValue() + wbParentDir;
						}
						if (wbParentDir != null && !wbParentDir.trim().isEmpty()) {
							wbParentDir = wbParentDir.substring(1);
							reusableSheet = wbParentDir + IAFProperties.FILE_SEPARATOR + reusableSheet;
						}
						window.close();
					}		
				} else {
					new InformationDialog("Warning")
							.showAlertAndWait("Please Select the sheet to complete the action");
				}
			}
		});
		cancel.setOnAction(event -> {
			reusableSheet = null;			
			window.close();
		});
		cancel.setOnKeyReleased(event -> {
			if (event.getCode() == KeyCode.ENTER) {
				reusableSheet = null;
				window.close();
			}
		});
		window.showAndWait();
		logger.traceExit();
		return reusableSheet;
	}

	/**
	 * Recursively builds a checkbox tree of dir. Subfolders become nested nodes, only .csv files
	 * become leaves, and names starting with ~ are skipped. The top call, with parent null, sets
	 * the root on the tree view and hides it.
	 */
	private void prepareTreeView(File dir, CheckBoxTreeItem<String> parent, TreeView<String> treeview) {		
		Image folderImage = new Image(getClass().getResourceAsStream("/iaf/resources/16/folder.png"));
		Image childImage = new Image(getClass().getResourceAsStream("/iaf/resources/16/testcase.png"));
		CheckBoxTreeItem<String> root = new CheckBoxTreeItem<>(dir.getName(), new ImageView(folderImage));
		try {
			File[] files = dir.listFiles(new Filter() {
				public boolean accept(File pathname) {
					if (pathname.getName().startsWith("~")) { return false; }
					if (pathname.isDirectory()) { return true; }
					if (!pathname.getName().endsWith(".csv")) { return false; }
					return true;
				}
			});
			// listFiles returns null when dir is not a readable folder. The loop then throws, and
			// the catch logs it, so that folder's node is never attached.
			for (File file : files) {
				if (file.isDirectory()) {
					prepareTreeView(file, root, treeview);
				} else {
					CheckBoxTreeItem<String> suite = new CheckBoxTreeItem<>(file.getName(), new ImageView(childImage));
					root.getChildren().add(suite);
				}
			}
			if (parent == null) {
				treeview.setRoot(root);
				treeview.setShowRoot(false);
			} else {
				parent.getChildren().add(root);
			}
		} catch (Exception e) {
			logger.error("Exception occured in prepareTreeView() while preparing tree view structure "+e.getMessage());
		}
	}

	/**
	 * Finds the library method behind an action and shows its JSON description in the main
	 * controller's parameters tab. A null method means the selected row's trimmed action is used.
	 */
	private void displayMethodDetails(String method) {
		logger.traceEntry();
		StringBuilder mtd =  new StringBuilder();
		ObjectMapper mapper = new ObjectMapper();
		mapper.configure(JsonParser.Feature.ALLOW_SINGLE_QUOTES, true);
		JsonNode rootArray=null;
		JsonNode webroot=null;
		StringBuilder strs=new StringBuilder(); 
		
		boolean dash = false;
		String action = (method != null) ? (method) : 
			               (tableView.getSelectionModel().getSelectedItem().getColumn2().trim());
		if (!"".equals(action)) {
			Class<?> className;			
			// Control-flow and test-data keywords are looked up in WebLibrary under their own
			// name. For any other action, the prefix up to and including the first underscore
			// picks a library class from LibraryLoader, and the rest is the method name. If no
			// class matches the prefix, the whole action is searched in the class mapped to "".
			switch (action) {
			case "IF":
				mtd.append("IF");
				className = getClassName();
				break;
			case "ELSE":
				mtd.append("ELSE");
				className = getClassName();
				break;
			case "END_IF":
				mtd.append("END_IF");
				className = getClassName();
				break;
			case "WHILE":
				mtd.append("WHILE");
				className = getClassName();
				break;
			case "END WHILE":
				mtd.append("END WHILE");
				className = getClassName();
				break;
			case "callFunction":
				mtd.append("callFunction");
				className = getClassName();
				break;				
			case "executeTC_MultipleTestData":
				mtd.append("executeTC_MultipleTestData");
				className = getClassName();
				break;
			case "executeTC_MultipleTestDataExcel":
				mtd.append("executeTC_MultipleTestDataExcel");
				className = getClassName();
				break;				
			case "LoadSingleTestData":
				mtd.append("LoadSingleTestData");
				className = getClassName();
				break;
			default:
				Map<String, Class<?>> libClsMap = LibraryLoader.getLibClsMap();
				if (action.contains("_")) {
					String actionPref = action.substring(0, (action.indexOf('_') + 1));
					className = libClsMap.get(actionPref);
					if (className != null) {
						action = action.substring(action.indexOf('_') + 1);
					} else {
						className = libClsMap.get("");
					}
					dash = true;
				} else {
					className = libClsMap.get("");
					dash = true;
				}
				break;
			}
			// The first declared method whose name equals the action, ignoring case, supplies the
			// name in its declared case. With no match, mtd stays empty.
			if (dash) {					
				for (Method declaredMethod : className.getDeclaredMethods()) {
					if (action.equalsIgnoreCase(declaredMethod.getName())) {
						mtd.append(declaredMethod.getName());
						break;
					}
				}
			}
			try {
				rootArray = mapper.readTree(new File(IAFProperties.PATH_TO_ACTIONDETAILS+
						IAFProperties.FILE_SEPARATOR +"json"+
						IAFProperties.FILE_SEPARATOR +UserProperties.mapOfActionLibrariesWithJSONFiles.get(className.getName())));				
			} catch (IOException e) {				
				e.printStackTrace();
				rootArray = mapper.createArrayNode();
			}
			// The first entry whose action field equals the name, ignoring case, is shown in full.
			for (JsonNode root:rootArray) {
				JsonNode actionNode = root.path("action");
	    		if(actionNode.textValue().equalsIgnoreCase(mtd.toString()))
	    		{
	    			webroot=root;
	    			break;
	    		}
	    	}
			// Without a matching entry, the tab gets {"action":"NA","method":"<name>"}, or NA for
			// both when no method name was found.
			if(webroot!=null){
				iAF_UI.controller.updateParametersTab(webroot.toString());
			}else if (!"".equals(mtd.toString())){
				strs=strs.append("\"").append(mtd).append("\"");
				iAF_UI.controller.updateParametersTab("{\"action\":\"NA\",\"method\":"+strs+"}");
			}else{
				iAF_UI.controller.updateParametersTab("{\"action\":\"NA\",\"method\":\"NA\"}");
			}
			
		}
		logger.traceExit();
	}
	
	/**
	 * Clears the tree selection when the click did not land on a Text node or a tree cell with
	 * text, such as empty space below the items.
	 */
	private void handleSelection(TreeView<String> treeview, MouseEvent mouseEvent) {
		Node node = mouseEvent.getPickResult().getIntersectedNode();
		String val = null;
		if (node instanceof Text) {
			val = ((Text) node).getText();
		} else if (node instanceof TreeCell) {
			val = ((TreeCell) node).getText();
		}
		if (val == null || val.isEmpty()) {
			treeview.getSelectionModel().clearSelection();
		}
	}
	/**
	 * Library class displayMethodDetails uses for the built-in control-flow and test-data
	 * keywords.
	 */
	private Class<WebLibrary> getClassName() {
		return WebLibrary.class;		
	}
}
