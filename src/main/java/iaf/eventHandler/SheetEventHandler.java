/*
 * Carries out one action on a worksheet file shown in a tree: DELETE, RENAME, CUT/COPY or
 * OPENINEXPLORER, chosen by the eventType given to the constructor. handle() asks for confirmation
 * only for DELETE, then works on the file at wbPath/wbName/wsName, closing its open tab through
 * iAF_UI.controller and calling initialSetup() to rebuild the tree after a rename or delete. For
 * RENAME it opens a modal dialog whose buttons and keys call checkFileExistInFolder; that method
 * stores an accepted name in CSVFileName and closes the window, and handle() reads the field once
 * showAndWait() returns. Unless the action is declined or throws, handle() ends by calling the
 * base class's clearData.
 */
package iaf.eventHandler;

import com.brivevik.frameworks.keyword_driven.utils.IAFProperties;

import iaf.iAF_UI;
import iaf.ui.control.ActionType;
import iaf.ui.control.ConfirmationDialog;
import iaf.ui.control.InformationDialog;

import java.io.File;
import java.util.Iterator;

import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBoxTreeItem;
import javafx.scene.control.Label;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeItem;
import javafx.scene.image.Image;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.poi.ss.usermodel.Workbook;
import org.owasp.esapi.errors.ValidationException;

public class SheetEventHandler extends BaseEventHandler implements EventHandler<ActionEvent> {

    private static Logger logger= LogManager.getLogger(SheetEventHandler.class);
    CheckBoxTreeItem<String> rootParent=null;
    TabPane tabPane=null;
    String newsheetname = "";
    /**
     * Name typed in the rename dialog, without the ".csv" extension; it is set by
     * checkFileExistInFolder or validateWorkSheetExists, and handle() renames only while it is
     * non-null after the dialog closes.
     */
    private String CSVFileName=null;

    /**
     * wbPath, wbName, wsName and eventType are base-class fields; eventType must be non-null
     * because handle() calls equalsIgnoreCase on it, so "delete" and "DELETE" pick the same
     * branch.
     */
    SheetEventHandler (String wbPath, String wbName, String wsName, String eventType, CheckBoxTreeItem<String> rootParent, TabPane tabPane) {
        this.wbPath = wbPath;
        this.wbName = wbName;
        this.wsName = wsName;
        this.eventType = eventType;
        this.rootParent = rootParent;
        this.tabPane = tabPane;
    }

    /**
     * Walks the tree under item depth first and closes the tab of every leaf, using the leaf's
     * value as sheet name and its direct parent's value as workbook name; e.g. root > "Book1" >
     * "Sheet1" leads to closeTab("Sheet1", "Book1", wbPath).
     */
    private void clearTabs(TreeItem item) {
        logger.traceEntry();
        ObservableList<TreeItem<String>> treeListTmp = item.getChildren();
        for (Iterator iterator = treeListTmp.iterator(); iterator.hasNext();) {
            TreeItem itemTmp = (TreeItem) iterator.next();
            if (itemTmp.isLeaf()) {
                String wbNameTmp = itemTmp.getParent().getValue().toString();
                String sheetNameTmp = itemTmp.getValue().toString();
                iAF_UI.controller.closeTab(sheetNameTmp, wbNameTmp, wbPath);
            }else {
                clearTabs(itemTmp);
            }
        }
        logger.traceExit();
    }

    /**
     * Checks a new sheet name against the POI workbook: a blank or whitespace-only entry shows a
     * prompt, a name with no existing sheet closes the window, and a name that is already a sheet
     * shows a warning and leaves the window open for another try.
     */
    private void validateWorkSheetExists(Workbook workbook,Stage window,TextField text) throws ValidationException{
        CSVFileName = text.getText();
        if(CSVFileName == null|| CSVFileName.trim().isEmpty()){
            new InformationDialog().showAlertAndWait("Please enter sheet name", "/iaf/resources/information1.png" );
          }
        if(CSVFileName != null && !CSVFileName.trim().isEmpty()){
            if(workbook.getSheet(CSVFileName)== null ){
                window.close();
            }else{
                new InformationDialog().showAlertAndWait("Sheet " + "\"" + CSVFileName + "\"" + "is already exists please enter different sheet name", "/iaf/resources/information1.png" );
            }
         }
     }

    /**
     * Accepts a name only if no file of that name plus ".csv" exists in path; e.g. path
     * ".../Book1" and text "Login" checks ".../Book1/Login.csv". When the name is accepted the
     * window closes with CSVFileName set; a blank entry shows a prompt and leaves CSVFileName
     * unchanged.
     */
    private void checkFileExistInFolder(String path,Stage window,TextField text){
        if((text.getText() != "" ) && !(text.getText().trim().isEmpty())){
                CSVFileName = text.getText();
                String folderPath = path + IAFProperties.FILE_SEPARATOR + CSVFileName+".csv";
                File destDir = new File(folderPath);
                if(!destDir.exists()){
                    window.close();
                }else{
                    new InformationDialog().showAlertAndWait("file" + " '" + CSVFileName + "' already exist please enter different file name", "/iaf/resources/information1.png" );
                    // a name that is already taken must not be used once the dialog is closed
                    CSVFileName = null;
                }
        }else{
            new InformationDialog().showAlertAndWait("Please enter file name", "/iaf/resources/information1.png" );
        }
    }

    @Override
    public void handle(ActionEvent event) {
        logger.entry("SheetEventHandler");
        // Defaults to YES, so every event other than DELETE runs without a confirmation dialog.
        ActionType response = ActionType.YES;
        if(this.eventType.equalsIgnoreCase("DELETE")){
            // Any answer other than YES skips all the work below, including clearData.
            response = new ConfirmationDialog().showAlertAndWait("Do you want to "+ eventType + " file "  + wsName +
                    " ? ","Ok", "Cancel", "/iaf/resources/confirmation.png");
        }if (response == ActionType.YES ) {
            decide = false;
            try {
                 //For Rename Sheet
                if(eventType.equalsIgnoreCase("RENAME")) {
                    // The dialog is APPLICATION_MODAL, so the other windows of the application are
                    // blocked until it closes.
                    Stage window = new Stage();
                    window.initModality(Modality.APPLICATION_MODAL);
                    window.setMinHeight(100);
                    window.setTitle("Sheet Name");
                    window.getIcons().add(new Image(this.getClass().getResourceAsStream("/iaf/resources/logo.png")));
                    window.setMinHeight(100);
                    window.setMinWidth(250);
                    Label prompt = new Label("Enter name of sheet");
                    Button rename = new Button("Rename");  //Button with Rename name
                    Button cancel = new Button("Cancel");  //Button with Cancel name
                    HBox buttons = new HBox();
                    buttons.setPadding(new Insets(10, 10, 10, 10));
                    buttons.setSpacing(10);
                    rename.setMinWidth(50);
                    cancel.setMinWidth(50);
                    buttons.setAlignment(Pos.BOTTOM_CENTER);
                    buttons.getChildren().addAll(rename, cancel);
                    TextField text = new TextField(); //Textfield for Rename
                    text.setPromptText("Enter Name");
                    VBox vBox = new VBox();
                    vBox.setAlignment(Pos.CENTER);
                    vBox.getChildren().addAll(prompt, text, buttons);
                    Scene scene = new Scene(vBox);
                    window.setScene(scene);
                    // wbFolder is the workbook folder, so the name check and the rename work
                    // inside it.
                    final String wbFolder=wbPath+IAFProperties.FILE_SEPARATOR+wbName;
                    // Escape closes the window without an accepted name, so CSVFileName stays as
                    // it was and no rename follows.
                    window.addEventHandler(KeyEvent.KEY_RELEASED,(ke)->{
                        if(ke.getCode()==KeyCode.ESCAPE){
                                    window.close();
                        }

                    });
                    window.setOnCloseRequest(new EventHandler<WindowEvent>() {
                        @Override
                        public void handle(WindowEvent we) {

                        }
                    });
                    // Enter on the Rename button, a click on it and Enter in the text field all
                    // run the same check, and only that check can set CSVFileName.
                    rename.setOnKeyReleased((KeyEvent ke) -> {
                        if (ke.getCode() == KeyCode.ENTER) {
                              checkFileExistInFolder(wbFolder,window,text);
                        }
                    });

                    rename.setOnAction(e ->checkFileExistInFolder(wbFolder,window,text));
                    text.setOnKeyReleased((KeyEvent ke) -> {
                        if (ke.getCode() == KeyCode.ENTER) {
                            checkFileExistInFolder(wbFolder,window,text);
                        }
                    });
                    // Cancel only closes the window, so CSVFileName is left as it was and no
                    // rename follows.
                    cancel.setOnAction(e -> {
                        e.consume();
                        window.close();

                    });
                    // Blocks until the window is closed by an accepted name, Escape, Cancel or the
                    // window's close control.
                    window.showAndWait();
                    if(CSVFileName!= null) {
                        //Rename of Sheet
                        File oldFile = new File(wbFolder + IAFProperties.FILE_SEPARATOR +wsName);
                        // The tab of the old sheet is closed before the file is moved.
                        iAF_UI.controller.closeTab(wsName, wbFolder);
                        String renamedFile = wbFolder + IAFProperties.FILE_SEPARATOR +CSVFileName+".csv";
                        File renamefile = new File(renamedFile);
                        System.out.println(renamedFile);
                        // renameTo reports failure by returning false rather than throwing. The
                        // failure is logged and shown to the user, and the tree is still rebuilt.
                        if (oldFile.renameTo(renamefile)) {
                            // text.getText() holds the same value as CSVFileName here, because the
                            // dialog closed on the accepted name.
                            logger.info("Folder is rename to " + text.getText());
                        } else {
                            logger.error("unable to rename the folder " + text.getText());
                            new InformationDialog().showAlertAndWait("Unable to rename file '" + wsName + "' to '" + CSVFileName + "'", "/iaf/resources/information1.png" );
                        }
                        //To update rename sheet
                        iAF_UI.controller.initialSetup();
                    }
                }
                // CUT and COPY both record the file with setFile and put it on the system
                // clipboard; in this handler neither branch removes the file.
                if(eventType.equalsIgnoreCase("CUT")|| eventType.equalsIgnoreCase("COPY")){
                	File copiedFile = new File(wbPath + IAFProperties.FILE_SEPARATOR +wbName+ IAFProperties.FILE_SEPARATOR+wsName);
                     setFile(copiedFile);
                     ///To set data in Clipboard
            	          try {
                              FolderEventHandler.putFileToSystemClipboard(copiedFile);
                          } catch (Exception e) {
                             logger.error("Exception Occured : "+e.getMessage());
                          }
                     
                }

                // Sheet Delete
                if (eventType.equalsIgnoreCase("DELETE")) {
                         // The file is deleted only if it is a regular file; for a missing path or
                         // a directory nothing is closed, deleted or refreshed.
                         String fileNameToDelete = wbPath + IAFProperties.FILE_SEPARATOR +wbName+ IAFProperties.FILE_SEPARATOR+wsName;
                         File destDir = new File(fileNameToDelete);
                         Boolean fileExist = destDir.isFile();
                         if(fileExist){
                             // This tab key joins the workbook name and sheet name with the file
                             // separator.
                             iAF_UI.controller.closeTab(wbName + IAFProperties.FILE_SEPARATOR + wsName, wbPath);
                             // deleteQuietly reports no failure, so the tree is refreshed even if
                             // the file could not be removed.
                             FileUtils.deleteQuietly(destDir);
                             //To update Tree after deletion
                             iAF_UI.controller.initialSetup();
                         }
                }

                if(eventType.equalsIgnoreCase("OPENINEXPLORER")){
                    String fileName = wbPath + IAFProperties.FILE_SEPARATOR +wbName+ IAFProperties.FILE_SEPARATOR+wsName;
                    File destDir = new File(fileName);
                    Boolean fileExist = destDir.isFile();
                    if(fileExist) {
                        // Opens Windows Explorer with the file selected; an IOException from exec
                        // is caught by the handler below.
                        Runtime.getRuntime().exec("explorer.exe /select," + destDir);
                    }
                }

                // The first argument is true only for DELETE.
                clearData(eventType.equalsIgnoreCase("DELETE"),true,true,false);
            } catch (Exception e) {
                // Any exception from the steps above, including dialog and file errors, ends up
                // here, and clearData is then skipped.
                e.printStackTrace();
                logger.error(e);
            }
        }

        // Reached whether the action was confirmed or declined.
        logger.traceExit();
    }
}
