/*
 * Edits one sheet of test data, either a sheet inside an .xlsx/.xls workbook or a .csv file, as a
 * JavaFX table whose rows are lists of strings. showTabData works out the file and calls
 * updateTabData, which turns the first row into table columns and the other rows into the shared
 * data list. showTabData has to run first, because the other methods read the file, tabName,
 * fileName and dirPath it sets. Edits, row moves, cut, paste and column changes replace row
 * objects in data and then call updateDataMgr, which stores a snapshot for undo and redo and marks
 * the tab dirty until saveTab writes the titles and rows back. A modal dialog built by
 * getColumnName and checked by setColumnDetails supplies column names, and the row context menu
 * builds references to the test data that it hands over through system properties.
 */
package iaf;

import au.com.bytecode.opencsv.CSVReader;
import au.com.bytecode.opencsv.CSVWriter;

import com.brivevik.frameworks.keyword_driven.utils.IAFProperties;
import com.opencsv.CSVReaderBuilder;
import com.opencsv.RFC4180Parser;
import com.opencsv.RFC4180ParserBuilder;

import iaf.controller.util.DataCopierHelper;
import iaf.ui.control.InformationDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ReadOnlyStringWrapper;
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
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.Separator;
import javafx.scene.control.Tab;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableColumn.CellEditEvent;
import javafx.scene.control.TablePosition;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.ToolBar;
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

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.owasp.esapi.ESAPI;
import org.owasp.esapi.errors.IntrusionException;
import org.owasp.esapi.errors.ValidationException;

public class TestDataEditorTabController extends AbstractEditorTabController implements Initializable {

	private static Logger logger = LogManager.getLogger(TestDataEditorTabController.class);

	@FXML
	Button btnSaveTestData;

	@FXML
	Button btnAddColumn;

	@FXML
	Button btnDeleteColumn;

	@FXML
	Button btnRenameColumn;

	@FXML
	Button btnNew;

	@FXML
	Button btnCut;

	@FXML
	Button btnCopy;

	@FXML
	Button btnPaste;

	@FXML
	Button btnDelete;

	@FXML
	Button btnUndo;

	@FXML
	Button btnRedo;

	@FXML
	Button btnUp;

	@FXML
	Button btnDown;

	@FXML
	ToolBar toolBar;

	@FXML
	Tab TCEditorTab;

	@FXML
	private TableView<List<String>> tableView;

	/**
	 * File backing the tab, set by showTabData: either the CSV file itself, or the whole workbook
	 * whose sheet tabName is edited.
	 */
	private File file = null;

	/**
	 * Sheet last read by updateTabData or saveTab; both read the workbook from disk again rather
	 * than reusing this one.
	 */
	private Sheet sheet = null;

	/**
	 * Rows shown by the table, one string per entry in file column order; after updateTabData it
	 * is the table's item list. Row moves, cut and delete find rows by object identity, and edits
	 * put new row objects in place of old ones, so a row object an undo snapshot holds keeps its
	 * values.
	 */
	private ObservableList<List<String>> data = FXCollections.observableArrayList();

	/**
	 * Count of table columns. getColumns, addRowAtEnd, addTestStepActionPerformed and the save
	 * loops rely on it, so it must change together with the table's column list.
	 */
	private int columnCount = 0;

	/**
	 * Column titles in upper case and in table order, used by the column dialog for
	 * case-insensitive checks that a name exists or is still free.
	 */
	private List<String> columnNames = null;

	/**
	 * Results of the column dialog: the existing column name (or the new one, for Add) and, for
	 * Rename, the new name. Both are null when the dialog is closed, cancelled or left blank.
	 */
	private String columnNameStr = null;

	private String reNameStr = null;

	/**
	 * Undo history; each snapshot is the column titles followed by the row list objects.
	 * dataMgrIndex is the snapshot the table shows.
	 */
	private List<List<List<String>>> dataMgr = null;
	/**
	 * -1 until the first snapshot is stored; updateDataMgr relies on that to avoid comparing
	 * against a snapshot that does not exist yet.
	 */
	private int dataMgrIndex;

	/**
	 * Focused cell captured when ENTER is pressed; the key-release filter reads it to move down a
	 * row.
	 */
	private TablePosition enterPosition = null;

	/**
	 * Cleared by the key-press filter when an arrow key is pressed during an edit opened by double
	 * click or F2, so the key-release filter leaves that key to the editor. Each key press sets it
	 * back to true first.
	 */
	private boolean cellChnge = true;

	/**
	 * Click count of the last mouse click on the table. F2 sets it to 3 and ENTER resets it to 0;
	 * the key-press filter tests it against 1 to recognise an edit opened by double click or F2.
	 */
	private int click = 0;

	/**
	 * True once the main controller has been asked to show the tab as changed, so createDirtyTab
	 * is requested once per run of changes; load and save reset it together with clearDirtyTab.
	 */
	private boolean dirtyTab;

	@Override
	protected void setToolBarIcons() {
		logger.traceEntry();
		btnSaveTestData.setGraphic(new ImageView(new Image(getClass().getResourceAsStream("/iaf/resources/16/Save1.png"))));
		btnAddColumn.setGraphic(new ImageView(new Image(getClass().getResourceAsStream("/iaf/resources/16/add_column1.png"))));
		btnDeleteColumn.setGraphic(new ImageView(new Image(getClass().getResourceAsStream("/iaf/resources/16/delete_column1.png"))));
		btnRenameColumn.setGraphic(new ImageView(new Image(getClass().getResourceAsStream("/iaf/resources/16/rename_images.png"))));
		btnNew.setGraphic(new ImageView(new Image(getClass().getResourceAsStream("/iaf/resources/16/Add2.png"))));
		btnCut.setGraphic(new ImageView(new Image(getClass().getResourceAsStream("/iaf/resources/16/cut1.png"))));
		btnCopy.setGraphic(new ImageView(new Image(getClass().getResourceAsStream("/iaf/resources/16/button42.png"))));
		btnPaste.setGraphic(new ImageView(new Image(getClass().getResourceAsStream("/iaf/resources/16/paste2.png"))));
		btnDelete.setGraphic(new ImageView(new Image(getClass().getResourceAsStream("/iaf/resources/16/rubbish7.png"))));
		btnUndo.setGraphic(new ImageView(new Image(getClass().getResourceAsStream("/iaf/resources/16/undo19.png"))));
		btnRedo.setGraphic(new ImageView(new Image(getClass().getResourceAsStream("/iaf/resources/16/redo10.png"))));
		btnUp.setGraphic(new ImageView(new Image(getClass().getResourceAsStream("/iaf/resources/16/arrow-up.png"))));
		btnDown.setGraphic(new ImageView(new Image(getClass().getResourceAsStream("/iaf/resources/16/down126.png"))));
		logger.traceExit();
	}

	/**
	 * Appends a row of columnCount empty strings and stores a snapshot. The ENTER handler calls it
	 * when the key is released on the last row, so moving down past the end grows the table.
	 */
	private void addRowAtEnd() {
		logger.traceEntry();
		List<String> row = new ArrayList<String>();
		for (int i = 0; i < columnCount; i++) {
			row.add("");
		}
		data.add(row);
		dirty = true;
		updateDataMgr(data);
		logger.traceExit();
	}

	public void initialize(URL url, ResourceBundle rb) {
		logger.traceEntry();
		setToolBarIcons();

		dirtyTab = false;
		tableView.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);

		tableView.setEditable(true);

		// Add selection listener to the table
		tableView.getSelectionModel().selectedIndexProperty().addListener(new RowSelectChangeListener());
		// The undo history starts empty; updateTabData stores the first snapshot.
		dataMgr = new ArrayList<List<List<String>>>();
		dataMgrIndex = -1;
		// Each row the table creates gets a mouse filter and its own context menu with four export
		// actions.
		tableView.setRowFactory(new Callback<TableView<List<String>>, TableRow<List<String>>>() {
			@Override
			public TableRow<List<String>> call(TableView<List<String>> tableView) {
				final TableRow<List<String>> row = new TableRow<>();
				row.addEventFilter(MouseEvent.MOUSE_PRESSED, new EventHandler<MouseEvent>() {
					@Override
					public void handle(MouseEvent event) {
						final int index = row.getIndex();
						// Presses on the filler rows below the last data row (index -1 or past the
						// end) clear the selection and are consumed, so clicking empty space
						// neither selects nor starts an edit.
						if (index < 0 || index >= tableView.getItems().size()) {
							tableView.getSelectionModel().clearSelection();
							event.consume();
						}
					}
				});
				final ContextMenu contextMenu = new ContextMenu();
				// The four actions build a reference to this sheet relative to the test data
				// folder: the single-row form ends in '=UniqueId', the whole-sheet form has no
				// suffix, and the other two add '(ROW:...)' or '(ID:...)'.
				final MenuItem exportAsTestData = getMenuItem("/iaf/resources/16/", "export.png", "Export As Testdata to TestCase");
				final MenuItem exportAsMultipleTestData = getMenuItem("/iaf/resources/16/", "export.png", "Export As MultipleTestdata to TestCase");
				final MenuItem exportAsMultipleTestDataByRowNum = getMenuItem("/iaf/resources/16/", "export.png", "Export As MultipleTestdata to TestCase By RowNumber");
				final MenuItem exportAsMultipleTestDataByUniqueId = getMenuItem("/iaf/resources/16/", "export.png", "Export As MultipleTestdata to TestCase By UniqueId");
				exportAsTestData.setOnAction(new EventHandler<ActionEvent>() {
					@Override
					public void handle(ActionEvent event) {
						final ObservableList<List<String>> stepsSel = tableView.getSelectionModel().getSelectedItems();
						// More than one selected item is refused. The first entry of the selected
						// row, its UniqueId column, becomes the value after '='.
						if (stepsSel.size() > 1) {
							new InformationDialog("Warning").showAlertAndWait("Please select single cell to export as a TestDataSet from Testdata");
							return;
						}
						final String uniqId = stepsSel.get(0).get(0);
						if (uniqId == null || uniqId.trim().isEmpty()) {
							new InformationDialog("Warning").showAlertAndWait("Please select non empty UniqueId row to export");
							return;
						}
						StringBuilder vars = null;
						String singleTestData = null;
						// Skips the test data folder path and the separator after it, leaving the
						// path relative to that folder: folder '/data' and file '/data/Books.xlsx'
						// give 'Books.xlsx'.
						final int index = IAFProperties.PATH_TO_TESTDATA_FOLDER.length() + 1;
						String folderName = file.getAbsolutePath().substring(index);
						if (folderName.endsWith(".xlsx") || folderName.endsWith(".xls")) {
							folderName = file.getAbsolutePath().substring(index);
							folderName = folderName.substring(0, folderName.lastIndexOf("."));
							singleTestData = folderName + "@xlsx" + "." + tabName + "=" + uniqId;
							// The column titles come from the header row of the file on disk, not
							// from the table, so columns added or renamed but not yet saved are
							// left out; each title is followed by a tab.
							try (FileInputStream fis = new FileInputStream(file);) {
								final Workbook workbook = WorkbookFactory.create(fis);
								final Sheet sheet = workbook.getSheet(tabName);
								final Row row = sheet.getRow(0);
								final int colSize = row.getPhysicalNumberOfCells();
								vars = new StringBuilder();
								for (int col = 0; col < colSize; col++) {
									final Cell cell = row.getCell(col);
									if (cell != null) {
										vars.append(cell.getStringCellValue() + "\t");
									}
								}
							} catch (final InvalidFormatException e) {
								e.printStackTrace();
							} catch (final IOException e) {
								e.printStackTrace();
							}
						} else {
							// For a CSV the part kept is the folder that holds the file, found by
							// the last separator. "Login/Sheet1.csv" gives "Login".
							folderName = folderName.substring(0, folderName.lastIndexOf(IAFProperties.FILE_SEPARATOR));
							// This shortens the tabName field itself, not a local copy, at its
							// first dot, so 'Sheet1.csv' stays 'Sheet1' for later uses of the
							// field too.
							if (tabName.contains(".csv")) {
								tabName = tabName.substring(0, tabName.indexOf("."));
							}
							// For 'Login/Sheet1.csv' with id U7 this gives 'Login.Sheet1=U7'.
							singleTestData = folderName + "." + tabName + "=" + uniqId;

							// For a CSV the titles are the first record, read with the
							// au.com.bytecode CSVReader; null fields are skipped.
							try (Reader reader = Files.newBufferedReader(Paths.get(file.getPath()));) {
								final CSVReader csvReader = new CSVReader(reader);
								final String[] nextRecord = csvReader.readNext();
								vars = new StringBuilder();
								for (int col = 0; col < nextRecord.length; col++) {
									if (nextRecord[col] != null) {
										vars.append(nextRecord[col] + "\t");
									}
								}
							} catch (final Exception e) {
								e.printStackTrace();
							}
						}
						// If the file could not be read before vars was created, a warning is
						// shown and no property is set.
						if (vars == null) {
							new InformationDialog("Warning").showAlertAndWait("Unable to read the column names of the test data");
							return;
						}
						// The titles and the reference are handed over through JVM-wide system
						// properties under these two keys, replacing any earlier values.
						System.setProperty("iAF-SingleTestDataVars", vars.toString());
						System.setProperty("iAF-SingleTestData", singleTestData);
					}
				});
				exportAsMultipleTestData.setOnAction(new EventHandler<ActionEvent>() {
					@Override
					public void handle(ActionEvent event) {
						StringBuilder vars = null;
						String multipleTestData = null;
						final int index = IAFProperties.PATH_TO_TESTDATA_FOLDER.length() + 1;
						String folderName = file.getAbsolutePath().substring(index);
						if (folderName.endsWith(".xlsx") || folderName.endsWith(".xls")) {
							folderName = file.getAbsolutePath().substring(index);
							folderName = folderName.substring(0, folderName.lastIndexOf("."));
							multipleTestData = folderName + "@xlsx" + "." + tabName;
							try (FileInputStream fis = new FileInputStream(file);) {
								final Workbook workbook = WorkbookFactory.create(fis);
								final Sheet sheet = workbook.getSheet(tabName);
								final Row row = sheet.getRow(0);
								final int colSize = row.getPhysicalNumberOfCells();
								vars = new StringBuilder();
								for (int col = 0; col < colSize; col++) {
									final Cell cell = row.getCell(col);
									if (cell != null) {
										vars.append(cell.getStringCellValue() + "\t");
									}
								}
							} catch (final InvalidFormatException e) {
								e.printStackTrace();
							} catch (final IOException e) {
								e.printStackTrace();
							}
						} else {
							folderName = file.getAbsolutePath().substring(index);
							folderName = folderName.substring(0, folderName.lastIndexOf(IAFProperties.FILE_SEPARATOR));

							if (tabName.contains(".csv")) {
								tabName = tabName.substring(0, tabName.indexOf("."));
							}
							multipleTestData = folderName + "." + tabName;

							try (Reader reader = Files.newBufferedReader(Paths.get(file.getPath()));) {
								final CSVReader csvReader = new CSVReader(reader);
								final String[] nextRecord = csvReader.readNext();
								vars = new StringBuilder();
								for (int col = 0; col < nextRecord.length; col++) {
									if (nextRecord[col] != null) {
										vars.append(nextRecord[col] + "\t");
									}
								}
							} catch (final Exception e) {
								e.printStackTrace();
							}
						}

						if (vars == null) {
							new InformationDialog("Warning").showAlertAndWait("Unable to read the column names of the test data");
							return;
						}
						System.setProperty("iAF-MultipleTestDataVars", vars.toString());
						System.setProperty("iAF-MultipleTestData", multipleTestData);
					}
				});
				// Builds a reference to the selected rows by their 1-based positions in the table,
				// not by their content.
				exportAsMultipleTestDataByRowNum.setOnAction(new EventHandler<ActionEvent>() {
					@Override
					public void handle(ActionEvent event) {
						final ObservableList<List<String>> stepsSel = tableView.getSelectionModel().getSelectedItems();
						final int index = IAFProperties.PATH_TO_TESTDATA_FOLDER.length() + 1;
						String folderName = file.getAbsolutePath().substring(index);
						// A workbook's sheet is named as the other exports name it, "Books@xlsx.People"
						folderName = folderName.endsWith(".xlsx") || folderName.endsWith(".xls")
								? folderName.substring(0, folderName.lastIndexOf(".")) + "@xlsx"
								: folderName.substring(0, folderName.lastIndexOf(IAFProperties.FILE_SEPARATOR));
						
						// Here a CSV name is cut at its last dot instead of its first, and again
						// the tabName field itself changes.
						if (tabName.contains(".csv")) {
							tabName = tabName.substring(0, tabName.lastIndexOf("."));
						}
						String multipleTestData = folderName + "." + tabName + "(ROW:";
						// With only some rows selected, the loop walks the table and collects the
						// 1-based position of each selected row, matching by identity against the
						// selection in turn. The walk depends on the selected items being listed
						// in table order.
						if (tableView.getItems().size() != stepsSel.size()) {
							final List<Integer> rows = new ArrayList<>();
							int rowSel = 0;
							for (int row = 0; row < tableView.getItems().size(); row++) {
								if (tableView.getItems().get(row) == stepsSel.get(rowSel)) {
									rows.add(row + 1);
									rowSel++;
								}
								if (rowSel > stepsSel.size() - 1) {
									break;
								}
							}
							// Positions form a block when last minus first plus one equals their
							// count. [3,4,5] gives 5-3+1=3 and '(ROW:3-5)'; [2,5,7] gives 6, not
							// 3, so they are listed as '(ROW:2,5,7)' once the trailing comma is
							// cut.
							final int rowsSize = rows.size() - 1;
							if (rows.get(rowsSize) - rows.get(0) + 1 == rowsSize + 1) {
								multipleTestData = multipleTestData + rows.get(0) + "-" + rows.get(rowsSize);
							} else {
								for (final int row : rows) {
									multipleTestData = multipleTestData + row + ",";
								}
								multipleTestData = multipleTestData.substring(0, multipleTestData.lastIndexOf(","));
							}
						} else {
							// With every row selected the range runs from 1 to the row count, as
							// in '(ROW:1-12)'.
							multipleTestData = multipleTestData + "1-" + stepsSel.size();
						}
						multipleTestData = multipleTestData + ")";
						System.setProperty("iAF-MultipleTestData", multipleTestData);
					}
				});
				// Builds a reference to the selected rows by their UniqueId values, the first
				// entry of each row.
				exportAsMultipleTestDataByUniqueId.setOnAction(new EventHandler<ActionEvent>() {
					@Override
					public void handle(ActionEvent event) {
						final ObservableList<List<String>> stepsSel = tableView.getSelectionModel().getSelectedItems();
						boolean isValid = true;
						final Set<String> uniqueIds = new LinkedHashSet<>();
						// Each selected row needs a non-empty UniqueId that no earlier selected
						// row has. LinkedHashSet.add returns false on a repeat, which ends the
						// check.
						for (final List<String> selRow : stepsSel) {
							if (!(selRow.get(0) == null || selRow.get(0).isEmpty())) {
								if (!uniqueIds.add(selRow.get(0))) {
									isValid = false;
									break;
								}
							} else {
								isValid = false;
								break;
							}
						}
						if (!isValid) {
							new InformationDialog("Error").showAlertAndWait("This operation cannot be performed, Invalid UniqueId column values found.\nOne or more UniqueId column values are either null/empty or duplicates");
							return;
						}
						final int index = IAFProperties.PATH_TO_TESTDATA_FOLDER.length() + 1;
						String folderName = file.getAbsolutePath().substring(index);
						// A workbook's sheet is named as the other exports name it, "Books@xlsx.People"
						folderName = folderName.endsWith(".xlsx") || folderName.endsWith(".xls")
								? folderName.substring(0, folderName.lastIndexOf(".")) + "@xlsx"
								: folderName.substring(0, folderName.lastIndexOf(IAFProperties.FILE_SEPARATOR));
						if (tabName.contains(".csv")) {
							tabName = tabName.substring(0, tabName.lastIndexOf("."));
						}
						String multipleTestData = folderName + "." + tabName + "(ID:";
						// The walk skips rows up to the first selected one and then must match
						// selected rows one after another; an unselected row after the run has
						// started clears isRange.
						if (tableView.getItems().size() != stepsSel.size()) {
							boolean isRange = false;
							int row = 0;
							int rowSel = 0;
							// For table A,B,C,D with B and C selected, A is skipped, B and C
							// match, the selection runs out and isRange stays true, giving
							// '(ID:B-C)'. With B and D selected, C breaks the run and the ids are
							// listed as '(ID:B,D)'.
							while (row < tableView.getItems().size() && rowSel < stepsSel.size()) {
								if (tableView.getItems().get(row) == stepsSel.get(rowSel)) {
									isRange = true;
									rowSel++;
									row++;
								} else if (!isRange) {
									row++;
								} else {
									isRange = false;
									break;
								}
							}
							if (isRange) {
								multipleTestData += stepsSel.get(0).get(0) + "-" + stepsSel.get(stepsSel.size() - 1).get(0);
							} else {
								for (final List<String> row1 : stepsSel) {
									multipleTestData += row1.get(0) + ",";
								}
								multipleTestData = multipleTestData.substring(0, multipleTestData.lastIndexOf(","));
							}
						} else {
							// With every row selected the range runs from the first selected row's
							// UniqueId to the last one's.
							multipleTestData += stepsSel.get(0).get(0) + "-" + stepsSel.get(stepsSel.size() - 1).get(0);
						}
						multipleTestData = multipleTestData + ")";
						System.setProperty("iAF-MultipleTestData", multipleTestData);
					}
				});
				contextMenu.getItems().addAll(exportAsTestData, exportAsMultipleTestData, exportAsMultipleTestDataByRowNum, exportAsMultipleTestDataByUniqueId);
				// Empty filler rows get no context menu, so the export actions appear on data rows
				// alone.
				row.contextMenuProperty().bind(Bindings.when(row.emptyProperty()).then((ContextMenu) null).otherwise(contextMenu));

				return row;
			}
		});

		/*
		 * Column Resize
		 */
		tableView.setColumnResizePolicy(TableView.UNCONSTRAINED_RESIZE_POLICY);

		// Selection works per cell, and the arrow and Tab handling below moves it from cell to
		// cell.
		tableView.getSelectionModel().setCellSelectionEnabled(true);
		tableView.addEventFilter(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {

			@Override
			public void handle(MouseEvent mouseEvent) {
				// Recorded on every click so the key-press filter can tell whether an edit was
				// opened by a double click.
				click = mouseEvent.getClickCount();
			}
		});

		// Key releases drive movement between cells. ENTER moves down and adds a row at the end,
		// Right/Tab and Left move across during an edit, and Up/Down move vertically. Each move
		// also calls updateDataMgr, which adds a snapshot only if the titles or rows changed.
		tableView.addEventFilter(KeyEvent.KEY_RELEASED, new EventHandler<KeyEvent>() {

			@Override
			public void handle(KeyEvent event) {
				if (event.getCode() == KeyCode.ENTER) {
					click = 0;
					// A row of -1 means no cell had focus when ENTER was pressed, so the first row
					// is selected instead.
					if (enterPosition.getRow() == -1) {
						tableView.getSelectionModel().select(0);
					} else if (enterPosition.getRow() == tableView.getItems().size() - 1) {
						try {
							addRowAtEnd();
						} catch (final Exception e) {
							logger.debug("Exception Occured :" + e.getMessage());
						}
					}
					if (enterPosition.getRow() < tableView.getItems().size() - 1) {
						try {
							tableView.getSelectionModel().clearAndSelect(enterPosition.getRow() + 1, enterPosition.getTableColumn());
							updateDataMgr(data);
						} catch (final Exception e) {
							tableView.getSelectionModel().clearAndSelect(enterPosition.getRow() + 1, enterPosition.getTableColumn());

						}
					}
					return;
				}
				// Skips the arrow handling when the key-press filter marked an arrow key as
				// belonging to the editor.
				if (!cellChnge)
					return;
				final TablePosition pos = tableView.getFocusModel().getFocusedCell();
				if ((event.getCode() == KeyCode.RIGHT || event.getCode() == KeyCode.TAB) && tableView.getEditingCell() != null) {
					// At the last column the selection is cleared and focus stays on the cell, so
					// Right or Tab does not leave the row.
					if (pos.getColumn() + 1 >= columnCount) {
						tableView.getSelectionModel().clearSelection();
						tableView.getFocusModel().focus(pos.getRow(), pos.getTableColumn());
						return;
					} else {
						final TableColumn column = tableView.getColumns().get(pos.getColumn() + 1);
						try {
							tableView.getSelectionModel().clearAndSelect(pos.getRow(), column);
						} catch (final Exception e) {
							tableView.getSelectionModel().clearAndSelect(pos.getRow(), column);
						}
						updateDataMgr(data);
					}
				} else if (event.getCode() == KeyCode.LEFT && tableView.getEditingCell() != null) {
					if (pos.getColumn() - 1 < 0) {
						tableView.getSelectionModel().clearSelection();
						tableView.getFocusModel().focus(pos.getRow(), pos.getTableColumn());
						return;
					} else {
						final TableColumn column = tableView.getColumns().get(pos.getColumn() - 1);
						try {
							tableView.getSelectionModel().clearAndSelect(pos.getRow(), column);
						} catch (final Exception e) {
							tableView.getSelectionModel().clearAndSelect(pos.getRow(), column);
						}
						updateDataMgr(data);
					}
				}

				else if (event.getCode() == KeyCode.UP) {
					// With no edit in progress, Up narrows the selection to the focused cell.
					if (tableView.getEditingCell() == null) {
						tableView.getSelectionModel().clearAndSelect(pos.getRow(), pos.getTableColumn());
					} else {
						// During an edit, Up on row 0 clears the selection and keeps the focus; on
						// any other row the cell above is selected and focused.
						if (pos.getRow() <= 0) {
							tableView.getSelectionModel().clearSelection();
							tableView.getFocusModel().focus(pos.getRow(), pos.getTableColumn());
							return;
						} else {
							final int rowNum = ((pos.getRow() <= 0 ? pos.getRow() : pos.getRow() - 1));
							try {
								tableView.getSelectionModel().clearAndSelect(rowNum, pos.getTableColumn());
								tableView.getFocusModel().focus(rowNum, pos.getTableColumn());
							} catch (final Exception e) {
								tableView.getSelectionModel().clearAndSelect(rowNum, pos.getTableColumn());
								tableView.getFocusModel().focus(rowNum, pos.getTableColumn());
							}
							updateDataMgr(data);
						}
					}
				}

				if (event.getCode() == KeyCode.DOWN) {
					if (tableView.getEditingCell() == null) {
						tableView.getSelectionModel().clearAndSelect(pos.getRow(), pos.getTableColumn());
					} else {
						// Down mirrors Up: on the last row the selection is cleared and the focus
						// kept, otherwise the cell below is selected.
						if (pos.getRow() >= data.size() - 1) {
							tableView.getSelectionModel().clearSelection();
							tableView.getFocusModel().focus(pos.getRow(), pos.getTableColumn());
							return;
						} else {
							final int rowNum = (pos.getRow() >= data.size() - 1 ? pos.getRow() : pos.getRow() + 1);
							try {
								tableView.getSelectionModel().clearAndSelect(rowNum, pos.getTableColumn());
								tableView.getFocusModel().focus(rowNum, pos.getTableColumn());
							} catch (final Exception e) {
								tableView.getSelectionModel().clearAndSelect(rowNum, pos.getTableColumn());
								tableView.getFocusModel().focus(rowNum, pos.getTableColumn());
							}
							updateDataMgr(data);
						}
					}
				}
			}
		});

		tableView.addEventFilter(KeyEvent.KEY_PRESSED, new EventHandler<KeyEvent>() {

			@Override
			public void handle(KeyEvent event) {
				// Reset on every key press; the arrow-key branch at the end is the only one that
				// clears it again.
				cellChnge = true;
				if (event.getCode() == KeyCode.ENTER) {
					// The position is kept for the key-release filter, which makes the actual
					// move.
					enterPosition = tableView.getFocusModel().getFocusedCell();
					return;
				} else if (event.getCode() == KeyCode.F2) {
					// F2 opens the focused cell for editing and sets click to 3, so arrow keys
					// during that edit are treated like those in an edit opened by double click.
					final TablePosition focusedCellPosition = tableView.getFocusModel().getFocusedCell();
					tableView.edit(focusedCellPosition.getRow(), focusedCellPosition.getTableColumn());
					click = 3;
				} else if (tableView.getEditingCell() == null) {
					// With no edit running, typing a letter or digit opens the focused cell for
					// editing.
					if (event.getCode().isLetterKey() || event.getCode().isDigitKey()) {
						final TablePosition focusedCellPosition = tableView.getFocusModel().getFocusedCell();
						tableView.edit(focusedCellPosition.getRow(), focusedCellPosition.getTableColumn());
					}
					// Backspace blanks the focused cell by putting an edited copy of its row into
					// data, stores a snapshot and then opens the cell for editing; the old row
					// object stays unchanged in earlier snapshots.
					if (event.getCode() == KeyCode.BACK_SPACE) {
						final TablePosition focusedCellPosition = tableView.getFocusModel().getFocusedCell();
						final int row = focusedCellPosition.getRow();
						final int col = focusedCellPosition.getColumn();
						final List<String> rowDataNew = new ArrayList<String>(data.get(row));
						rowDataNew.set(col, "");
						data.set(row, rowDataNew);
						updateDataMgr(data);
						tableView.edit(focusedCellPosition.getRow(), focusedCellPosition.getTableColumn());
					} else if (event.getCode() == KeyCode.TAB) {
						final TablePosition focusedCellPosition = tableView.getFocusModel().getFocusedCell();
						tableView.edit(focusedCellPosition.getRow(), focusedCellPosition.getTableColumn());
					}
				} else if (tableView.getEditingCell() != null && click > 1) {
					// During an edit opened by double click or F2, arrow keys clear cellChnge so
					// the release filter does not move to another cell.
					if (event.getCode().isArrowKey()) {
						cellChnge = false;
						return;
					}
				}
			}
		});
		logger.traceExit();
	}

	/**
	 * Entry point for loading: records where the sheet lives and loads it through updateTabData,
	 * returning that method's result.
	 */
	@Override
	public boolean showTabData(String dirPath, String fileName, String sheetName) {
		logger.traceEntry("Directory path :" + dirPath + " Workbook name : " + fileName + " Sheet name : " + sheetName);
		boolean res = true;
		this.dirPath = dirPath;
		this.fileName = fileName;
		tabName = sheetName;
		String filePath;
		// A name ending in .csv means fileName is a folder of CSV files, so 'tests', 'Login' and
		// 'Sheet1.csv' give tests/Login/Sheet1.csv. Any other name means fileName is a workbook
		// and tabName one of its sheets.
		if (tabName.endsWith(".csv"))
			filePath = dirPath + IAFProperties.FILE_SEPARATOR + fileName + IAFProperties.FILE_SEPARATOR + tabName;
		else
			filePath = dirPath + IAFProperties.FILE_SEPARATOR + fileName;
		file = new File(filePath);
		// If a test run is already under way, the save, column delete and column rename buttons
		// are disabled.
		if (iAF_UI.controller.isExecutionUnderWay())
			disableBtnsOnExecution();
		res = updateTabData();
		logger.traceExit();
		return res;
	}

	/**
	 * Reloads the sheet from disk and replaces the table's rows and columns, rebuilding
	 * columnNames and columnCount. It then records a snapshot and marks the tab clean.
	 */
	@Override
	public boolean updateTabData() {
		logger.traceEntry();
		boolean res = true;
		columnNames = new ArrayList<String>();
		// The columns are counted again as they are built below.
		columnCount = 0;
		if (file.getName().endsWith(".xlsx") || file.getName().endsWith(".xls")) {
			Workbook workbook = null;
			try ( FileInputStream fis = new FileInputStream(file);) {
				workbook = WorkbookFactory.create(fis);
				sheet = workbook.getSheet(tabName);
				Row row;
				// The first row the iterator returns is the header; the loop below reads the rest
				// as data.
				final Iterator<Row> rows = sheet.iterator();
				Row colsRow = null;
				if (rows.hasNext()) {
					colsRow = rows.next();
				}
				// A sheet with no rows gets a header with a single 'UniqueID' cell, written to the
				// file at once, so the table gets one column.
				if (colsRow == null) {
					colsRow = sheet.createRow(0);
					colsRow.createCell(0).setCellValue("UniqueID");
					try ( FileOutputStream fileOut = new FileOutputStream(file);) {
						workbook.write(fileOut);
					} catch (final IOException e) {
						logger.error("Exception Occured :" + e.getMessage());
					}
				}
				// Clearing data also empties the table, since after the first load data is the
				// table's item list.
				data.clear();
				tableView.getColumns().clear();
				while (rows.hasNext()) {
					row = rows.next();
					if (row == null) {
						continue;
					}
					final List<String> rowCols = new ArrayList<String>();
					// Each data row gets as many entries as the header has physical cells, so rows
					// line up with the header even where cells are missing. Missing cells are
					// created only in the workbook in memory, which this method writes only in the
					// empty-sheet case above.
					final int colSize = colsRow.getPhysicalNumberOfCells();
					for (int col = 0; col < colSize; col++) {
						Cell cell = row.getCell(col);
						if (cell == null) {
							cell = row.createCell(col);
						}
						if (cell.getCellType() == Cell.CELL_TYPE_BLANK) {
							rowCols.add("");
						}
						// Other cells, numeric, boolean or formula, are switched to string type in
						// the loaded workbook so their value (a formula's last result) can be read
						// as text, as the engine reads it.
						if (cell.getCellType() != Cell.CELL_TYPE_BLANK)
							cell.setCellType(Cell.CELL_TYPE_STRING);
						if (cell.getCellType() == Cell.CELL_TYPE_STRING) {
							rowCols.add(cell.getStringCellValue());
						}
					}
					if (colSize > 0) {
						data.add(rowCols);
					}
				}
				tableView.setItems(data);
				// Columns
				for (int i = 0; i < colsRow.getPhysicalNumberOfCells(); i++) {
					// Blank header titles get no table column and do not count in columnCount, but
					// col keeps the cell's position, so each column reads the matching entry of
					// the row lists.
					final int col = i;
					final String columnName = colsRow.getCell(i).getStringCellValue();
					if (!(columnName == null || columnName.trim().isEmpty())) {
						// Upper-cased so the column dialog's checks ignore case.
						columnNames.add(columnName.toUpperCase());
						columnCount++;
						final TableColumn<List<String>, String> tc = new TableColumn<List<String>, String>(columnName);
						tc.setSortable(false);

						// The cell shows entry col of its row list through a read-only wrapper, so
						// edits reach data through the commit handler below.
						tc.setCellValueFactory(cellData -> new ReadOnlyStringWrapper(cellData.getValue().get(col)));
						tableView.getColumns().add(tc);
						tc.setCellFactory(FocusChangeTableCell.<List<String>>forTableColumn(new DefaultStringConverter()));
						/*
						 * This decide what to do when a column cell value change
						 */
						tc.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<List<String>, String>>() {
							@Override
							public void handle(CellEditEvent<List<String>, String> t) {
								final String newValue = t.getNewValue();
								final int rowNum = t.getTablePosition().getRow();
								final List<String> rowData = t.getTableView().getItems().get(rowNum);
								// The row is replaced by an edited copy instead of being changed
								// in place. Earlier snapshots in dataMgr still hold the old list
								// with the old value, so undo brings it back.
								final List<String> rowDataNew = (ArrayList<String>) ((ArrayList<String>) rowData).clone();
								rowDataNew.set(col, newValue);
								t.consume();
								t.getTableView().getItems().set(rowNum, rowDataNew);
								updateDataMgr(data);
							}
						});
					}
				}
				// First snapshot of the loaded sheet. updateDataMgr marks the tab dirty, so the
				// three lines after it clear that mark again, which is why they must stay after
				// this call.
				updateDataMgr(data);
				iAF_UI.controller.clearDirtyTab(tabName, fileName, dirPath);
				dirtyTab = false;
				dirty = false;
			} catch (InvalidFormatException | IOException e) {
				logger.error("Exception Occured :" + e.getMessage());
				res = false;
			}
		} else if (file.getName().endsWith(".csv")) {
			final List<String> listOfHeaders = new ArrayList<>();
			try {
				// The RFC 4180 parser reads quoted fields with doubled quotes and does not treat a
				// backslash as an escape.
				final RFC4180Parser rfc4180Parser = new RFC4180ParserBuilder().build();
				final Reader reader = Files.newBufferedReader(Paths.get(file.getPath()));
				final CSVReaderBuilder csvReaderBuilder = new CSVReaderBuilder(reader).withCSVParser(rfc4180Parser);
				try (com.opencsv.CSVReader csvReader = csvReaderBuilder.build();) {
					String[] nextRecord;
					nextRecord = csvReader.readNext();
					// An empty CSV gets a header with a single 'Unique_ID' column, written to the
					// file at once.
					if (nextRecord == null) {
						nextRecord = new String[] { "Unique_ID" };
					    FileWriter sw = new FileWriter(file);
						final CSVWriter writer= new CSVWriter(sw);
						writer.writeNext(nextRecord);
						writer.close();
					}
					data.clear();
					tableView.getColumns().clear();
					for (int i = 0; i < nextRecord.length; i++) {
						listOfHeaders.add(nextRecord[i]);
					}
					int noOfColumns = nextRecord.length;
					while ((nextRecord = csvReader.readNext()) != null) {
						final List<String> list = new ArrayList<>();
						// A record shorter than the header becomes a row of empty strings, and a
						// longer one is cut to the header's width: with 3 titles, ['a','b'] gives
						// ['','',''] and ['a','b','c','d'] gives ['a','b','c'].
						for (int i = 0; i < noOfColumns; i++) {
							if (nextRecord.length >= noOfColumns) {
								final String colValue = nextRecord[i];
								list.add(colValue);
							} else {
								list.add("");
							}
						}
						data.add(list);
					}
					tableView.setItems(data);
					for (int i = 0; i < noOfColumns; i++) {
						final int col = i;
						final String columnName = listOfHeaders.get(i);
						// Blank titles get no column, as in the workbook branch.
						if (!(columnName == null || columnName.trim().isEmpty())) {
							columnNames.add(columnName.toUpperCase());
							columnCount++;
							final TableColumn<List<String>, String> tc = new TableColumn<List<String>, String>(columnName);
							tc.setSortable(false);

							tc.setCellValueFactory(cellData -> new ReadOnlyStringWrapper(cellData.getValue().get(col)));
							tableView.getColumns().add(tc);
							tc.setCellFactory(FocusChangeTableCell.<List<String>>forTableColumn(new DefaultStringConverter()));
							/*
							 * This decide what to do when a column cell value change
							 */
							tc.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<List<String>, String>>() {
								@Override
								public void handle(CellEditEvent<List<String>, String> t) {
									final String newValue = t.getNewValue();
									final int rowNum = t.getTablePosition().getRow();
									final List<String> rowData = t.getTableView().getItems().get(rowNum);
									final List<String> rowDataNew = (ArrayList<String>) ((ArrayList<String>) rowData).clone();
									rowDataNew.set(col, newValue);
									t.consume();
									t.getTableView().getItems().set(rowNum, rowDataNew);
									updateDataMgr(data);
								}
							});
						}
					}
					updateDataMgr(data);
					iAF_UI.controller.clearDirtyTab(tabName, fileName, dirPath);
					dirtyTab = false;
					dirty = false;
				} catch (final IOException e) {
					e.printStackTrace();
				}
			}
			catch(Exception e) {
				// other errors while opening or parsing the file are ignored
			}
		}
		logger.traceExit();
		return res;

	}

	@FXML
	void addTestStepActionPerformed(ActionEvent event) {
		logger.traceEntry();
		int row = data.size();
		final List<String> rowCols = new ArrayList<String>();
		for (int col = 0; col < columnCount; col++) {
			rowCols.add("");
		}
		// The blank row goes in at the selected row's index and pushes that row down: with row 2
		// selected, the new row becomes row 2 and the old one row 3. With nothing selected it is
		// appended. Either way the new row is selected and focused.
		final int index = tableView.getSelectionModel().getSelectedIndex();
		if (index >= 0) {
			row = index;
			data.add(index, rowCols);
		} else {
			data.add(rowCols);
		}
		setFocus(row);
		dirty = true;
		updateDataMgr(data);
		logger.traceExit();
	}

	@FXML
	void addColumnActionPerformed(ActionEvent event) {
		logger.traceEntry();
		getColumnName("Add Column Name");
		if (columnNameStr == null) {
			return;
		}
		// The new column reads the entry at the current columnCount, captured before the count
		// goes up: with 3 columns it reads entry 3, the empty string appended to each row below.
		final int columnCountNew = columnCount;
		final TableColumn<List<String>, String> tc = new TableColumn<List<String>, String>(columnNameStr);
		tc.setSortable(false);

		tc.setCellValueFactory(cellData -> new ReadOnlyStringWrapper(cellData.getValue().get(columnCountNew)));
		tableView.getColumns().add(tc);
		tc.setCellFactory(FocusChangeTableCell.<List<String>>forTableColumn());
		/*
		 * This decide what to do when a column cell value change
		 */
		tc.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<List<String>, String>>() {
			@Override
			public void handle(CellEditEvent<List<String>, String> t) {
				final String newValue = t.getNewValue();
				final int rowNum = t.getTablePosition().getRow();
				// This handler replaces the row with an edited copy, so snapshots holding the old
				// row keep the old value.
				final List<String> rowDataNew = new ArrayList<String>(t.getTableView().getItems().get(rowNum));
				rowDataNew.set(columnCountNew, newValue);
				t.getTableView().getItems().set(rowNum, rowDataNew);
				dirty = true;
				updateDataMgr(data);
			}
		});
		// Each row is replaced by a copy with the new empty value, so snapshots keep the old rows.
		final ObservableList<List<String>> tblData = tableView.getItems();
		for (int i = 0; i < tblData.size(); i++) {
			final List<String> rowDataNew = new ArrayList<String>(tblData.get(i));
			rowDataNew.add("");
			tblData.set(i, rowDataNew);
		}
		tableView.setItems(tblData);
		dirty = true;
		// columnNames and columnCount change only after the column is added, so the snapshot taken
		// next includes its title through getColumns.
		columnNames.add(columnNameStr.toUpperCase());
		columnCount++;
		updateDataMgr(data);
		logger.traceExit();
	}

	@FXML
	void deleteColumnActionPerformed(ActionEvent event) {
		logger.traceEntry();
		getColumnName("Delete Column Name");
		if (columnNameStr == null) {
			return;
		}
		// Finds the first column whose title matches, ignoring case, removes it and builds copies
		// of all rows without entry i. The dialog has already checked the name against
		// columnNames.
		final List<List<String>> dataMap = new ArrayList<List<String>>();
		for (int i = 0; i < columnCount; i++) {
			if (tableView.getColumns().get(i).getText().equalsIgnoreCase(columnNameStr)) {
				tableView.getColumns().remove(i);
				final ObservableList<List<String>> tblData = tableView.getItems();
				for (final List<String> tblRowData : tblData) {
					dataMap.add((ArrayList<String>) ((ArrayList<String>) tblRowData).clone());
				}
				for (final List<String> tblRowData : dataMap) {
					tblRowData.remove(i);
				}
				break;
			}
		}
		// updateTableColumns then rebuilds each column from the remaining titles, renumbering each
		// column's entry index to its new position. Without that, columns to the right of the
		// deleted one would read the wrong entry.
		columnCount--;
		updateTableColumns(getColumns(), true);
		// The copies replace the rows, so earlier snapshots keep the rows with the deleted entry
		// for undo.
		data.setAll(dataMap);
		dirty = true;
		updateDataMgr(data);
		logger.traceExit();
	}

	@FXML
	void RenameColumnActionPerformed(ActionEvent event) {
		logger.traceEntry();
		getColumnName("Rename Column Name");
		if (columnNameStr == null || reNameStr == null) {
			return;
		}
		// Only the title changes; the row lists and each column's entry index stay as they are.
		if (!columnNames.contains(columnNameStr.toUpperCase())) {
			new InformationDialog().showAlertAndWait("Column Name '" + columnNameStr + "' does not exist.", "/iaf/resources/information1.png");
			return;
		}
		for (int i = 0; i < columnCount; i++) {
			if (tableView.getColumns().get(i).getText().equalsIgnoreCase(columnNameStr)) {
				tableView.getColumns().get(i).setText(reNameStr);
				columnNames.set(i, reNameStr.toUpperCase());
				updateDataMgr(data);
				break;
			}
		}
		logger.traceExit();
	}

	@FXML
	void cutTestStepsActionPerformed(ActionEvent event) {
		logger.traceEntry();
		final List<List<String>> stepsCut = tableView.getSelectionModel().getSelectedItems();
		if (stepsCut == null || stepsCut.isEmpty()) {
			return;
		}
		// The selected rows go to the shared row store in DataCopierHelper with the cut flag set,
		// replacing whatever it held.
		DataCopierHelper.testDataPasteStepsClear();
		DataCopierHelper.setTestDataStepsPaste(stepsCut, true);
		// The selection is copied first, because the selection model's list changes as rows leave
		// data.
		final List<List<String>> rowsCut = new ArrayList<List<String>>(stepsCut);
		// Rows are removed by identity, so other rows with the same values stay.
		data.removeIf(step -> rowsCut.stream().anyMatch(cut -> cut == step));
		dirty = true;
		tableView.getSelectionModel().clearSelection();
		updateDataMgr(data);
		logger.traceExit();
	}

	@FXML
	void copyTestStepsActionPerformed(ActionEvent event) {
		logger.traceEntry();
		final List<List<String>> stepsCopy = tableView.getSelectionModel().getSelectedItems();
		if (stepsCopy == null || stepsCopy.isEmpty()) {
			return;
		}
		// Copy stores the selected rows without changing data.
		DataCopierHelper.testDataPasteStepsClear();
		DataCopierHelper.setTestDataStepsPaste(stepsCopy, false);
		tableView.getSelectionModel().clearSelection();
		logger.traceExit();
	}

	@FXML
	void pasteTestStepsActionPerformed(ActionEvent event) {
		logger.traceEntry();
		final List<List<String>> stepsPaste = DataCopierHelper.getTestDataStepsPaste();
		if (stepsPaste == null || stepsPaste.isEmpty()) {
			return;
		}
		// Stored rows are inserted at the selected row's index, or at the top when nothing is
		// selected: two rows pasted with row 4 selected land at 4 and 5, and the old row 4 moves
		// to 6.
		int index = tableView.getSelectionModel().getSelectedIndex();
		if (index < 0) {
			index = 0;
		}
		for (int i = 0; i < stepsPaste.size(); i++) {
			final List<String> stepPaste = stepsPaste.get(i);
			// Each pasted row is a new list, so the same stored rows can be pasted again without
			// two table rows sharing one object.
			final List<String> stepPasteNew = new ArrayList<String>();
			try {
				for (int col = 0; col < stepPaste.size(); col++) {
					stepPasteNew.add(stepPaste.get(col));
				}
				data.add(index + i, stepPasteNew);
			} catch (final Exception e) {
				logger.error("Exception Occured :" + e.getMessage());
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
		final List<List<String>> stepsDelete = tableView.getSelectionModel().getSelectedItems();
		if (stepsDelete == null || stepsDelete.isEmpty()) {
			return;
		}
		// Works on a copy of the selection, since removing rows changes it, and removes each
		// selected row by identity.
		for (final List<String> step : new ArrayList<List<String>>(stepsDelete)) {
			for (int j = 0; j < data.size(); j++) {
				if (step == data.get(j)) {
					data.remove(j);
					break;
				}
			}
		}
		dirty = true;
		updateDataMgr(data);
		logger.traceExit();
	}

	@FXML
	void moveUpTestStepsActionPerformed(ActionEvent event) {
		logger.traceEntry();
		final List<List<String>> stepsSel = tableView.getSelectionModel().getSelectedItems();
		if (stepsSel == null || stepsSel.isEmpty()) {
			return;
		}
		// Nothing moves when the first selected row is already at the top.
		int index = indexOfRow(stepsSel.get(0)) - 1;
		if (index < 0) {
			return;
		}
		try {
			// The selection is copied because clearing it next empties the selection model's list.
			final List<List<String>> stepsSelNew = new ArrayList<List<String>>();
			for (final List<String> tstep : stepsSel) {
				stepsSelNew.add(tstep);
			}
			tableView.getSelectionModel().clearSelection();
			// Rows move one at a time from top to bottom, each replaced by a copy one place
			// higher. In A,B,C,D with B and C selected, B gives B',A,C,D and C then gives
			// B',C',A,D.
			for (final List<String> step : stepsSelNew) {
				index = indexOfRow(step) - 1;
				final List<String> stepNew = new ArrayList<String>();
				for (int col = 0; col < step.size(); col++) {
					stepNew.add(step.get(col));
				}
				data.remove(index + 1);
				data.add(index, stepNew);
			}
		} catch (final Exception e) {
			logger.error("Exception Occured :" + e.getMessage());
		}
		dirty = true;
		updateDataMgr(data);
		logger.traceExit();
	}

	@FXML
	void moveDownTestStepsActionPerformed(ActionEvent event) {
		logger.traceEntry();
		final List<List<String>> stepsSel = tableView.getSelectionModel().getSelectedItems();
		if (stepsSel == null || stepsSel.isEmpty()) {
			return;
		}
		// Nothing moves when the last selected row is already at the bottom.
		int index = indexOfRow(stepsSel.get(stepsSel.size() - 1)) + 1;
		if (index >= data.size()) {
			return;
		}
		try {
			final List<List<String>> stepsSelNew = new ArrayList<List<String>>();
			for (final List<String> tstep : stepsSel) {
				stepsSelNew.add(tstep);
			}
			tableView.getSelectionModel().clearSelection();
			// Rows move from the bottom of the selection upward, so a lower row makes room before
			// the one above it moves. In A,B,C,D with B and C selected, C gives A,B,D,C' and B
			// then gives A,D,B',C'.
			for (int i = stepsSelNew.size() - 1; i >= 0; i--) {
				final List<String> step = stepsSelNew.get(i);
				index = indexOfRow(step) + 1;
				final List<String> stepNew = new ArrayList<String>();
				for (int col = 0; col < step.size(); col++) {
					stepNew.add(step.get(col));
				}
				data.remove(index - 1);
				data.add(index, stepNew);
			}
		} catch (final Exception e) {
			logger.error("Exception Occured :" + e.getMessage());
		}
		dirty = true;
		updateDataMgr(data);
		logger.traceExit();
	}

	@FXML
	void saveTestStepsActionPerformed(ActionEvent event) {
		logger.traceEntry();
		// Only logs when nothing has changed; saveTab then returns without writing.
		if (!dirty) {
			logger.info("No changes are there to save");
		}
		if (saveTab(true)) {
			logger.info("Sheet : '" + tabName + "' in file: '" + file.getName() + "' saved successfully");
		}
		logger.traceExit();
	}

	@Override
	public boolean saveTab(boolean alertOnFail) {
		logger.traceEntry();
		// A clean tab counts as saved and the file is not touched.
		if (!dirty)
			return true;
		// Opening the file for reading and writing tests whether another program holds it; if that
		// fails, the save stops before anything is written. The finally block closes the handle
		// either way.
		RandomAccessFile fos = null;
		try {
			fos = new RandomAccessFile(file, "rw");
			fos.getChannel();
		} catch (final Exception e) {
			logger.error("File is using by other programs , Please close the file and try again");
			if (alertOnFail) {
				new InformationDialog("Warn").showAlertAndWait("File is using by other programs , Please close the file and try again", "/iaf/resources/information1.png");
			}
			return false;
		} finally {
			if (fos != null) {
				try {
					fos.close();
					fos = null;
					System.gc();
				} catch (final IOException e) {
					logger.error("Exception occured while closing the RandomAccessFile instance" + e.getMessage());
				}
			}
		}
		boolean isSaved = true;
		if (file.getAbsolutePath().endsWith(".xlsx") || file.getAbsolutePath().endsWith(".xls")) {
			Workbook workbook = null;
			// The workbook is read again from disk and only this sheet's header and rows are
			// overwritten, so the file's other sheets are written back as they were read.
			try ( FileInputStream fis = new FileInputStream(file);) {
				workbook = WorkbookFactory.create(fis);
				sheet = workbook.getSheet(tabName);
				// A sheet missing from the file is reported through the IOException branch below,
				// and the save returns false.
				if (sheet == null)
					throw new FileNotFoundException();
				Row rowH = sheet.getRow(0);
				if (rowH == null) {
					rowH = sheet.createRow(0);
				}
				/*
				 * Actual Column Size of the file
				 */
				final int colSize = rowH.getLastCellNum();
				/*
				 * columnCount value may differ if table columns added/deleted from UI
				 */
				final int tblcolSize = columnCount > colSize ? columnCount : colSize;

				// The loop covers the wider of the table and the saved header: a file with 5
				// header cells and a table of 4 columns visits cells 0 to 4 and removes cell 4,
				// left over from a deleted column.
				for (int cellNum = 0; cellNum < tblcolSize; cellNum++) {

					Cell cell = rowH.getCell(cellNum);
					if (cell == null) {
						cell = rowH.createCell(cellNum);
					}
					if (cellNum >= columnCount) {
						rowH.removeCell(cell);
					} else {
						// Titles are taken from the table columns as shown, not from the
						// upper-cased columnNames.
						cell.setCellValue(tableView.getColumns().get(cellNum).getText());
					}
				}
				final int dataSize = data.size();
				for (int rowNum = 0; rowNum < dataSize; rowNum++) {
					final List<String> colVals = data.get(rowNum);
					// Data row k goes into sheet row k+1, below the header.
					Row row = sheet.getRow(rowNum + 1);
					if (row == null) {
						row = sheet.createRow(rowNum + 1);
					}
					for (int cellNum = 0; cellNum < tblcolSize; cellNum++) {
						try {
							Cell cell = row.getCell(cellNum);
							if (cell == null) {
								cell = row.createCell(cellNum);
							}
							if (cellNum >= columnCount) {
								row.removeCell(cell);
							} else {
								// Entry cellNum of the row list goes into cell cellNum, so row
								// lists must line up with the table's column positions.
								final String value = colVals.get(cellNum);
								cell.setCellValue(value);
							}
						} catch (final Exception cellException) {
							// A failure on one cell, such as a row list shorter than columnCount,
							// is logged and the rest of the row is still written.
							logger.error("Exception Occured :" + cellException.getMessage());
						}
					}
				}
				// Sheet rows beyond the data are removed from the bottom one at a time: with 3
				// data rows in a sheet holding a header and 5 rows, the last row is removed twice.
				if (dataSize < sheet.getPhysicalNumberOfRows() - 1) {
					for (; dataSize < sheet.getPhysicalNumberOfRows() - 1;) {
						try {
							final Row rw = sheet.getRow(sheet.getLastRowNum());
							if (rw != null) {
								sheet.removeRow(rw);
							}
						} catch (final NullPointerException npe) {
							logger.error("Exception Occured :" + npe.getMessage());
						}
					}
				}
				// Write the output to a file
			} catch (InvalidFormatException | IOException e) {
				logger.error("Exception Occured :" + e.getMessage());
				return false;
			}
			// Writing starts only after the try block above has closed the reading stream.
			try ( FileOutputStream fileOut = new FileOutputStream(file);) {
				workbook.write(fileOut);
				// The dirty marks are cleared only after a successful write.
				iAF_UI.controller.clearDirtyTab(tabName, fileName, dirPath);
				dirty = false;
				dirtyTab = false;
			} catch (final IOException e) {
				logger.error("Exception Occured :" + e.getMessage());
				isSaved = false;
			}
		} else {
			// A CSV is rewritten from scratch: the first record holds the table's column titles
			// and each data row follows as its own record.
			final List<String[]> StringArray = new ArrayList<String[]>();
			try {
				String headerInfo = "";
				final List<String> headerInfo1 = new ArrayList<String>();
				for (int k = 0; k < tableView.getColumns().size(); k++) {
					final String columnName = tableView.getColumns().get(k).getText();
					headerInfo1.add(columnName);
				}
				headerInfo = headerInfo.trim();
				final FileOutputStream fileOutputStream = new FileOutputStream(file);
				StringArray.add(headerInfo1.toArray(new String[headerInfo1.size()]));
				// Written as UTF-8 with the au.com.bytecode CSVWriter's default quoting; closing
				// the writer also closes the file stream.
				final CSVWriter writer = new CSVWriter(new OutputStreamWriter(fileOutputStream, StandardCharsets.UTF_8));
				for (int k = 0; k < data.size(); k++) {
					final List<String> list = data.get(k);
					final String[] stringArray = list.toArray(new String[list.size()]);
					StringArray.add(stringArray);
				}
				writer.writeAll(StringArray);
				writer.close();
				iAF_UI.controller.clearDirtyTab(tabName, fileName, dirPath);
				dirty = false;
				dirtyTab = false;
			} catch (final IOException e) {
				e.printStackTrace();
				isSaved = false;
			}
		}
		logger.traceExit();
		return isSaved;
	}

	/**
	 * Rebuilds each table column from cols, with each column reading the entry at its own
	 * position, when forced or when the titles differ from those shown, ignoring case. Undo and
	 * redo pass false, so columns are rebuilt only for a snapshot with other titles; deleting a
	 * column passes true to renumber the entries.
	 */
	private void updateTableColumns(List<String> cols, boolean forceUpdate) {
		logger.traceEntry();
		// Columns
		if (forceUpdate || !compareColumnNames(cols, getColumns())) {
			// columnCount and columnNames are reset here so they stay in step with the rebuilt
			// columns.
			columnCount = cols.size();
			columnNames.clear();
			tableView.getColumns().clear();
			for (int i = 0; i < columnCount; i++) {
				final int col = i;
				final String columnName = cols.get(i);
				columnNames.add(columnName.toUpperCase());
				final TableColumn<List<String>, String> tc = new TableColumn<List<String>, String>(columnName);
				tc.setSortable(false);

				tc.setCellValueFactory(cellData -> new ReadOnlyStringWrapper(cellData.getValue().get(col)));
				tableView.getColumns().add(tc);
				tc.setCellFactory(FocusChangeTableCell.<List<String>>forTableColumn());
				/*
				 * This decide what to do when a column cell value change
				 */
				tc.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<List<String>, String>>() {
					@Override
					public void handle(CellEditEvent<List<String>, String> t) {
						final String newValue = t.getNewValue();
						final int rowNum = t.getTablePosition().getRow();
						// Replaces the row with an edited copy; snapshots that hold the old row
						// object keep the old value.
						final List<String> rowDataNew = new ArrayList<String>(t.getTableView().getItems().get(rowNum));
						rowDataNew.set(col, newValue);
						t.getTableView().getItems().set(rowNum, rowDataNew);
						dirty = true;
						updateDataMgr(data);
					}
				});
			}
		}
		logger.traceExit();
	}

	/**
	 * Undo. A single snapshot means there is nothing to go back to. At the first snapshot the rows
	 * are left as they are, but the tab is still marked dirty.
	 */
	@FXML
	void undoTestStepsActionPerformed(ActionEvent event) {
		logger.traceEntry();
		if (dataMgr.size() == 1)
			return;
		final int index = dataMgrIndex;
		// Moves back one snapshot: with three snapshots and index 2, snapshot 1 is shown. At index
		// 0 nothing is loaded.
		if (index > 0) {
			dataMgrIndex = index - 1;
			final List<List<String>> snapshot = dataMgr.get(index - 1);
			// The snapshot's first entry holds column titles, so it is taken off before the rows
			// go into data and put back afterwards. This leaves the stored snapshot in its
			// original shape.
			final List<String> cols = snapshot.remove(0);
			// When the snapshot's titles differ, the columns are rebuilt before the rows go in, as
			// after undoing a column add or delete.
			updateTableColumns(cols, false);
			// data receives the snapshot's row objects themselves. Because later edits put new row
			// objects in place of old ones, the stored snapshot keeps its values.
			data.setAll(snapshot);
			snapshot.add(0, cols);
			dataMgr.set(index - 1, snapshot);
		}
		dirty = true;
		if (!dirtyTab) {
			iAF_UI.controller.createDirtyTab(tabName, fileName, dirPath);
			dirtyTab = true;
		}
		logger.traceExit();
	}

	/**
	 * Redo mirrors undo one step forward. At the last snapshot the rows are left as they are.
	 */
	@FXML
	void redoTestStepsActionPerformed(ActionEvent event) {
		logger.traceEntry();
		if (dataMgr.size() == 1)
			return;
		final int index = dataMgrIndex;
		// Moves forward one snapshot while there is one after the shown one, with the same steps
		// as undo.
		if (index + 1 < dataMgr.size()) {
			dataMgrIndex = index + 1;
			final List<List<String>> snapshot = dataMgr.get(index + 1);
			final List<String> cols = snapshot.remove(0);
			updateTableColumns(cols, false);
			data.setAll(snapshot);
			snapshot.add(0, cols);
			dataMgr.set(index + 1, snapshot);
		}
		dirty = true;
		if (!dirtyTab) {
			iAF_UI.controller.createDirtyTab(tabName, fileName, dirPath);
			dirtyTab = true;
		}
		logger.traceExit();
	}

	/**
	 * Appends a snapshot to the undo history: the current column titles first, then references to
	 * the row lists themselves, not copies. Titles and rows equal to the snapshot shown are no
	 * change and add nothing; a change made after an undo drops the snapshots after the one shown.
	 * It also marks the tab dirty, and the first time it asks the main controller to show the tab
	 * as changed.
	 */
	private void updateDataMgr(ObservableList<List<String>> tblData) {
		logger.traceEntry();
		// The snapshot holds a titles list first and then the row objects of data themselves.
		final ArrayList<List<String>> tblDataTmp = new ArrayList<List<String>>();
		tblDataTmp.add(getColumns());
		for (final List<String> teststep : tblData) {
			tblDataTmp.add(teststep);
		}
		// List.equals compares titles and rows by value, so a call that changed nothing, such as a
		// cursor move, adds no snapshot. The -1 test avoids reading a snapshot before the first
		// one exists.
		if (dataMgrIndex < 0 || !tblDataTmp.equals(dataMgr.get(dataMgrIndex))) {
			// Snapshots after the shown one are dropped: with four snapshots and index 1, entries
			// 2 and 3 go, and the new snapshot becomes entry 2 with the index set to 2.
			dataMgr.subList(dataMgrIndex + 1, dataMgr.size()).clear();
			dataMgr.add(tblDataTmp);
			dataMgrIndex = dataMgr.size() - 1;
		}
		if (!dirtyTab) {
			iAF_UI.controller.createDirtyTab(tabName, fileName, dirPath);
			dirtyTab = true;
		}

		dirty = true;
		logger.traceExit();
	}

	/**
	 * True when both lists have the same length and equal titles at each position, ignoring case.
	 */
	private boolean compareColumnNames(List<String> oldCols, List<String> newCols) {
		logger.traceEntry();
		if (oldCols.size() != newCols.size()) {
			return false;
		}
		for (int i = 0; i < oldCols.size(); i++) {
			if (!oldCols.get(i).equalsIgnoreCase(newCols.get(i))) {
				return false;
			}
		}
		logger.traceExit();
		return true;
	}

	/**
	 * Titles of the first columnCount table columns as shown, in a new list that a snapshot can
	 * keep.
	 */
	private List<String> getColumns() {
		final List<String> cols = new ArrayList<String>();
		for (int colNum = 0; colNum < columnCount; colNum++) {
			cols.add(tableView.getColumns().get(colNum).getText());
		}
		return cols;
	}

	/**
	 * Position of the given row object in data, matched by identity, or -1.
	 */
	private int indexOfRow(List<String> step) {
		for (int i = 0; i < data.size(); i++) {
			if (data.get(i) == step) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Clears the selection, gives the table keyboard focus, then selects and focuses the given row
	 * index.
	 */
	private void setFocus(int row) {
		logger.traceEntry();
		tableView.getSelectionModel().clearSelection();
		tableView.requestFocus();
		tableView.getSelectionModel().select(row);
		tableView.getFocusModel().focus(row);
		logger.traceExit();
	}

	/**
	 * Shows a modal dialog and blocks until it closes; the answer comes back in columnNameStr and,
	 * for Rename, reNameStr. message sets the button text, and a message starting with 'Rename'
	 * adds a second field for the new name.
	 */
	private void getColumnName(String message) {
		logger.entry(message);
		// Reset first so that closing the dialog without a valid entry leaves both null for the
		// caller.
		columnNameStr = null;
		reNameStr = null;
		final Stage window = new Stage();
		window.initModality(Modality.APPLICATION_MODAL);
		window.setMinHeight(100);
		window.setTitle(message);
		window.setMinHeight(100);
		window.setMinWidth(250);
		window.getIcons().add(new Image(getClass().getResourceAsStream("/iaf/resources/logo.png")));
		Label prompt = new Label("Enter name of existing column");
		Label newCol = new Label("Enter name of new column");
		final Button enter = new Button();

		final TextField text = new TextField();
		text.setPromptText("Enter existing column Name");

		// For Add the single field asks for the new column's name.
		if (message.startsWith("Add")) {
			enter.setText("Add");
			prompt = new Label("Enter Column Name To be added");
			text.setPromptText("Enter Column Name");
		} else if (message.startsWith("Delete"))
			enter.setText("Delete");
		else if (message.startsWith("Rename"))
			enter.setText("Rename");

		enter.setAlignment(Pos.BOTTOM_CENTER);
		final TextField newVal = new TextField();
		newVal.setPromptText("Enter new column Name");
		final HBox buttons = new HBox();
		buttons.setPadding(new Insets(10, 10, 10, 10));
		buttons.setSpacing(10);
		enter.setMinWidth(50);
		buttons.setAlignment(Pos.BOTTOM_CENTER);
		buttons.getChildren().addAll(enter);
		final VBox vBox = new VBox();

		vBox.setAlignment(Pos.CENTER);
		if (message.startsWith("Rename"))
			vBox.getChildren().addAll(prompt, text, newCol, newVal, buttons);
		else
			vBox.getChildren().addAll(prompt, text, buttons);
		final Scene scene = new Scene(vBox);
		window.setScene(scene);
		window.addEventHandler(KeyEvent.KEY_RELEASED, event -> {
			// Escape cancels like the close button, also after a refused name
			if (event.getCode() == KeyCode.ESCAPE) {
				columnNameStr = null;
				reNameStr = null;
				window.close();
			}
		});

		// Closing the window with its close button also cancels.
		window.setOnCloseRequest(new EventHandler<WindowEvent>() {
			@Override
			public void handle(WindowEvent we) {
				columnNameStr = null;
				reNameStr = null;
			}
		});

		// ENTER in the first field moves focus to the second field if text was typed, then
		// validates at once; a valid Add or Delete closes the dialog.
		text.setOnKeyReleased(event -> {
			if (event.getCode() == KeyCode.ENTER) {
				if (!text.getText().isEmpty())
					newVal.requestFocus();
				setColumnDetails(message, window, text, newVal);
			}
		});

		enter.setOnAction(event -> {
			if (message.equals("Add") || message.equals("Delete")) {
				setColumnDetails(message, window, text, null);
			} else {
				if (message.equals("Rename") && newVal.getText().isEmpty()) {
					new InformationDialog().showAlertAndWait("New Column Name Cannot be Empty ", "/iaf/resources/information1.png");
				} else
					setColumnDetails(message, window, text, newVal);
			}
		});

		// ENTER in the new-name field validates both names unless the new name is empty.
		newVal.setOnKeyReleased(event -> {
			if (event.getCode() == KeyCode.ENTER) {
				if (!newVal.getText().isEmpty()) {
					setColumnDetails(message, window, text, newVal);
				} else {
					new InformationDialog().showAlertAndWait("New Column Name Cannot be Empty ", "/iaf/resources/information1.png");
				}
			}
		});

		enter.setOnKeyReleased(event -> {
			if (event.getCode() == KeyCode.ENTER) {
				if (message.equals("Add") || message.equals("Delete")) {
					setColumnDetails(message, window, text, null);
				} else {
					if (message.equals("Rename") && newVal.getText().isEmpty()) {
						new InformationDialog().showAlertAndWait("New Column Name Cannot be Empty ", "/iaf/resources/information1.png");
					} else
						setColumnDetails(message, window, text, newVal);
				}
			}
		});
		// Once the dialog has closed, blank answers become null and the rest are trimmed, so
		// callers only need to test for null.
		window.showAndWait();
		if (columnNameStr == null || columnNameStr.trim().isEmpty())
			columnNameStr = null;
		else
			columnNameStr = columnNameStr.trim();
		if (message.startsWith("Rename")) {
			if (reNameStr == null || reNameStr.trim().isEmpty())
				reNameStr = null;
			else
				reNameStr = reNameStr.trim();
		}
		logger.traceExit();
	}

	/**
	 * Validates the dialog's fields into columnNameStr and reNameStr and closes the window when
	 * they pass. Otherwise it shows a message and leaves the dialog open for another try.
	 */
	private void setColumnDetails(String message, Stage window, TextField text, TextField newVal) {
		try {
			// Names are limited to 50 characters and must pass ESAPI's "SafeString" rule. A
			// rejected value is logged and clears columnNameStr.
			columnNameStr = ESAPI.validator().getValidInput("text", text.getText(), "SafeString", 50, false);
		} catch (IntrusionException | ValidationException e) {
			e.printStackTrace();
			columnNameStr = null;
		}
		// Closing is allowed only for a non-empty name that passed validation.
		boolean canClose = columnNameStr != null && !columnNameStr.trim().isEmpty();
		if (!canClose) {
			new InformationDialog().showAlertAndWait("Column Name Cannot be Empty", "/iaf/resources/information1.png");
		}
		// For Rename the new name must also pass validation and must not already be a title,
		// compared in upper case.
		if (message.startsWith("Rename")) {
			try {
				reNameStr = ESAPI.validator().getValidInput("text", newVal.getText(), "SafeString", 50, false);
			} catch (IntrusionException | ValidationException e) {
				e.printStackTrace();
				reNameStr = null;
			}
			canClose = canClose && reNameStr != null && !reNameStr.trim().isEmpty();
			if (canClose && columnNames.contains(reNameStr.toUpperCase())) {
				new InformationDialog().showAlertAndWait("Renaming column name '" + reNameStr + "' already exist. Please choose different column Name.", "/iaf/resources/information1.png");
				canClose = false;
			}
			if (canClose && !columnNames.contains(columnNameStr.toUpperCase()) && columnNameStr.isEmpty()) {
				new InformationDialog().showAlertAndWait("Column Name '" + columnNameStr + "' does not exist.", "/iaf/resources/information1.png");
				canClose = false;
			}
		}

		// Delete needs a name that exists and Add a name that does not, both checked against
		// columnNames in upper case.
		if (canClose && message.startsWith("Delete") && !columnNames.contains(columnNameStr.toUpperCase())) {
			new InformationDialog().showAlertAndWait("Column Name '" + columnNameStr + "' does not exist.", "/iaf/resources/information1.png");
			canClose = false;
		} else if (canClose && message.startsWith("Add") && columnNames.contains(columnNameStr.toUpperCase())) {
			new InformationDialog().showAlertAndWait("Column Name '" + columnNameStr + "' aleready exist. Please choose different column Name.", "/iaf/resources/information1.png");
			canClose = false;
		}
		// Only a valid entry closes the window, and showAndWait in getColumnName then returns.
		if (canClose) {
			window.close();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see iaf.AbstractEditorTabController#disableBtnsOnExecution()
	 */
	@Override
	public void disableBtnsOnExecution() {
		// While a test run is under way, only save, column delete and column rename are disabled;
		// the row buttons and the add-column button stay active.
		logger.traceEntry();
		btnSaveTestData.setDisable(true);
		btnDeleteColumn.setDisable(true);
		btnRenameColumn.setDisable(true);
		logger.traceExit();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see iaf.AbstractEditorTabController#enableBtnsOnExecution()
	 */
	@Override
	public void enableBtnsOnExecution() {
		// Re-enables the three buttons disabled above.
		logger.traceEntry();
		btnSaveTestData.setDisable(false);
		btnDeleteColumn.setDisable(false);
		btnRenameColumn.setDisable(false);
		logger.traceExit();
	}

	/**
	 * Builds a menu item whose graphic holds a 20x20 icon, a vertical separator and the label; the
	 * item has no text of its own. The image path has no scheme, so JavaFX loads it from the
	 * classpath.
	 */
	private MenuItem getMenuItem(String ImageFilePath, String imgFileName, String menuName) {
		final ImageView newimage = new ImageView(new Image(ImageFilePath + imgFileName));
		newimage.setFitHeight(20);
		newimage.setFitWidth(20);
		final Separator sepVert1 = new Separator();
		sepVert1.setOrientation(Orientation.VERTICAL);
		sepVert1.setValignment(VPos.CENTER);
		sepVert1.setPrefHeight(20);
		final HBox newbox = new HBox();
		newbox.setSpacing(5);
		newbox.getChildren().addAll(newimage, sepVert1, new Label(menuName));
		final MenuItem menu = new MenuItem();
		menu.setGraphic(newbox);
		return menu;
	}

	private class RowSelectChangeListener implements ChangeListener {
		@Override
		public void changed(ObservableValue ov, Object oldValue, Object newValue) {
			final int ix = ((Number) newValue).intValue();
			if (ix == data.size()) {
				return;
			}
		}
	}

}
