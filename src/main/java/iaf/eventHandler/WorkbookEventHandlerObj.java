/*
 * Handles a button action on a workbook item of the workbook tree, branching on the event type
 * given to the constructor. ADD creates a sheet with a fixed header row, and PASTE writes in a
 * sheet held by SheetEventHandlerObj. CUT and COPY load the workbook into base-class state, and
 * CUT and DELETE remove the file. ADD and PASTE read the file with POI, change it in memory and
 * write it back to the same path, then update the tree item under rootParent that matches the
 * workbook name. Sheet names come from modal dialogs whose handlers write the shared newsheetname
 * field, and handle reads it once showAndWait returns. When no early return or caught exception
 * intervenes, the handler ends by calling BaseEventHandlerObj.clearData with flags that depend on
 * the event type.
 */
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
import java.io.InputStream;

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

public class WorkbookEventHandlerObj extends BaseEventHandlerObj implements EventHandler<ActionEvent> {
	private static Logger logger = LogManager.getLogger(WorkbookEventHandlerObj.class);
	/**
	 * Holds the name from the sheet-name dialogs. Escape, the window close button and Cancel set
	 * it to null, and handle treats null or blank as abandoning the action. It keeps its value
	 * between calls, so each dialog path overwrites it before its window closes.
	 */
	private String newsheetname = "";
	/**
	 * Tree root whose direct children are workbook items; the item for this workbook is found by
	 * comparing its value with wbName, ignoring case.
	 */
	CheckBoxTreeItem<String> rootParent = null;
	TabPane tabPane = null;

	/**
	 * wbPath, wbName, wsName and eventType are inherited from BaseEventHandlerObj. eventType is
	 * matched, ignoring case, against ADD, PASTE, CUT, COPY and DELETE. With any other value,
	 * handle only runs the open-file check and then calls clearData.
	 */
	WorkbookEventHandlerObj(String wbPath, String wbName, String wsName, String eventType, CheckBoxTreeItem<String> rootParent, TabPane tabPane ) {
		this.wbPath = wbPath;
		this.wbName = wbName;
		this.wsName = wsName;
		this.eventType = eventType;
		this.rootParent = rootParent;
		this.tabPane=tabPane;
	}

	@Override
	public void handle(ActionEvent event) {

		logger.entry(new Object[] { "WorkbookEventHandler" });		   

		// Only DELETE asks for confirmation; every other event type goes ahead as if confirmed.
		ActionType answer = ActionType.YES;
		
		if(this.eventType.equalsIgnoreCase("DELETE")){
			
			// With no workbook items in the tree there is nothing to delete, so the user is told
			// and no confirmation or file access follows.
			if(rootParent.getChildren().size() == 0){
				Alert  alert = new Alert(Alert.AlertType.INFORMATION);
				alert.setTitle("Information Message");
				alert.setHeaderText(null);
			    alert.setContentText("There are no items to be deleted");

			    alert.showAndWait();	
			    return;
			}else{
				answer = new ConfirmationDialog().showAlertAndWait("Do you want to "+ this.eventType +" Workbook " + this.wbName +" ? ", "Ok", "Cancel", "/iaf/resources/confirmation.png");	
			}
				
		}
		

		// decide is a base-class flag; it is cleared on each confirmed action, and again by Cancel
		// in the rename dialog.
		if(answer == ActionType.YES) {
			decide = false;

			try{

				File selectedFile = new File(this.wbPath + IAFProperties.FILE_SEPARATOR + this.wbName);
				// Runs before any branch, so a workbook held open elsewhere is never read, written
				// or deleted, and the handler returns without calling clearData.
				if(FileHandler.isFileOpen(selectedFile)){
					new InformationDialog().showAlertAndWait("File is using by other programs , Please close the file and try again", "/iaf/resources/information1.png");
					return ;
				}

				logger.trace("selectedFile=======>"+selectedFile);
				logger.trace("selectedFile exist : "+selectedFile.exists());
				logger.trace("selectedFile isFile : "+selectedFile.isFile());

				// childImage marks the sheet items added under the workbook item by ADD and PASTE.
				Image parentImage = new Image(this.getClass().getResourceAsStream("/iaf/resources/16/workbook.png"));
				Image childImage = new Image(this.getClass().getResourceAsStream("/iaf/resources/16/testcase.png"));

				if(this.eventType.equalsIgnoreCase("ADD")){
					
					
					 // The stream is closed as soon as the workbook is in memory, so the file can
					 // be rewritten through a FileOutputStream further down.
					 InputStream inp = new FileInputStream(selectedFile);
					 Workbook workbook = WorkbookFactory.create(inp);
					 inp.close();

					
					Stage window = new Stage();
					 
					// Application-modal, so showAndWait below blocks handle until the window
					// closes, and the rest of the UI takes no input in the meantime.
					window.initModality(Modality.APPLICATION_MODAL);
					

					window.setMinHeight(100);

					window.setTitle("Sheet Name");
					window.getIcons().add(new Image(this.getClass().getResourceAsStream("/iaf/resources/logo.png")));


					window.setMinHeight(100);
					window.setMinWidth(250);

					Label prompt = new Label("Enter name of new sheet");

					Button enter = new Button("Add");
					enter.setAlignment(Pos.BOTTOM_CENTER);				


					TextField text = new TextField();
					text.setPromptText("Enter Name");



					HBox buttons = new HBox();
					buttons.setPadding(new Insets(10, 10, 10, 10));
					buttons.setSpacing(10);

					enter.setMinWidth(50);
					buttons.setAlignment(Pos.BOTTOM_CENTER);					

					buttons.getChildren().addAll(enter);


					VBox vBox = new VBox();
					vBox.setAlignment(Pos.CENTER);

					vBox.getChildren().addAll(prompt, text,buttons);

					Scene scene = new Scene(vBox);
					window.setScene(scene);

					// Escape anywhere in the window counts as cancel.
					window.addEventHandler(KeyEvent.KEY_RELEASED,
							keyEvent -> {
								if (keyEvent.getCode() == KeyCode.ESCAPE) {
									newsheetname = null;
									window.close();
								}
							});
					// Fires only for a close from outside, such as the title bar button. The
					// window.close() calls in setSheetDetails do not fire it, so a name accepted
					// there survives.
					window.setOnCloseRequest(new EventHandler<WindowEvent>() {
						@Override
						public void handle(WindowEvent we) {
							newsheetname = null;

						}
					});

					// Clicking Add, or pressing Enter in the field or on the button, runs the same
					// check, which closes the window only for a valid name.
					enter.setOnAction(actionEvent -> setSheetDetails(window, text));

					text.setOnKeyReleased(keyEvent -> {
						if(keyEvent.getCode()==KeyCode.ENTER){
							setSheetDetails(window, text);

						}
					});

					enter.setOnKeyReleased(keyEvent -> {
						if(keyEvent.getCode()==KeyCode.ENTER){
							setSheetDetails(window, text);

						}
					});	


					window.showAndWait();
					// Null means the dialog was cancelled.
					if(newsheetname==null || newsheetname.trim().isEmpty()){				 

						return;
					} else if(workbook.getSheet(newsheetname)!=null){

						// Duplicates are checked only after the dialog has closed, so a name
						// already in use ends the action instead of asking again.
						new InformationDialog().showAlertAndWait(("Sheet '"+newsheetname+"' aleready exist in "+wbName), "/iaf/resources/information1.png");
						return;
					}



					Sheet sheet = workbook.createSheet(newsheetname);				

					// Row 0 is the fixed seven-column header, UniqueID through Comments, that
					// every sheet added here starts with.
					Row row = sheet.createRow(0);
					row.createCell(0).setCellValue("UniqueID");
					row.createCell(1).setCellValue("ID");
					row.createCell(2).setCellValue("Name");				
					row.createCell(3).setCellValue("LinkText");
					row.createCell(4).setCellValue("XPATH");
					row.createCell(5).setCellValue("CSSSelector");
					row.createCell(6).setCellValue("Comments");

					// Row 1 gets seven empty string cells, columns 0 to 6, matching the width of
					// the header.
					Row row1 = sheet.createRow(1);
					for(int i=0;i<7;i++){
						row1.createCell(i).setCellValue("");				
					}					

					// Write the output to a file
					try (FileOutputStream out = new FileOutputStream(selectedFile)) {

						// Overwrites the whole file with the workbook in memory. On failure the
						// user is told, the tree is left as it was and clearData is not called.
						workbook.write(out);  										
					}catch(Exception e){
						logger.error(e.getMessage());
						new InformationDialog().showAlertAndWait("Unable to save workbook " + wbName, "/iaf/resources/information1.png");
						return;
					}

					// Adds the sheet under the first workbook item whose value equals wbName,
					// ignoring case. If none matches, the file has changed but the tree has not.
					ObservableList<TreeItem<String>> treeList = rootParent.getChildren();
					for(TreeItem item : treeList){

						if(item.getValue().toString().equalsIgnoreCase(this.wbName)){

							CheckBoxTreeItem<String> testcase = new CheckBoxTreeItem<String>(newsheetname, new ImageView(childImage));

							item.getChildren().add(testcase);
							break;
						}
					}

				} else if(this.eventType.equalsIgnoreCase("PASTE")){

					 // The sheet to paste and its name come from static accessors on
					 // SheetEventHandlerObj; with no sheet held, PASTE does nothing.
					 Sheet sheetTmp = SheetEventHandlerObj.getSheet();
					 
					 if(sheetTmp==null) return;
					 
					String sheetNameTmp = SheetEventHandlerObj.getSheetName();
					 InputStream inp = new FileInputStream(selectedFile);

				     Workbook workbook = WorkbookFactory.create(inp);
				     inp.close();
				     Sheet sheet = workbook.getSheet(sheetNameTmp);
				     
				     if(sheet!=null){
				    	// On a name clash the held name cannot be used as it is. Resetting
				    	// newsheetname means any exit from the prompt, other than an accepted
				    	// rename, reads as cancel.
				    	newsheetname = null;
				    	 
				    	ActionType response =  new ConfirmationDialog().showAlertAndWait("Sheet '"+sheetNameTmp+"' aleready exist(s) in "+this.wbName+"\n Do you want to Rename '"+sheetNameTmp+"' sheet?", "Ok", "Cancel",  "/iaf/resources/confirmation.png");

						if(response==ActionType.YES){

				        	Stage window = new Stage();
							 
							window.initModality(Modality.APPLICATION_MODAL);
							

							window.setMinHeight(100);

							window.setTitle("Sheet Name");
							window.getIcons().add(new Image(this.getClass().getResourceAsStream("/iaf/resources/logo.png")));


							window.setMinHeight(100);
							window.setMinWidth(250);

							Label prompt = new Label("Enter name of sheet");

							Button ok = new Button("Rename");
							Button cancel = new Button("Cancel");

							HBox buttons = new HBox();
							buttons.setPadding(new Insets(10, 10, 10, 10));
							buttons.setSpacing(10);

							ok.setMinWidth(50);
							cancel.setMinWidth(50);
							buttons.setAlignment(Pos.BOTTOM_CENTER);					

							buttons.getChildren().addAll(ok, cancel);


							TextField text = new TextField();
							text.setPromptText("Enter Name");

							VBox vBox = new VBox();
							vBox.setAlignment(Pos.CENTER);

							vBox.getChildren().addAll(prompt, text,buttons);

							Scene scene = new Scene(vBox);
							window.setScene(scene);

							window.addEventHandler(KeyEvent.KEY_RELEASED,
									keyEvent -> {
										if (keyEvent.getCode() == KeyCode.ESCAPE) {
											newsheetname = null;
											window.close();
										}
									});
							window.setOnCloseRequest(new EventHandler<WindowEvent>() {
								@Override
								public void handle(WindowEvent we) {
									newsheetname = null;

								}
							});

							// This overload also rejects names already in the target workbook, so
							// a clash keeps the dialog open instead of ending the paste.
							ok.setOnAction(actionEvent -> setSheetDetails(workbook, window, text));

							text.setOnKeyReleased(keyEvent -> {
								if(keyEvent.getCode()==KeyCode.ENTER){
									setSheetDetails(workbook, window, text);

								}
							});

							ok.setOnKeyReleased(keyEvent -> {
								if(keyEvent.getCode()==KeyCode.ENTER){
									setSheetDetails(workbook, window, text);

								}
							});	
							
							// Cancel, by click or by Enter on the button, clears the name and
							// closes the window.
							cancel.setOnAction(actionEvent -> {
								 decide = false;
								 newsheetname = null;
								 
									window.close();
								 
							    });
							
							cancel.addEventHandler(KeyEvent.KEY_RELEASED,
									keyEvent -> {
										if (keyEvent.getCode() == KeyCode.ENTER) {
											decide = false;
											newsheetname = null;
											window.close();
										}
									});

							window.showAndWait();
						}
						// If the user declines, cancels, closes or presses Escape, newsheetname is
						// null and the paste stops at the check below.
						sheetNameTmp = newsheetname;
				     }
				     
				     // Reached with the held name when there was no clash, or with the accepted
				     // new name.
				     if(sheetNameTmp==null || sheetNameTmp.trim().isEmpty()) return ;
				     	
					
				     // The copy goes into a new sheet; the other sheets of the target workbook are
				     // left as they are.
				     sheet = workbook.createSheet(sheetNameTmp);

				// Copies by row index from 0 to getLastRowNum and keeps each row's position. A
				// missing source row still gets an empty row, so later rows do not shift up. For a
				// source with only rows 0 and 2, rows 0, 1 and 2 are created and row 1 stays
				// empty.
				for(int rowNum = 0; rowNum <= sheetTmp.getLastRowNum(); rowNum++){
				  		
				  		Row rowTmp = sheetTmp.getRow(rowNum);
				  		
				  		Row row = sheet.createRow(rowNum);
			  		if(rowTmp!=null){
				  		// getLastCellNum is one past the last cell index, so cells in columns 0 to
				  		// 4 give 5 and copy columns 0 to 4. Missing cells become empty strings.
				  		// Every value is written as text, so styles and cell types are not carried
				  		// over.
				  		for(int cellNum=0;cellNum < rowTmp.getLastCellNum();cellNum++){
				  			String cellVal = getStringCellValue(rowTmp.getCell(cellNum));				  					  		
				  			row.createCell(cellNum).setCellValue(cellVal);								  		
				  		}
			  		}			  	
				  }	

					// Write the output to a file
					try (FileOutputStream out = new FileOutputStream(selectedFile)) {

						workbook.write(out);  										
						
					}catch(Exception e){
						logger.error(e.getMessage());
						new InformationDialog().showAlertAndWait("Unable to save workbook " + wbName, "/iaf/resources/information1.png");
						return;
					}

					// Same tree update as ADD, using the final pasted name.
					ObservableList<TreeItem<String>> treeList = rootParent.getChildren();
					for(TreeItem item : treeList){

						if(item.getValue().toString().equalsIgnoreCase(this.wbName)){

							CheckBoxTreeItem<String> testcase = new CheckBoxTreeItem<String>(sheetNameTmp, new ImageView(childImage));

							item.getChildren().add(testcase);
							break;
						}
					}

				} else if(this.eventType.equalsIgnoreCase("CUT") || this.eventType.equalsIgnoreCase("COPY")){

					 // Loads the whole workbook into the base-class state through setWorkbook and
					 // setWorkbookName; the stored name is the file name, not wbName.
					 InputStream inp = new FileInputStream(selectedFile);
				     setWorkbook(WorkbookFactory.create(inp));
				     inp.close();
				     setWorkbookName(selectedFile.getName());
					
				}

				// CUT falls through here after the block above, so its workbook is already held in
				// memory before the file is deleted.
				if(this.eventType.equalsIgnoreCase("CUT") || this.eventType.equalsIgnoreCase("DELETE")){
					InputStream inp = new FileInputStream(selectedFile);
					 Workbook workbook = WorkbookFactory.create(inp);
					 inp.close();
					 
					 for (int i = 0; i < workbook.getNumberOfSheets(); i++) {
						 Sheet sheet = workbook.getSheetAt(i);
						 String sheetName = sheet.getSheetName();
						 
						 // Asks the controller to close the tab of each sheet, identified by sheet
						 // name, workbook name and path, before the file goes.
						 iAF_UI.controller.closeTab(sheetName, this.wbName, this.wbPath);
					}				 
					
					
				    // The result is only logged; handling carries on whether or not the delete
				    // succeeded.
				    boolean res = selectedFile.delete();
				    
				    logger.trace("File deleted =======>"+res);
				    
				    while(selectedFile.delete());
				    
				    ObservableList<TreeItem<String>> treeList = rootParent.getChildren();
				    for(TreeItem item : treeList){

						if(item.getValue().toString().equalsIgnoreCase(this.wbName)){
							// Breaks right after the removal so the for-each loop never steps past
							// a change to the list it is iterating.
							rootParent.getChildren().remove(item);
							break;
						}
					}

				    iAF_UI.controller.initialize();

				}

				// clearData gets false as its first argument only for PASTE and false as its
				// second only for CUT and COPY; the last two arguments are always true.
				boolean keepWorkbook = this.eventType.equalsIgnoreCase("CUT") || this.eventType.equalsIgnoreCase("COPY");			
				BaseEventHandlerObj.clearData(!this.eventType.equalsIgnoreCase("PASTE") , !keepWorkbook, true , true);

			}catch(FileNotFoundException e){
				// File and format errors are only logged; the user sees no message and clearData
				// is not called.
				logger.error(e.getMessage());
			} catch (IOException e) {
				logger.error(e.getMessage());
			} catch (InvalidFormatException e1) {
				logger.error(e1.getMessage());
			}
		}
		logger.traceExit();

	}

	/**
	 * Called from the PASTE rename dialog. It accepts the name only if it passes the ESAPI
	 * "SafeString" rule (at most 50 characters, empty not allowed) and no sheet of that name
	 * exists in the target workbook. Otherwise the dialog stays open.
	 */
	private void setSheetDetails(Workbook workbook, Stage window, TextField text) {
		
		try {
			// Invalid input throws instead of returning. An empty field, for example, fails the
			// non-null rule, lands in the catch, and leads to the "Please enter sheet name"
			// message.
			newsheetname = ESAPI.validator().getValidInput("text", text.getText(), "SafeString", 50, false);
		} catch (IntrusionException | ValidationException e) {
			// The failure is printed and the name cleared, so the blank check below shows the
			// warning.
			e.printStackTrace();
			newsheetname = null;
		}

		if(newsheetname==null || newsheetname.trim().isEmpty()){
			new InformationDialog().showAlertAndWait("Please enter sheet name", "/iaf/resources/information1.png");			
		} 

		// A rejected or empty name leaves the window open, and only a name not yet in the workbook
		// closes it.
		if(newsheetname==null || newsheetname.trim().isEmpty()){

		} else {
			if(workbook.getSheet(newsheetname)==null){

				window.close();
			} else {
				new InformationDialog().showAlertAndWait("Sheet "+"\""+newsheetname+"\"is already exists please enter different sheet name", "/iaf/resources/information1.png");				
			}
		}
	}

	/**
	 * Called from the ADD dialog. It checks only that the text is a valid sheet name before closing;
	 * duplicate names are checked after the dialog returns.
	 */
	private  void setSheetDetails(Stage window, TextField text) {

		// The raw text is kept untrimmed, so leading or trailing spaces stay in the sheet name.
		newsheetname = text.getText();
		
		if(newsheetname==null || newsheetname.trim().isEmpty()){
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

	/**
	 * Turns a cell into trimmed text for pasting; a null cell gives an empty string.
	 */
	private String getStringCellValue(Cell cell) {
		String returnVal = "";
		if(cell!=null) {
			// The conversion changes the cell itself in the source sheet held for pasting, not
			// just the value read here.
			cell.setCellType(Cell.CELL_TYPE_STRING);
			if(cell.getCellType() == Cell.CELL_TYPE_BLANK) {
				return "";
			} else if(cell.getCellType() == Cell.CELL_TYPE_BOOLEAN) {
				returnVal = ""+cell.getBooleanCellValue();
			} else if(cell.getCellType() == Cell.CELL_TYPE_ERROR) {
				returnVal = ""+cell.getErrorCellValue();
			} else if(cell.getCellType() == Cell.CELL_TYPE_FORMULA) {
				returnVal = ""+cell.getCellFormula();
			} else if(cell.getCellType() == Cell.CELL_TYPE_NUMERIC) {
				// Numbers are cast to int, dropping any fraction: 3.7 gives 3 and -2.5 gives -2.
				returnVal = ""+(int)cell.getNumericCellValue();
			} else {
				returnVal = cell.getStringCellValue();
			}
		}
		// Trims surrounding whitespace, so a cell holding only spaces pastes as empty.
		return returnVal.trim();
	}
}
