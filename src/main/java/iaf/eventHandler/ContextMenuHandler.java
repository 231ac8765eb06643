/*
 * Builds the right-click menu for a node in a tree of test workbooks, sheets and folders. The menu
 * shape depends on how many items are selected and on which of the sheet name, workbook name and
 * path the handler was built with. getContextMenu is the only public entry and hands off to one
 * private builder. Each builder makes its items through getMenu and wires each to an event handler
 * that gets the same path, names, tree root and tab pane plus an action keyword. Paste items are
 * added only while clipboard state read statically from SheetEventHandler, WorkbookEventHandler or
 * FolderEventHandler holds something, so a menu reflects the clipboard as it stood when the menu
 * was built.
 */
package iaf.eventHandler;

import com.brivevik.frameworks.keyword_driven.utils.IAFProperties;

import java.io.File;

import javafx.scene.Node;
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

public class ContextMenuHandler {

	private static Logger logger = LogManager.getLogger(ContextMenuHandler.class);
	/**
	 * The path and names of the clicked node; a null or blank sheet or workbook name is how
	 * getContextMenu tells which kind of node it is.
	 */
	private String wbPath = null;
	private String wbName = null;
	private String wsName = null;
	/**
	 * The tree root and tab pane are not used here; they are only passed on to every event
	 * handler.
	 */
	CheckBoxTreeItem<String> rootParent = null;
	TabPane tabPane = null;
	/**
	 * Number of selected tree items, refreshed on each getContextMenu call.
	 */
	private int selected = 0;
	/**
	 * Supplies the selection count, and its id picks the create label in the folder menu; it is
	 * also handed to the delete handlers.
	 */
	TreeView<String> treeview = null;

	public ContextMenuHandler(String wbPath, String wbName, String wsName, CheckBoxTreeItem<String> rootParent,
			TabPane tabPane, TreeView<String> treeview) {

		// wbPath must be non-null, since getContextMenu calls contains on it; the other values are
		// stored as given, without checks.
		this.wbPath = wbPath;
		this.wbName = wbName;
		this.wsName = wsName;
		this.rootParent = rootParent;
		this.tabPane = tabPane;
		this.treeview = treeview;
	}

	public ContextMenu getContextMenu() {
		logger.traceEntry();
		ContextMenu menu = null;
		// Read fresh on every call; any selection of more than one item overrides the node's own
		// kind.
		selected = treeview.getSelectionModel().getSelectedItems().size();
		String testFolderpath = "", reusableFolderpath = "";
		if (wbPath.contains(IAFProperties.TESTCASES_FOLDER_NAME)) {
			// Keeps the path from the first occurrence of the folder name onward, so the result
			// equals the bare folder name only when the path ends right there. For example, a path
			// ending in that folder gives exactly its name and leads to the default menu, while
			// the same path plus "/Login" gives the name plus "/Login" and leads to the folder
			// menu.
			testFolderpath = wbPath.substring(wbPath.indexOf(IAFProperties.TESTCASES_FOLDER_NAME)); 
		} else {
			// A path without the test-cases folder name must contain the reusable-blocks folder
			// name, or indexOf returns -1 and substring throws.
			reusableFolderpath = wbPath.substring(wbPath.indexOf(IAFProperties.REUSABLE_BLOCKS_FOLDER_NAME));
		}
		// The order of checks sets precedence: multi-selection, then sheet, then workbook, then
		// root folder, then any other folder, so a node with both names set gets the sheet menu.
		if (selected > 1) {
			menu = getDeleteContextMenu();
		} else if (wsName != null && !wsName.trim().isEmpty()) {
			// sheet Context Menu
			menu = getSheetContextMenu();
		} else if (wbName != null && !wbName.trim().isEmpty()) {
			menu = getWorkbookContextMenu();
		} else if (testFolderpath.equals(IAFProperties.TESTCASES_FOLDER_NAME)
				|| reusableFolderpath.equals(IAFProperties.REUSABLE_BLOCKS_FOLDER_NAME)) {
			// root folder: default Context Menu
			menu = getDefaultContextMenu();
		} else {
			menu = getFolderContextMenu();
		}
		return menu;

	}

	/*
	 * Sheet context menu
	 */
	private ContextMenu getSheetContextMenu() {
		logger.traceEntry();
		ContextMenu contextMenu = new ContextMenu();

		// Create menu items.
		String imgPath = "/iaf/resources/32/";

		MenuItem cutMenu = getMenu("Cut", imgPath, "cut.png");
		MenuItem copyMenu = getMenu("Copy", imgPath, "copy.png");
		MenuItem deleteMenu = getMenu("Delete", imgPath, "del.png");
		MenuItem reNameMenu = getMenu("Rename", imgPath, "copy.png");
		MenuItem openInFileExplorerMenu = getMenu("Open In Explorer", imgPath, "openInFileExplorer.png");

		// Each item gets its own SheetEventHandler that differs only in the action keyword.
		cutMenu.setOnAction(new SheetEventHandler(wbPath, wbName, wsName, "CUT", rootParent, tabPane));
		copyMenu.setOnAction(new SheetEventHandler(wbPath, wbName, wsName, "COPY", rootParent, tabPane));
		deleteMenu.setOnAction(new SheetEventHandler(wbPath, wbName, wsName, "DELETE", rootParent, tabPane));
		reNameMenu.setOnAction(new SheetEventHandler(wbPath, wbName, wsName, "RENAME", rootParent, tabPane));
		openInFileExplorerMenu
				.setOnAction(new SheetEventHandler(wbPath, wbName, wsName, "OPENINEXPLORER", rootParent, tabPane));

		// Add menu items to context menu.
		contextMenu.getItems().addAll(copyMenu, reNameMenu, deleteMenu, openInFileExplorerMenu);
		logger.traceExit();
		return contextMenu;

	}

	/*
	 * Test Case context menu
	 */
	private ContextMenu getWorkbookContextMenu() {
		logger.traceEntry();
		ContextMenu contextMenu = new ContextMenu();

		// Create menu items.
		String imgPath = "/iaf/resources/32/";
		MenuItem addSheetMenu = getMenu("Create TestCase", imgPath, "new.png");
		MenuItem pasteSheetMenu = getMenu("Paste TestCase", imgPath, "paste.png");
		MenuItem cutMenu = getMenu("Cut", imgPath, "cut.png");
		MenuItem copyMenu = getMenu("Copy", imgPath, "copy.png");
		MenuItem reNameMenu = getMenu("Rename", imgPath, "copy.png");
		MenuItem deleteMenu = getMenu("Delete", imgPath, "del.png");
		MenuItem deleteAll = getMenu("Delete-All", imgPath, "del.png");

		addSheetMenu.setOnAction(new WorkbookEventHandler(wbPath, wbName, wsName, "ADD", rootParent, tabPane));
		pasteSheetMenu.setOnAction(new WorkbookEventHandler(wbPath, wbName, wsName, "PASTE", rootParent, tabPane));
		cutMenu.setOnAction(new WorkbookEventHandler(wbPath, wbName, wsName, "CUT", rootParent, tabPane));
		reNameMenu.setOnAction(new WorkbookEventHandler(wbPath, wbName, wsName, "RENAME", rootParent, tabPane));
		copyMenu.setOnAction(new WorkbookEventHandler(wbPath, wbName, wsName, "COPY", rootParent, tabPane));
		deleteMenu.setOnAction(new WorkbookEventHandler(wbPath, wbName, wsName, "DELETE", rootParent, tabPane));
		// Delete-All uses DeleteEventHandler, which unlike the workbook handlers also receives the
		// tree view.
		deleteAll.setOnAction(
				new DeleteEventHandler(wbPath, wbName, wsName, "DELETE-ALL", rootParent, tabPane, treeview));

		// Add menu items to context menu.
		contextMenu.getItems().addAll(addSheetMenu, reNameMenu, copyMenu, deleteMenu, deleteAll);
		// Paste is inserted at index 1, directly after Create TestCase, and only while
		// SheetEventHandler holds a sheet.
		Sheet sheetTmp = SheetEventHandler.getSheet();
		if (sheetTmp != null) {
			contextMenu.getItems().add(1, pasteSheetMenu);
		}
		logger.traceExit();
		return contextMenu;

	}

	/* 
	* Folder Conext Menu
	*/
	private ContextMenu getFolderContextMenu() {
		logger.traceEntry();
		ContextMenu contextMenu = new ContextMenu();

		// Create menu items.
		String imgPath = "/iaf/resources/32/";
		MenuItem addFolderMenu = getMenu("Add Folder", imgPath, "new.png");
		MenuItem pasteFolderMenu = getMenu("Paste Folder", imgPath, "paste.png");

		MenuItem addWorkbookMenu = null;
		// Any tree id other than TestCaseTreeView, compared without case, gets the reusable label.
		if (treeview.getId().equalsIgnoreCase("TestCaseTreeView")) {
			addWorkbookMenu = getMenu("Create Test Case", imgPath, "new.png");
		} else {
			addWorkbookMenu = getMenu("Create Reusable", imgPath, "new.png");
		}
		MenuItem pasteWorkbookMenu = getMenu("Paste file", imgPath, "paste.png");
		MenuItem reNameMenu = getMenu("Rename", imgPath, "copy.png");
		MenuItem cutMenu = getMenu("Cut", imgPath, "cut.png");
		MenuItem copyMenu = getMenu("Copy", imgPath, "copy.png");
		MenuItem deleteMenu = getMenu("Delete", imgPath, "del.png");
		MenuItem openInFileExplorerMenu = getMenu("Open In Explorer", imgPath, "openInFileExplorer.png");

		addFolderMenu
				.setOnAction(new FolderEventHandler(wbPath, wbName, wsName, "ADD-FOLDER", rootParent, tabPane));
		pasteFolderMenu
				.setOnAction(new FolderEventHandler(wbPath, wbName, wsName, "PASTE-FOLDER", rootParent, tabPane));
		addWorkbookMenu.setOnAction(new FolderEventHandler(wbPath, wbName, wsName, "ADD", rootParent, tabPane));
		pasteWorkbookMenu.setOnAction(new FolderEventHandler(wbPath, wbName, wsName, "PASTE", rootParent, tabPane));
		reNameMenu.setOnAction(new FolderEventHandler(wbPath, wbName, wsName, "RENAME-FOLDER", rootParent, tabPane));
		cutMenu.setOnAction(new FolderEventHandler(wbPath, wbName, wsName, "CUT", rootParent, tabPane));
		copyMenu.setOnAction(new FolderEventHandler(wbPath, wbName, wsName, "COPY", rootParent, tabPane));
		deleteMenu.setOnAction(new FolderEventHandler(wbPath, wbName, wsName, "DELETE", rootParent, tabPane));
		openInFileExplorerMenu
				.setOnAction(new FolderEventHandler(wbPath, wbName, wsName, "OPENINEXPLORER", rootParent, tabPane));

		// Add menu items to context menu.
		contextMenu.getItems().addAll(addFolderMenu, addWorkbookMenu, copyMenu,
				reNameMenu, deleteMenu, openInFileExplorerMenu);

		// Paste Folder appears only when the copied entry is a directory, and it goes right after
		// Add Folder.
		File copiedFolder = FolderEventHandler.getCopiedFolder();
		if (copiedFolder != null) {
			if (copiedFolder.isDirectory()) {
				contextMenu.getItems().add(1, pasteFolderMenu);
			}
		}
		Workbook workbook = WorkbookEventHandler.getWorkbook();
		// Paste file is offered once, while a file or a workbook is held to paste.
		if (workbook != null || FolderEventHandler.getFile() != null || (copiedFolder != null && copiedFolder.isFile())) {
			// With Paste Folder present the list starts Add Folder, Paste Folder, create item, so
			// index 3 is used; without it, index 2. Either way Paste file lands right after the
			// create item.
			if (contextMenu.getItems().contains(pasteFolderMenu)) {
				contextMenu.getItems().add(3, pasteWorkbookMenu);
			} else {
				contextMenu.getItems().add(2, pasteWorkbookMenu);
			}
		}

		logger.traceExit();
		return contextMenu;

	}

	/* default Conext Menu
	*/
	private ContextMenu getDefaultContextMenu() {
		logger.traceEntry();
		ContextMenu contextMenu = new ContextMenu();

		// Create menu items.
		String imgPath = "/iaf/resources/32/";
		MenuItem addFolderMenu = getMenu("Add Folder", imgPath, "new.png");
		MenuItem pasteFolderMenu = getMenu("Paste Folder", imgPath, "paste.png");
		MenuItem addWorkbookMenu = getMenu("Create Test Suite", imgPath, "new.png");
		MenuItem pasteWorkbookMenu = getMenu("Paste Test Suite", imgPath, "paste.png");
		MenuItem deleteAll = getMenu("Delete-All", imgPath, "del.png");

		addFolderMenu
				.setOnAction(new FolderEventHandler(wbPath, wbName, wsName, "ADD-FOLDER", rootParent, tabPane));
		pasteFolderMenu
				.setOnAction(new FolderEventHandler(wbPath, wbName, wsName, "PASTE-FOLDER", rootParent, tabPane));
		addWorkbookMenu.setOnAction(new FolderEventHandler(wbPath, wbName, wsName, "ADD", rootParent, tabPane));
		pasteWorkbookMenu.setOnAction(new FolderEventHandler(wbPath, wbName, wsName, "PASTE", rootParent, tabPane));
		deleteAll.setOnAction(
				new DeleteEventHandler(wbPath, wbName, wsName, "DELETE-ALL", rootParent, tabPane, treeview));
		// Add menu items to context menu.
		contextMenu.getItems().addAll(addFolderMenu, deleteAll);

		// As in the folder menu, only a copied directory enables Paste Folder.
		File copiedFolder = FolderEventHandler.getCopiedFolder();
		if (copiedFolder != null) {
			if (copiedFolder.isDirectory()) {
				contextMenu.getItems().add(1, pasteFolderMenu);
			}
		}
		Workbook workbook = WorkbookEventHandler.getWorkbook();
		// Only a held workbook enables paste here, unlike the folder menu, which also accepts a
		// held file.
		if (workbook != null) {
			// The list is Add Folder, optional Paste Folder, Delete-All, so index 3 or 2 both
			// equal the list size and Paste Test Suite is appended last.
			if (contextMenu.getItems().contains(pasteFolderMenu)) {
				contextMenu.getItems().add(3, pasteWorkbookMenu);
			} else {
				contextMenu.getItems().add(2, pasteWorkbookMenu);
			}
		}
		logger.traceExit();
		return contextMenu;

	}

	/*
	 * Delete multiple test case
	 * context menu
	*/
	private ContextMenu getDeleteContextMenu() {
		logger.traceEntry();
		ContextMenu contextMenu = new ContextMenu();

		// Create menu items.
		String imgPath = "/iaf/resources/32/";
		// The only menu shown for a multi-selection, holding one item.
		MenuItem deleteWorkbookMenu = getMenu("DELETE-MULTIPLE", imgPath, "del.png");
		// DefaultEventHandler receives only the path and the tree, not the workbook or sheet
		// names.
		deleteWorkbookMenu.setOnAction(new DefaultEventHandler(wbPath, "DELETE-MULTIPLE", treeview));
		// Add menu items to context menu.
		contextMenu.getItems().addAll(deleteWorkbookMenu);
		logger.traceExit();
		return contextMenu;

	}

	private MenuItem getMenu(String menuName, String imgPath, String imgName) {
		logger.entry(" Entering getMenu method with input params "+" menuName: " + menuName + ", imgPath: " + imgPath
				+ ", imgName: " + imgName);
		
		// The item's own text is left unset; the visible label sits in the graphic beside the
		// icon.
		MenuItem newMenu = new MenuItem();
		Label newlabel = new Label(menuName);
		// JavaFX resolves a string without a URL scheme against the classpath, so imgPath is a
		// resource root, and the image loads as soon as it is constructed.
		ImageView newimage = new ImageView(new Image(imgPath + imgName));
		// Icons are fitted to 15 by 15 pixels, whatever their source size.
		newimage.setFitHeight(15);
		newimage.setFitWidth(15);
		HBox newbox = new HBox();
		// Leaves a 10 pixel gap between the icon and the label.
		newbox.setSpacing(10);

		newbox.getChildren().addAll(newimage, newlabel);
		newMenu.setGraphic(newbox);
		logger.traceExit();
		return newMenu;
	}

}
