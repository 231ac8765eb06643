package iaf;
import com.brivevik.frameworks.keyword_driven.utils.IAFProperties;

import iaf.eventHandler.BaseEventHandler;
import iaf.ui.control.ActionType;
import iaf.ui.control.ConfirmationDialog;
import iaf.ui.control.InformationDialog;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Accordion;
import javafx.scene.control.CheckBoxTreeItem;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.stage.FileChooser;
import javax.swing.UIManager;
import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class iAF_Controller extends BaseEventHandler {

    private static Logger logger = LogManager.getLogger(iAF_Controller.class);

    CheckBoxTreeItem<String> rootParent = null;

    @FXML
    private Accordion accordion;

    @FXML
    private ComboBox<String> parallelComboBox;

    @FXML
    private ComboBox<String> headLessComboBox;

    @FXML
    private TabPane tabPane;

    public List<String> list = null;

    public List<AbstractEditorTabController> tcEditorTabsClose = new ArrayList<>();
    public List<AbstractEditorTabController> tcEditorTabs = new ArrayList<>();

    static boolean executionUnderWay = false;
    StringBuilder selectedFile = new StringBuilder();

    private javafx.stage.Stage stage;

    @FXML
    public void resetActionPerformed(ActionEvent event) throws IOException {
        try {
            File TC_F = new File(IAFProperties.PATH_TO_TESTCASES_FOLDER);
            File RU_F = new File(IAFProperties.PATH_TO_REUSABLE_BLOCKS_FOLDER);
            File TD_F = new File(IAFProperties.PATH_TO_TESTDATA_FOLDER);
            File OR_F = new File(IAFProperties.PATH_TO_OBJECT_REPOSITORY_FOLDER);
            File EXE_F = new File(IAFProperties.PATH_TO_EXECUTIONS_DIRECTORY);

            File indexFile = new File(IAFProperties.PATH_TO_INDEX_FILE_IN_REPORTS);

            ActionType response = ActionType.YES;
            response = new ConfirmationDialog("Warning Message")
                    .showAlertAndWait("Reset iAF Test Environment will permanently delete all Test Cases, Test Data, \n Object Repository, Reusable Blocks and Reports. \n\n Are you sure you want to Reset?",
                            "OK",
                            "Cancel",
                            "/iaf/resources/Warning_sign.png");
            if (response == ActionType.YES) {
                // Runs once per open editor tab. Each pass removes only the first tab whose id is
                // not HOME, and the break is needed because changing tabPane's tab list inside the
                // for-each would fail on the next step of the iteration. The HOME tab is never
                // removed.
                for (int i = 0; i <= tcEditorTabs.size() - 1; i++) {
                    for (Tab tab : tabPane.getTabs()) {
                        if (tab.getId() != null && !tab.getId().equals("HOME")) {
                            tabPane.getTabs().remove(tab);
                            tcEditorTabs.remove(tab);
                            list.remove(tab);
                            break;
                        }
                    }
                }
                // Runs only after the editor tabs are gone, so the folder deletions come after the
                // tabs are closed.
                System.gc();
                Thread.sleep(2000);
                // FileUtils.deleteDirectory returns without error when a folder does not exist. A
                // failure throws, and the catch below then ends the reset partway, with the
                // earlier deletions already done.
                FileUtils.deleteDirectory(TC_F);
                FileUtils.deleteDirectory(RU_F);
                FileUtils.deleteDirectory(TD_F);
                FileUtils.deleteDirectory(OR_F);
                // cleanDirectory empties the executions directory but keeps it. It throws if the
                // directory is missing, hence the exists check.
                if (EXE_F != null && EXE_F.exists()) {
                    FileUtils.cleanDirectory(EXE_F);
                }
                if (indexFile != null && indexFile.exists()) {
                    indexFile.delete();
                }

                String[] configFilePath = {IAFProperties.PATH_TO_DEFAULT_ENVIRONMENT_DETAILS_PROPERTIES_FILE_NAME,
                        IAFProperties.PATH_TO_DEFAULT_GRID_DETAILS_PROPERTIES_FILE_NAME,
                        IAFProperties.PATH_TO_KEYWORD_DRIVEN_PROPERTIES, IAFProperties.PATH_TO_TEST_MANAGEMENT_PROPERTIES};

                // The result of delete() is ignored, so a config file that is missing or locked is
                // left as it is and the reset goes on.
                for (int i = 0; i < configFilePath.length; i++) {
                    File fl = new File(configFilePath[i]);
                    fl.delete();
                }
                // Called only after every deletion, so it sees the emptied folders.
                initialize();
            }
        } catch (Exception e) {
            logger.error("Exception Occured :: Unable to Reset. Please try again!" + e.getMessage());
        }
    }

    /**
     * While executionUnderWay is set, nothing is imported. Otherwise files chosen by the user are
     * copied into filePath, and each file that is copied gets a child under rootParent1.
     */
    public void importWSRequestFiles(String filePath, CheckBoxTreeItem<String> rootParent1) {
        logger.traceEntry("executionUnderWay= " + executionUnderWay);
        if (!executionUnderWay) {
            File file = new File(filePath);
            // Only names of regular files already in the target are collected, so subdirectories
            // never trigger the replace prompt.
            List<String> filesAlreadyPresent = new LinkedList<String>();
            if (file.exists()) {
                File[] fileList = file.listFiles();
                for (int i = 0; i < fileList.length; i++) {
                    if (fileList[i].isFile()) {
                        filesAlreadyPresent.add(fileList[i].getName());
                    }
                }
            } else {
                // mkdir creates only the last level of the path.
                file.mkdir();
            }
            UIManager.put("FileChooser.readOnly", Boolean.TRUE);

            javafx.stage.Stage stage = (javafx.stage.Stage) accordion.getScene().getWindow();
            FileChooser fileChooser = new FileChooser();
            fileChooser.getExtensionFilters().addAll(new FileChooser.ExtensionFilter("Plain Text", "*.txt", "*.xml", "*.json", "*.csv"));

            List<File> selectedFile = fileChooser.showOpenMultipleDialog(stage);

            // showOpenMultipleDialog returns null when the user cancels. In that case nothing is
            // copied and no message appears.
            if (selectedFile != null) {
                CheckBoxTreeItem<String> suite;
                Image nodeImage = new Image(getClass().getResourceAsStream("/iaf/resources/16/propfile.png"));
                for (int i = 0; i < selectedFile.size(); i++) {
                    if (filesAlreadyPresent.contains(selectedFile.get(i).getName())) {
                        ActionType response = null;
                        // response starts as null, so the dialog shows at least once. It keeps
                        // reopening until one of YES, NO or CANCEL is returned.
                        while (response != ActionType.NO && response != ActionType.YES && response != ActionType.CANCEL) {
                            response = new ConfirmationDialog("File already exists")
                                    .showAlertAndWait(selectedFile.get(i).getName() + " : Do you want to replace it?",
                                            "Yes",
                                            "No",
                                            "/iaf/resources/confirmation.png");
                        }
                        // NO and CANCEL both skip this file and move on to the next selected one.
                        if (response == ActionType.YES) {
                            if (!fileCopy(selectedFile.get(i), file)) {
                                new InformationDialog().showAlertAndWait("File : " + selectedFile.get(i).getName() + " cannot be copied, operation aborted",
                                        "/iaf/resources/information1.png");
                            } else {
                                // A tree item is added only after a successful copy.
                                suite = new CheckBoxTreeItem<>(selectedFile.get(i).getName(), new ImageView(nodeImage));
                                rootParent1.getChildren().add(suite);
                            }
                        }
                    } else {
                        if (!fileCopy(selectedFile.get(i), file)) {
                            new InformationDialog().showAlertAndWait("File : " + selectedFile.get(i).getName() + " cannot be copied, operation aborted",
                                    "/iaf/resources/information1.png");
                        } else {
                            suite = new CheckBoxTreeItem<>(selectedFile.get(i).getName(), new ImageView(nodeImage));
                            rootParent1.getChildren().add(suite);
                        }
                    }
                }
                new InformationDialog().showAlertAndWait("File(s) imported successfully", "/iaf/resources/information1.png");
            }
        } else {
            new InformationDialog().showAlertAndWait("Execution under progress...", "/iaf/resources/information1.png");
        }
        logger.traceExit();
    }

    public String getParallel() {
        return parallelComboBox.getValue();
    }

    public String getHeadLessComboBox() {
        return headLessComboBox.getValue();
    }

    public void closeTab(String sheetName, String wbName, String dirPath) {
        logger.traceEntry(sheetName, wbName, dirPath);
        int index = -1;
        // dirPath must begin with WORKING_DIRECTORY plus one separator character. A shorter path
        // throws StringIndexOutOfBoundsException.
        int rootDirLen = IAFProperties.WORKING_DIRECTORY.length();
        dirPath = dirPath.substring(rootDirLen + 1);
        String tabVal = dirPath;
        // Cuts the path just before wbName, which also drops the separator in front of it. For
        // example, "TestCases\\Book1\\x" with wbName "Book1" becomes "TestCases".
        if (tabVal.contains(wbName) && wbName.length() > 0) {
            tabVal = tabVal.substring(0, (tabVal.indexOf(wbName) - 1));
        }

        if (sheetName != null && !sheetName.trim().isEmpty()) {
            tabVal += IAFProperties.FILE_SEPARATOR + wbName + IAFProperties.FILE_SEPARATOR + sheetName;
        }
        // Drops everything up to and including the first backslash, so the key is relative to the
        // first folder.
        if (tabVal.contains(IAFProperties.TEST_ARTEFACTS_FOLDER_NAME)) {
            tabVal = tabVal.substring(tabVal.indexOf("\\") + 1);
        }

        // Tab ids are matched by prefix, and only the first match is closed.
        for (Tab tab : tabPane.getTabs()) {
            if (tab.getId() != null && tab.getId().startsWith(tabVal)) {
                tabPane.getTabs().remove(tab);
                tcEditorTabsClose.remove(tab);
                tcEditorTabs.remove(index);
                list.remove(index);
                break;
            }
            index++;
        }

    }

    /**
     * Builds the same prefix key as the method above, but from a file name instead of a workbook
     * and sheet name.
     */
    public void closeTab(String fileName, String dirPath) {
        int index = -1;
        int rootDirLen = IAFProperties.WORKING_DIRECTORY.length() + 1;
        dirPath = dirPath.substring(rootDirLen);
        String tabVal = dirPath;

        if (fileName != null && !fileName.trim().isEmpty()) {
            tabVal += IAFProperties.FILE_SEPARATOR + fileName;
        }
        if (tabVal.contains(IAFProperties.TEST_ARTEFACTS_FOLDER_NAME)) {
            tabVal = tabVal.substring(tabVal.indexOf("\\") + 1);
        }

        for (Tab tab : tabPane.getTabs()) {
            if (tab.getId() != null && tab.getId().startsWith(tabVal)) {
                tabPane.getTabs().remove(tab);
                tcEditorTabsClose.remove(tab);
                tcEditorTabs.remove(index);
                list.remove(index);
                break;
            }
            index++;
        }

    }

    /**
     * The contextMenu argument is replaced by the shared TabPaneMenuHandler instance. A menu is
     * attached only when the tab has none, so repeated calls keep the first one.
     */
    private void showContextMenu(TabPane tabPane, Tab tCEditor, TabPaneMenuHandler contextMenu) {
        if (executionUnderWay) {
            new InformationDialog().showAlertAndWait("Execution under progress...", "/resources/information1.png");
        } else {
            contextMenu = TabPaneMenuHandler.getInstance();
            if (tCEditor.contextMenuProperty().getValue() == null) {
                tCEditor.setContextMenu(contextMenu.getContextMenu());
            }
        }
    }

    public void closeAll() {
        // Nothing closes unless validateSaveChanges() returns true.
        if (validateSaveChanges()) {
            for (int j = 0; j <= tcEditorTabsClose.size() - 1; j++) {
                closeTab(tcEditorTabsClose.get(j).getFileName(), tcEditorTabsClose.get(j).getDirPath());
            }
        }
    }

    public void closeOtherTabs() {

        // A tab must be selected, otherwise getSelectedItem() returns null and this line throws.
        String selectedTab = tabPane.getSelectionModel().getSelectedItem().getText();
        if (validateSaveChanges()) {
            for (int j = 0; j <= tcEditorTabsClose.size() - 1; j++) {
                System.out.println("-----------" + tcEditorTabsClose.get(j).getTabName() + "+++++++++" + selectedTab);
                if (!tcEditorTabsClose.get(j).getTabName().equals(selectedTab)) {
                    closeTab1(tcEditorTabsClose.get(j).getFileName(), tcEditorTabsClose.get(j).getDirPath(), selectedTab);
                }
            }
        }

    }

    public void closeTab1(String fileName, String dirPath, String tabName) {
        int index = -1;
        int rootDirLen = IAFProperties.WORKING_DIRECTORY.length() + 1;
        dirPath = dirPath.substring(rootDirLen);
        String tabVal = dirPath;

        if (fileName != null && !fileName.trim().isEmpty()) {
            tabVal += IAFProperties.FILE_SEPARATOR + fileName;
        }
        if (tabVal.contains(IAFProperties.TEST_ARTEFACTS_FOLDER_NAME)) {
            tabVal = tabVal.substring(tabVal.indexOf("\\") + 1);
        }

        // the tab whose id contains the selected tab's name is kept open
        for (Tab tab : tabPane.getTabs()) {
            if (tab.getId() != null && tab.getId().startsWith(tabVal) && !tab.getId().contains(tabName)) {
                tabPane.getTabs().remove(tab);
                tcEditorTabsClose.remove(tab);
                tcEditorTabs.remove(index);
                list.remove(index);
                break;
            }
            index++;
        }

    }

    /**
     * Only reports whether some tab id contains value. No tab is removed.
     */
    public boolean deletefromTabPane(String value) {
        boolean status = false;
        int index = -1;
        for (Tab tab : tabPane.getTabs()) {
            if (tab.getId() != null && tab.getId().contains(value)) {
                status = true;
            }
            index++;
        }
        return status;
    }

    public void createDirtyTab(String sheetName, String wbName, String dirPath) {
        logger.traceEntry(sheetName, wbName, dirPath);
        if (dirPath != null && wbName != null) {
            int rootDirLen = IAFProperties.WORKING_DIRECTORY.length();
            // A dirPath shorter than the working directory falls back to an empty key instead of
            // throwing.
            try {
                dirPath = dirPath.substring(rootDirLen + 1);
            } catch (Exception e) {
                dirPath = "";
            }
            String tabVal = dirPath;
            // Drops the first path segment. With no backslash, indexOf returns -1, so the whole
            // string is kept.
            tabVal = tabVal.substring(tabVal.indexOf("\\") + 1);
            if (wbName != null && !wbName.trim().isEmpty()) {
                tabVal += IAFProperties.FILE_SEPARATOR + wbName;
                // Keeps the key from its first backslash on, backslash included. For example, if
                // FILE_SEPARATOR is a backslash, "TestCases\\Sub" plus "Book" gives
                // "TestCases\\Sub\\Book", which then becomes "\\Sub\\Book".
                tabVal = tabVal.substring(tabVal.indexOf("\\"));
            }
            if (sheetName != null && !sheetName.trim().isEmpty()) {
                tabVal += IAFProperties.FILE_SEPARATOR + sheetName;
            }
            for (Tab tab : tabPane.getTabs()) {
                // Matching uses contains rather than startsWith, because the key no longer starts
                // at the beginning of the tab id.
                if (tab.getId() != null && tab.getId().contains(tabVal)) {
                    // The check stops a second "*" from being added when a tab is already marked
                    // as changed.
                    if (!tab.getText().startsWith("*")) {
                        tab.setText("*" + tab.getText());
                    }
                    break;
                }
            }
        }

    }

    public void clearDirtyTab(String sheetName, String wbName, String dirPath) {
        logger.traceEntry(sheetName, wbName, dirPath);
        // Builds the key exactly as createDirtyTab does, so both methods find the same tab.
        if (dirPath != null && wbName != null) {
            int rootDirLen = IAFProperties.WORKING_DIRECTORY.length();
            try {
                dirPath = dirPath.substring(rootDirLen + 1);
            } catch (Exception e) {
                dirPath = "";
            }
            String tabVal = dirPath;
            tabVal = tabVal.substring(tabVal.indexOf("\\") + 1);

            if (wbName != null && !wbName.trim().isEmpty()) {
                tabVal += IAFProperties.FILE_SEPARATOR + wbName;
                tabVal = tabVal.substring(tabVal.indexOf("\\"));
            }

            if (sheetName != null && !sheetName.trim().isEmpty()) {
                tabVal += IAFProperties.FILE_SEPARATOR + sheetName;
            }
            for (Tab tab : tabPane.getTabs()) {
                if (tab.getId() != null && tab.getId().contains(tabVal)) {
                    // Removes only the single leading "*" that createDirtyTab adds.
                    if (tab.getText().startsWith("*")) {
                        tab.setText(tab.getText().substring(1));
                    }
                    break;
                }
            }
        }

    }

}
