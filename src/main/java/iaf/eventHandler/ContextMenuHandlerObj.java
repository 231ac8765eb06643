/*
 * Builds the right-click menu for a node in the object-repository tree, choosing among five
 * layouts: a multi-select delete menu, a sheet menu, a workbook menu, a menu for the repository
 * root folder and a menu for any other folder. The constructor captures the node's path and names
 * plus the shared tree, root item and tab pane, and getContextMenu reads the live tree selection
 * to pick a layout. Each menu item gets its own handler object carrying the same node values and
 * an action string. Paste items are added only while the handler classes' static getters report
 * something held for pasting, so the menu reflects clipboard state at the moment it is built.
 */
package iaf.eventHandler;

import com.brivevik.frameworks.keyword_driven.utils.IAFProperties;

import java.io.File;

import javafx.scene.control.CheckBoxTreeItem;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TabPane;
import javafx.scene.control.TreeView;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

public class ContextMenuHandlerObj {
	private static Logger logger =LogManager.getLogger(ContextMenuHandlerObj.class);
	//node values from tree
	private String wbPath = null;
	/**
	 * Null or blank names mean that level does not apply; getContextMenu checks wsName before
	 * wbName, so a non-blank wsName selects the sheet menu whatever wbName holds.
	 */
	private String wbName = null;
	private String wsName = null;

	/**
	 * Only stores the references; no menu is built until getContextMenu is called, and each call
	 * builds a fresh one.
	 */
	public ContextMenuHandlerObj(String wbPath, String wbName, String wsName, CheckBoxTreeItem<String> rootParent, TabPane tabPane,  TreeView<String> treeview){
		this.wbPath = wbPath;
		this.wbName = wbName;
		this.wsName = wsName;
		this.rootParent = rootParent;
		this.tabPane = tabPane;
		this.treeview = treeview;
	}

	CheckBoxTreeItem<String> rootParent = null;
	TabPane tabPane =null;

	/**
	 * Number of tree items selected, overwritten on every getContextMenu call.
	 */
	private int selected=0;
	TreeView<String> treeview =null;

	public ContextMenu getContextMenu(){
		logger.traceEntry();
		selected = treeview.getSelectionModel().getSelectedItems().size();
		// wbPath must contain the repository folder name, because indexOf returns -1 otherwise and
		// substring(-1) throws; the tail runs from the first match to the end, so for a path
		// ending in that name it equals the name exactly, while a deeper path such as
		// "<name>/Login" is longer and fails the equality check below.
		String objectRepoFolderpath = wbPath.substring(wbPath.indexOf(IAFProperties.OBJECT_REPOSITORY_FOLDER_NAME));
		// A multi-selection outranks every node-specific menu, so selecting a sheet together with
		// anything else offers only the bulk delete.
		if(selected > 1) {
			return getDeleteContextMenu();
		}else if(wsName !=null && !wsName.trim().isEmpty()){
			return getSheetContextMenu();
		}
		else if(wbName !=null && !wbName.trim().isEmpty()){
			return getWorkbookContextMenu();
		}else if(objectRepoFolderpath.equals(IAFProperties.OBJECT_REPOSITORY_FOLDER_NAME)) {
			return getDefaultContextMenu();
		}else{
			return getFolderContextMenu();
		}

	}

	// gets sheet level context menu
	private ContextMenu getSheetContextMenu(){
		logger.traceEntry();

		ContextMenu contextMenu = new ContextMenu();


		String imgPath = "/iaf/resources/32/";
		//create menus
		MenuItem cutMenu = getMenu("Cut", imgPath, "cut.png");
		MenuItem copyMenu = getMenu("Copy", imgPath, "copy.png");
		MenuItem renameMenu = getMenu("Rename", imgPath, "copy.png");
		MenuItem deleteMenu = getMenu("Delete", imgPath, "del.png");
		MenuItem deleteAll = getMenu("Delete-All", imgPath, "del.png");
		MenuItem openInFileExplorerMenu = getMenu("Open In Explorer", imgPath, "openInFileExplorer.png");

		//set actions

		cutMenu.setOnAction(new SheetEventHandlerObj(wbPath, wbName, wsName, "CUT", rootParent, tabPane));
		// Every sheet handler receives identical node values and differs only in the action string
		// it dispatches on.
		copyMenu.setOnAction(new SheetEventHandlerObj(wbPath, wbName, wsName, "COPY", rootParent, tabPane));
		renameMenu.setOnAction(new SheetEventHandlerObj(wbPath, wbName, wsName, "RENAME", rootParent, tabPane));
		deleteMenu.setOnAction(new SheetEventHandlerObj(wbPath, wbName, wsName, "DELETE", rootParent, tabPane));
		openInFileExplorerMenu.setOnAction(new SheetEventHandlerObj(wbPath, wbName, wsName, "OPENINEXPLORER", rootParent, tabPane));
		deleteAll.setOnAction(new DeleteEventHandler(wbPath, wbName, wsName, "DELETE-ALL", rootParent, tabPane,treeview));


		// Only items listed here appear on screen, in this order.
		contextMenu.getItems().addAll(copyMenu, renameMenu, deleteMenu, openInFileExplorerMenu);
		logger.traceExit();

		return contextMenu;
	}

	// gets workbook level context menu
	private ContextMenu getWorkbookContextMenu() {
		logger.traceEntry();
		ContextMenu contextMenu = new ContextMenu();


		String imgPath = "/iaf/resources/32/";
		//create menus
		MenuItem addSheetMenu = getMenu("Create Object Repository", imgPath, "new.png");
		MenuItem pasteSheetMenu = getMenu("Paste Object Repository", imgPath, "paste.png");

		MenuItem cutMenu = getMenu("Cut", imgPath, "cut.png");
		MenuItem copyMenu = getMenu("Copy", imgPath, "copy.png");
		MenuItem deleteMenu = getMenu("Delete", imgPath, "del.png");
		MenuItem deleteAll = getMenu("Delete-All", imgPath, "del.png");
		//set actions
		addSheetMenu.setOnAction(new WorkbookEventHandlerObj(wbPath, wbName, wsName, "ADD", rootParent, tabPane));
		pasteSheetMenu.setOnAction(new WorkbookEventHandlerObj(wbPath, wbName, wsName, "PASTE", rootParent, tabPane));
		cutMenu.setOnAction(new WorkbookEventHandlerObj(wbPath, wbName, wsName, "CUT", rootParent, tabPane));
		copyMenu.setOnAction(new WorkbookEventHandlerObj(wbPath, wbName, wsName, "COPY", rootParent, tabPane));
		deleteMenu.setOnAction(new WorkbookEventHandlerObj(wbPath, wbName, wsName, "DELETE", rootParent, tabPane));
		deleteAll.setOnAction(new DeleteEventHandler(wbPath, wbName, wsName, "DELETE-ALL", rootParent, tabPane,treeview));


		contextMenu.getItems().addAll(addSheetMenu, copyMenu, deleteMenu, deleteAll);
		//add paste menu
		Sheet sheetTmp = SheetEventHandlerObj.getSheet();
		if (sheetTmp !=null) {
			// Index 1 places paste directly after the create item: [create, paste, copy, delete,
			// delete-all].
			contextMenu.getItems().add(1,pasteSheetMenu);
		}
		logger.traceExit();

		return contextMenu;
	}

	// gets folder level context menu
	private ContextMenu getFolderContextMenu() {
		logger.traceEntry();

		ContextMenu contextMenu = new ContextMenu();


		String imgPath = "/iaf/resources/32/";
		//create menus
		MenuItem addFolderMenu = getMenu("Add Folder", imgPath, "new.png");
		MenuItem pasteFolderMenu = getMenu("Paste Folder", imgPath, "paste.png");
		MenuItem addWorkbookMenu = getMenu("Create Object Repo", imgPath, "new.png");
		MenuItem pasteWorkbookMenu = getMenu("Paste file", imgPath, "paste.png");

		MenuItem cutMenu = getMenu("Cut", imgPath, "cut.png");
		MenuItem copyMenu = getMenu("Copy", imgPath, "copy.png");
		MenuItem renameMenu = getMenu("Rename", imgPath, "copy.png");
		MenuItem deleteMenu = getMenu("Delete", imgPath, "del.png");
		MenuItem deleteAll = getMenu("Delete-All", imgPath, "del.png");
		MenuItem openInFileExplorerMenu = getMenu("Open In Explorer", imgPath, "openInFileExplorer.png");


		//set actions
		addFolderMenu.setOnAction(new FolderEventHandlerObj(wbPath, wbName, wsName, "ADD-FOLDER", rootParent, tabPane));
		pasteFolderMenu.setOnAction(new FolderEventHandlerObj(wbPath, wbName, wsName, "PASTE-FOLDER", rootParent, tabPane));
		addWorkbookMenu.setOnAction(new FolderEventHandlerObj(wbPath, wbName, wsName, "ADD", rootParent, tabPane));
		pasteWorkbookMenu.setOnAction(new FolderEventHandlerObj(wbPath, wbName, wsName, "PASTE", rootParent, tabPane));
		cutMenu.setOnAction(new FolderEventHandlerObj(wbPath, wbName, wsName, "CUT", rootParent, tabPane));
		copyMenu.setOnAction(new FolderEventHandlerObj(wbPath, wbName, wsName, "COPY", rootParent, tabPane));
		renameMenu.setOnAction(new FolderEventHandlerObj(wbPath, wbName, wsName, "RENAME", rootParent, tabPane));
		deleteMenu.setOnAction(new FolderEventHandlerObj(wbPath, wbName, wsName, "DELETE", rootParent, tabPane));
		openInFileExplorerMenu.setOnAction(new FolderEventHandlerObj(wbPath, wbName, wsName, "OPENINEXPLORER", rootParent, tabPane));
		deleteAll.setOnAction(new DeleteEventHandler(wbPath, wbName, wsName, "DELETE-ALL", rootParent, tabPane,treeview));


		// Base order is [add folder, create repo, copy, rename, delete, open]; the paste items are
		// inserted into it by index below.
		contextMenu.getItems().addAll(addFolderMenu, addWorkbookMenu, copyMenu, renameMenu, deleteMenu, openInFileExplorerMenu);

		//add paste menu
		File copiedFolder = FolderEventHandlerObj.getCopiedFolder();
		// isDirectory separates a held folder, pasted with the folder item, from a held plain
		// file, which is pasted by the file item further down.
		if (copiedFolder !=null && copiedFolder.isDirectory()) {
			contextMenu.getItems().add(1,pasteFolderMenu);
		}
		//add paste menu
		Workbook workbook = WorkbookEventHandlerObj.getWorkbook();
		// offered once, while a file or a workbook is held to paste
		if (workbook !=null || FolderEventHandlerObj.getFile() != null || (copiedFolder != null && copiedFolder.isFile())) {
			// With paste-folder inserted at 1, create-repo moves to index 2, so the file paste
			// goes to 3; without it, create-repo sits at 1 and 2 is directly after it.
			if (contextMenu.getItems().contains(pasteFolderMenu)){
				contextMenu.getItems().add(3,pasteWorkbookMenu);
			}
			else{
				contextMenu.getItems().add(2, pasteWorkbookMenu);
			}
		}
		logger.traceExit();

		return contextMenu;
	}

	private ContextMenu getDefaultContextMenu() {
		logger.traceEntry();

		ContextMenu contextMenu = new ContextMenu();


		String imgPath = "/iaf/resources/32/";
		//create menus
		MenuItem addFolderMenu = getMenu("Add Folder", imgPath, "new.png");
		MenuItem pasteFolderMenu = getMenu("Paste Folder", imgPath, "paste.png");
		MenuItem addWorkbookMenu = getMenu("Create Object Repository Group", imgPath, "new.png");
		MenuItem pasteWorkbookMenu = getMenu("Paste Object Repository Group", imgPath, "paste.png");
		MenuItem deleteAll = getMenu("Delete-All", imgPath, "del.png");

		//set actions
		addFolderMenu.setOnAction(new FolderEventHandlerObj(wbPath, wbName, wsName, "ADD-FOLDER", rootParent, tabPane));
		pasteFolderMenu.setOnAction(new FolderEventHandlerObj(wbPath, wbName, wsName, "PASTE-FOLDER", rootParent, tabPane));
		pasteWorkbookMenu.setOnAction(new FolderEventHandlerObj(wbPath, wbName, wsName, "PASTE", rootParent, tabPane));
		deleteAll.setOnAction(new DeleteEventHandler(wbPath, wbName, wsName, "DELETE-ALL", rootParent, tabPane,treeview));


		// Base order is [add folder, delete-all], so both paste inserts below land just before or
		// at the end.
		contextMenu.getItems().addAll(addFolderMenu, deleteAll);

		//add paste menu
		File copiedFolder = FolderEventHandlerObj.getCopiedFolder();
		if (copiedFolder !=null && copiedFolder.isDirectory()) {
			contextMenu.getItems().add(1,pasteFolderMenu);
		}
		//add paste menu
		Workbook workbook = WorkbookEventHandlerObj.getWorkbook();
		// Only a held workbook enables paste here, unlike the folder menu, which also accepts a
		// held file.
		if (workbook !=null) {
			if (contextMenu.getItems().contains(pasteFolderMenu)){
				// Example: with paste-folder present the list is [add, paste-folder, delete-all]
				// of size 3, so index 3 appends at the end; without it, size 2 and index 2 also
				// appends.
				contextMenu.getItems().add(3,pasteWorkbookMenu);
			}
			else{
				contextMenu.getItems().add(2, pasteWorkbookMenu);
			}
		}
		logger.traceExit();

		return contextMenu;
	}

	private ContextMenu getDeleteContextMenu() {
		logger.traceEntry();

		// Shown whenever more than one tree item is selected; its single item hands
		// DefaultEventHandler the tree view instead of one node's names.
		ContextMenu contextMenu = new ContextMenu();


		String imgPath = "/iaf/resources/32/";
		//create menus
		MenuItem deleteWorkbookMenu = getMenu("DELETE-MULTIPLE", imgPath, "del.png");

		//set actions

		deleteWorkbookMenu.setOnAction(new DefaultEventHandler(wbPath, "DELETE-MULTIPLE", treeview));



		contextMenu.getItems().addAll(deleteWorkbookMenu);
		logger.traceExit();

		return contextMenu;
	}

	/**
	 * Menu items carry no text of their own; the name appears only as a label inside the graphic.
	 */
	private MenuItem getMenu(String menuName, String imgPath, String imgName) {
		logger.entry(" Entering getMenu method with input params "+" menuName: "+menuName+", imgPath: "+imgPath+", imgName: "+imgName);

		MenuItem newMenu = new MenuItem();

		Label newlabel = new Label(menuName);
		// The path starts with "/" and has no scheme, so JavaFX resolves it as a classpath
		// resource; a missing file fails here while the menu is being built.
		ImageView newimage = new ImageView(new Image(imgPath+imgName));
		// Icons are scaled to 15x15 regardless of their 32-pixel source folder.
		newimage.setFitHeight(15);
		newimage.setFitWidth(15);

		HBox newbox = new HBox();
		newbox.setSpacing(10);
		newbox.getChildren().addAll(newimage, newlabel);

		newMenu.setGraphic(newbox);
		logger.traceExit();

		return newMenu;
	}


}
