package iaf;
import com.brivevik.frameworks.keyword_driven.utils.Filter;
import com.brivevik.frameworks.keyword_driven.utils.IAFProperties;

import iaf.eventHandler.BaseEventHandler;
import iaf.eventHandler.ContextMenuHandler;
import iaf.eventHandler.ContextMenuHandlerObj;
import iaf.eventHandler.ContextMenuHandlerTabPane;
import iaf.eventHandler.ContextMenuHandlerTestData;
import iaf.ui.control.ActionType;
import iaf.ui.control.ConfirmationDialog;
import iaf.ui.control.InformationDialog;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.CheckBoxTreeItem;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.control.cell.CheckBoxTreeCell;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.web.WebView;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/******************************************************************************
 * File Name       : iAF_Controller 
 * Description     : This class will be responsible for handling the right click on the tree view.
 * 
 *****************************************************************************/

public class iAF_Controller extends BaseEventHandler {

    private static Logger logger = LogManager.getLogger(iAF_Controller.class);

    CheckBoxTreeItem<String> rootParent = null;

    @FXML
    private TreeView<String> TestCaseTreeView;

    @FXML
    private TreeView<String> ReusableTreeView;

    @FXML
    private TreeView<String> TestDataTreeView;

    @FXML
    private TreeView<String> RepositoryTreeView;

    @FXML
    private TabPane tabPane;

    public List<String> list=null;

    public List<AbstractEditorTabController> tcEditorTabsClose = new ArrayList<>();

    public List<AbstractEditorTabController> tcEditorTabs = new ArrayList<>();

    public  List<AbstractEditorTabController> markedTabs = new ArrayList<>();

    @FXML
    private TabPane ConsoleTabPane;

    @FXML
    private WebView browser;

    static boolean executionUnderWay = false; 

    String sheetName=null;

    private List<String> excelList=new LinkedList<>();


/**
 * This method is used to create a tree from the given directory provided
 * @param dir Main directory
 * @param treeview treeview to which changes have to be affected
 * @param root not used here
 * */
    private void setTreeview(final File dir, final TreeView<String> treeview, CheckBoxTreeItem<String> root) {
        // Builds the whole tree first, then attaches handlers. The root parameter is never read;
        // prepareTreeView gets null so the new node becomes the tree's root.
        logger.traceEntry();

        // prepare tree structure for the Main Node
        prepareTreeView(dir, null, treeview);
        treeview.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);

        // addEventHandler stacks handlers, so calling this twice on one tree forwards each key
        // event twice. The click handler below is set with setOnMouseClicked and replaces any
        // earlier one.
        treeview.addEventHandler(KeyEvent.ANY, (event) -> {
            handleKeyEvent(treeview, event);
        });

        treeview.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent mouseEvent) {

                int count = mouseEvent.getClickCount();
                // The cast holds because prepareTreeView creates only CheckBoxTreeItem nodes. With
                // multiple selection on, this is the most recently selected item.
                CheckBoxTreeItem<String> selectedItem=(CheckBoxTreeItem<String>) treeview.getSelectionModel().getSelectedItem();

                if (mouseEvent.getButton()==MouseButton.PRIMARY){
                    boolean add = true;
                    if(selectedItem!=null){
                        // Only a double click on a leaf opens an editor. A workbook with sheets is
                        // not a leaf, so its sheets open, not the workbook itself.
                        if(selectedItem.isLeaf() && count==2){ 
                            TreeItem<String> parent=selectedItem.getParent();

                            // Accepts a sheet under an .xls/.xlsx workbook, or a .csv file. For a
                            // .csv the parent is its folder, so wbName becomes the folder name and
                            // sheetName the file name.
                            if(parent.getValue().endsWith(".xls") || parent.getValue().endsWith(".xlsx") || selectedItem.getValue().endsWith(".csv")){   //This "if" is just to allow .xls extension files and .csv in the tree view.
                                String sheetName=selectedItem.getValue();  
                                String wbName = parent.getValue();
                                String wbParentDir = "";
                                String wbPath = dir.toString();

                                // generate complete directory structure from root
                                while (true){
                                    if ((parent = parent.getParent()) == treeview.getRoot()){
                                        wbPath += wbParentDir;
                                        String fs = IAFProperties.FILE_SEPARATOR;
                                        String tabVal = dir.getName()+ wbParentDir + fs + wbName + fs + sheetName; 

                                        TabClose tabClose = new TabClose();
                                        // tabVal is the key for an open editor. A key already in
                                        // list means the editor is open, so that tab is selected
                                        // instead of opening a second one. list must be assigned
                                        // before the first double click, since it starts as null.
                                        if (!list.contains(tabVal)){
                                            // The key is recorded before the .fxml loads.
                                            list.add(tabVal);

                                            /* Assigning .fxml file for the respective tests that need to be opened*/
                                            FXMLLoader loader =new FXMLLoader();
                                            try{
                                                // check if test case belongs to Repository set
                                                if(treeview == RepositoryTreeView){
                                                    loader.setLocation(iAF_Controller.class.getResource("ObjectRepoEditorTab.fxml"));
                                                    Tab TCEditor = loader.load(); //controller for this .fxml will be instantiated
                                                    TCEditor.setId(tabVal);
                                                    TCEditor.setText(selectedItem.getValue());                
                                                    ObjectRepoEditorTabController objRepoController =loader.getController();
                                                    tcEditorTabs.add(objRepoController);
                                                    objRepoController.showTabData(wbPath, wbName, sheetName); 
                                                    // Only the selected tab shows a close button.
                                                    tabPane.setTabClosingPolicy(TabPane.TabClosingPolicy.SELECTED_TAB);                                                 
                                                    tabPane.getTabs().add(TCEditor);
                                                    tabPane.getSelectionModel().select(TCEditor);
                                                    // Tab index is the key's position in list plus one.
                                                    // This assumes one tab sits in tabPane before the
                                                    // editor tabs and that list order matches tab order.
                                                    tabPane.getSelectionModel().select(list.indexOf(tabVal)+1); 

                                                    ContextMenuHandlerTabPane contextMenu =new ContextMenuHandlerTabPane(
                                                        browser, ConsoleTabPane,tabPane, tcEditorTabs, markedTabs, list, objRepoController, tabVal, TCEditor);                                                  
                                                    TCEditor.setContextMenu(contextMenu.getContextMenu());

                                                    // Close rules: a clean tab closes at once. If dirty,
                                                    // Yes saves first, No closes without saving, and
                                                    // Cancel or a failed save consumes the event so the
                                                    // tab stays open.
                                                    TCEditor.setOnCloseRequest(new EventHandler<Event>() {
                                                        @Override
                                                        public void handle(Event event) {
                                                            if(objRepoController.isDirty()){
                                                                ActionType response = new ConfirmationDialog("Save")
                                                                        .showAlertAndWait(
                                                                            "Do you want to save changes...",
                                                                            "Yes", "No",
                                                                            "Cancel",
                                                                            "/iaf/resources/confirmation.png");

                                                                if(response==ActionType.YES){
                                                                    try{
                                                                        objRepoController.saveTab(true);
                                                                    } catch (RuntimeException e){
                                                                        e.printStackTrace();
                                                                        event.consume();
                                                                        return;
                                                                    }
                                                                }else if(response==ActionType.CANCEL){
                                                                    event.consume();
                                                                    return;
                                                                }
                                                            }
                                                            // Bookkeeping must mirror the opening steps: drop
                                                            // the key, the controller and the tab. A stale key
                                                            // would make later double clicks select a tab that
                                                            // is gone.
                                                            list.remove(tabVal);
                                                            tcEditorTabs.remove(objRepoController);
                                                            tabPane.getTabs().remove(TCEditor);
                                                            // With the same one-tab offset, index list.size() is
                                                            // the last editor tab. For example, two keys left
                                                            // selects index 2.
                                                            tabPane.getSelectionModel().select(list.size());                                                        
                                                        }
                                                    });
                                                }                                   

                                                // check if test case belongs to Test Data
                                                else if(treeview == TestDataTreeView)
                                                {
                                                    loader.setLocation(iAF_Controller.class.getResource("TestDataEditorTab.fxml"));
                                                    Tab TCEditor = loader.load(); //controller for this .fxml will be instantiated
                                                    TCEditor.setId(tabVal);
                                                    TCEditor.setText(selectedItem.getValue());
                                                    TestDataEditorTabController tableController =(TestDataEditorTabController) loader.getController();
                                                    tcEditorTabs.add(tableController);
                                                    tableController.showTabData(wbPath, wbName, sheetName); 
                                                    // Test data and test case editors record their file
                                                    // in a TabClose; repository editors do not.
                                                    tabClose.setFileName(wbName);
                                                    tabClose.setDirPath(wbPath);

                                                    ContextMenuHandlerTabPane contextMenu =new ContextMenuHandlerTabPane(
                                                            browser, ConsoleTabPane,tabPane, tcEditorTabs, markedTabs, list, tableController, tabVal, TCEditor);
                                                    TCEditor.setContextMenu(contextMenu.getContextMenu());

                                                    tabPane.setTabClosingPolicy(TabPane.TabClosingPolicy.SELECTED_TAB);
                                                    tabPane.getTabs().add(TCEditor);
                                                    tabPane.getSelectionModel().select(TCEditor);

                                                    TCEditor.setOnCloseRequest(new EventHandler<Event>() {
                                                        @Override
                                                        public void handle(Event event) {
                                                            if(tableController.isDirty()){
                                                                ActionType response = new ConfirmationDialog("Save")
                                                                        .showAlertAndWait(
                                                                            "Do you want to save changes...",
                                                                            "Yes", "No",
                                                                            "Cancel",
                                                                            "/iaf/resources/confirmation.png");

                                                                if(response==ActionType.YES){
                                                                    try{
                                                                        tableController.saveTab(true);
                                                                    } catch (RuntimeException e){
                                                                        e.printStackTrace();
                                                                        event.consume();
                                                                        return;
                                                                    }
                                                                }else if(response==ActionType.CANCEL){
                                                                    event.consume();
                                                                    return;
                                                                }
                                                            }
                                                            list.remove(tabVal);
                                                            tcEditorTabs.remove(tableController);
                                                            tabPane.getTabs().remove(TCEditor);
                                                            tabPane.getSelectionModel().select(list.size());
                                                        }
                                                    });
                                                }  
                                                else 
                                                    /*Assigned .fxml file for the respective tests that need to be opened*/ 
                                                {
                                                    loader.setLocation(iAF_Controller.class.getResource("TCEditorTab.fxml"));
                                                    Tab TCEditor = loader.load(); //controller for this .fxml will be instantiated
                                                    TCEditor.setId(tabVal);
                                                    TCEditor.setText(selectedItem.getValue());
                                                    TabPaneMenuHandler contextMenu = null;
                                                    tabClose.setFileName(wbName);
                                                    tabClose.setDirPath(wbPath);
                                                    TCEditorTabController tcController =(TCEditorTabController) loader.getController();
                                                    tcEditorTabs.add(tcController);                                                 
                                                    // Only test case style editors are kept in
                                                    // tcEditorTabsClose, alongside the TabClose records
                                                    // added below.
                                                    tcEditorTabsClose.add(tcController);
                                                    if(treeview == TestCaseTreeView)
                                                    {
                                                        // The test case editor gets the reusable tree's root
                                                        // so it can list reusable test names in its
                                                        // dropdown. Other editors opened here get no root.
                                                        tcController.showTabData(wbPath, wbName, sheetName, ReusableTreeView.getRoot());  /*Root object is passed as argument to get the test names for the dropdown in the open test case*/
                                                    }
                                                    else
                                                    {
                                                        tcController.showTabData(wbPath, wbName, sheetName); 
                                                    }

                                                    tabPane.setTabClosingPolicy(TabPane.TabClosingPolicy.SELECTED_TAB);
                                                    tabPane.getTabs().add(TCEditor);
                                                    tabPane.getSelectionModel().select(TCEditor);                                               
                                                    ContextMenuHandlerTabPane  contextMenu1 =new ContextMenuHandlerTabPane(
                                                        browser , ConsoleTabPane,tabPane, tcEditorTabs, markedTabs, list, tcController, tabVal, TCEditor);                                                    
                                                    TCEditor.setContextMenu(contextMenu1.getContextMenu());                                                    
                                                    TCEditor.setOnCloseRequest(new EventHandler<Event>() {
                                                        @Override
                                                        public void handle(Event event) {
                                                            if(tcController.isDirty()){
                                                                ActionType response = new ConfirmationDialog("Save")
                                                                        .showAlertAndWait(
                                                                            "Do you want to save changes...",
                                                                            "Yes", "No",
                                                                            "Cancel",
                                                                            "/iaf/resources/confirmation.png");

                                                                if(response==ActionType.YES){
                                                                    try{
                                                                        tcController.saveTab(true);
                                                                    } catch (RuntimeException e){
                                                                        e.printStackTrace();
                                                                        event.consume();
                                                                        return;
                                                                    }
                                                                }else if(response==ActionType.CANCEL){
                                                                    event.consume();
                                                                    return;
                                                                }
                                                            }
                                                            // Only the test case editor resets the help console
                                                            // when it closes.
                                                            clear_HelpConsole();
                                                            list.remove(tabVal);
                                                            tcEditorTabs.remove(tcController);
                                                            tabPane.getTabs().remove(TCEditor);
                                                            tabPane.getSelectionModel().select(list.size());
                                                        }
                                                    });

                                                    tabPane.addEventHandler(MouseEvent.MOUSE_CLICKED, new  EventHandler<MouseEvent>(){
                                                        @Override
                                                        public void handle(MouseEvent mouseEvent) {
                                                            if (mouseEvent.getButton()==MouseButton.SECONDARY){
                                                                showContextMenu(tabPane, TCEditor, contextMenu);
                                                            }
                                                        }
                                                    });

                                                    // tabClose is appended unless an existing entry's
                                                    // built path equals currentPath.
                                                    if(tcEditorTabsClose.size() > 0) {
                                                        String currentPath = tabClose.getDirPath() + IAFProperties.FILE_SEPARATOR + tabClose.getFileName();
                                                        for(AbstractEditorTabController closedTab : tcEditorTabsClose) {
                                                            String closedPath = closedTab.getDirPath() + IAFProperties.FILE_SEPARATOR + closedTab.getFileName() 
                                                                    + IAFProperties.FILE_SEPARATOR + closedTab.getFileName();
                                                            if (currentPath.equals(closedPath)) {
                                                                add = false;
                                                                break;
                                                            }
                                                        }
                                                        if(add) {
                                                            tcEditorTabsClose.add(tabClose);
                                                        }
                                                    } else {
                                                        tcEditorTabsClose.add(tabClose);
                                                    }
                                                }
                                            }
                                            catch(Exception e){
                                                logger.error("Error Occured while loading the .fxml files "+e.getMessage());
                                            }
                                        } else {
                                            tabPane.getSelectionModel().select(list.indexOf(tabVal)+1);
                                        }
                                        // Leaves the walk once the root is reached, whether a tab
                                        // was opened or reselected.
                                        break;
                                    }

                                    // generate parent directory path
                                    wbParentDir = (IAFProperties.FILE_SEPARATOR + parent.getValue()) + wbParentDir;                                 
                                }
                            }                   
                        }
                        
                    }
                }
                /************************** CONTEXT MENU **********************/
                if (mouseEvent.getButton() == MouseButton.SECONDARY){

                    // While an execution runs, no context menu is offered. The flag is static, so
                    // it applies to every controller instance.
                    if(executionUnderWay){
                        new InformationDialog().showAlertAndWait("Execution under progress...","/iaf/resources/information1.png");
                        return;
                    }
                    String dirPath = dir.toString();
                    String wbName = null;
                    String sheetName = null;
                    // This local hides the field of the same name; the field is not changed here.
                    // With nothing selected, the menu works on the tree root and dir itself.
                    CheckBoxTreeItem<String> rootParent = null;
                    rootParent = (CheckBoxTreeItem<String>) treeview.getRoot();

                    // generate directory path for clicked item
                    if(selectedItem != null) {                        
                        String selectedItemVal = selectedItem.getValue();
                        TreeItem<String> parent = selectedItem.getParent();
                        String parentVal = parent.getValue();
                        String curDir = null;
                        // The menu's target node is the selected item's parent, for example the
                        // folder that receives a new item.
                        rootParent=(CheckBoxTreeItem<String>) parent;

                        // if selected value is "leaf" & not a directory
                        if(selectedItem.isLeaf() && (selectedItemVal.contains(".csv"))){
                            sheetName = selectedItemVal;
                            wbName = parentVal;
                            parent = parent.getParent();
                        } 
                        // if selected value is workbook i.e. Test Data
                        else if(selectedItem.isLeaf() == false && (selectedItemVal.endsWith(".xls") || selectedItemVal.endsWith(".xlsx"))) {
                            wbName = selectedItemVal;
                        }
                        // if selected value is a directory path
                        else { 
                            curDir = selectedItemVal;
                        }
                        // generate directory path from the selected item
                        String tmpPath = "";
                        // Builds the path relative to dir from the starting node up to the hidden
                        // root. A workbook Tests/A/book.xlsx gives "/A". A folder B under A gives
                        // "/A" then "/A/B".
                        for(;parent!=treeview.getRoot();parent= parent.getParent()){
                            tmpPath = (IAFProperties.FILE_SEPARATOR + parent.getValue()) + tmpPath;
                        }
                        if(curDir != null) {
                            tmpPath += IAFProperties.FILE_SEPARATOR + curDir;
                        }                       
                        dirPath += tmpPath;
                    }
                    // verify the clicked item and instantiate corresponding context menu object
                    if(treeview == TestCaseTreeView || treeview == ReusableTreeView) {
                        ContextMenuHandler contextMenu= new ContextMenuHandler(dirPath, wbName, sheetName, rootParent,
                                tabPane, treeview);   
                        treeview.setContextMenu(contextMenu.getContextMenu());
                    }
                    else if(treeview == RepositoryTreeView) {
                        ContextMenuHandlerObj contextMenu= new ContextMenuHandlerObj(dirPath, wbName, sheetName,
                                rootParent, tabPane, treeview);   
                        treeview.setContextMenu(contextMenu.getContextMenu());
                    }
                    else if(treeview == TestDataTreeView) {
                        ContextMenuHandlerTestData contextMenu= new ContextMenuHandlerTestData(dirPath, wbName, sheetName, 
                                rootParent, tabPane, treeview);   
                        treeview.setContextMenu(contextMenu.getContextMenu());
                    }
                }

            }
        });
        excelList.clear();
        logger.traceExit();
    }

    /*
     * Method to clear the help console
     **/
    private void clear_HelpConsole() {
        // Clears the page, switches to the first console tab, then shows the placeholder text.
        browser.getEngine().loadContent("");
        this.ConsoleTabPane.getSelectionModel().clearAndSelect(0);								  
        this.browser.getEngine().loadContent("Please select the keyword to know more about it");                    
    }

    /**
     * Recursively builds one node per directory. When parent is null, the node becomes the tree's
     * root; otherwise it is added under parent.
     */
    private void prepareTreeView(File dir,CheckBoxTreeItem<String> parent, TreeView<String> treeview){

        // Icons are read once per directory call. The other-file icon is read once per such file.
        Image folderImage = new Image(getClass().getResourceAsStream("/iaf/resources/16/folder.png"));
        Image nodeImage = new Image(getClass().getResourceAsStream("/iaf/resources/16/workbook.png"));
        Image childImage = new Image(getClass().getResourceAsStream("/iaf/resources/16/testcase.png"));

        // Node for dir itself. It is attached only after all children are built.
        CheckBoxTreeItem<String> root = new CheckBoxTreeItem<String>(dir.getName(), new ImageView(folderImage));

        try{
            // extracting all folders and workbook
            File[] files = dir.listFiles(new Filter() {
                @Override
                public boolean accept(File pathname) {
                    // Names starting with "~" or "." are hidden, after trimming spaces.
                    if(pathname.getName().trim().startsWith("~") || pathname.getName().trim().startsWith("."))
                        return false;
                    // Directories and the listed extensions are shown. The xls/xlsx tests have no
                    // dot, so any name ending in those letters passes.
                    if(pathname.isDirectory() || pathname.getName().endsWith("xlsx") || pathname.getName().endsWith("xls") || pathname.getName().endsWith(".txt") || pathname.getName().endsWith(".xml") || pathname.getName().endsWith(".json") || pathname.getName().endsWith(".csv") || pathname.getName().endsWith(".bat"))
                        return true;
                    return false;
                }
            });
            
            // generating TreeItem for each item
            for (File file : files) {
                if (file.isDirectory()) {
                    // recursive function call for generating tree items for each sub directory
                    prepareTreeView(file, root, treeview);
                }
                else{                   
                    Image fileImage = nodeImage;
                    // Only .xls/.xlsx files get the workbook icon and sheet children. Other
                    // accepted files show as plain leaves.
                    if(!(file.getName().endsWith(".xls") || file.getName().endsWith(".xlsx")))
                    {   	
                        fileImage = new Image(getClass().getResourceAsStream("/iaf/resources/16/propfile.png"));
                    }
                    // creation of item for each file
                    CheckBoxTreeItem<String> suite = new CheckBoxTreeItem<String>(file.getName(), new ImageView(fileImage));
                    root.getChildren().add(suite);

                    // obtain work sheet names if file is a work book
                    if (file.getName().endsWith(".xls") || file.getName().endsWith(".xlsx"))
                        {
                            // list of the work sheets present in the workbook
                            String[] sheets = getWorkSheets(file.getAbsolutePath());
                            // A null sheet list adds no children, leaving the workbook a leaf.
                            // Sheets keep the order returned.
                            for(int sheetIndex=0; sheets!=null && sheetIndex < sheets.length; sheetIndex++)
                            {
                                // generate items for each sheet present in the work book
                                CheckBoxTreeItem<String> testcase = new CheckBoxTreeItem<String>(sheets[sheetIndex], new ImageView(childImage));
                                suite.getChildren().add(testcase);   
                            }
                    }
                }
            }

            // Only the top call installs the root. It is hidden, so the first visible level is
            // dir's contents.
            if(parent == null){
                treeview.setRoot(root);
                treeview.setShowRoot(false);
                // Check boxes are shown only in the test case tree. The other trees use default
                // cells even though their items are CheckBoxTreeItem.
                if (treeview == TestCaseTreeView) {
                    treeview.setCellFactory(CheckBoxTreeCell.<String> forTreeView());
                }
            }
            else{
                parent.getChildren().add(root);
            }
            
        }
        catch(Exception e){
            logger.error("Exception occured in prepareTreeView() while preparing tree view structure "+e.getMessage());
        }
    }

}
