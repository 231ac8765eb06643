/*
 * Shows one .properties file as an editable key/value table in a tab, with a toolbar search box, a
 * right-click menu to add or delete rows, and a save button. updateTabData loads the file into
 * prop, turns each entry into a PropertyTable row sorted by key, and clears the dirty flags;
 * saveTab rebuilds prop from the rows and writes it back to the same path. While a search is
 * active, matching rows move from data into dataF and the table shows dataF, so the two lists
 * together hold every row, and both the duplicate-key check and saveTab read both. Edits,
 * additions and deletions go through createDirtyTab, which marks the tab unsaved until the next
 * load or save.
 */
package iaf;

import com.brivevik.frameworks.keyword_driven.utils.IAFProperties;
import com.brivevik.frameworks.keyword_driven.utils.UserProperties;

import iaf.ui.control.ActionType;
import iaf.ui.control.ConfirmationDialog;
import iaf.ui.control.InformationDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Properties;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.Tab;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.ToolBar;
import javafx.scene.control.Tooltip;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.control.cell.TextFieldTableCell;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.text.Font;
import javafx.util.Callback;
import javafx.util.StringConverter;
import javafx.util.converter.DefaultStringConverter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ConfigEditorTabController extends AbstractEditorTabController implements Initializable {
	private static Logger logger = LogManager.getLogger(ConfigEditorTabController.class);

	@FXML
	Tab ConfigEditorTab;

	@FXML
	Button			btnSave;
	@FXML
	private TableView<PropertyTable>										tableView;
	@FXML
	private TableColumn<PropertyTable, String>								key;
	@FXML
	private TableColumn<PropertyTable, String>								value;
	/**
	 * Rows the table shows when no search is active; during a search it keeps only the rows that
	 * did not match.
	 */
	private ObservableList<PropertyTable>									data	= javafx.collections.FXCollections
			.observableArrayList();
	/**
	 * Scratch buffer shared by updateTabData and saveTab; the table rows, not this object, hold
	 * the state being edited.
	 */
	private Properties prop = new Properties();
	private String filePath = null;
	/**
	 * Whether the main controller has already been told that this tab has unsaved changes; the
	 * inherited dirty flag records the changes themselves.
	 */
	private boolean dirtyTab;									

	@FXML
	private ToolBar toolBar;
	final TextField	searchField	= new TextField();

	/**
	 * Rows matching the current search; searchForKey moves them out of data, so each row sits in
	 * only one of the two lists.
	 */
	private ObservableList<PropertyTable>	dataF	= javafx.collections.FXCollections.observableArrayList();

	@Override
	protected void setToolBarIcons() {
		logger.traceEntry();
		btnSave.setGraphic(new ImageView(new Image(getClass().getResourceAsStream("/iaf/resources/16/Save1.png"))));

		logger.traceExit();
	}

	@Override
	public void initialize(URL location, ResourceBundle resources) {
		logger.traceEntry();
		setToolBarIcons();
		// Column sorting is off because row order comes from the case-insensitive key sort in
		// updateTabData and searchForKey.
		key.setSortable(false);
		value.setSortable(false);

		dirtyTab = false;
		super.dirty=false;
		//======== Search field in the config editor========
		searchField.setAlignment(Pos.BASELINE_LEFT);

		searchField.setMinWidth(230);
		searchField.setMinHeight(30);
		searchField.setFont(Font.font(13));
		searchField.setPromptText("Enter the text you would like to search");
		// Every change to the text reruns the search against all rows.
		searchField.textProperty().addListener(new ChangeListener<String>() {
			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				searchForKey(newValue);
			}
		});
		// The growing empty pane pushes the search field to the right end of the toolbar.
		Pane rightSpacer = new Pane();
		HBox.setHgrow(rightSpacer, Priority.SOMETIMES);
		toolBar.getItems().add(rightSpacer);
		toolBar.getItems().add(searchField);

		//======= Table View Setup====================================
		key.setCellValueFactory(new PropertyValueFactory<>("Key"));
		// PropertyValueFactory finds the getters on PropertyTable by reflection from these names,
		// so renaming getKey or getValue empties the columns.
		value.setCellValueFactory(new PropertyValueFactory<>("Value"));

		key.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<PropertyTable, String>>() {
			@Override
			public void handle(TableColumn.CellEditEvent<PropertyTable, String> t) {

				String oldkey = t.getOldValue();
				String newKey = t.getNewValue();
				// A change in letter case only, e.g. "host" to "Host", is dropped and the row
				// keeps its old key, since keys are treated as case-insensitive.
				if ((oldkey == null && newKey == null) || (oldkey != null && newKey != null && oldkey.equalsIgnoreCase(newKey))) { // old and new values
					// is equal than do
					// nothing
					return;
				}

				String keyVal = null;
				// The duplicate check compares trimmed keys ignoring case, e.g. " Host" clashes
				// with "host". It scans every row, also those a search hides (data plus dataF). On
				// a clash the old key is kept.
				ArrayList<PropertyTable> allRows = new ArrayList<>(data);
				allRows.addAll(dataF);
				for (PropertyTable prop : allRows) {
					keyVal = prop.getKey();
					// The row being edited still holds oldkey, which differs from newKey ignoring
					// case, so it does not clash with itself.
					if (newKey == keyVal || (keyVal != null && keyVal.trim().equalsIgnoreCase(newKey.trim()))) {
						newKey = oldkey;					
						InformationDialog info = new InformationDialog("Warning");
						info.showAlertAndWait("Specified key already present!");
						break;
					}
				}

				// The row index refers to the table's current items, which is dataF during a
				// search, so the edit lands on the visible row.
				int rowNum = t.getTablePosition().getRow();
				(t.getTableView().getItems().get(rowNum)).setKey(newKey);
				t.getTableView().refresh();

				// If updated tab is not dirty tab....than create dirty tab
				if (newKey != oldkey) {
					createDirtyTab();
				}

			}

		});

		// Values use a plain text-field cell; key cells are set up in showTabData.
		value.setCellFactory(TextFieldTableCell.forTableColumn());
		value.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<PropertyTable, String>>() {
			@Override
			public void handle(TableColumn.CellEditEvent<PropertyTable, String> t) {

				// Any committed value edit marks the tab dirty, even when the text is unchanged.
				int rowNum = t.getTablePosition().getRow();
				(t.getTableView().getItems().get(rowNum)).setValue(t.getNewValue());
				
				// If updated tab is not dirty tab....than create dirty tab
				createDirtyTab();
			}

		});

		tableView.getSelectionModel()
		.setSelectionMode(SelectionMode.SINGLE);
		tableView.setEditable(true);
		tableView.getSelectionModel()
		.selectedIndexProperty()
		.addListener(new RowSelectChangeListener());

		logger.traceExit();
	}

	private class RowSelectChangeListener implements ChangeListener {

		@Override
		public void changed(ObservableValue o, Object oldVal, Object newVal) {

			int ix = ((Number) newVal).intValue();
			if ((ix == data.size())) {
				return;
			}
		}

	}

	@Override
	public boolean showTabData(String dirPath, String fileName, String sheetName) {
		logger.traceEntry(dirPath, fileName, sheetName);
		boolean res = true;
		// These inherited fields are read later by updateTabData, saveTab and createDirtyTab to
		// name the file and the tab.
		this.dirPath = dirPath;
		this.fileName = fileName;
		this.tabName = sheetName;

		try {
			// filePath must be set before updateTabData runs below; saveTab writes back to the
			// same path.
			filePath = dirPath + IAFProperties.FILE_SEPARATOR + fileName;

			// The context menu is rebuilt on each non-primary click, so its Delete entry matches
			// the selection at that moment.
			tableView.addEventFilter(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
				@Override
				public void handle(MouseEvent mouseEvent) {
					if (mouseEvent.getButton() != MouseButton.PRIMARY) {
						tableView.setContextMenu(getContextMenu());
					}
				}
			});

			// Key cells show a tooltip with the setting's description, looked up by exact key in a
			// comment map chosen by file name; other files get no tooltip.
			key.setCellFactory(new Callback<TableColumn<PropertyTable, String>, TableCell<PropertyTable, String>>() {
				@Override
				public TableCell<PropertyTable, String> call(TableColumn<PropertyTable, String> p) {

					FocusChangeTableCell<PropertyTable, String> tc = new FocusChangeTableCell<PropertyTable, String>(new DefaultStringConverter()) {

						@Override
						public void updateItem(String item, boolean empty) {
							super.updateItem(item, empty);
							setText(empty ? "" : item);
							if (!empty) {
								String cmtDesc = null;
								if(fileName.equalsIgnoreCase("KeywordDriven.properties")) {
									cmtDesc = UserProperties.keywordDrivenPropComntMap.get(item);
								}
								else if(fileName.equalsIgnoreCase("TestManagementDetails.properties")){
									cmtDesc = UserProperties.testMgmtPropComntMap.get(item);
								}

								if(cmtDesc != null && !cmtDesc.trim().isEmpty()){
									Tooltip tooltip = new Tooltip(cmtDesc);
									tooltip.setFont(new Font(14));
									this.setTooltip(tooltip);
								}
							}
						}
					};

					tc.setEditable(true);
					return tc;
				}

			});

			// Loading runs last, once the cell factories are in place.
			res = updateTabData();

		}
		catch (Exception ex) {
			logger.error("Exception occure in method setTableViewData() while buiding the Configuration Editor " + ex.getMessage());
			res = false;
		}

		logger.traceExit();
		return res;
	}

	@Override
	public boolean updateTabData() {
		logger.traceEntry();
		boolean res = true;
		try (FileInputStream fileInput = new FileInputStream(new File(filePath));) {
			// Keys removed from the file since the last load are dropped
			prop.clear();
			prop.load(fileInput);
			data.clear();
			dataF.clear();
			Enumeration<?> enuKeys = prop.keys();
			// Properties keeps no order, so entries are collected first and sorted.
			ArrayList<PropertyTable> propData = new ArrayList<>();
			while (enuKeys.hasMoreElements()) {
				String key = (String) enuKeys.nextElement();
				String value = prop.getProperty(key);
				propData.add(new PropertyTable(key, value));

			}

			//Sorting of the property keys of table
			Collections.sort(propData, new Comparator<PropertyTable>(){
				// Orders by trimmed key ignoring case, e.g. "beta" and " Alpha" become " Alpha",
				// "beta"; a null or blank key compares equal to anything, so such rows are not
				// placed by key.
				public int compare(PropertyTable obj1, PropertyTable obj2) {
					if(obj1 == null || obj2 == null){
						return 0;
					}
					String key1 = obj1.getKey();
					String key2 = obj2.getKey();
					if(key1 == null || key2 == null){
						return 0;
					}
					key1 = key1.trim();
					key2 = key2.trim();
					if(key1.isEmpty() || key2.isEmpty()){
						return 0;
					}
					return key1.compareToIgnoreCase(key2);
				}								
			});

			data.addAll(propData);
			tableView.setItems(data);
			// The dirty mark is cleared both in the main controller and locally because the rows
			// now match the file.
			iAF_UI.controller.clearDirtyTab(null, fileName, dirPath);
			dirtyTab = false;
			dirty = false;
			// If the field held text, clearing it fires the text listener, which reruns
			// searchForKey with an empty query and shows the sorted full list.
			searchField.clear();
		} 
		catch (FileNotFoundException e) {
			logger.error("Unable to find the file:"+filePath+" Exception:: "+e.getMessage());
			res = false;
		} 
		catch (IOException e) {
			logger.error(" Exception Occured with FileInputStream object "+e.getMessage());
			res = false;
		} 
		catch (Exception e) {
			logger.error("Exception occured while updating the data " + e.getMessage());
			res = false;
		}

		logger.traceExit();

		return res;
	}

	private void searchForKey(String value) {
		logger.traceEntry();
		// Puts the previous matches back into data so each search starts from every row, not from
		// the last result.
		if (!dataF.isEmpty()) {
			data.addAll(dataF);
			dataF.clear();
		}
		// A blank query re-sorts the merged list, since restored rows were appended at its end.
		if (value == null || value.trim().isEmpty()) {
			
			Collections.sort(data, new Comparator<PropertyTable>(){
				public int compare(PropertyTable obj1, PropertyTable obj2) {
					if(obj1 == null || obj2 == null){
						return 0;
					}
					String key1 = obj1.getKey();
					String key2 = obj2.getKey();
					if(key1 == null || key2 == null){
						return 0;
					}
					key1 = key1.trim();
					key2 = key2.trim();
					if(key1.isEmpty() || key2.isEmpty()){
						return 0;
					}
					return key1.compareToIgnoreCase(key2);
				}								
			});
			
			tableView.setItems(data);
		}
		else {
			// Matching is a case-insensitive substring test on trimmed keys, e.g. query " url"
			// finds "Base.Url" and "urlTimeout".
			value = value.trim().toUpperCase();

			for (int i = 0; i < data.size(); i++) {
				PropertyTable prop = data.get(i);
				String key = prop.getKey();

				// Rows with a null or blank key do not match a non-empty query.
				if(key == null || key.trim().isEmpty()){
					continue;
				}
				
				key = key.trim().toUpperCase();
				if (key.contains(value)) {
					dataF.add(prop);
				}
			}
			// With no match the table items are left as they were, and data now holds every row.
			if (dataF.isEmpty()) {
				return;
			}
			// Matches leave data so the two lists stay disjoint and saveTab, which writes both,
			// emits each row once.
			data.removeAll(dataF);
			tableView.setItems(dataF);
			
			// The key cell factory is set again with the same tooltip cell as in showTabData.
			key.setCellFactory(new Callback<TableColumn<PropertyTable, String>, TableCell<PropertyTable, String>>() {
				@Override
				public TableCell<PropertyTable, String> call(TableColumn<PropertyTable, String> p) {

					FocusChangeTableCell<PropertyTable, String> tc = new FocusChangeTableCell<PropertyTable, String>(new DefaultStringConverter()) {

						@Override
						public void updateItem(String item, boolean empty) {
							super.updateItem(item, empty);
							setText(empty ? "" : item);
							if (!empty) {
								String cmtDesc = null;
								if(fileName.equalsIgnoreCase("KeywordDriven.properties")) {
									cmtDesc = UserProperties.keywordDrivenPropComntMap.get(item);
								}
								else if(fileName.equalsIgnoreCase("TestManagementDetails.properties")){
									cmtDesc = UserProperties.testMgmtPropComntMap.get(item);
								}

								if(cmtDesc != null && !cmtDesc.trim().isEmpty()){
									Tooltip tooltip = new Tooltip(cmtDesc);
									tooltip.setFont(new Font(14));
									this.setTooltip(tooltip);
								}
							}
						}
					};

					tc.setEditable(true);
					return tc;
				}

			});

			logger.traceExit();
		}
	}

	@FXML
	public void saveFile() {
		logger.traceEntry();
		// The button writes only when something changed; saveTab(true) shows a dialog if writing
		// fails.
		if(!dirty){
			logger.info("No changes are there to save");
		}
		else{
			if(saveTab(true)){
				logger.info("File saved successfully");
			}
		}
		logger.traceExit();
	}

	@Override
	public boolean saveTab(boolean alertOnFail) {
		logger.traceEntry();
		
		// A clean tab counts as saved without touching the file.
		if(!dirty) {
			return true;
		}
		
		boolean isSaved = true;
		
		// Opening the stream truncates the file before the rows are written.
		try (FileOutputStream out = new FileOutputStream(new File(filePath));) {
			// The file is rebuilt from the rows, so deleted rows vanish; data is written first,
			// then the rows hidden in dataF, and if two rows share a key the later setProperty
			// wins.
			prop.clear();
			for (PropertyTable property : data) {
				prop.setProperty(property.getKey(), property.getValue());
			}
			
			if(dataF != null && !dataF.isEmpty()){
				for (PropertyTable property : dataF) {
					prop.setProperty(property.getKey(), property.getValue());
				}
			}

			// Properties.store writes a date comment header and escapes keys and values; entries
			// come out in hash order, so the file's earlier order and comments are not kept.
			prop.store(out, null);
			iAF_UI.controller.clearDirtyTab(null, fileName, dirPath);
			dirty = false;
			dirtyTab = false;
		}
		catch(IOException ex){
			logger.error("Exception occured while updating the Key values into the file path "+filePath+ "Exception: "+ex.getMessage());
			// With alertOnFail false no dialog appears; the error is still logged and false
			// returned.
			if(alertOnFail) {
			InformationDialog info = new InformationDialog("Warn");
			info.showAlertAndWait("Exception occured while updating the Key values into the file path "+filePath+ "Exception: "+ex.getMessage());
			}
			isSaved = false;
		}
		logger.traceExit();
		return isSaved;
	}

	/*
	 * Function to get The context menu when right click is performed on the cell
	 */
	private ContextMenu getContextMenu() {
		logger.traceEntry();
		ContextMenu contextMenu = new ContextMenu();

		ImageView newimage = new ImageView(new Image("/iaf/resources/32/new.png"));
		newimage.setFitHeight(15);
		newimage.setFitWidth(15);
		Label newlabel = new Label("New");
		HBox newbox = new HBox();
		newbox.setSpacing(10);
		newbox.getChildren()
		.addAll(newimage, newlabel);
		MenuItem addNew = new MenuItem();
		addNew.setGraphic(newbox);

		contextMenu.getItems().addAll(addNew);

		
		// A blank row goes into the table's current items (dataF during a search), is selected and
		// scrolled to, and marks the tab dirty; its key is filled in by editing the cell.
		addNew.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event) {

				tableView.getItems().add(new PropertyTable("", ""));
				tableView.getSelectionModel().clearSelection();
				int index = tableView.getItems().size() - 1;
				tableView.scrollTo(index);
				tableView.getFocusModel().focus(index);
				tableView.getSelectionModel()
				.select(index);
				createDirtyTab();
			}

		});
		// Delete is offered only when a row is selected while the menu is built.
		int index = tableView.getSelectionModel().getSelectedIndex();
		if (index >= 0) {
			ImageView delimage = new ImageView(new Image("/iaf/resources/32/del.png"));
			delimage.setFitHeight(15);
			delimage.setFitWidth(15);
			Label dellabel = new Label("Delete");
			HBox delbox = new HBox();
			delbox.setSpacing(10);
			delbox.getChildren()
			.addAll(delimage, dellabel);
			MenuItem delRow = new MenuItem();
			delRow.setGraphic(delbox);

			contextMenu.getItems().addAll(delRow);
			
			delRow.setOnAction(new EventHandler<ActionEvent>() {

				@Override
				public void handle(ActionEvent event) {

					// The selection is read when Delete is clicked, not when the menu was built.
					PropertyTable property = tableView.getSelectionModel().getSelectedItem();

					ConfirmationDialog confDialog = new ConfirmationDialog();
					ActionType type = confDialog.showAlertAndWait("Do you want to delete key : " + property.getKey(), null, null, 300, 150,
							"/iaf/resources/confirmation.png");

					// Any answer other than YES cancels the delete.
					if (type != ActionType.YES)
						return;

					tableView.getSelectionModel().clearSelection();
					// Removing from data and from the shown items covers both cases: unfiltered
					// they are the same list, and during a search the row sits in dataF.
					data.remove(property);
					tableView.getItems().remove(property);
					
					// If updated tab is not dirty tab....than create dirty tab
					createDirtyTab();
				}

			});
		}

		logger.traceExit();
		return contextMenu;
	}


	/**
	 * Marks the tab as dirty after a KEY/VALUE was added, a value updated or a row deleted
	 */	
	private void createDirtyTab(){
		logger.traceEntry();
		// Only the first change after a load or save notifies the main controller; later changes
		// only keep dirty set.
		if(!dirtyTab){
			iAF_UI.controller.createDirtyTab(null, fileName, dirPath);
			dirtyTab = true;
		}
		super.dirty=true;
		logger.traceExit();
	}

	/**
	 * This method disables the save button while execution 
	 */
	@Override
	public void disableBtnsOnExecution() {
		logger.traceEntry();
		btnSave.setDisable(true);
		logger.traceExit();
	}


	/**
	 * This method enables the save button after execution
	 */
	@Override
	public void enableBtnsOnExecution() {

		logger.traceEntry();
		btnSave.setDisable(false);
		logger.traceExit();
	}



}
