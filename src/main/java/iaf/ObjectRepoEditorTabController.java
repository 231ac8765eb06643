/*
 * Backs a JavaFX table editor for one seven-column CSV file of element locators. showTabData
 * builds the file path and calls updateTabData, which reads the header into the column titles and
 * each record into the observable list data that the table shows. Cell edits, keyboard filters and
 * toolbar actions change data and then call updateDataMgr, which stores a snapshot list for undo
 * and redo and marks the tab dirty; saveTab writes the titles and every row with a non-empty first
 * field back to the file. A search moves matching rows from data into dataFilter and shows that
 * list instead, so edits made during a search are only flagged dirty, not snapshotted. initialize
 * must run before showTabData, since it creates the snapshot list and wires the table.
 */
package iaf;

import au.com.bytecode.opencsv.CSVWriter;

import com.brivevik.frameworks.keyword_driven.utils.IAFProperties;
import com.brivevik.frameworks.keyword_driven.utils.UserProperties;
import com.opencsv.CSVReader;
import com.opencsv.CSVReaderBuilder;
import com.opencsv.RFC4180Parser;
import com.opencsv.RFC4180ParserBuilder;

import iaf.controller.util.DataCopierHelper;

import java.io.File;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.binding.Bindings;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Orientation;
import javafx.geometry.VPos;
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
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.util.Callback;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;

/**
 * dirPath, fileName, tabName and dirty are not declared in this class and come from
 * AbstractEditorTabController; showTabData sets the first three, and every edit path sets dirty.
 */
public class ObjectRepoEditorTabController extends AbstractEditorTabController implements Initializable  {
	
	private static Logger logger = LogManager.getLogger(ObjectRepoEditorTabController.class);
	/**
	 * Toolbar buttons get their icons in setToolBarIcons; only btnSaveTestData is disabled while
	 * an execution runs.
	 */
	@FXML Button btnSaveTestData;
	@FXML Button btnNew;
	@FXML Button btnCut;
	@FXML Button btnCopy;
	@FXML Button btnPaste;
	@FXML Button btnDelete;
	@FXML Button btnUndo;
	@FXML Button btnRedo;
	@FXML Button btnUp;
	@FXML Button btnDown;
	@FXML Tab ObjectRepoEditor;
	
	/**
	 * Column order matters: updateTabData titles the first seven columns by position, saveTab
	 * writes titles by position, and backspace maps column index n to field number n + 1.
	 */
	@FXML private TableView<ObjectRepo> tableView;
	@FXML private TableColumn<ObjectRepo, String> uniqueID;
	@FXML private TableColumn<ObjectRepo, String> id;
	@FXML private TableColumn<ObjectRepo, String> name;
	@FXML private TableColumn<ObjectRepo, String> linkText;
	@FXML private TableColumn<ObjectRepo, String> xPath;
	@FXML private TableColumn<ObjectRepo, String> cssPath;
	@FXML private TableColumn<ObjectRepo, String> comments;
	
	/**
	 * Set by showTabData; updateTabData and saveTab both read and write through it, so neither
	 * works before a tab is shown.
	 */
	private File file = null;
	/**
	 * Rebuilt on each load from the header record, keeping every field even beyond seven, though
	 * only the first seven become column titles.
	 */
	List<String> listOfHeaders = null;
	/**
	 * getrowdata appends cell texts here, and updateTabData clears it once for every record it
	 * loads.
	 */
	private List<String> TestStepList = new ArrayList<String>();

	/**
	 * List of ObjectRepo. This is the data source that resides in memory
	 */
	private ObservableList<ObjectRepo> data = FXCollections.observableArrayList();
	/**
	 * searchForKey appends every row of data to this list on each call.
	 */
	private ObservableList<ObjectRepo> oldData = FXCollections.observableArrayList();
	//holds the rows shown in the tableview while the search filter matches any value
	private ObservableList<ObjectRepo> dataFilter = FXCollections.observableArrayList();
	@FXML
	private TextField searchText;
	/**
	 * List of (List of ObjectRepo) for undo/redo functionality; dataMgrIndex is the one data shows
	 */
	private List<List<ObjectRepo>> dataMgr = null;
	/**
	 * Position in dataMgr of the snapshot that data matches; -1 means no snapshot yet, so the
	 * first updateDataMgr call always stores one.
	 */
	private int dataMgrIndex;
	
	/**
	 * Focused cell recorded when Enter is pressed, read when Enter is released to move selection
	 * down one row.
	 */
	private TablePosition enterPosition = null;
	/**
	 * False makes the key-release filter skip arrow and tab navigation; each key press resets it
	 * to true.
	 */
	private boolean cellChnge = true; 
	/**
	 * Latest mouse click count; F2 sets it to 3 and Enter to 0, and any value above 1 stops arrow
	 * keys from moving between cells while a cell is editing.
	 */
	private int click = 0;
	/**
	 * True once createDirtyTab has been called since the last load or save, so the call is made
	 * once per change burst.
	 */
	private boolean dirtyTab;
	
	@Override
	protected void setToolBarIcons() {
		// Called first in initialize, giving each toolbar button an icon read from the classpath
		// folder /iaf/resources/16.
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
		logger.traceExit();
	}
	
	/**
	 * Filters the table on the unique id column. Rows from an earlier search are first moved back from dataFilter
	 * into data. Rows whose unique id contains the value are then moved from data to dataFilter, which is shown
	 * in the tableview. When the search bar is empty, data is sorted by unique id and shown again.
	 * @param value the value typed in search bar
	 */
	
	private void searchForKey(String value) {
		logger.traceEntry();
		
		// Runs on every keystroke in the search field, so this list grows by the size of data each
		// time.
		oldData.addAll(data);

		// Matched rows are put back first so each search starts from the full row set; without
		// this, a second keystroke would only search rows the first one missed.
		if(!dataFilter.isEmpty()) {
			data.addAll(dataFilter);
			dataFilter.clear();
		}
		if(value==null || value.trim().isEmpty()) {
			// Compares trimmed unique ids ignoring case, so "btnLogin" sorts before "BTNsave". A
			// null or blank id sorts before every non-blank id.
			Collections.sort(data, new Comparator<ObjectRepo>() {
				public int compare(ObjectRepo obj1, ObjectRepo obj2) {
					if(obj1!=null && obj2!=null) {
						String key1 = obj1.getColumn1();//get id
						String key2 = obj2.getColumn1();//get id
						if(key1==null) key1 = "";
						if(key2==null) key2 = "";
						key1 = key1.trim();
						key2 = key2.trim();
						// Example: keys "" and "abc" give Boolean.compare(false, true) = -1, so
						// the blank row comes first; two blank keys give 0 and keep their order.
						if(key1.isEmpty() || key2.isEmpty()) return Boolean.compare(key2.isEmpty(), key1.isEmpty());
						return key1.compareToIgnoreCase(key2);
						}
					return 0;
				}
			});
			tableView.setItems(data);
		}else {
			// Matching is a case-insensitive substring test on trimmed ids: the value " log "
			// becomes "LOG" and matches "btnLogin", while rows with a blank id never match.
			value = value.trim().toUpperCase();
			for(int i=0; i<data.size(); i++) {
				ObjectRepo prop=data.get(i);
				String key = prop.getColumn1();//get id
				if(key==null || key.trim().isEmpty()) continue;
				key = key.trim().toUpperCase();
				if(key.contains(value))
					dataFilter.add(prop);
			}
			// With no match the table keeps whichever list it showed: data in full, or the
			// now-empty dataFilter left from the previous search.
			if(dataFilter.isEmpty()) return;
			// Removing matches from data keeps each row in just one of the two lists, which
			// saveTab relies on when it adds dataFilter back into data.
			data.removeAll(dataFilter);
			tableView.setItems(dataFilter);
			logger.traceExit();
		}			
	}
	
	
	/* load functions called in this order when clicked on a ObjectRepo open a new tab , this initialize is called at start if a tab was opened*/
	@Override
	public void initialize(URL url, ResourceBundle rb) {
		// Wires the table in this order: icons and state, search listener, cell value and cell
		// factories, row factory with its export menu, column widths, commit handlers, then mouse
		// and key filters.
		logger.traceEntry();
		setToolBarIcons();
		dirtyTab = false;
		dataMgr = new ArrayList<>();
		dataMgrIndex = -1;
		
		// Every text change refilters at once; when updateTabData clears non-empty search text
		// this fires and sorts the freshly loaded rows by unique id.
		searchText.textProperty().addListener(new ChangeListener<String>() {
			public void changed(ObservableValue<? extends String> observable, String oldValue,String newValue) {
				searchForKey(newValue);
			}
		});
		// Each column reads ObjectRepo property column1 to column7 through PropertyValueFactory;
		// the digit is also the field number that getNewObject takes for that column.
		uniqueID.setCellValueFactory(new PropertyValueFactory<>("column1"));
		id.setCellValueFactory(new PropertyValueFactory<>("column2"));
		name.setCellValueFactory(new PropertyValueFactory<>("column3"));
		linkText.setCellValueFactory(new PropertyValueFactory<>("column4"));
		xPath.setCellValueFactory(new PropertyValueFactory<>("column5"));
		cssPath.setCellValueFactory(new PropertyValueFactory<>("column6"));
		comments.setCellValueFactory(new PropertyValueFactory<>("column7"));
		
		//all the editable fields
		uniqueID.setCellFactory(FocusChangeTableCell.forTableColumn());
		id.setCellFactory(FocusChangeTableCell.forTableColumn());
		name.setCellFactory(FocusChangeTableCell.forTableColumn());
		linkText.setCellFactory(FocusChangeTableCell.forTableColumn());
		xPath.setCellFactory(FocusChangeTableCell.forTableColumn());
		cssPath.setCellFactory(FocusChangeTableCell.forTableColumn());
		comments.setCellFactory(FocusChangeTableCell.forTableColumn());

		
		// Multiple selection lets cut, copy, delete, move and the export menu act on several rows;
		// cell selection is switched on further down.
		tableView.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
		tableView.setEditable(true);
		tableView.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
		
		// Every row built by the table gets a mouse filter for empty space and its own export
		// context menu.
		tableView.setRowFactory(
				new Callback<TableView<ObjectRepo>, TableRow<ObjectRepo>>() {
					@Override
					public TableRow<ObjectRepo> call(TableView<ObjectRepo> table) {
						final TableRow<ObjectRepo> row = new TableRow<>();
						
						row.addEventFilter(MouseEvent.MOUSE_PRESSED, new EventHandler<MouseEvent>() {
							public void handle(MouseEvent event) {
								// A press on the blank area below the last item clears the
								// selection and is consumed, so no selection or edit starts on a
								// row without data.
								int index = row.getIndex();
								if (index < 0 || index >= tableView.getItems().size()) {
									tableView.getSelectionModel().clearSelection();
									event.consume();
								}
							}
						});
						
						   ImageView newimage = new ImageView(new Image("/iaf/resources/16/export.png"));
						   newimage.setFitHeight(20);
						   newimage.setFitWidth(20);
						   
						   Separator sepVert1 = new Separator();
						   sepVert1.setOrientation(Orientation.VERTICAL);
						   sepVert1.setValignment(VPos.CENTER);
						   sepVert1.setPrefHeight(20);
						   
						   HBox newbox = new HBox();	
						   newbox.setSpacing(5);
						   newbox.getChildren().addAll(newimage,sepVert1,new Label("Export As Locator to TestCase"));
						  
						   final MenuItem exportAsObjRepo = new MenuItem();
						   exportAsObjRepo.setGraphic(newbox);
						   
						   final ContextMenu contextMenu = new ContextMenu();
						   exportAsObjRepo.setOnAction(new EventHandler<ActionEvent>() {
				            @Override 
				            public void handle(ActionEvent event) {
				                   
				            	ObservableList<ObjectRepo> stepsSel = tableView.getSelectionModel().getSelectedItems();
				            	
				            	// With several rows selected, each unique id becomes a reference
				            	// string added to the shared UserProperties list, which is emptied
				            	// first so it holds only this export.
				            	if (stepsSel.size()>1) {
				            		
				            		//clearing multiple objects list to have only current multiple objs
				            		if(UserProperties.ListOfObjectRepoSelectedMultipleObjects.size() > 0) {
				            			UserProperties.ListOfObjectRepoSelectedMultipleObjects.clear();
				            		}
				            		
				            		for(int i=0;i<stepsSel.size(); i++) {
				            			String uniqId = stepsSel.get(i).getColumn1();
				            			// The loop stops at the first blank id, and references
				            			// added for earlier rows stay in the list.
				            			if(uniqId == null || uniqId.trim().isEmpty()) { 
						           			 new iaf.ui.control.InformationDialog("Warning").
						           			   showAlertAndWait("Please select non empty UniqueId row to export");        
						           			 return;
						           		 } 
				           		    	// ObjectFolder is the part of dirPath after the first
				           		    	// occurrence of the object repository folder name, and the
				           		    	// file folder is appended to it.
				           		    	String ObjectFolder = dirPath.substring(dirPath.indexOf(IAFProperties.OBJECT_REPOSITORY_FOLDER_NAME)+IAFProperties.OBJECT_REPOSITORY_FOLDER_NAME.length());
						           		    String completeFolderPath = ObjectFolder + IAFProperties.FILE_SEPARATOR +fileName;
						           		    String path = null;
						           		    // The tabName field itself is shortened, so every
						           		    // later use of tabName in this controller sees the
						           		    // name without its extension.
						           		    if(tabName.contains(".csv")) {
						           		    	tabName = tabName.substring(0,tabName.indexOf("."));
						           		    }
						           		    String objRepo = null;
						           		    // Example with "/" as separator, configured repository
						           		    // name "Main", ObjectFolder "/Main", fileName "pages",
						           		    // tab "Login" and id "btnOk": path is "/pages", then
						           		    // "pages", giving "${pages/Login.btnOk}"; with
						           		    // ObjectFolder "" and fileName "Main", path is empty
						           		    // and the result is "${Login.btnOk}".
						           		    if(completeFolderPath.contains(UserProperties.object_Repository_Name)) {
						           		    	path = completeFolderPath.substring(completeFolderPath.indexOf(UserProperties.object_Repository_Name)+UserProperties.object_Repository_Name.length());
						           		    	if(path == null || path.length() == 0) {
						           		    		objRepo = "${"+tabName+"."+uniqId+"}";
						           		    	}else {
						           		    	// Only one leading separator is stripped, so the
						           		    	// sub-path does not begin with a separator.
						           		    	if(path.startsWith(IAFProperties.FILE_SEPARATOR)) {
						           		    		path = path.substring(1);
						           		    	}
						           		    	objRepo = "${"+path+IAFProperties.FILE_SEPARATOR+tabName+"."+uniqId+"}";
						           		    	}
						           		    	
						           		    	
						           		    	//setting objRepo value into multiple objects list
						           		    	UserProperties.ListOfObjectRepoSelectedMultipleObjects.add(objRepo);
					           		    } else {
		           		    			// A row outside the configured repository is only logged
		           		    			// and nothing is added for it; the loop carries on with
		           		    			// the next selected row.
		           		    			logger.info("The Object Repository currently configured is {}. Cannot export as locator for other Object Repos",UserProperties.object_Repository_Name);
				           		    	}
						           		    
				            		}
				            	}else {
				            	String uniqId = stepsSel.get(0).getColumn1();
				            	    if(uniqId == null || uniqId.trim().isEmpty()) { 
				            	    	new iaf.ui.control.InformationDialog("Warning").
				            	    	  showAlertAndWait("Please select non empty UniqueId row to export");        
				            	    	  return;
				            	    } 
				            	    String ObjectFolder = dirPath.substring(dirPath.indexOf(IAFProperties.OBJECT_REPOSITORY_FOLDER_NAME)+IAFProperties.OBJECT_REPOSITORY_FOLDER_NAME.length());
				           		    String completeFolderPath = ObjectFolder + IAFProperties.FILE_SEPARATOR +fileName;
				           		    String path = null;
				           		    if(tabName.contains(".csv")) {
				           		    	tabName = tabName.substring(0,tabName.indexOf("."));
				           		    }
				           		    String objRepo = null;
				           		    if(completeFolderPath.contains(UserProperties.object_Repository_Name)) {
				           		    	path = completeFolderPath.substring(completeFolderPath.indexOf(UserProperties.object_Repository_Name)+UserProperties.object_Repository_Name.length());
				           		    	if(path == null || path.length() == 0) {
				           		    		objRepo = "${"+tabName+"."+uniqId+"}";
				           		    	}else {
				           		    	if(path.startsWith(IAFProperties.FILE_SEPARATOR)) {
				           		    		path = path.substring(1);
				           		    	}
				           		    	objRepo = "${"+path+IAFProperties.FILE_SEPARATOR+tabName+"."+uniqId+"}";
				           		    	}
				           		    	// A single export hands its reference on through the JVM
				           		    	// system property iAF-ObjRepo instead of the shared list.
				           		    	System.setProperty("iAF-ObjRepo", objRepo);
				           		    }else {
		           		    			logger.info("The Object Repository currently configured is {}. Cannot export as locator for other Object Repos",UserProperties.object_Repository_Name);
				           		    }
				            	}			           		    
				       }
				    });
						
					    contextMenu.getItems().add(exportAsObjRepo);
						// Empty rows get no context menu, so export is only offered on rows that
						// hold data.
						row.contextMenuProperty().bind(
							Bindings.when(row.emptyProperty())
							.then((ContextMenu)null)
							.otherwise(contextMenu));
						return row;
					}
				});
		
		// Each column takes a seventh of the table width; a table 700 pixels wide gives every
		// column 100 pixels.
		uniqueID.prefWidthProperty().bind(tableView.widthProperty().divide(7)); // w * 1/7
		id.prefWidthProperty().bind(tableView.widthProperty().divide(7)); // w * 1/7
		name.prefWidthProperty().bind(tableView.widthProperty().divide(7)); // w * 1/7
		linkText.prefWidthProperty().bind(tableView.widthProperty().divide(7)); // w * 1/7
		xPath.prefWidthProperty().bind(tableView.widthProperty().divide(7)); // w * 1/7
		cssPath.prefWidthProperty().bind(tableView.widthProperty().divide(7)); // w * 1/7
		comments.prefWidthProperty().bind(tableView.widthProperty().divide(7)); // w * 1/7
		
		uniqueID.setOnEditCommit(new EventHandler<CellEditEvent<ObjectRepo,String>>(){
			@Override
			public void handle(CellEditEvent<ObjectRepo, String> event) {
				
				// while a search is active the shown row is replaced in dataFilter; saveTab merges dataFilter back into data
				if(dataFilter != null && !dataFilter.isEmpty()) {
					// The row index refers to the shown list, dataFilter here, so the copy
					// replaces the filtered row; markDirty stores no snapshot, so undo cannot
					// reverse edits made during a search.
					int rowNum = event.getTablePosition().getRow();
					event.getTableView().getItems().set(rowNum, event.getRowValue().getNewObject(1, event.getNewValue()));
					markDirty();
				}
				else {
					// The row is replaced by a new object rather than changed in place. Undo
					// snapshots hold references to the row objects, so replacing keeps earlier
					// snapshots at their old values and lets updateDataMgr tell the states apart by
					// identity. The other six columns follow the same rule.
					String newValue = event.getNewValue();
					// With no search active the table shows data, so the row index can be used on
					// data directly.
					int rowNum = event.getTablePosition().getRow();
					ObjectRepo previous = data.get(rowNum);
		            ObjectRepo replacement = previous.getNewObject(1, newValue);
		            data.set(rowNum, replacement);
		            updateDataMgr(data);
				}
			}
		});
		id.setOnEditCommit(new EventHandler<CellEditEvent<ObjectRepo,String>>(){
			@Override
			public void handle(CellEditEvent<ObjectRepo, String> event) {

				// while a search is active the shown row is replaced in dataFilter; saveTab merges dataFilter back into data
				if(dataFilter != null && !dataFilter.isEmpty()) {
					int rowNum = event.getTablePosition().getRow();
					// Field number 2 matches the id column bound to column2.
					event.getTableView().getItems().set(rowNum, event.getRowValue().getNewObject(2, event.getNewValue()));
					markDirty();
				}
				else {
					String newValue = event.getNewValue();
					int rowNum = event.getTablePosition().getRow();
					ObjectRepo previous = data.get(rowNum);
		            ObjectRepo replacement = previous.getNewObject(2, newValue);
		            data.set(rowNum, replacement);
		            updateDataMgr(data);
				}
			}
		});
		name.setOnEditCommit(new EventHandler<CellEditEvent<ObjectRepo,String>>(){
			@Override
			public void handle(CellEditEvent<ObjectRepo, String> event) {
				
				// while a search is active the shown row is replaced in dataFilter; saveTab merges dataFilter back into data
				if(dataFilter != null && !dataFilter.isEmpty()) {
					int rowNum = event.getTablePosition().getRow();
					// Field number 3 matches the name column bound to column3.
					event.getTableView().getItems().set(rowNum, event.getRowValue().getNewObject(3, event.getNewValue()));
					markDirty();
				}
				else {
					String newValue = event.getNewValue();
					int rowNum = event.getTablePosition().getRow();
					ObjectRepo previous = data.get(rowNum);
		            ObjectRepo replacement = previous.getNewObject(3, newValue);
		            data.set(rowNum, replacement);
		            updateDataMgr(data);
				}
			}
		});
		linkText.setOnEditCommit(new EventHandler<CellEditEvent<ObjectRepo,String>>(){
			@Override
			public void handle(CellEditEvent<ObjectRepo, String> event) {
				
				// while a search is active the shown row is replaced in dataFilter; saveTab merges dataFilter back into data
				if(dataFilter != null && !dataFilter.isEmpty()) {
					int rowNum = event.getTablePosition().getRow();
					// Field number 4 matches the link text column bound to column4.
					event.getTableView().getItems().set(rowNum, event.getRowValue().getNewObject(4, event.getNewValue()));
					markDirty();
				}
				else {
					String newValue = event.getNewValue();
					int rowNum = event.getTablePosition().getRow();
					ObjectRepo previous = data.get(rowNum);
		            ObjectRepo replacement = previous.getNewObject(4, newValue);
		            data.set(rowNum, replacement);
		            updateDataMgr(data);
				}
			}
		});
		xPath.setOnEditCommit(new EventHandler<CellEditEvent<ObjectRepo,String>>(){
			@Override
			public void handle(CellEditEvent<ObjectRepo, String> event) {
				
				// while a search is active the shown row is replaced in dataFilter; saveTab merges dataFilter back into data
				if(dataFilter != null && !dataFilter.isEmpty()) {
					int rowNum = event.getTablePosition().getRow();
					// Field number 5 matches the xPath column bound to column5.
					event.getTableView().getItems().set(rowNum, event.getRowValue().getNewObject(5, event.getNewValue()));
					markDirty();
				}
				else {
					String newValue = event.getNewValue();
					int rowNum = event.getTablePosition().getRow();
					ObjectRepo previous = data.get(rowNum);
		            ObjectRepo replacement = previous.getNewObject(5, newValue);
		            data.set(rowNum, replacement);
		            updateDataMgr(data);
				}
			}
		});
		cssPath.setOnEditCommit(new EventHandler<CellEditEvent<ObjectRepo,String>>(){
			@Override
			public void handle(CellEditEvent<ObjectRepo, String> event) {
				
				// while a search is active the shown row is replaced in dataFilter; saveTab merges dataFilter back into data
				if(dataFilter != null && !dataFilter.isEmpty()) {
					int rowNum = event.getTablePosition().getRow();
					// Field number 6 matches the CSS path column bound to column6.
					event.getTableView().getItems().set(rowNum, event.getRowValue().getNewObject(6, event.getNewValue()));
					markDirty();
				}
				else {
					String newValue = event.getNewValue();
					int rowNum = event.getTablePosition().getRow();
					ObjectRepo previous = data.get(rowNum);
		            ObjectRepo replacement = previous.getNewObject(6, newValue);
		            data.set(rowNum, replacement);
		            updateDataMgr(data);
				}
			}
		});
		comments.setOnEditCommit(new EventHandler<CellEditEvent<ObjectRepo,String>>(){
			@Override
			public void handle(CellEditEvent<ObjectRepo, String> event) {
				
				// while a search is active the shown row is replaced in dataFilter; saveTab merges dataFilter back into data
				if(dataFilter != null && !dataFilter.isEmpty()) {
					int rowNum = event.getTablePosition().getRow();
					// Field number 7 matches the comments column bound to column7.
					event.getTableView().getItems().set(rowNum, event.getRowValue().getNewObject(7, event.getNewValue()));
					markDirty();
				}
				else {
					String newValue = event.getNewValue();
					int rowNum = event.getTablePosition().getRow();
					ObjectRepo previous = data.get(rowNum);
		            ObjectRepo replacement = previous.getNewObject(7, newValue);
		            data.set(rowNum, replacement);
		            updateDataMgr(data);
				}
			}
		}); 
		
		
		// RowSelectChangeListener only compares the new index with the size of data and returns.
		tableView.getSelectionModel().selectedIndexProperty().addListener(new RowSelectChangeListener());
		tableView.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
		// With cell selection on, selection and focus track single cells, which the key filters
		// below read through TablePosition columns.
		tableView.getSelectionModel().setCellSelectionEnabled(true);
		
		// Only records the click count; the key-press filter reads it to decide whether arrow keys
		// may leave an editing cell.
		tableView.addEventFilter(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {

			@Override
			public void handle(MouseEvent mouseEvent) {
				click = mouseEvent.getClickCount();

			}
		});
		// Release handles moving between cells, after the press filter has recorded Enter, set the
		// click count or switched navigation off.
		tableView.addEventFilter(KeyEvent.KEY_RELEASED, new EventHandler<KeyEvent>() {

			@Override
			public void handle(KeyEvent event) {
				// Example: five rows and Enter on row 4, the last; addRowAtEnd makes six rows, 4 <
				// 5 holds, and row 5 in the same column is selected.
				if (event.getCode() == KeyCode.ENTER) {
					click = 0;
					// Row -1 means no cell had focus when Enter was pressed, so the first row is
					// selected.
					if (enterPosition.getRow() == -1)
						tableView.getSelectionModel().select(0);
					else if (enterPosition.getRow() == ((tableView.getItems().size()) - 1)) {
						try {
							addRowAtEnd();
						} catch (Exception e) {
							logger.error("Exception Occured " + e.getMessage());
						}
					}
					if (enterPosition.getRow() < ((tableView.getItems().size()) - 1)) {
						try {
							tableView.getSelectionModel().clearAndSelect(enterPosition.getRow() + 1,
									enterPosition.getTableColumn());
						} catch (Exception e) {
							tableView.getSelectionModel().clearAndSelect(enterPosition.getRow() + 1,
									enterPosition.getTableColumn());
							logger.error("Exception occured:" + e.getMessage());

						}
					}
					// Stores a snapshot only if rows changed, but updateDataMgr still marks the
					// tab dirty after every Enter.
					updateDataMgr(data);
					return;
				}
				// Navigation is off after an arrow key pressed in a cell opened by a double click
				// or F2.
				if (!cellChnge)
					return;

				TablePosition pos = tableView.getFocusModel().getFocusedCell();
				// Right and Tab move only while a cell is being edited; at the last column the
				// selection is cleared and focus stays on the cell.
				if (event.getCode() == KeyCode.RIGHT || event.getCode() == KeyCode.TAB) {
					if (tableView.getEditingCell() == null)
						return;// Do Nothing

					if ((pos.getColumn() + 1) >= tableView.getColumns().size()) {
						tableView.getSelectionModel().clearSelection();
						tableView.getFocusModel().focus(pos.getRow(), pos.getTableColumn());
						return;
					}
					// Example: focus in column 2 of row 4 selects column 3 of row 4.
					TableColumn column = tableView.getColumns().get(pos.getColumn() + 1);
					try {
						tableView.getSelectionModel().clearAndSelect(pos.getRow(), column);
					} catch (Exception e) {
						tableView.getSelectionModel().clearAndSelect(pos.getRow(), column);
					}
					updateDataMgr(data);

				} else if (event.getCode() == KeyCode.LEFT) {
					if (tableView.getEditingCell() == null)
						return;// Do Nothing
					if ((pos.getColumn() - 1) < 0) {
						tableView.getSelectionModel().clearSelection();
						tableView.getFocusModel().focus(pos.getRow(), pos.getTableColumn());
						return;
					}
					TableColumn column = tableView.getColumns().get(pos.getColumn() - 1);
					try {
						tableView.getSelectionModel().clearAndSelect(pos.getRow(), column);
					} catch (Exception e) {
						tableView.getSelectionModel().clearAndSelect(pos.getRow(), column);
					}
					updateDataMgr(data);

				} else if (event.getCode() == KeyCode.UP) {
					if (tableView.getEditingCell() == null) {
						tableView.getSelectionModel().clearAndSelect(pos.getRow(), pos.getTableColumn());
						return;

					}
					if (pos.getRow() <= 0) {
						tableView.getSelectionModel().clearSelection();
						tableView.getFocusModel().focus(pos.getRow(), pos.getTableColumn());
						return;
					}
					// Rows at or above 0 returned earlier, so rowNum here is always one row up.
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
						tableView.getSelectionModel().clearAndSelect(pos.getRow(), pos.getTableColumn());
						return;
					}
					// On the last row of data the selection is cleared and focus stays, so Down
					// never moves past it.
					if (pos.getRow() >= data.size() - 1) {
						tableView.getSelectionModel().clearSelection();
						tableView.getFocusModel().focus(pos.getRow(), pos.getTableColumn());
						return;
					}
					int rowNum = pos.getRow() >= data.size() - 1 ? pos.getRow() : pos.getRow() + 1;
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
		// Press runs before release, so the state it sets here (enterPosition, click, cellChnge)
		// decides what the release filter does.
		tableView.addEventFilter(KeyEvent.KEY_PRESSED, new EventHandler<KeyEvent>() {

			@Override
			public void handle(KeyEvent event) {
				cellChnge = true;// enable cell change by mouse after key presses on the cell .
				if (event.getCode() == KeyCode.ENTER) {
					// Stored for the release filter, which moves selection from this cell once
					// Enter is let go.
					enterPosition = tableView.getFocusModel().getFocusedCell();
					return;
				}

				// Setting click to 3 makes the rule at the end of this handler treat the F2 edit
				// like a double-clicked one, so arrow keys stay in the cell.
				if (event.getCode() == KeyCode.F2) {// edit cell on pressing F2
					TablePosition focusedCellPosition = tableView.getFocusModel().getFocusedCell();
					tableView.edit(focusedCellPosition.getRow(), focusedCellPosition.getTableColumn());
					click = 3;
					return;
				}
				// starts editing cell if cell is not in edit mode(deselected state)
				if (tableView.getEditingCell() == null) {
					// Typing a letter or digit in a cell that is not editing opens its editor.
					if ((event.getCode().isLetterKey() || event.getCode().isDigitKey())) {
						TablePosition focusedCellPosition = tableView.getFocusModel().getFocusedCell();
						tableView.edit(focusedCellPosition.getRow(), focusedCellPosition.getTableColumn());
					}
					// backspace key to delete value of cell in concern
					if (event.getCode() == KeyCode.BACK_SPACE) {
						TablePosition focusedCellPosition = tableView.getFocusModel().getFocusedCell();
						// The field number for getNewObject is column index plus one, so backspace
						// on the first column empties field 1, the unique id.
						int row = focusedCellPosition.getRow();
						int col = focusedCellPosition.getColumn();
						// Backspace replaces the shown row by a copy with the value emptied, and
						// records the change, before opening the editor.
						tableView.getItems().set(row, tableView.getItems().get(row).getNewObject(col + 1, ""));
						// The identity test tells whether the table shows data or dataFilter; only
						// changes to data get an undo snapshot.
						if (tableView.getItems() == data)
							updateDataMgr(data);
						else
							markDirty();

						tableView.edit(focusedCellPosition.getRow(), focusedCellPosition.getTableColumn());

						return;
					}
					// tab key pressing selects the cell and set it to edit mode
					if (event.getCode() == KeyCode.TAB) {
						TablePosition focusedCellPosition = tableView.getFocusModel().getFocusedCell();
						tableView.edit(focusedCellPosition.getRow(), focusedCellPosition.getTableColumn());
						return;
					}
				}
				// if cell is in edit mode(selected state) and mouse click count>1 then arrow key's are disabled
				if (tableView.getEditingCell() != null) {
					// While editing after more than one click, arrow keys turn navigation off so
					// the release filter does not move to another cell.
					if (click > 1) {
						if (event.getCode().isArrowKey()) {
							cellChnge = false;
							return;
						}
					}
				}
			}
		});
		logger.traceExit();
	}
	
	/**
	 * This method shows all the records in CSV.	
	 *
	 * @param dirPath The file directory path
	 * @param fileName folder name below the directory path
	 * @param sheetName CSV file name in that folder
	 * @return boolean value(true/false) for success/failure of the method.	 */
	@Override 
	public boolean showTabData(String dirPath, String fileName , String sheetName) {
		// Stores the three path parts in the inherited fields later used by export, save and the
		// dirty-tab calls, then loads the file and returns the load result.
		logger.traceEntry(dirPath,fileName,sheetName);
		boolean res = true;
		this.dirPath = dirPath;
		this.fileName = fileName;
		tabName = sheetName;
		// Example with "/" as separator: "C:/repo", "pages" and "login.csv" give
		// "C:/repo/pages/login.csv".
		String filePath = dirPath + IAFProperties.FILE_SEPARATOR + fileName + IAFProperties.FILE_SEPARATOR + sheetName;
		file = new File(filePath);
		if(iAF_UI.controller.isExecutionUnderWay())
			disableBtnsOnExecution();
		// The save button is disabled first when an execution is already under way.
		res = updateTabData();
		logger.traceExit();
		return res; 
	}
	
	@Override
	public boolean updateTabData() {
		logger.traceEntry();
		boolean res = true;
		listOfHeaders = new ArrayList<String>();
		// Records are read as UTF-8 under RFC 4180 quoting, where a doubled quote inside a quoted
		// field stands for one quote.
		final RFC4180Parser rfc4180Parser = new RFC4180ParserBuilder().build();
		try(Reader reader = Files.newBufferedReader(Paths.get(file.getPath()),StandardCharsets.UTF_8);
				CSVReader csvReader = new CSVReaderBuilder(reader).withCSVParser(rfc4180Parser).build()) {
			String[] nextRecord;
			// An empty file gets the default header row written to it, and that row is then used
			// as the headers.
			if((nextRecord = csvReader.readNext()) == null)
			{
				/*Add Coloumn Headers if it is not there*/
				nextRecord = new String[]{"Unique_ID", "ID", "Name", "LinkText", "XPATH", "CSSSelector", "Comments"};
				FileWriter sw = new FileWriter(file);
				CSVWriter writer = new CSVWriter(sw);
				writer.writeNext(nextRecord);
				writer.close();
			}
			for(int i=0;i<nextRecord.length;i++) 
				 listOfHeaders.add(nextRecord[i]);
			// A header with fewer than seven fields throws here before data is cleared, so the
			// table keeps its previous rows and the method returns false.
			for(int col=0; col<7; col++)
				 ((TableColumn)(tableView.getColumns().get(col))).setText(listOfHeaders.get(col));
							 
			data.clear();
			dataFilter.clear();
			// Every record needs at least seven fields, and fields beyond seven are dropped. A
			// shorter record throws, and the remaining steps, including setItems and clearing the
			// dirty state, are skipped. The exception is printed and the method returns false.
			while((nextRecord = csvReader.readNext()) != null){ 
				 data.add(new ObjectRepo(nextRecord[0], nextRecord[1], nextRecord[2],
						 			   nextRecord[3], nextRecord[4],nextRecord[5],nextRecord[6]));
				 TestStepList.clear();
			 }
		tableView.setItems(data);
		// The loaded state becomes a snapshot; dataMgr is not reset, so a reload adds its state
		// after the current snapshot.
		updateDataMgr(tableView.getItems());
		// updateDataMgr has just marked the tab dirty, so the dirty state is cleared after it; in
		// the other order a freshly loaded tab would show as changed.
		iAF_UI.controller.clearDirtyTab(tabName, fileName, dirPath);
		dirtyTab = false;
		dirty=false;
		// Clearing non-empty search text fires the search listener, which sorts the loaded rows by
		// unique id.
		searchText.clear();
		
		}catch (IOException ioException){
			ioException.printStackTrace();
			res = false;
		}catch(Exception ex){
			ex.printStackTrace();
			res = false;
		}
		logger.traceExit();
		return res;
	}
	
	//Collect the data and push it into a list
	private void getrowdata(Row row, int columns) {
		logger.traceEntry();
		// Example with three columns: cells holding "a", nothing, and a number add "a", " ", then
		// the number as text; a missing cell is also created on the row.
		for(int i=0; i<columns; i++)
		{
			Cell cell = row.getCell(i);
			if(cell==null) {
				cell = row.createCell(i);
				TestStepList.add(" ");
			}
			else 
			{
				// Cell types other than blank, string and numeric add nothing, so the list can end
				// up shorter than the column count.
				if(cell.getCellType()==Cell.CELL_TYPE_BLANK) {
					TestStepList.add(" ");
				}
				if(cell.getCellType()==Cell.CELL_TYPE_STRING) {
					TestStepList.add(cell.getStringCellValue());
				}
				if(cell.getCellType()==Cell.CELL_TYPE_NUMERIC)
				{
					cell.setCellType(Cell.CELL_TYPE_STRING);
					TestStepList.add(cell.getStringCellValue());
				}
			}
		}
		logger.traceExit();	
	}
	
	@FXML void addTestStepActionPerformed(ActionEvent event) {
		logger.entry(data.size());
		//create a new step before user selected step
		int row = data.size();
		ObjectRepo testStep = new ObjectRepo("","", "", "","","","");
		// Example: with row 2 selected the empty row goes in at 2, the old row 2 moves to 3 and
		// focus goes to row 2; with nothing selected it is appended.
		int index = tableView.getSelectionModel().getSelectedIndex();
		if (index >= 0) {
			row = index;
			data.add(index, testStep);
		} else {
			data.add(testStep);
		}
		setFocus(row);
		updateDataMgr(data);
		logger.traceExit();
	}
	
	private class RowSelectChangeListener implements ChangeListener{

		@Override
		public void changed(ObservableValue observable, Object oldValue, Object newValue) {
					  
			  // The index equals the size of data only when the selection is past the last row.
			  int ix = ((Number)newValue).intValue();
		      if (ix == data.size()) {
		          // TODO: scrolled to end of list
		    	  return;
		      }
		}
	}
	
	@FXML void cutTestStepsActionPerformed(ActionEvent event) {
		logger.traceEntry();
		// Cut hands the selected rows to DataCopierHelper flagged true, after clearing what it
		// held, then removes them from the shown list and stores a snapshot.
		ObservableList<ObjectRepo> testStepsCut = tableView.getSelectionModel().getSelectedItems();
		
		if(testStepsCut ==null || testStepsCut.isEmpty())
			return;
		DataCopierHelper.objRepPasteStepsClear();
		DataCopierHelper.setObjRepStepsPaste(testStepsCut, true);
		
		tableView.getItems().removeAll(testStepsCut);
		tableView.getSelectionModel().clearSelection();
		updateDataMgr(data);
		logger.traceExit();
	}
	
	@FXML void copyTestStepsActionPerformed(ActionEvent event) {
		logger.traceEntry();
		ObservableList<ObjectRepo> testStepsCopy = tableView.getSelectionModel().getSelectedItems();
		if(testStepsCopy ==null || testStepsCopy.isEmpty())
			return;
		DataCopierHelper.objRepPasteStepsClear();
		// Copy flags the rows false and leaves the table as it is, so no snapshot is stored.
		DataCopierHelper.setObjRepStepsPaste(testStepsCopy, false);
		tableView.getSelectionModel().clearSelection();
		logger.traceExit();
	}
	
	@FXML void pasteTestStepsActionPerformed(ActionEvent event) {
		logger.traceEntry();
		List<ObjectRepo> pasteSteps = DataCopierHelper.getObjRepStepsPaste();
		if(pasteSteps ==null || pasteSteps.isEmpty())
			return;
		
		// Pasting goes in at the selected row, or at the top when nothing is selected.
		int index = tableView.getSelectionModel().getSelectedIndex();
		if (index < 0) {
			index = 0;
		}
		// Each row is cloned so a row pasted twice does not share an object with its source;
		// example: two rows pasted at index 3 land at 3 and 4 in their copied order.
		for(int i = 0;i<pasteSteps.size();i++) {
			try {
				data.add(index+i, pasteSteps.get(i).clone());
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
		}
		tableView.getSelectionModel().clearSelection();
		updateDataMgr(data);
		logger.traceExit();
	}
	
	@FXML void deleteTestStepsActionPerformed(ActionEvent event) {
		logger.traceEntry();
		ObservableList<ObjectRepo> testStepsDelete = tableView.getSelectionModel().getSelectedItems();
		
		if(testStepsDelete ==null || testStepsDelete.isEmpty())
			return;
		// Removes the selected rows from the shown list, then snapshots data.
		tableView.getItems().removeAll(testStepsDelete);
		updateDataMgr(data);
		logger.traceExit();
	}

	@FXML
	void saveTestStepsActionPerformed(ActionEvent event) {
		logger.traceEntry();
			// Without changes only a message is logged; otherwise saveTab runs with a dialog on
			// failure.
			if(!dirty){
				logger.info("No changes are there to save");
		}
			else if(saveTab(true))
				logger.info("Sheet : '"+tabName+"' in file: "+"'"+file.getName() + "' saved successfully");
			logger.traceExit();
	}
	
	@SuppressWarnings("resource")
	@Override
	public boolean saveTab(boolean alertOnFail) {
		logger.traceEntry(" dirty : "+dirty);
		
		if(!dirty)
			return true;
		RandomAccessFile fos = null;
		boolean isSaved = true;
		boolean isDataFilter= false; // helps to recall refreshTabData for search along with dataFilter usage
		try {
			// Opening the file read-write first tests that it can be written; on failure the file
			// is left untouched and false is returned, with a dialog only when alertOnFail is
			// true.
			fos = new RandomAccessFile(file,"rw");
			fos.getChannel();
		}catch(Exception e) {
				logger.error("File is using by other programs , Please close the file and try again"+e.getMessage());
				if(alertOnFail)
					new iaf.ui.control.InformationDialog("Warn").
					showAlertAndWait("File is using by other programs , Please close the file and try again","/iaf/resources/information1.png");
					return false;
			}finally{
				if (fos != null){
					try{
						fos.close();
						fos = null;
						System.gc();
					}catch(IOException e){
						logger.error("Exception occured while closing the RandomAccessFile instance" +e.getMessage());
					}
				}
			}
		try{
			/*Writing Data to the open CSV File:
			  the column headers first, then the seven columns of every row
			  that has a non-empty unique id
			*/
			FileOutputStream fileOutputStream = new FileOutputStream(file);
			// Opening the stream truncates the file, so the header and every row are written out
			// again in full.
			CSVWriter writer = new CSVWriter(new OutputStreamWriter(fileOutputStream, StandardCharsets.UTF_8));
		    // Each column title is written as one header field, spaces included.
		    String[] ObjectHeader = new String[tableView.getColumns().size()];
		    for(int k=0;k<ObjectHeader.length;k++)
		    	ObjectHeader[k] = tableView.getColumns().get(k).getText();
		    writer.writeNext(ObjectHeader); 
		    // Rows held by an active search are added back to data so they are saved too; the
		    // reload at the end shows the merged rows again.
		    if(dataFilter != null && !dataFilter.isEmpty()) {
		    	data.addAll(dataFilter);
		    	isDataFilter = true;
		    }
		    
		    for(int i=0; i< data.size(); i++){	    	
		    	ObjectRepo teststep = data.get(i);
		    	// Only null or exactly empty ids are skipped, so empty rows from add or Enter are
		    	// not saved, while an id of a single space is.
		    	if(teststep.getColumn1() == null || teststep.getColumn1().equals(""))
		    		continue;
		    	String[] row = {teststep.getColumn1(),teststep.getColumn2(),teststep.getColumn3(),teststep.getColumn4(), teststep.getColumn5(), teststep.getColumn6(), teststep.getColumn7()};
		    	writer.writeNext(row);
		    }
		    writer.close();
		    //getting rid of dirtyTab on saving
			iAF_UI.controller.clearDirtyTab(tabName, fileName, dirPath);
			dirtyTab = false;
			dirty=false;
			if(isDataFilter)
				iAF_UI.controller.refreshTabData(); //reload so the merged search rows are shown again
		 }catch(Exception e){
			 isSaved = false;
			 logger.error("Exception occured while saving the file " + e.getMessage());
		 }
		logger.traceExit();
		return isSaved;
	}

	@FXML
	void undoTestStepsActionPerformed(ActionEvent event) {
		logger.entry(dataMgr.size());
		// A single snapshot is the loaded state, so there is nothing to undo. When the table shows
		// dataFilter nothing happens.
		if(dataMgr.size() == 1 || tableView.getItems() != data)
			return;
		// Undo moves to the snapshot before the one shown without adding a snapshot, so redo can
		// move forward again.
		int index = dataMgrIndex;
		// Example: snapshots A, B, C with index 2; undo shows B at index 1, and an edit made then
		// drops C.
		if(index > 0){
			dataMgrIndex = index - 1;
			List<ObjectRepo> snapshot = dataMgr.get(index-1);
			data.setAll(snapshot);
			tableView.setItems(data);
			// The restored rows may differ from the saved file, so the tab is flagged dirty again.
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
		logger.traceEntry();
		if(dataMgr.size() == 1 || tableView.getItems() != data)
			return;
		int index = dataMgrIndex;
		// Example: index 1 of three snapshots moves to 2; at the last snapshot redo does nothing.
		if((index+1) < dataMgr.size()){
			dataMgrIndex = index + 1;
			List<ObjectRepo> snapshot = dataMgr.get(index+1);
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
	void moveUpTestStepsActionPerformed(ActionEvent event) {
		logger.traceEntry();
		ObservableList<ObjectRepo> testStepsCut =  tableView.getSelectionModel().getSelectedItems();
		if(testStepsCut==null || testStepsCut.isEmpty())
			return;
		// The first selected row sets the bound: when it is already at the top, nothing moves.
		int index = data.indexOf(testStepsCut.get(0)) -1;
		if(index < 0) {// check if user selected step is first step
			return;
		}
		List<ObjectRepo> testSteps = new ArrayList<ObjectRepo>();
		for(ObjectRepo tstep : testStepsCut) 
			testSteps.add(tstep);
		try {
			tableView.getSelectionModel().clearSelection();
			// Each row, in selection order, has a clone inserted one slot above before
			// remove(step) takes out the first element equal to it; with identity equality, rows
			// a, b, c and b selected become b', a, c.
			for (ObjectRepo step: testSteps) {
				index = data.indexOf(step) -1;
				data.add(index, step.clone());
				data.remove(step);
			}
		} catch (CloneNotSupportedException e) {
			logger.error("Exception occured :" + e.getMessage());
		}
		dirty = true;
		updateDataMgr(data);
		logger.traceExit();
	}
	
	
	@FXML
	void moveDownTestStepsActionPerformed(ActionEvent event) {
		logger.traceEntry();
		ObservableList<ObjectRepo> testStepsCutTmp =  tableView.getSelectionModel().getSelectedItems();
		if(testStepsCutTmp==null || testStepsCutTmp.isEmpty())
			return;
		// The last selected row sets the bound: when it is already at the bottom, nothing moves.
		int index = data.indexOf(testStepsCutTmp.get(testStepsCutTmp.size()-1)) + 1;
		if(index >= data.size()){// check if user selected step is last step
			return;
		}
		List<ObjectRepo> testStepsCut = new ArrayList<ObjectRepo>();
		for(ObjectRepo tstep : testStepsCutTmp) 
			testStepsCut.add(tstep);
		try {
			tableView.getSelectionModel().clearSelection();
			// Rows are moved from the bottom of the selection upward, so a lower row moves before
			// the one above it would move into its place.
			for(int i=testStepsCut.size()-1;i>=0;i--) {
				ObjectRepo step = testStepsCut.get(i);
				// The index is taken before removal, so after removing the row it names the slot
				// one below its old place; example: a, b, c moving a gives index 1, then b, c,
				// then b, a', c.
				index = data.indexOf(step) + 1;
				ObjectRepo steptmp = step.clone();
				data.remove(step);
				data.add(index, steptmp);
			}
			
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		dirty = true;
		updateDataMgr(data);
		logger.traceExit();
	}
	
	private void setFocus(int row) {
		// Used after adding a row so the new row is both selected and focused in a table that has
		// keyboard focus.
		tableView.getSelectionModel().clearSelection();
		tableView.requestFocus();
		tableView.getSelectionModel().select(row);
		tableView.getFocusModel().focus(row);
		
	}

	private void updateDataMgr(ObservableList<ObjectRepo> tblData){
		logger.traceEntry();
		// The snapshot is a new list holding the same row objects, so rows must be replaced, not
		// changed in place, for older snapshots to keep their values.
		ArrayList<ObjectRepo> tblDataTmp = new ArrayList<ObjectRepo>();
		for(ObjectRepo teststep : tblData){
			tblDataTmp.add(teststep);
		}
		// Rows the same as the snapshot shown are no change. A change made after an undo drops the
		// snapshots after the one shown.
		if (dataMgrIndex < 0 || !tblDataTmp.equals(dataMgr.get(dataMgrIndex))) {
			// Example: snapshots A, B, C with index 0 after two undos; a change drops B and C,
			// adds the new list and sets the index to 1. With index -1 the cleared range is empty.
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
	
	private void markDirty() {
		// Flags the tab changed without storing a snapshot; edits during a search use this.
		dirty = true;
		if(!dirtyTab){
			iAF_UI.controller.createDirtyTab(tabName, fileName, dirPath);
			dirtyTab = true;
		}
	}
	
	private void addRowAtEnd(){
		logger.traceEntry();
		// The empty row goes to the end of data, not of the shown list, and is stored as a
		// snapshot; it is not saved until its unique id is filled in.
		ObjectRepo objStep = new ObjectRepo("", "", "", "","","","");
		data.add(objStep);
		dirty=true;
		updateDataMgr(data);
		logger.traceExit();
	}
	
	/**
	 * This method disables the save button when execution is underway
	 */
	@Override
	public void disableBtnsOnExecution() {
		logger.traceEntry();
		// Only saving is blocked; editing buttons stay enabled during execution.
		btnSaveTestData.setDisable(true);
		logger.traceExit();
	}
		
	/**
	 * This method enables the save button again
	 */	
	@Override
	public void enableBtnsOnExecution() {
		logger.traceEntry();
		btnSaveTestData.setDisable(false);
		logger.traceExit();
	}	

	
}
