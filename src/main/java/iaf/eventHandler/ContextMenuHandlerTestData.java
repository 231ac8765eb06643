/*
 * Builds the right-click menu for a node of the test-data tree, choosing one of five layouts from
 * the number of selected items and from whether the node carries a sheet name, a workbook name or
 * the bare root path. getMenu gives every item an icon and label. Each item's action handler is
 * constructed with this object's path, names, root tree item and tab pane, so the handler acts on
 * the node the menu was built for. Paste entries are added only while the handler classes report a
 * held sheet, workbook, file or copied folder through their static getters, so each menu reflects
 * that state at the moment it is built.
 */
package iaf.eventHandler;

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

public class ContextMenuHandlerTestData{
	private static Logger logger = LogManager.getLogger(ContextMenuHandlerTestData.class);
	/**
	 * Path of the clicked node; it must contain "TestData", because getContextMenu cuts the path
	 * from that word onward.
	 */
	private String wbPath = null;
	private String wbName = null;
	private String wsName = null;
	CheckBoxTreeItem<String> rootParent = null;
	TabPane tabPane = null;
	/**
	 * Number of selected tree items, read again on each getContextMenu call before a menu is
	 * chosen.
	 */
	private int selected = 0;
	TreeView<String> treeview = null;

	public ContextMenuHandlerTestData(String wbPath,String wbName,String wsName,CheckBoxTreeItem<String> rootParent ,TabPane tabPane,TreeView<String> treeview){
		this.wbPath = wbPath;
		this.wbName = wbName;
		this.wsName = wsName;
		this.rootParent = rootParent;
		this.tabPane = tabPane;
		this.treeview = treeview;
	}

	/**
	 * Chooses the context menu matching the current selection.
	 */
	public ContextMenu getContextMenu(){
		logger.traceEntry();
		// The selection is read first so that a multi-selection overrides the node's own kind:
		// with two or more items selected, only the multiple-delete menu is offered, whatever was
		// right-clicked.
		selected = treeview.getSelectionModel().getSelectedItems().size();
		// Keeps wbPath from the first "TestData" onward: .../TestData gives exactly "TestData" and
		// selects the root menu, while .../TestData/A gives "TestData/A" and falls through to the
		// folder menu. A path without "TestData" makes indexOf return -1, and substring then
		// throws.
		String testDataFolderName = wbPath.substring(wbPath.indexOf("TestData"));
		if(selected >1){
			return getDeleteContextMenu();
		}else if(wsName != null && !wsName.trim().isEmpty()){
			return getSheetContextMenu();
		}else if(wbName != null && !wbName.trim().isEmpty()){
			return getWorkbookContextMenu();
		}else if(testDataFolderName.equals("TestData")){
			return getDefaultContextMenu();
		}else{
			return getFolderContextMenu();
		}
	}

	private ContextMenu getSheetContextMenu(){
		logger.traceEntry();
		ContextMenu contextMenu = new ContextMenu();
		String imgPath = "/iaf/resources/32/";
		MenuItem cutMenu = getMenu("Cut", imgPath, "cut.png");
		MenuItem copyMenu = getMenu("Copy",imgPath,"copy.png");
		MenuItem renameMenu = getMenu("Rename",imgPath,"copy.png");
		MenuItem deleteMenu = getMenu("Delete",imgPath,"del.png");
		MenuItem deleteAll = getMenu("Delete-All",imgPath,"del.png");
		MenuItem openInFileExplorerMenu = getMenu("Open In Explorer",imgPath,"openInFileExplorer.png");

		// Each item gets its own handler instance, and the instances differ only in the action
		// string passed in.
		cutMenu.setOnAction(new SheetEventHandlerTestData(wbPath, wbName, wsName, "CUT",rootParent ,tabPane));
		copyMenu.setOnAction(new SheetEventHandlerTestData(wbPath, wbName, wsName, "COPY",rootParent ,tabPane));
		renameMenu.setOnAction(new SheetEventHandlerTestData(wbPath, wbName, wsName, "RENAME",rootParent ,tabPane));
		deleteMenu.setOnAction(new SheetEventHandlerTestData(wbPath, wbName, wsName, "DELETE",rootParent ,tabPane));
		deleteAll.setOnAction(new DeleteEventHandler(wbPath, wbName, wsName, "DELETE-ALL",rootParent ,tabPane,treeview));
		openInFileExplorerMenu.setOnAction(new SheetEventHandlerTestData(wbPath, wbName, wsName, "OPENINEXPLORER",rootParent ,tabPane));
		
		contextMenu.getItems().addAll(copyMenu,deleteMenu,renameMenu,openInFileExplorerMenu);

		logger.traceExit();
		return contextMenu;
	}

	private ContextMenu getWorkbookContextMenu(){
		logger.traceEntry();
		ContextMenu contextMenu = new ContextMenu();
		String imgPath = "/iaf/resources/32/";
		MenuItem addSheetMenu = getMenu("Create Test Data",imgPath,"new.png");
		MenuItem pasteSheetMenu = getMenu("Paste Test Data",imgPath,"paste.png");
		MenuItem cutMenu = getMenu("Cut",imgPath,"cut.png");
		MenuItem copyMenu = getMenu("Copy",imgPath,"copy.png");
		MenuItem deleteMenu = getMenu("Delete",imgPath,"del.png");
		MenuItem deleteAll = getMenu("Delete-All",imgPath,"del.png");

		addSheetMenu.setOnAction(new WorkbookEventHandlerTestData(wbPath, wbName, wsName, "ADD",rootParent,tabPane));
		pasteSheetMenu.setOnAction(new WorkbookEventHandlerTestData(wbPath, wbName, wsName, "PASTE",rootParent,tabPane));
		cutMenu.setOnAction(new WorkbookEventHandlerTestData(wbPath, wbName, wsName, "CUT",rootParent,tabPane));
		copyMenu.setOnAction(new WorkbookEventHandlerTestData(wbPath, wbName, wsName, "COPY",rootParent,tabPane));
		deleteMenu.setOnAction(new WorkbookEventHandlerTestData(wbPath, wbName, wsName, "DELETE",rootParent,tabPane));
		deleteAll.setOnAction(new DeleteEventHandler(wbPath, wbName, wsName, "DELETE-ALL",rootParent ,tabPane,treeview));

		// The base order is create, copy, delete, delete-all; a held sheet inserts paste at index
		// 1, right after create.
		contextMenu.getItems().addAll(addSheetMenu,copyMenu,deleteMenu,deleteAll);


		// The static getter reflects a sheet copied or cut earlier from a sheet menu, so paste
		// appears only while one is held.
		Sheet sheetTmp = SheetEventHandlerTestData.getSheet();
		if(sheetTmp != null){
			contextMenu.getItems().add(1, pasteSheetMenu);
		}

		logger.traceExit();
		return contextMenu;
	}

	private ContextMenu getFolderContextMenu(){
		logger.traceEntry();
		ContextMenu contextMenu = new ContextMenu();
		String imgPath = "/iaf/resources/32/";
		MenuItem addFolderMenu = getMenu("Add Folder",imgPath,"new.png");
		MenuItem pasteFolderMenu = getMenu("Paste Folder",imgPath,"paste.png");
		MenuItem addWorkbookMenu = getMenu("Create Test Data",imgPath,"new.png");
		MenuItem pasteWorkbookMenu = getMenu("Paste file",imgPath,"paste.png");
		MenuItem cutMenu = getMenu("Cut",imgPath,"cut.png");
		MenuItem copyMenu = getMenu("Copy",imgPath,"copy.png");
		MenuItem renameMenu = getMenu("Rename",imgPath,"copy.png");
		MenuItem deleteMenu = getMenu("Delete",imgPath,"del.png");
		MenuItem openInFileExplorerMenu = getMenu("Open In Explorer",imgPath,"openInFileExplorer.png");

		addFolderMenu.setOnAction(new FolderEventHandlerTestData(wbPath, wbName, wsName, "ADD-FOLDER",rootParent ,tabPane));
		pasteFolderMenu.setOnAction(new FolderEventHandlerTestData(wbPath, wbName, wsName, "PASTE-FOLDER",rootParent ,tabPane));
		addWorkbookMenu.setOnAction(new FolderEventHandlerTestData(wbPath, wbName, wsName, "ADD",rootParent ,tabPane));
		pasteWorkbookMenu.setOnAction(new FolderEventHandlerTestData(wbPath, wbName, wsName, "PASTE",rootParent ,tabPane));
		cutMenu.setOnAction(new FolderEventHandlerTestData(wbPath, wbName, wsName, "CUT",rootParent ,tabPane));
		copyMenu.setOnAction(new FolderEventHandlerTestData(wbPath, wbName, wsName, "COPY",rootParent ,tabPane));
		renameMenu.setOnAction(new FolderEventHandlerTestData(wbPath, wbName, wsName, "RENAME" ,rootParent ,tabPane));
		deleteMenu.setOnAction(new FolderEventHandlerTestData(wbPath, wbName, wsName, "DELETE" ,rootParent ,tabPane));
		openInFileExplorerMenu.setOnAction(new FolderEventHandlerTestData(wbPath, wbName, wsName, "OPENINEXPLORER" ,rootParent ,tabPane));

		// The base order is add folder, create test data, copy, rename, delete, open in explorer.
		contextMenu.getItems().addAll(addFolderMenu,addWorkbookMenu,copyMenu, renameMenu,deleteMenu,openInFileExplorerMenu);

		File copiedFolder = FolderEventHandlerTestData.getCopiedFolder();
		// A held copied directory inserts Paste Folder at index 1, directly after Add Folder; a
		// held copied plain file counts toward the file paste below instead.
		if(copiedFolder != null && copiedFolder.isDirectory()){
			contextMenu.getItems().add(1, pasteFolderMenu);
		}

		Workbook workbook = WorkbookEventHandlerTestData.getWorkbook();
		// offered once, while a file or a workbook is held to paste
		if(workbook != null || FolderEventHandlerTestData.getFile() != null || (copiedFolder != null && copiedFolder.isFile())){

			// The index depends on whether Paste Folder was inserted, so that Paste file always
			// lands directly after Create Test Data: index 2 without Paste Folder, index 3 with
			// it.
			if(contextMenu.getItems().contains(pasteFolderMenu)){
				contextMenu.getItems().add(3, pasteWorkbookMenu);
			}else{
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
		MenuItem addFolderMenu = getMenu("Add Folder",imgPath,"new.png");
		MenuItem pasteFolderMenu = getMenu("Paste Folder",imgPath,"paste.png");
		MenuItem addWorkbookMenu = getMenu("Create a csv file",imgPath,"new.png");
		MenuItem pasteWorkbookMenu = getMenu("Paste TestData Group",imgPath,"paste.png");
		MenuItem deleteAll = getMenu("Delete-All",imgPath,"del.png");

		addFolderMenu.setOnAction(new FolderEventHandlerTestData(wbPath, wbName, wsName, "ADD-FOLDER",rootParent ,tabPane));
		pasteFolderMenu.setOnAction(new FolderEventHandlerTestData(wbPath, wbName, wsName, "PASTE-FOLDER",rootParent ,tabPane));
		addWorkbookMenu.setOnAction(new FolderEventHandlerTestData(wbPath, wbName, wsName, "ADD",rootParent ,tabPane));
		pasteWorkbookMenu.setOnAction(new FolderEventHandlerTestData(wbPath, wbName, wsName, "PASTE",rootParent ,tabPane));
		deleteAll.setOnAction(new DeleteEventHandler(wbPath, wbName, wsName, "DELETE-ALL",rootParent ,tabPane,treeview));

		// The root menu starts with only Add Folder and Delete-All; Paste Folder goes between them
		// when a directory is held.
		contextMenu.getItems().addAll(addFolderMenu,deleteAll);

		File copiedFolder = FolderEventHandlerTestData.getCopiedFolder();
		if(copiedFolder != null && copiedFolder.isDirectory()){
			contextMenu.getItems().add(1, pasteFolderMenu);
		}

		Workbook workbook = WorkbookEventHandlerTestData.getWorkbook();
		// Only a held workbook offers the group paste here; unlike the folder menu, a held file or
		// copied plain file is not checked.
		if(workbook != null){

			// With Paste Folder present the list has three items, so index 3 appends; without it,
			// index 2 appends to the two-item list. Either way Paste TestData Group ends the menu.
			if(contextMenu.getItems().contains(pasteFolderMenu)){
				contextMenu.getItems().add(3, pasteWorkbookMenu);
			}else{
				contextMenu.getItems().add(2, pasteWorkbookMenu);
			}

		}

		logger.traceExit();
		return contextMenu;
	}

	private ContextMenu getDeleteContextMenu(){
		logger.traceEntry();
		ContextMenu contextMenu = new ContextMenu();
		String imgPath = "/iaf/resources/32/";
		MenuItem deleteWorkbookMenu = getMenu("DELETE-MULTIPLE",imgPath,"del.png");
		// The handler gets the tree view rather than a single node, so it can act on every
		// selected item.
		deleteWorkbookMenu.setOnAction(new DefaultEventHandler(wbPath, "DELETE-MULTIPLE",treeview));
		contextMenu.getItems().addAll(deleteWorkbookMenu);
		logger.traceExit();
		return contextMenu;
	}

	/**
	 * Builds a menu item showing an icon next to its label.
	 */
	private MenuItem getMenu(String menuName,String imgPath, String imgName){
		logger.entry(" Entering getMenu method with input params "
				+ " menuName: "    + menuName
				+ ", imgPath: "    + imgPath
				+ ", imgName: "    + imgName
				);
		// The label is placed inside the graphic rather than set as the item's text.
		MenuItem newMenu = new MenuItem();
		Label newlabel = new Label(menuName);

		// The icon is loaded from imgPath + imgName, for example /iaf/resources/32/del.png. It is
		// then scaled to 15x15 so all menu icons share one size, whatever the size of the source
		// image.
		ImageView newimage = new ImageView(new Image(imgPath + imgName));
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
