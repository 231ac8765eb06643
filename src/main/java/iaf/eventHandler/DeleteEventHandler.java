/*
 * Deletes the contents of one project area (test cases, reusable blocks, test data or object
 * repository) after the user confirms. Its own tree items and editor tabs go with it. The handle
 * method asks for confirmation and checks whether the workbook is open, then picks the area from
 * the configured folder path that filePath contains and passes it to deleteMethod. deleteMethod
 * closes tabs, prunes the tree, deletes the folder on disk and then re-initializes the shared
 * iAF_UI.controller. clearTabs1 walks nested tree items recursively so that every sheet tab under
 * a workbook node is closed before that node is removed.
 */
package iaf.eventHandler;

import com.brivevik.frameworks.keyword_driven.utils.FileHandler;
import com.brivevik.frameworks.keyword_driven.utils.IAFProperties;

import iaf.iAF_UI;
import iaf.ui.control.ActionType;
import iaf.ui.control.ConfirmationDialog;
import iaf.ui.control.InformationDialog;

import java.io.File;
import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Alert;
import javafx.scene.control.CheckBoxTreeItem;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The constructor's wbPath is kept in filePath, and the workbook and sheet names go into the
 * inherited wbName and wsName fields.
 */
public class DeleteEventHandler extends BaseEventHandler implements EventHandler<ActionEvent> {
	private static Logger logger = LogManager.getLogger(SheetEventHandler.class);
	CheckBoxTreeItem<String> rootParent = null;
	TabPane tabPane = null;
	private String filePath = null;
	private TreeView<String> treeview = null;

	public DeleteEventHandler(String wbPath, String wbName, String wsName, String eventType,
			CheckBoxTreeItem<String> rootParent, TabPane tabPane, TreeView<String> treeview) {
		this.filePath = wbPath;
		this.wbName = wbName;
		this.wsName = wsName;
		this.eventType = eventType;
		this.rootParent = rootParent;
		this.tabPane = tabPane;
		this.treeview = treeview;
	}

	@Override
	public void handle(ActionEvent event) {
		logger.traceEntry("SheetEventHandler");
		ActionType response = ActionType.YES;

		// Only DELETE-ALL prompts here; any other eventType keeps response at YES and goes
		// straight to deletion.
		if (eventType.equalsIgnoreCase("DELETE-ALL")) {
			// With an empty root there is nothing to confirm, so the method returns after the
			// notice and never reaches the file-open check.
			if (rootParent.getChildren().size() == 0) {
				Alert alert = new Alert(Alert.AlertType.INFORMATION);
				alert.setTitle("Information Message");
				alert.setHeaderText(null);
				alert.setContentText("There are no items to be deleted");
				alert.showAndWait();
				return;
			} else {
				response = new ConfirmationDialog().showAlertAndWait(
						"DO YOU WANT TO " + eventType + " ITEMS ?? ", "OK", "Cancel", "/iaf/resources/DeleteAll.png");

			}
		}

		if (response == ActionType.YES) {
			decide = false;
			// The workbook is located as filePath plus separator plus wbName. If another program
			// holds it, the deletion is abandoned with a notice.
			File file2 = new File(filePath + IAFProperties.FILE_SEPARATOR + wbName);
			boolean flag = FileHandler.isFileOpen(file2);
			if (flag) {
				new InformationDialog().showAlertAndWait(
						"File is using by other programs , Please close the file and try again",
						"/iaf/resources/information1.png");
			} else {
				// The branches are tested in order and the first configured folder path found
				// inside filePath wins. A path matching none of them deletes nothing, but the
				// selection is still cleared.
				if (filePath.contains(IAFProperties.PATH_TO_TESTCASES_FOLDER)) {
					deleteMethod(IAFProperties.PATH_TO_TESTCASES_FOLDER, IAFProperties.TESTCASES_FOLDER_NAME, treeview);
				} else if (filePath.contains(IAFProperties.PATH_TO_REUSABLE_BLOCKS_FOLDER)) {
					deleteMethod(IAFProperties.PATH_TO_REUSABLE_BLOCKS_FOLDER, IAFProperties.REUSABLE_BLOCKS_FOLDER_NAME,
							treeview);
				} else if (filePath.contains(IAFProperties.PATH_TO_TESTDATA_FOLDER)) {
					deleteMethod(IAFProperties.PATH_TO_TESTDATA_FOLDER, "TestData", treeview);
				} else if (filePath.contains(IAFProperties.PATH_TO_OBJECT_REPOSITORY_FOLDER)) {
					deleteMethod(IAFProperties.PATH_TO_OBJECT_REPOSITORY_FOLDER,
							IAFProperties.OBJECT_REPOSITORY_FOLDER_NAME, treeview);
				}
				treeview.getSelectionModel().clearSelection();
			}

		}

	}

	/**
	 * The rootFolder string is matched against fixed literals ("TestCases", "reusable",
	 * "TestData", "Objects"). Anything else falls through every branch and nothing happens.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void deleteMethod(String folderPath, String rootFolder, TreeView treeview) {
		try {
			final File TC_Path = new File(IAFProperties.PATH_TO_TESTCASES_FOLDER);
			final File RU_Path = new File(IAFProperties.PATH_TO_REUSABLE_BLOCKS_FOLDER);
			final File TD_Path = new File(IAFProperties.PATH_TO_TESTDATA_FOLDER);
			final File OR_Path = new File(IAFProperties.PATH_TO_OBJECT_REPOSITORY_FOLDER);
			// Every tree item is selected and then copied into a separate list, so removing items
			// from the tree during the loop does not change the list being iterated.
			treeview.getSelectionModel().selectAll();
			ObservableList<TreeItem<String>> treeItems1 = FXCollections
					.observableArrayList(treeview.getSelectionModel().getSelectedItems());

			if (rootFolder.equals("TestCases")) {
				File destDir = new File(IAFProperties.PATH_TO_TESTCASES_FOLDER);
				if (destDir.exists()) {
					// Each item goes through the same steps: close the area's tabs, close the
					// item's own tab, clear its nested sheet tabs, detach it from its parent, and
					// delete the area's root folder.
					for (TreeItem<String> fileItem : treeItems1) {
						try {
							ObservableList<TreeItem<String>> treeList = fileItem.getChildren();
							// The tabs are iterated over a copy because tabs are removed from the
							// live list inside the loop. A tab counts as belonging to the area
							// when its id starts with the area prefix, and it is dropped from the
							// pane and from both controller lists.
							for (Tab tab : new ArrayList<>(tabPane.getTabs())) {
								if (tab.getId() != null && (tab.getId().startsWith("TestCases"))) {

									tabPane.getTabs().remove(tab);
									iAF_UI.controller.tcEditorTabs.remove(tab);
									iAF_UI.controller.list.remove(tab);

								}
							}
							iAF_UI.controller.closeTab(fileItem.getValue(), fileItem.getParent().getValue(),
									IAFProperties.PATH_TO_TESTCASES_FOLDER);
							for (TreeItem<String> item : treeList) {
								clearTabs1(item, IAFProperties.PATH_TO_TESTCASES_FOLDER);
							}
							fileItem.getParent().getChildren().remove(fileItem);
							org.apache.commons.io.FileUtils.deleteDirectory(TC_Path);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				// This runs after the loop whether or not the folder existed, so the controller
				// rebuilds its view from what is now on disk.
				iAF_UI.controller.initialize();
			} else if (rootFolder.equals("reusable")) {
				File destDirReusable = new File(IAFProperties.PATH_TO_REUSABLE_BLOCKS_FOLDER);
				if (destDirReusable.exists()) {
					for (TreeItem<String> fileItem : treeItems1) {
						try {
							ObservableList<TreeItem<String>> treeList = fileItem.getChildren();
							for (Tab tab : new ArrayList<>(tabPane.getTabs())) {
								if (tab.getId() != null && (tab.getId().startsWith("reusable"))) {

									tabPane.getTabs().remove(tab);
									iAF_UI.controller.tcEditorTabs.remove(tab);
									iAF_UI.controller.list.remove(tab);

								}
							}
							iAF_UI.controller.closeTab(fileItem.getValue(), fileItem.getParent().getValue(),
									IAFProperties.PATH_TO_REUSABLE_BLOCKS_FOLDER);
							for (TreeItem<String> item : treeList) {
								clearTabs1(item, IAFProperties.PATH_TO_REUSABLE_BLOCKS_FOLDER);
							}
							fileItem.getParent().getChildren().remove(fileItem);
							org.apache.commons.io.FileUtils.deleteDirectory(RU_Path);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				iAF_UI.controller.initialize();
			} else if (rootFolder.equals("TestData")) {
				File destDirTestData = new File(IAFProperties.PATH_TO_TESTDATA_FOLDER);
				if (destDirTestData.exists()) {
					for (TreeItem<String> fileItem : treeItems1) {
						try {
							ObservableList<TreeItem<String>> treeList = fileItem.getChildren();
							for (Tab tab : new ArrayList<>(tabPane.getTabs())) {
								if (tab.getId() != null && (tab.getId().startsWith("TestData"))) {

									tabPane.getTabs().remove(tab);
									iAF_UI.controller.tcEditorTabs.remove(tab);
									iAF_UI.controller.list.remove(tab);

								}
							}
							iAF_UI.controller.closeTab(fileItem.getValue(), fileItem.getParent().getValue(),
									IAFProperties.PATH_TO_TESTDATA_FOLDER);
							for (TreeItem<String> item : treeList) {
								clearTabs1(item, IAFProperties.PATH_TO_TESTDATA_FOLDER);
							}
							fileItem.getParent().getChildren().remove(fileItem);
							org.apache.commons.io.FileUtils.deleteDirectory(TD_Path);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				iAF_UI.controller.initialize();
			} else if (rootFolder.equals("Objects")) {
				File destDirObjects = new File(IAFProperties.PATH_TO_OBJECT_REPOSITORY_FOLDER);
				if (destDirObjects.exists()) {
					for (TreeItem<String> fileItem : treeItems1) {
						try {
							ObservableList<TreeItem<String>> treeList = fileItem.getChildren();
							for (Tab tab : new ArrayList<>(tabPane.getTabs())) {
								if (tab.getId() != null && (tab.getId().startsWith("Objects"))) {

									tabPane.getTabs().remove(tab);
									iAF_UI.controller.tcEditorTabs.remove(tab);
									iAF_UI.controller.list.remove(tab);

								}
							}
							iAF_UI.controller.closeTab(fileItem.getValue(), fileItem.getParent().getValue(),
									IAFProperties.PATH_TO_OBJECT_REPOSITORY_FOLDER);
							for (TreeItem<String> item : treeList) {
								clearTabs1(item, IAFProperties.PATH_TO_OBJECT_REPOSITORY_FOLDER);
							}
							fileItem.getParent().getChildren().remove(fileItem);
							org.apache.commons.io.FileUtils.deleteDirectory(OR_Path);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				iAF_UI.controller.initialize();
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}

	}

	/**
	 * Recursively closes the tabs of workbook sheets below item. filePath grows one folder level
	 * per recursion step and is passed to closeTab.
	 */
	private void clearTabs1(TreeItem<String> item, String filePath) {

		logger.traceEntry();

		ObservableList<TreeItem<String>> treeListTmp = item.getChildren();

		String wbNameTmp;
		String sheetNameTmp;
		String filePath1 = "";
		// The children are iterated over a copy because sheet items are removed from item during
		// the loop.
		for (TreeItem<String> itemTmp : new ArrayList<>(treeListTmp)) {

			// A leaf whose parent's name ends in .xls or .xlsx is taken to be a sheet, and its
			// parent is taken to be the workbook.
			if (itemTmp.isLeaf() && (itemTmp.getParent().getValue().endsWith(".xls")
					|| itemTmp.getParent().getValue().endsWith(".xlsx"))) {

				wbNameTmp = itemTmp.getParent().getValue();
				sheetNameTmp = itemTmp.getValue().toString();

				iAF_UI.controller.closeTab(sheetNameTmp, wbNameTmp, filePath);
				item.getChildren().remove(itemTmp);

			} else {
				// Everything else recurses. The path is extended with item's own name, not the
				// child's, for example "C:\TC" plus item "Login" gives "C:\TC\Login". A non-sheet
				// leaf recurses too, but it has no children, so nothing happens.
				filePath1 = "";
				filePath1 = filePath + "\\" + item.getValue();
				clearTabs1(itemTmp, filePath1);
			}
		}
		logger.traceExit();
	}

}
