package iaf.eventHandler;

import com.brivevik.frameworks.keyword_driven.utils.FileHandler;
import com.brivevik.frameworks.keyword_driven.utils.IAFProperties;

import iaf.iAF_UI;
import iaf.ui.control.ActionType;
import iaf.ui.control.ConfirmationDialog;
import iaf.ui.control.InformationDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBoxTreeItem;
import javafx.scene.control.Label;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeItem;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.WorkbookUtil;
import org.owasp.esapi.ESAPI;
import org.owasp.esapi.errors.IntrusionException;
import org.owasp.esapi.errors.ValidationException;

/**
 * Handles workbook-level tree actions; eventType is compared case-insensitively against ADD,
 * PASTE, RENAME, CUT, COPY and DELETE.
 */
public class WorkbookEventHandler extends BaseEventHandler implements EventHandler<ActionEvent> {

	private static Logger logger = LogManager.getLogger(WorkbookEventHandler.class);
	private String newsheetname = "";
	private String newExcelfilename = "";
	boolean status = false;
	CheckBoxTreeItem<String> rootParent = null;
	TabPane tabPane = null;

	WorkbookEventHandler(String wbPath, String wbName, String wsName, String eventType,
			CheckBoxTreeItem<String> rootParent, TabPane tabPane) {
		this.wbPath = wbPath;
		this.wbName = wbName;
		this.wsName = wsName;
		this.eventType = eventType;
		this.rootParent = rootParent;
		this.tabPane = tabPane;
	}

	@Override
	@SuppressWarnings({ "resource", "deprecation" })
	public void handle(ActionEvent event) {
		logger.entry(new Object[]{"WorkbookEventHandler"});
		// Starts as YES so that only DELETE asks for confirmation; every other event goes straight
		// to the work below.
		ActionType response = ActionType.YES;
		// WORKBOOK DELETE
		if (this.eventType.equalsIgnoreCase("DELETE")) {
			if (rootParent.getChildren().size() == 0) {
				Alert alert = new Alert(Alert.AlertType.INFORMATION);
				alert.setTitle("Information Message");
				alert.setHeaderText(null);
				alert.setContentText("There are no items to be deleted");
				alert.showAndWait();
				return;
			} else {
				response = new ConfirmationDialog().showAlertAndWait(
						"Do you want to " + this.eventType + " Workbook " + this.wbName + " ? ", "Ok", "Cancel","/iaf/resources/confirmation.png");
			}
		}
		if (response == ActionType.YES) {
			this.decide =false ;
			FileInputStream inp;
			FileInputStream inp1;
			try {
				File selectedFile = new File(wbPath + IAFProperties.FILE_SEPARATOR + wbName);
				// Checked before the file is read or written, so a workbook held open elsewhere is
				// never overwritten or deleted; the early return also skips clearData at the end.
				boolean fileInUse = FileHandler.isFileOpen(selectedFile);
				if(fileInUse){
					new InformationDialog().showAlertAndWait("File is using by other programs , Please close the file and try again", "/iaf/resources/information1.png");
					return ;
				}
				logger.trace("selectedFile=======>" + selectedFile);
				logger.trace("selectedFile exist : "+ selectedFile.exists());  
				logger.trace("selectedFile isFile : "+selectedFile.isFile()); 
		        Image childImage = new Image(getClass().getResourceAsStream("/iaf/resources/16/testcase.png")); 
				// WORKBOOK ADD - add sheet to an existing workbook
				if (eventType.equalsIgnoreCase("ADD")) {
					// The workbook is loaded before the dialog opens so the duplicate-name check
					// below runs against the sheets currently on disk.
					inp = new FileInputStream(selectedFile);
					Workbook workbook = WorkbookFactory.create(inp);
					inp.close();
					
					Stage window = new Stage();
					// initModality of window
					window.initModality(Modality.APPLICATION_MODAL);
					// Assigning width/height to window
					window.setMinHeight(100);
					// assigning title to stage
					window.setTitle("Sheet Name");
					// assigning logo to stage
					window.getIcons().add(new Image(getClass().getResourceAsStream("/iaf/resources/logo.png")));
					window.setMinHeight(100);
					window.setMinWidth(250);
					
					// assiging label to new window
					Label prompt = new Label("Enter name of new sheet");
					Button enter = new Button("Add");
					enter.setAlignment(Pos.BOTTOM_CENTER);
					// assiging textfield to
					TextField text = new TextField();
					text.setPromptText("Enter Sheet Name");

					// buttons box
					HBox buttons = new HBox();
					buttons.setPadding(new Insets(10, 10, 10, 10));
					buttons.setSpacing(10);
					enter.setMinWidth(50);
					buttons.setAlignment(Pos.BOTTOM_CENTER);
					buttons.getChildren().addAll(enter);

					// box to hold controls and buttons
					VBox vBox = new VBox();
					vBox.setAlignment(Pos.CENTER);
					vBox.getChildren().addAll(prompt,text, buttons);

					// Draw the new window
					Scene scene = new Scene(vBox);
					window.setScene(scene);
					// when pressed escapse key close the dailog
					window.addEventHandler(KeyEvent.KEY_RELEASED,e -> {
						if (e.getCode() == KeyCode.ESCAPE){
							// A null name marks a cancel; the check after showAndWait turns it
							// into an early return with the file untouched.
							newsheetname = null;
							window.close(); 
						}
					});

					// when close is clicked on dialog
					window.setOnCloseRequest(new EventHandler<WindowEvent>() {
						@Override
						public void handle(WindowEvent we) {
							newsheetname = null;
						}
					});

					// when return is clicked
					enter.setOnAction(e -> setSheetDetails(window, text));
					// when enter is pressed on textarea
					text.setOnKeyReleased(e -> {
						if (e.getCode() == KeyCode.ENTER) {
							setSheetDetails(window, text);
						}
					});
					// when enter is pressed on button
					enter.setOnKeyReleased(e -> {
						if (e.getCode() == KeyCode.ENTER) {
							setSheetDetails(window, text);
						}
					});


					// Blocks until setSheetDetails closes the window, which it does only for a
					// non-blank name that createSheet takes, or until the user cancels.
					window.showAndWait();

					if ((newsheetname == null) || (newsheetname.trim().isEmpty())) {
						return;
					}
					// check whether the name is exist
					if (workbook.getSheet(newsheetname) != null) {
						new InformationDialog().showAlertAndWait("Sheet '" + newsheetname + "' aleready exist in "
								+ wbName , "/iaf/resources/information1.png");
						return;
					}

					// add a sheet to the existing workbook
					Sheet sheet = workbook.createSheet(newsheetname);
					// Row 0 gets the five column headings plus a sixth blank cell; row 1 gets five
					// blank cells (indexes 0 to 4).
					Row row = sheet.createRow(0);

					row.createCell(0).setCellValue("SNO");
					row.createCell(1).setCellValue("ACTION");
					row.createCell(2).setCellValue("LOCATOR");
					row.createCell(3).setCellValue("VALUE");
					row.createCell(4).setCellValue("COMMENT");
					row.createCell(5).setCellValue("");

					Row row1 = sheet.createRow(1);
					for (int i = 0; i < 5; i++) {
						row1.createCell(i).setCellValue("");

					}

					// Write the output to a file
					try (FileOutputStream outputStream = new FileOutputStream(selectedFile)) {
						workbook.write(outputStream);
					} catch (Exception e) {
						logger.error("Exception Occurred :" + e.getMessage());
						return;
					}
			        // add the new sheet to tree parent
					ObservableList<TreeItem<String>> treeList = rootParent.getChildren();
					// Only the first workbook node whose name matches wbName, ignoring case,
					// receives the new sheet.
					for (TreeItem<String> item : treeList) {
						if (item.getValue().toString().equalsIgnoreCase(wbName)) {
							CheckBoxTreeItem<String> testcase = new CheckBoxTreeItem<String>(newsheetname, new ImageView(childImage));
							item.getChildren().add(testcase);
							break;
						}
					}
					// WORKBOOK PASTE - add a sheet to an existing workbook from
					// temp
				} else if (eventType.equalsIgnoreCase("PASTE")) {

					// The sheet held by SheetEventHandler is the source; with nothing stored
					// there, PASTE does nothing and the stored data is left as is.
					Sheet sheetTmp = SheetEventHandler.getSheet();

					if (sheetTmp == null) {
						return;
					}

					// get additional sheet name to be added to an existing
					// workbook
					String sheetNameTmp = SheetEventHandler.getSheetName();

					// check sheet name already exist in work book or need to
					// change the name
					inp1 = new FileInputStream(selectedFile);

					// add a sheet to the existing workbook
					Workbook workbook = WorkbookFactory.create(inp1);
					inp1.close();
					Sheet sheet = workbook.getSheet(sheetNameTmp);

					// On a name clash the user must pick a new name; newsheetname then holds
					// either null after a cancel or a name that validateWorkbookExists found free
					// in this workbook.
					if (sheet != null) {
						newsheetname = null;

						ActionType response1 = new ConfirmationDialog().showAlertAndWait("Sheet '" + sheetNameTmp
								+ "' already exist(s) in " + wbName + "\n Do you want to Rename '" + sheetNameTmp + "' sheet?", "Ok","Cancel","/iaf/resources/confirmation.png");

						if (response1 == ActionType.YES) {

							Stage window = new Stage();
							// initModality of window
							window.initModality(Modality.APPLICATION_MODAL);
							// assigning width/height to window
							window.setMinHeight(100);
							// assigning title to Stage
							window.setTitle("Sheet Name");
							// assigning logo to stage
							window.getIcons().add(new Image(getClass().getResourceAsStream("/iaf/resources/logo.png")));
							window.setMinHeight(100);
							window.setMinWidth(250);

							// assiging label to new window
							Label prompt = new Label("Enter name of sheet");
							Button ok = new Button("Rename");
							Button cancel = new Button("Cancel");

							// buttons box
							HBox buttons = new HBox();
							buttons.setPadding(new Insets(10, 10, 10, 10));
							buttons.setSpacing(10);
							ok.setMinWidth(50);
							cancel.setMinWidth(50);
							buttons.setAlignment(Pos.BOTTOM_CENTER);
							buttons.getChildren().addAll(ok, cancel);

							// assigning textfield
							TextField text = new TextField();
							text.setPromptText("Enter Name");

							// box to hold controls and buttons
							VBox vBox = new VBox();
							vBox.setAlignment(Pos.CENTER);
							vBox.getChildren().addAll(prompt, text, buttons);

							// Draw the new scene
							Scene scene = new Scene(vBox);
							window.setScene(scene);
							// when pressed escapse key close the dailog
							window.addEventHandler(KeyEvent.KEY_RELEASED,e -> {
								if (e.getCode() == KeyCode.ESCAPE){
									newsheetname = null;
									window.close(); 
								}
							});

							// when close is clicked on dialog
							window.setOnCloseRequest(new EventHandler<WindowEvent>() {
								@Override
								public void handle(WindowEvent we) {
									newsheetname = null;
								}
							});

							// when OK is clicked
							ok.setOnAction(e-> validateWorkbookExists(workbook,window,text));
							// when enter is pressed on textarea
							text.setOnKeyReleased(e -> {
								if (e.getCode() == KeyCode.ENTER) {
									validateWorkbookExists(workbook,window,text);
								}
							});
							// when enter is pressed on button
							ok.setOnKeyReleased(e -> {
								if (e.getCode() == KeyCode.ENTER) {
									validateWorkbookExists(workbook,window,text);
								}
							});
							// when cancel is pressed on button
							cancel.setOnAction(e -> {
								decide = false;
								newsheetname = null;
								window.close();
							});

							cancel.addEventHandler(KeyEvent.KEY_RELEASED,e -> {
								if (e.getCode() == KeyCode.ENTER){
									decide=false;
									newsheetname = null;
									window.close(); 
								}
							});

							window.showAndWait();
						}
						// From here on the pasted sheet uses the name chosen in the dialog instead
						// of the stored one.
						sheetNameTmp = newsheetname;
					}
					// return if new sheet name is not proper
					if ((sheetNameTmp == null) || (sheetNameTmp.trim().isEmpty())) {
						return;
					}

					// creating a new sheet in existing workbook
					sheet = workbook.createSheet(sheetNameTmp);

					// iterate to read data from temp notebook
					for (int rowNum = 0; rowNum <= sheetTmp.getLastRowNum(); rowNum++) {
						Row rowTmp = sheetTmp.getRow(rowNum);
						Row row = sheet.createRow(rowNum);

						// process cells in a row
						if (rowTmp != null) {
							for (int cellNum = 0; cellNum < rowTmp.getLastCellNum(); cellNum++) {
								// Every cell is copied as trimmed text, so numbers, booleans and
								// formulas arrive in the new sheet as strings.
								String cellVal = getStringCellValue(rowTmp.getCell(cellNum));
								// add data to an existing workbook
								row.createCell(cellNum).setCellValue(cellVal);
							}
						}
					}

					// Write the output to a file
					try (FileOutputStream outputStream = new FileOutputStream(selectedFile)) {
						workbook.write(outputStream);
					} catch (Exception e) {
						logger.error(e.getMessage());
						return;
					}
                   // add the new sheet to tree parent
					ObservableList<TreeItem<String>> treeList = rootParent.getChildren();
					for (TreeItem<String> item : treeList) {
						if (item.getValue().toString().equalsIgnoreCase(wbName)) {
							CheckBoxTreeItem<String> testcase = new CheckBoxTreeItem<String>(sheetNameTmp, new ImageView(childImage));
							item.getChildren().add(testcase);
							break;
						}
					}
					// WORKBOOK RENAME - rename an existing workbook at same
					// location
				} else if (eventType.equalsIgnoreCase("RENAME")) {
					logger.info("Renaming the file");
					inp1 = new FileInputStream(selectedFile);
					Workbook workbook = WorkbookFactory.create(inp1);
					inp1.close();
					ActionType response1 = new ConfirmationDialog().showAlertAndWait(
							" Do you want to Rename "  + wbName+" ", "Ok", "Cancel","/iaf/resources/confirmation.png");

					if (response1 == ActionType.YES) {
						status = false;
						Stage window = new Stage();
						// initModality of window
						window.initModality(Modality.APPLICATION_MODAL);
						// Assigning width/height to window
						window.setMinHeight(100);
						// assigning title to window
						window.setTitle("Sheet Name");
						// assigning logo to stage
						window.getIcons().add(new Image(getClass().getResourceAsStream("/iaf/resources/logo.png")));
						window.setMinHeight(100);
						window.setMinWidth(250);

						// assiging label to new window
						Label prompt = new Label("Enter name of Excel file");
						Button rename = new Button("Rename");
						Button cancel = new Button("Cancel");

						// buttons box
						HBox buttons = new HBox();
						buttons.setPadding(new Insets(10, 10, 10, 10));
						buttons.setSpacing(10);
						rename.setMinWidth(50);
						cancel.setMinWidth(50);
						buttons.setAlignment(Pos.BOTTOM_CENTER);
						buttons.getChildren().addAll(rename, cancel);

						// assigning testfield
						TextField text = new TextField();
						text.setPromptText("Enter Name");

						// box to hold controls and buttons
						VBox vBox = new VBox();
						vBox.setAlignment(Pos.CENTER);
						vBox.getChildren().addAll(prompt, text, buttons);

						// Draw the new stage
						Scene scene = new Scene(vBox);
						window.setScene(scene);

						// when pressed escapse key close the dailog
						window.addEventHandler(KeyEvent.KEY_RELEASED,e -> {
							if (e.getCode() == KeyCode.ESCAPE){
								window.close(); 
								// status true means the rename was abandoned; it is set by Escape,
								// the close button and Cancel.
								status = true;
							}
						});
						// when close is clicked on dailog
						window.setOnCloseRequest(new EventHandler<WindowEvent>() {
							@Override
							public void handle(WindowEvent we) {
								status = true;
							}
						});
						// when enter is pressed on button
						rename.setOnKeyReleased(e -> {
							if (e.getCode() == KeyCode.ENTER) {
								// Closes the window only when the target file does not already
								// exist, leaving status false so the rename goes ahead.
								checkDuplicateWorkBookExist(workbook,window,text);
							}
						});
						// when return is clicked
						rename.setOnAction(e -> checkDuplicateWorkBookExist(workbook,window,text));
						// when enter is pressed on textarea
						text.setOnKeyReleased(e -> {
							if (e.getCode() == KeyCode.ENTER) {
								checkDuplicateWorkBookExist(workbook,window,text);
							}
						});
						// when cancel is pressed
						cancel.setOnAction(e -> { 
							window.close(); 
							status=true;
						});
						window.showAndWait();
						// hold the status , if cancel button means excel file
						// rename operation stop

						if (!status) {
							// The new name always gets .xlsx appended; for example "Suite2"
							// becomes wbPath/Suite2.xlsx.
							String ext = ".xlsx";
							File newFile = new File(wbPath + IAFProperties.FILE_SEPARATOR + text.getText() + ext);
							System.out.println(newFile);
							// renameTo reports failure through its return value only; a failed
							// rename is logged and the tree is still rebuilt.
							if (selectedFile.renameTo(newFile)) {
								logger.info("file " + selectedFile.getName() + "  is renamed to " + newFile.getName());
							} else {
								logger.info("Failed to rename the file" + newFile.getName());
							}
							// Rebuilds the tree from disk so it shows the renamed file.
							iAF_UI.controller.initialize();
						}
					}

					// WORKBOOK COPY or WORKBOOK CUT - copy/cut an existing
					// workbook to temp notebook
				} else if (eventType.equalsIgnoreCase("CUT") || eventType.equalsIgnoreCase("COPY")) {
					inp1 = new FileInputStream(selectedFile);
					// The copy is taken here, before the CUT branch below deletes the file, so a
					// later PASTE still has the sheets.
					setWorkbook(WorkbookFactory.create(inp1));// temp
					inp1.close();
					setWorkbookName(selectedFile.getName());
				}
			
				// WORKBOOK CUT or WORKBOOK DELETE - cut/delete an existing
				// workbook
				if (eventType.equalsIgnoreCase("CUT") || eventType.equalsIgnoreCase("DELETE")) {
					inp = new FileInputStream(selectedFile);
					Workbook workbook = WorkbookFactory.create(inp);
					inp.close();
					for (int i = 0; i < workbook.getNumberOfSheets(); i++) {
						Sheet sheet = workbook.getSheetAt(i);
						String sheetName = sheet.getSheetName();
					
						// Tabs for every sheet of this workbook are closed before the file is
						// deleted.
						iAF_UI.controller.closeTab(sheetName, wbName, wbPath);
					}
					
					boolean res = selectedFile.delete();
					logger.trace("File deleted =======>" + res);
					while (selectedFile.delete());
					// remove this from tree
					ObservableList<TreeItem<String>> treeList = rootParent.getChildren();
					for (TreeItem<String> item : treeList) {
						if (item.getValue().toString().equalsIgnoreCase(wbName)) {
							// The loop breaks right after removing, so the list is never iterated
							// again after it has changed.
							rootParent.getChildren().remove(item);
							break;
						}
					}
					iAF_UI.controller.initialize();
				}
				boolean workBook=false ;
				if(eventType.equalsIgnoreCase("CUT") || eventType.equalsIgnoreCase("COPY"))
					workBook=true ;
			    // PASTE passes false as the first flag and CUT/COPY pass false as the second;
			    // every other event passes true for all four.
			    BaseEventHandler.clearData(!eventType.equalsIgnoreCase("PASTE"), !workBook, true, true);
			} catch (FileNotFoundException e) {
				logger.error( e.getMessage());
			} catch (IOException e) {
				logger.error( e.getMessage());
			} catch (InvalidFormatException e) {
				logger.error( e.getMessage());
			}

		}
		logger.traceExit();
	}

	/**
	 * Keeps the dialog open on a blank or invalid name so the user can retry; newsheetname is set
	 * even then.
	 */
	private void setSheetDetails(Stage window, TextField text) {
		newsheetname = text.getText();
		if ((newsheetname == null) || (newsheetname.trim().isEmpty())) {
			new InformationDialog().showAlertAndWait("Please enter valid sheet name", "/iaf/resources/information1.png");
		}else{
			// A name that createSheet refuses, e.g. with a slash or over 31 characters, keeps the dialog open
			try {
				WorkbookUtil.validateSheetName(newsheetname);
				window.close();
			} catch (IllegalArgumentException e) {
				new InformationDialog().showAlertAndWait(e.getMessage(), "/iaf/resources/information1.png");
			}
		}
	}

	private void validateWorkbookExists(Workbook workbook,Stage window,TextField text){
		try {
			// Input must pass the ESAPI "SafeString" rule, be at most 50 characters and not be
			// empty.
			newsheetname = ESAPI.validator().getValidInput("text", text.getText(), "SafeString", 50, false);
		} catch (IntrusionException | ValidationException e1) {
			e1.printStackTrace();
			newsheetname = null;
		}
		if ((newsheetname == null) || (newsheetname.trim().isEmpty())) {
			new InformationDialog().showAlertAndWait( "Please enter sheet name", "/iaf/resources/information1.png");
		}
		if ((newsheetname != null) && !(newsheetname.trim().isEmpty())) {
			// The window closes only for a name not yet used in this workbook, so the later
			// createSheet will not clash.
			if (workbook.getSheet(newsheetname) == null) {
				window.close();
			} else {
				new InformationDialog().showAlertAndWait("Sheet \"" + newsheetname + "\"is already exists please enter different sheet name", "/iaf/resources/information1.png");
			}
		}

	}

	private void checkDuplicateWorkBookExist(Workbook workbook,Stage window,TextField text){
		logger.entry(new Object[]{"checkDuplicateWorkBookExist "});
		  newExcelfilename = text.getText();
			if ((newExcelfilename != null) && !(newExcelfilename.trim().isEmpty())) {
				// the renamed file gets the .xlsx extension appended
				boolean checkfileExist = new File(wbPath,newExcelfilename + ".xlsx").exists() ;
					if (!checkfileExist) {
						window.close();
					} else {
						new InformationDialog().showAlertAndWait("Unable to rename the file as file already exist", "/iaf/resources/information1.png");
					}
				}
			else {
				new InformationDialog().showAlertAndWait("Please enter file name", "/iaf/resources/information1.png");
			}

	}
	/**
	 * Returns "" for a null cell and otherwise trimmed text.
	 */
	private String getStringCellValue(Cell cell) {
		String returnVal = "";
		if (cell != null) {
			// This changes the type of the source cell itself, so the cell is read as a string
			// from here on.
			cell.setCellType(Cell.CELL_TYPE_STRING);
			if (cell.getCellType() == Cell.CELL_TYPE_BLANK) {
				returnVal = "";
				return returnVal;
			}
			if (cell.getCellType() == Cell.CELL_TYPE_BOOLEAN) {
				returnVal = cell.getBooleanCellValue() + "";
			} else if (cell.getCellType() == Cell.CELL_TYPE_ERROR) {
				returnVal = cell.getErrorCellValue() + "";
			} else if (cell.getCellType() == Cell.CELL_TYPE_FORMULA) {
				returnVal = cell.getCellFormula() + "";
			} else if (cell.getCellType() == Cell.CELL_TYPE_NUMERIC) {
				returnVal = (int) cell.getNumericCellValue() + "";
			} else {
				returnVal = cell.getStringCellValue();
			}
		}

		return returnVal.trim();

	}

}
