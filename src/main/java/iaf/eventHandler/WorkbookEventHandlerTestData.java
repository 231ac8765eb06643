/*
 * Runs one workbook-level action from the workbook tree, chosen by eventType and compared without
 * regard to case. ADD creates a sheet in the workbook file. PASTE copies the sheet held by
 * SheetEventHandlerTestData into it. CUT and COPY pass the loaded workbook to setWorkbook and
 * setWorkbookName. CUT and DELETE close the workbook's sheet tabs, delete the file and remove its
 * tree node. The file at wbPath plus wbName is read into memory, changed, and written back over
 * itself before the tree is updated. The modal name dialogs hand their result back through the
 * newsheetname field, which handle reads once showAndWait returns.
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

/**
 * Built once per action with the workbook's folder, file name, sheet name and event type, plus the
 * tree root whose direct children are workbook nodes matched by name.
 */
public class WorkbookEventHandlerTestData extends BaseEventHandlerTestData implements EventHandler<ActionEvent> {

    private static Logger logger = LogManager.getLogger(WorkbookEventHandlerTestData.class);
    /**
     * Written by the dialog handlers and read by handle after the dialog closes. It holds null
     * after Escape, a close from the window frame or Cancel, and starts as an empty string rather
     * than null.
     */
    private String newsheetname = "";
    CheckBoxTreeItem<String> rootParent = null;
    TabPane tabPane = null;

    /**
     * Package-private, so only code in iaf.eventHandler can create it. wbPath, wbName, wsName and
     * eventType are fields of the base class, set here before handle runs.
     */
    WorkbookEventHandlerTestData(String wbPath, String wbName, String wsName, String eventType, CheckBoxTreeItem<String> rootParent, TabPane tabPane) {
        this.wbPath = wbPath;
        this.wbName = wbName;
        this.wsName = wsName;
        this.eventType = eventType;
        this.rootParent = rootParent;
        this.tabPane = tabPane;
    }

    @Override
    public void handle(ActionEvent event) {
        logger.traceEntry();
        // Only a DELETE with at least one workbook in the tree asks for confirmation, and a DELETE
        // with none stops after its message. Every other path keeps the default YES.
        ActionType response = ActionType.YES;
        if (eventType.equalsIgnoreCase("DELETE")) {
            if (rootParent.getChildren().size() == 0) {
                Alert alert = new Alert(Alert.AlertType.INFORMATION);
                alert.setTitle("Information Message");
                alert.setHeaderText(null);
                alert.setContentText("There are no items to be deleted");
                alert.showAndWait();
                return;
            } else {
                response = new ConfirmationDialog().showAlertAndWait("Do you want to " + eventType + " Workbook " + wbName + " ? ", "Ok", "Cancel", "/iaf/resources/confirmation.png");
            }
        }
        if (response == ActionType.YES) {
            decide = false;

            InputStream inp;
            try {
                // The path is the folder, the platform separator and the file name, e.g. "data" +
                // "/" + "Login.xlsx" gives "data/Login.xlsx".
                File selectedFile = new File(new StringBuilder().append(wbPath).append(IAFProperties.FILE_SEPARATOR).append(wbName).toString());
                // This check comes before every branch, so a file held open elsewhere stops ADD,
                // PASTE, CUT, COPY and DELETE alike, with nothing read or changed.
                if (FileHandler.isFileOpen(selectedFile)) {
                    new InformationDialog().showAlertAndWait("File is using by other programs , Please close the file and try again", "/iaf/resources/information1.png");
                    return;
                }
                logger.trace(new StringBuilder().append("selectedFile=======>").append(selectedFile).toString());
                logger.trace("selectedFile exist : " + selectedFile.exists());
                logger.trace("selectedFile isFile : " + selectedFile.isFile());

                // Loaded once here and used as the icon of any sheet node added by ADD or PASTE.
                Image childImage = new Image(getClass().getResourceAsStream("/iaf/resources/16/testcase.png"));
                if (eventType.equalsIgnoreCase("ADD")) {
                    inp = new FileInputStream(selectedFile);
                    // The workbook is read fully into memory and the stream is closed right away,
                    // so the later write goes to a file that this method no longer holds open.
                    Workbook workbook = WorkbookFactory.create(inp);
                    inp.close();
                    Stage window = new Stage();
                    window.initModality(Modality.APPLICATION_MODAL);
                    window.setMinHeight(100);
                    window.setTitle("Sheet Name");
                    window.getIcons().add(new Image(getClass().getResourceAsStream("/iaf/resources/logo.png")));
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
                    vBox.getChildren().addAll(prompt, text, buttons);
                    Scene scene = new Scene(vBox);
                    window.setScene(scene);

                    // Escape sets the name to null before closing, which the check after
                    // showAndWait treats as a cancel.
                    window.addEventHandler(KeyEvent.KEY_RELEASED, (KeyEvent keyEvent) -> {
                        if (keyEvent.getCode() == KeyCode.ESCAPE) {
                            newsheetname = null;
                            window.close();
                        }
                    });

                    // Only a close from the window frame raises this request. The window.close()
                    // call in setSheetDetails does not raise it, so an accepted name is kept.
                    window.setOnCloseRequest(new EventHandler<WindowEvent>() {
                        @Override
                        public void handle(WindowEvent we) {
                            newsheetname = null;
                        }
                    });
                    // The Add button and Enter in the field or on the button all go through the
                    // same name check.
                    enter.setOnAction((actionEvent) -> {
                        setSheetDetails(window, text);
                    });
                    text.setOnKeyReleased((KeyEvent keyEvent) -> {
                        if (keyEvent.getCode() == KeyCode.ENTER) {
                            setSheetDetails(window, text);
                        }
                    });
                    enter.setOnKeyReleased((KeyEvent keyEvent) -> {
                        if (keyEvent.getCode() == KeyCode.ENTER) {
                            setSheetDetails(window, text);
                        }
                    });
                    // Blocks until the dialog closes, which happens only through Escape, the
                    // frame, or a name that passes setSheetDetails.
                    window.showAndWait();

                    // A cancelled dialog leaves null here, and the workbook is then neither
                    // changed nor saved.
                    if (newsheetname == null || newsheetname.trim().isEmpty()) {
                        return;
                    }
                    // The ADD dialog only checks for blank or invalid names, so the duplicate check happens
                    // here against the opened workbook.
                    if (workbook.getSheet(newsheetname) != null) {
                        new InformationDialog().showAlertAndWait(new StringBuilder().append("Sheet '").append(newsheetname).append("' aleready exist in ").append(wbName).toString(), "/iaf/resources/information1.png");
                        return;
                    }
                    Sheet sheet = workbook.createSheet(newsheetname);
                    Row row;
                    Cell cell;
                    // The new sheet gets "UniqueID" in A1 and an empty string in A2, so it starts
                    // with a header row and one blank row below it.
                    row = sheet.createRow(0);
                    cell = row.createCell(0);
                    cell.setCellValue("UniqueID");
                    row = sheet.createRow(1);
                    cell = row.createCell(0);
                    cell.setCellValue("");

                    // This overwrites the file the workbook was read from. A failed write is
                    // logged and reported, and no tree item is added.
                    try (FileOutputStream outputStream = new FileOutputStream(selectedFile)) {
                        workbook.write(outputStream);
                    } catch (Exception ex) {
                        logger.error(ex.getMessage());
                        new InformationDialog().showAlertAndWait("Unable to save workbook " + wbName, "/iaf/resources/information1.png");
                        return;
                    }
                    // The workbook node is found by a name match that ignores case, and the new
                    // sheet is added under the first match only.
                    ObservableList<TreeItem<String>> treeList = rootParent.getChildren();
                    for (TreeItem<String> item : treeList) {
                        if (item.getValue().toString().equalsIgnoreCase(wbName)) {
                            CheckBoxTreeItem<String> testcase = new CheckBoxTreeItem<>(newsheetname, new ImageView(childImage));
                            item.getChildren().add(testcase);
                            break;
                        }
                    }
                } else if (eventType.equalsIgnoreCase("PASTE")) {
                    // PASTE needs a sheet stored earlier by SheetEventHandlerTestData. With none
                    // stored, it returns before the file is read.
                    Sheet sheetTmp = SheetEventHandlerTestData.getSheet();
                    if (sheetTmp == null) {
                        return;
                    }
                    String sheetNameTmp = SheetEventHandlerTestData.getSheetName();
                    inp = new FileInputStream(selectedFile);
                    Workbook workbook = WorkbookFactory.create(inp);
                    inp.close();
                    Sheet sheet = workbook.getSheet(sheetNameTmp);
                    if (sheet != null) {
                        // The name is cleared first, so if the user declines the rename,
                        // sheetNameTmp becomes null below and the paste stops.
                        newsheetname = null;
                        ActionType reponse = new ConfirmationDialog().showAlertAndWait(new StringBuilder().append("Sheet '").append(sheetNameTmp).append("' aleready exist(s) in ").append(wbName).append("\n Do you want to Rename '").append(sheetNameTmp).append("' sheet?").toString(), "Ok", "Cancel", "/iaf/resources/confirmation.png");
                        if (reponse == ActionType.YES) {
                            Stage window = new Stage();
                            window.initModality(Modality.APPLICATION_MODAL);
                            window.setMinHeight(100);
                            window.setTitle("Sheet Name");
                            window.getIcons().add(new Image(getClass().getResourceAsStream("/iaf/resources/logo.png")));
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
                            vBox.getChildren().addAll(prompt, text, buttons);
                            Scene scene = new Scene(vBox);
                            window.setScene(scene);
                            window.addEventHandler(KeyEvent.KEY_RELEASED, (KeyEvent keyEvent) -> {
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
                            // Rename uses the overload that also rejects names already in this
                            // workbook, so the dialog stays open until the name is unused or the
                            // user cancels.
                            ok.setOnAction((actionEvent) -> {
                                setSheetDetails(workbook, window, text);
                            });
                            text.setOnKeyReleased((KeyEvent keyEvent) -> {
                                if (keyEvent.getCode() == KeyCode.ENTER) {
                                    setSheetDetails(workbook, window, text);
                                }
                            });
                            ok.setOnKeyReleased((KeyEvent keyEvent) -> {
                                if (keyEvent.getCode() == KeyCode.ENTER) {
                                    setSheetDetails(workbook, window, text);
                                }
                            });
                            // Cancel, by click or by Enter, clears the name like Escape does, so
                            // the paste is abandoned.
                            cancel.setOnAction((actionEvent) -> {
                                decide = false;
                                newsheetname = null;
                                window.close();
                            });
                            cancel.addEventHandler(KeyEvent.KEY_RELEASED, (KeyEvent keyEvent) -> {
                                if (keyEvent.getCode() == KeyCode.ENTER) {
                                    decide = false;
                                    newsheetname = null;
                                    window.close();
                                }
                            });
                            window.showAndWait();
                        }
                        // After a clash, the name from the rename dialog replaces the original,
                        // and any cancel path makes it null.
                        sheetNameTmp = newsheetname;
                    }
                    if (sheetNameTmp == null || sheetNameTmp.trim().isEmpty()) {
                        return;
                    }
                    sheet = workbook.createSheet(sheetNameTmp);
                    // Every index from 0 through the last row number gets a target row, even
                    // when the source row is missing. Only values are copied, as trimmed strings.
                    for (int rowNum = 0; rowNum <= sheetTmp.getLastRowNum(); rowNum++) {
                        Row rowTmp = sheetTmp.getRow(rowNum);
                        Row row = sheet.createRow(rowNum);
                        if (rowTmp != null) {
                            // Cells 0 up to the last cell number, which is one past the last
                            // cell, are written, and a missing source cell becomes "".
                            for (int cellNum = 0; cellNum < rowTmp.getLastCellNum(); cellNum++) {
                                Cell cell;
                                String cellVal = getStringCellValue(rowTmp.getCell(cellNum));
                                cell = row.createCell(cellNum);
                                cell.setCellValue(cellVal);
                            }
                        }
                    }

                    // The pasted sheet is saved over the source file just as in ADD, and a failed
                    // write stops the method before the tree changes.
                    try (FileOutputStream outputStream = new FileOutputStream(selectedFile)) {
                        workbook.write(outputStream);
                    } catch (Exception ex) {
                        logger.error(ex.getMessage());
                        new InformationDialog().showAlertAndWait("Unable to save workbook " + wbName, "/iaf/resources/information1.png");
                        return;
                    }
                    // The pasted sheet appears under the first workbook node whose name matches,
                    // ignoring case, using the name it was actually created with.
                    ObservableList<TreeItem<String>> treeList = rootParent.getChildren();
                    for (TreeItem<String> item : treeList) {
                        if (item.getValue().toString().equalsIgnoreCase(wbName)) {
                            CheckBoxTreeItem<String> testcase = new CheckBoxTreeItem<>(sheetNameTmp, new ImageView(childImage));
                            item.getChildren().add(testcase);
                            break;
                        }
                    }
                } else if (eventType.equalsIgnoreCase("CUT") || eventType.equalsIgnoreCase("COPY")) {
                    inp = new FileInputStream(selectedFile);
                    Workbook workbook = WorkbookFactory.create(inp);
                    inp.close();
                    // The loaded workbook and its file name are passed to the base-class setters.
                    // The file on disk is not changed in this branch.
                    setWorkbook(workbook);
                    setWorkbookName(selectedFile.getName());
                }

                // CUT also reaches this block after storing the workbook above, so it both keeps a
                // copy in memory and deletes the file. DELETE does only the deletion.
                if (eventType.equalsIgnoreCase("CUT") || eventType.equalsIgnoreCase("DELETE")) {
                    inp = new FileInputStream(selectedFile);
                    Workbook workbook = WorkbookFactory.create(inp);
                    inp.close();
                    // Each sheet's tab is closed through the controller, keyed by sheet name,
                    // workbook name and path, before the file is removed.
                    for (int i = 0; i < workbook.getNumberOfSheets(); i++) {
                        Sheet sheet = workbook.getSheetAt(i);
                        String sheetName = sheet.getSheetName();
                        iAF_UI.controller.closeTab(sheetName, wbName, wbPath);
                    }
                    // The result of the first delete is logged. The empty loop below keeps calling
                    // delete until it returns false.
                    boolean res = selectedFile.delete();
                    logger.trace(new StringBuilder().append("File deleted =======>").append(res).toString());
                    while (selectedFile.delete()) {
                    }
                    ObservableList<TreeItem<String>> treeList = rootParent.getChildren();
                    for (TreeItem<String> item : treeList) {
                        if (item.getValue().toString().equalsIgnoreCase(wbName)) {
                            // The loop stops right after the removal, so iteration does not go on
                            // over the list that was just changed.
                            rootParent.getChildren().remove(item);
                            break;
                        }
                    }
                    // The controller is re-initialised after the node is removed.
                    iAF_UI.controller.initialize();
                }
                // sheet is false only for PASTE, and paste is false only for CUT and COPY. For
                // example, COPY calls clearData(true, false, true, true) and PASTE calls
                // clearData(false, true, true, true).
                boolean sheet = !eventType.equalsIgnoreCase("PASTE");
                boolean paste = !(eventType.equalsIgnoreCase("CUT") || eventType.equalsIgnoreCase("COPY"));
                clearData(sheet, paste, true, true);
            } catch (FileNotFoundException e) {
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
     * Used for the PASTE rename. The dialog closes only when the input passes ESAPI validation, is
     * not blank, and does not name an existing sheet. Otherwise a message is shown and the dialog
     * stays open for another try.
     */
    private void setSheetDetails(Workbook workbook, Stage window, TextField text) {
        try {
            // The input is checked against the ESAPI rule named SafeString with a maximum length
            // of 50, and the false argument disallows empty input. A rejection throws, and the
            // catch below turns it into a null name.
            newsheetname = ESAPI.validator().getValidInput("text", text.getText(), "SafeString", 50, false);
        } catch (IntrusionException | ValidationException e1) {
            e1.printStackTrace();
            newsheetname = null;
        }
        if (newsheetname == null || newsheetname.trim().isEmpty()) {
            new InformationDialog().showAlertAndWait("Please enter sheet name", "/iaf/resources/information1.png");
        }
        // This is a separate if, so after a rejected or blank name only the message above is shown
        // and the window stays open.
        if (newsheetname != null && !newsheetname.trim().isEmpty()) {
            if (workbook.getSheet(newsheetname) == null) {
                window.close();
            } else {
                new InformationDialog().showAlertAndWait(new StringBuilder().append("Sheet \"").append(newsheetname).append("\"is already exists please enter different sheet name").toString(), "/iaf/resources/information1.png");
            }
        }
    }

    /**
     * This is the overload used for ADD, and it only rejects null, blank or invalid names. The caller checks
     * for duplicates after the dialog closes.
     */
    private void setSheetDetails(Stage window, TextField text) {
        // An empty field gives "", which takes the blank branch below just as null would.
        newsheetname = text.getText();
        if (newsheetname == null || newsheetname.trim().isEmpty()) {
            new InformationDialog().showAlertAndWait("Please enter valid sheet name", "/iaf/resources/information1.png");
        } else {
            // A name that createSheet refuses, e.g. with a slash or over 31 characters, keeps the dialog open
            try {
                WorkbookUtil.validateSheetName(newsheetname);
                window.close();
            } catch (IllegalArgumentException e) {
                new InformationDialog().showAlertAndWait(e.getMessage(), "/iaf/resources/information1.png");
            }
        }
    }

    // Forces the cell to string type before reading its text
    private String getStringCellValue(Cell cell) {
        // Starts as "", so a missing cell yields "" and the trim at the end is safe.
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
                // The numeric value is cast to int, so 3.7 becomes "3" and fractional parts are
                // dropped.
                returnVal = String.valueOf((int) cell.getNumericCellValue());
            } else {
                returnVal = cell.getStringCellValue();
            }
        }
        // Every result is trimmed, so "  abc " becomes "abc".
        return returnVal.trim();
    }

}
