package iaf.eventHandler;

import com.brivevik.frameworks.keyword_driven.utils.IAFProperties;

import iaf.iAF_UI;
import iaf.ui.control.InformationDialog;

import java.io.File;
import java.text.Normalizer;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.CheckBoxTreeItem;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * Base of the Test Cases and Reusable trees' event handlers, and of the controller.
 * Per instance it holds the data of the tree node a handler works on (wbPath: folder path,
 * wbName: workbook or csv folder name, wsName: sheet or csv name) and the handler's event type.
 * Per class it holds the one-slot clipboard of these two trees: a copied csv file, a copied
 * folder and a copied workbook.
 * BaseEventHandlerTestData and BaseEventHandlerObj have the same members for their own trees.
 */
public class BaseEventHandler {
	private static Logger logger = LogManager.getLogger(BaseEventHandler.class);
	private static final EventHandlerClipboard clipboard = new EventHandlerClipboard();

	protected String wbPath = null;
	protected String wbName = null;
	protected String wsName = null;
	protected String eventType = null;
	/** Set to false by the handlers when an action goes ahead or a dialog is cancelled. */
	protected boolean decide = false;

	/**
	 * Touches no JavaFX, since the command line run creates the controller without a UI.
	 */
	public BaseEventHandler() {
	}

	public static File getFile() {
		return clipboard.file;
	}

	public static void setFile(File file) {
		clipboard.file = file;
	}

	public static File getCopiedFolder() {
		return clipboard.copiedFolder;
	}

	public static void setCopiedFolder(File copiedFolder) {
		clipboard.copiedFolder = copiedFolder;
	}

	public static Workbook getWorkbook() {
		return clipboard.workbook;
	}

	public static void setWorkbook(Workbook workbook) {
		clipboard.workbook = workbook;
	}

	/** The workbook's name is not kept: nothing reads it. */
	public static void setWorkbookName(String workbookName) {
	}

	/** Nothing stores a sheet, so none is held and the "Paste ..." sheet items are not offered. */
	public static Sheet getSheet() {
		return null;
	}

	public static String getSheetName() {
		return null;
	}

	/**
	 * Empties the clipboard slots whose flag is true: the copied sheet and csv file, the copied
	 * workbook, the copied folder. The csv file goes with the sheet (first flag), so the fourth
	 * flag has no slot of its own.
	 */
	public static void clearData(boolean sheet, boolean workbook, boolean folder, boolean file) {
		logger.traceEntry("sheet: {}, workbook: {}, folder: {}, file: {}", sheet, workbook, folder, file);
		clipboard.clear(sheet, workbook, folder);
		logger.traceExit();
	}

	/**
	 * Keys of the Test Cases, Reusable, Test Data and Object Repository trees. Each runs the
	 * handler of the context menu item it stands for, on the selected node:
	 * Delete - Delete (DELETE-MULTIPLE when several items are selected), Ctrl+C - Copy,
	 * Ctrl+V - Paste Folder, or Paste file when no folder is held, F2 - Rename.
	 * The controller adds this handler again on every tree rebuild, so one key can arrive here
	 * several times; the first call consumes it and the others leave a consumed event alone.
	 */
	public void handleKeyEvent(TreeView<String> treeview, KeyEvent event) {
		if (event.getEventType() != KeyEvent.KEY_PRESSED || event.isConsumed()) {
			return;
		}
		String action = getKeyAction(event);
		String treeDir = getTreeDirectory(treeview);
		if (action == null || treeDir == null) {
			return;
		}
		logger.traceEntry("tree: {}, action: {}", treeview.getId(), action);
		EventHandler<ActionEvent> handler = getKeyHandler(treeview, treeDir, action);
		if (handler != null) {
			event.consume();
			// As for the context menus, nothing is changed while an execution runs.
			if (iAF_UI.controller != null && iAF_UI.controller.isExecutionUnderWay()) {
				new InformationDialog().showAlertAndWait("Execution under progress...", "/iaf/resources/information1.png");
			} else {
				handler.handle(new ActionEvent(treeview, treeview));
			}
		}
		logger.traceExit();
	}

	/**
	 * The context menu action a key stands for, or null.
	 */
	private String getKeyAction(KeyEvent event) {
		if (event.getCode() == KeyCode.DELETE) {
			return "DELETE";
		} else if (event.getCode() == KeyCode.F2) {
			return "RENAME";
		} else if (event.isShortcutDown() && event.getCode() == KeyCode.C) {
			return "COPY";
		} else if (event.isShortcutDown() && event.getCode() == KeyCode.V) {
			return "PASTE";
		}
		return null;
	}

	/**
	 * The folder a tree shows, from the tree's fx:id, as the controller passes it to setTreeview;
	 * null for the trees without these context menus.
	 */
	private String getTreeDirectory(TreeView<String> treeview) {
		String id = treeview.getId();
		if ("TestCaseTreeView".equals(id)) {
			return new File(Normalizer.normalize(IAFProperties.PATH_TO_TESTCASES_FOLDER, Normalizer.Form.NFD)).toString();
		} else if ("ReusableTreeView".equals(id)) {
			return new File(IAFProperties.PATH_TO_REUSABLE_BLOCKS_FOLDER).toString();
		} else if ("TestDataTreeView".equals(id)) {
			return new File(IAFProperties.PATH_TO_TESTDATA_FOLDER).toString();
		} else if ("RepositoryTreeView".equals(id)) {
			return new File(IAFProperties.PATH_TO_OBJECT_REPOSITORY_FOLDER).toString();
		}
		return null;
	}

	/**
	 * Builds the node data the way the controller does for a right-click, and returns the handler
	 * the node's context menu has for the action, or null when that menu offers none.
	 */
	@SuppressWarnings("unchecked")
	private EventHandler<ActionEvent> getKeyHandler(TreeView<String> treeview, String treeDir, String action) {
		TreeItem<String> root = treeview.getRoot();
		TreeItem<String> selectedItem = treeview.getSelectionModel().getSelectedItem();
		// A filtered tree holds plain TreeItems and gets no context menu either.
		if (!(root instanceof CheckBoxTreeItem)) {
			return null;
		}
		String dirPath = treeDir;
		String nodeWbName = null;
		String sheetName = null;
		String curDir = null;
		CheckBoxTreeItem<String> rootParent = (CheckBoxTreeItem<String>) root;
		if (selectedItem != null) {
			TreeItem<String> parent = selectedItem.getParent();
			if (!(parent instanceof CheckBoxTreeItem)) {
				return null;
			}
			rootParent = (CheckBoxTreeItem<String>) parent;
			String selectedItemVal = selectedItem.getValue();
			if (selectedItem.isLeaf() && selectedItemVal.contains(".csv")) {
				sheetName = selectedItemVal;
				nodeWbName = parent.getValue();
				if (parent == root) {
					// A csv directly in the tree's folder: that folder is its "workbook".
					dirPath = new File(treeDir).getParent();
					nodeWbName = new File(treeDir).getName();
				}
				parent = parent.getParent();
			} else if (!selectedItem.isLeaf() && (selectedItemVal.endsWith(".xls") || selectedItemVal.endsWith(".xlsx"))) {
				nodeWbName = selectedItemVal;
			} else {
				curDir = selectedItemVal;
			}
			String tmpPath = "";
			for (; parent != null && parent != root; parent = parent.getParent()) {
				tmpPath = (IAFProperties.FILE_SEPARATOR + parent.getValue()) + tmpPath;
			}
			if (curDir != null) {
				tmpPath += IAFProperties.FILE_SEPARATOR + curDir;
			}
			dirPath += tmpPath;
		}

		String treeId = treeview.getId();
		boolean testData = "TestDataTreeView".equals(treeId);
		boolean objects = "RepositoryTreeView".equals(treeId);

		// A multiple selection offers only DELETE-MULTIPLE.
		if (treeview.getSelectionModel().getSelectedItems().size() > 1) {
			return action.equals("DELETE") ? new DefaultEventHandler(dirPath, "DELETE-MULTIPLE", treeview) : null;
		}
		// csv (sheet) menu: Copy, Rename, Delete
		if (sheetName != null) {
			if (action.equals("PASTE")) {
				return null;
			} else if (testData) {
				return new SheetEventHandlerTestData(dirPath, nodeWbName, sheetName, action, rootParent, null);
			} else if (objects) {
				return new SheetEventHandlerObj(dirPath, nodeWbName, sheetName, action, rootParent, null);
			}
			return new SheetEventHandler(dirPath, nodeWbName, sheetName, action, rootParent, null);
		}
		// workbook menu: Copy, Delete, Paste while a sheet is held; Rename in the test case trees
		if (nodeWbName != null) {
			if (action.equals("RENAME") && (testData || objects)) {
				return null;
			} else if (action.equals("PASTE")) {
				Sheet heldSheet = testData ? BaseEventHandlerTestData.getSheet()
						: objects ? BaseEventHandlerObj.getSheet() : getSheet();
				if (heldSheet == null) {
					return null;
				}
			}
			if (testData) {
				return new WorkbookEventHandlerTestData(dirPath, nodeWbName, sheetName, action, rootParent, null);
			} else if (objects) {
				return new WorkbookEventHandlerObj(dirPath, nodeWbName, sheetName, action, rootParent, null);
			}
			return new WorkbookEventHandler(dirPath, nodeWbName, sheetName, action, rootParent, null);
		}
		// folder menu: Copy, Rename, Delete, Paste Folder, Paste file; the tree's own folder (no
		// selection) offers only Paste Folder
		if (curDir != null && !new File(dirPath).isDirectory()) {
			return null;
		}
		String folderAction = action;
		if (action.equals("PASTE")) {
			File heldFolder = testData ? BaseEventHandlerTestData.getCopiedFolder()
					: objects ? BaseEventHandlerObj.getCopiedFolder() : getCopiedFolder();
			File heldFile = testData ? BaseEventHandlerTestData.getFile()
					: objects ? BaseEventHandlerObj.getFile() : getFile();
			if (heldFolder != null && heldFolder.isDirectory()) {
				folderAction = "PASTE-FOLDER";
			} else if (heldFile == null || curDir == null) {
				return null;
			}
		} else if (curDir == null) {
			return null;
		} else if (action.equals("RENAME") && !testData && !objects) {
			folderAction = "RENAME-FOLDER";
		}
		if (testData) {
			return new FolderEventHandlerTestData(dirPath, nodeWbName, sheetName, folderAction, rootParent, null);
		} else if (objects) {
			return new FolderEventHandlerObj(dirPath, nodeWbName, sheetName, folderAction, rootParent, null);
		}
		return new FolderEventHandler(dirPath, nodeWbName, sheetName, folderAction, rootParent, null);
	}
}
