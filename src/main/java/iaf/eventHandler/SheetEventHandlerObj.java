/*
 * Carries out DELETE, RENAME, CUT/COPY or OPENINEXPLORER on a worksheet file in the same way as
 * the other sheet handler, with eventType choosing the branch and a modal dialog plus
 * checkFileExistInFolder supplying a new name through CSVFileName. In this handler a CUT first
 * puts the file on the system clipboard through FolderEventHandlerObj and then runs through the
 * delete branch, which removes the matching child from rootParent, closes its tab, deletes the
 * file and rebuilds the tree through iAF_UI.controller. Only DELETE asks for confirmation, and a
 * confirmed action that does not throw ends with clearData, whose last argument is true here.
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

public class SheetEventHandlerObj extends BaseEventHandlerObj implements EventHandler<ActionEvent> {

    private static Logger logger= LogManager.getLogger(SheetEventHandlerObj.class);
    /**
     * Tree node whose direct children are searched for the sheet being cut or deleted.
     */
    CheckBoxTreeItem<String> rootParent=null;
    TabPane tabPane=null;
    /**
     * Name accepted in the rename dialog, without ".csv"; handle() renames only if it is non-null
     * after the dialog closes.
     */
    private String CSVFileName=null;

    /**
     * eventType must be non-null because handle() compares it with equalsIgnoreCase; the tree node
     * and tab pane are kept for the delete branch.
     */
    SheetEventHandlerObj (String wbPath, String wbName, String wsName, String eventType, CheckBoxTreeItem<String> rootParent, TabPane tabPane) {
        this.wbPath = wbPath;
        this.wbName = wbName;
        this.wsName = wsName;
        this.eventType = eventType;
        this.rootParent = rootParent;
        this.tabPane = tabPane;
    }

    /**
     * Builds path + separator + name + ".csv" and closes the window only if no such file exists;
     * e.g. typing "Login.csv" checks "Login.csv.csv". A taken name shows a warning and clears
     * CSVFileName, and a blank entry only shows a prompt.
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
        ActionType response = ActionType.YES;
        // Only DELETE asks for confirmation; every other event proceeds as if YES had been
        // answered.
        if(this.eventType.equalsIgnoreCase("DELETE")){
            response = new ConfirmationDialog().showAlertAndWait("Do you want to "+ eventType + " sheet "  + wsName +
                    " ? ","Ok", "Cancel", "/iaf/resources/confirmation.png");
        }if (response == ActionType.YES ) {
             decide = false;
            try {
                // This step runs before the delete branch below, so for CUT the file is put on the
                // clipboard first and then removed in the same call.
                if(eventType.equalsIgnoreCase("CUT")|| eventType.equalsIgnoreCase("COPY")){
                    File copiedFile = new File(wbPath + IAFProperties.FILE_SEPARATOR +wbName+ IAFProperties.FILE_SEPARATOR+wsName);
                    setFile(copiedFile);
                    ///To set data in Clipboard
                    try {
                        FolderEventHandlerObj.putFileToSystemClipboard(copiedFile);
                    } catch (Exception e) {
                        logger.error("Exception Occured : "+e.getMessage());
                    }

                }
                 //For Rename Sheet
                if(eventType.equalsIgnoreCase("RENAME")) {
                    // Modal dialog; showAndWait below returns only after one of the handlers
                    // closes it.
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
                    // wbFolder is the workbook folder, for the name check and the rename.
                    final String wbFolder=wbPath+IAFProperties.FILE_SEPARATOR+wbName;
                    // Escape closes without an accepted name, which leaves CSVFileName as it was.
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
                    // Enter on the button, a click on it and Enter in the field all run the same
                    // name check.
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
                    cancel.setOnAction(e -> {
                        e.consume();
                        window.close();

                    });
                    // Execution stops here until the dialog window is closed.
                    window.showAndWait();
                    if(CSVFileName!= null) {
                        //Rename of Sheet
                        File oldFile = new File(wbFolder + IAFProperties.FILE_SEPARATOR +wsName);
                        // The tab of the old sheet is closed before the file is moved.
                        iAF_UI.controller.closeTab(wsName, wbFolder);
                        String renamedFile = wbFolder + IAFProperties.FILE_SEPARATOR +CSVFileName+".csv";
                        File renamefile = new File(renamedFile);
                        System.out.println(renamedFile);
                        // A failed rename is logged and shown, and the tree is still rebuilt.
                        if (oldFile.renameTo(renamefile)) {
                            logger.info("Folder is rename to " + text.getText());
                        } else {
                            logger.error("unable to rename the folder " + text.getText());
                            new InformationDialog().showAlertAndWait("Unable to rename file '" + wsName + "' to '" + CSVFileName + "'", "/iaf/resources/information1.png" );
                        }
                        //To update rename sheet
                        iAF_UI.controller.initialSetup();
                    }
                }

                // Sheet Cut / Delete: remove the file and its tree item
                if (eventType.equalsIgnoreCase("CUT") || eventType.equalsIgnoreCase("DELETE")) {
                    // Nothing happens unless the path names an existing regular file.
                    String fileNameToDelete = wbPath + IAFProperties.FILE_SEPARATOR +wbName+ IAFProperties.FILE_SEPARATOR+wsName;
                    File destDir = new File(fileNameToDelete);
                    Boolean fileExist = destDir.isFile();
                    if(fileExist){
                        // Removes the first direct child of rootParent whose value equals wsName
                        // ignoring case; the break stops iterating right after the list is
                        // changed, so the iterator is never advanced over the modified list. If no
                        // child matches, the file is still deleted.
                        ObservableList<TreeItem<String>> treeList = rootParent.getChildren();
                        for (Iterator iterator = treeList.iterator(); iterator.hasNext();) {
                            TreeItem item = (TreeItem) iterator.next();
                            if(item.getValue().toString().equalsIgnoreCase(wsName)){
                                iAF_UI.controller.closeTab(wbName + IAFProperties.FILE_SEPARATOR + wsName, wbPath);
                                rootParent.getChildren().remove(item);
                                break;
                            }
                        }
                        // deleteQuietly reports no failure, and the tree is rebuilt either way.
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
                        // falls to the catch below.
                        Runtime.getRuntime().exec("explorer.exe /select," + destDir);
                    }
                }

                // Passes true as the first argument only for DELETE, not for CUT.
                clearData(eventType.equalsIgnoreCase("DELETE"),true,true,true);
            } catch (Exception e) {
                // Only the exception message is logged, and clearData is skipped.
                logger.error(e.getMessage());
            }
        }

        // Reached whether the action was confirmed or declined.
        logger.traceExit();
    }
}
