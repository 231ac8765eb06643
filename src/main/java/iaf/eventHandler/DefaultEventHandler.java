/*
 * Deletes the files and folders behind every selected tree item after the user confirms a multiple
 * delete, then removes the matching tree nodes and open tabs. handle picks the base folder and the
 * root node name by checking which configured folder path the stored path contains.
 * deleteWbWsFRequestFiles then rebuilds each item's disk path from its tree ancestors beneath that
 * root, and deletes a .csv leaf as a file and anything else as a directory. Deletion stops at the
 * first file or folder reported as open.
 */
package iaf.eventHandler;

import com.brivevik.frameworks.keyword_driven.utils.FileHandler;
import com.brivevik.frameworks.keyword_driven.utils.IAFProperties;

import iaf.iAF_UI;
import iaf.ui.control.ActionType;
import iaf.ui.control.ConfirmationDialog;
import iaf.ui.control.InformationDialog;

import java.io.File;
import java.io.IOException;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;

import org.apache.commons.io.FileUtils;

public class DefaultEventHandler extends BaseEventHandler implements EventHandler<ActionEvent>{

	/**
	 * Path of the node the menu was opened on; it is used only to decide which root folder the
	 * selection belongs to.
	 */
	private String filePath = null;
	private TreeView<String> treeview = null;


	/**
	 * @param wbPath
	 *            file path.
	 * @param eventType
	 *            Event Type.
	 * @param treeview
	 *            treeview Object.
	 */
	public DefaultEventHandler(final String wbPath, final String eventType,
			final TreeView<String> treeview) {
		this.filePath = wbPath;
		this.eventType = eventType;
		this.treeview = treeview;

	}

	/**
	 * @param event
	 *            the triggering action event.
	 */
	@Override
	public void handle(final ActionEvent event) {
		// Defaults to YES, so any event type other than DELETE-MULTIPLE deletes without asking.
		ActionType response = ActionType.YES;
		if (eventType.equalsIgnoreCase(("DELETE-MULTIPLE"))) {
			response = new ConfirmationDialog().showAlertAndWait(
					"Do you want to " + eventType + " selected items  ? ", "Ok",
					"Cancel", "/iaf/resources/delete.png");
		}
		if (response == ActionType.YES) {
			// The checks run in this order, so the first configured folder path contained in
			// filePath decides the base folder and root name; the test data root name is passed as
			// the literal "TestData".
			if (filePath.contains(IAFProperties.PATH_TO_TESTCASES_FOLDER)) {
				deleteWbWsFRequestFiles(IAFProperties.PATH_TO_TESTCASES_FOLDER,
						IAFProperties.TESTCASES_FOLDER_NAME);
			}
			else if (filePath.contains(IAFProperties.PATH_TO_REUSABLE_BLOCKS_FOLDER)) {
				deleteWbWsFRequestFiles(IAFProperties.PATH_TO_REUSABLE_BLOCKS_FOLDER,
						IAFProperties.REUSABLE_BLOCKS_FOLDER_NAME);
			}   else if (filePath.contains(IAFProperties.PATH_TO_TESTDATA_FOLDER)) {  
				deleteWbWsFRequestFiles(IAFProperties.PATH_TO_TESTDATA_FOLDER,
						"TestData");
			}else if (filePath.contains(IAFProperties.PATH_TO_OBJECT_REPOSITORY_FOLDER)) {  
				deleteWbWsFRequestFiles(IAFProperties.PATH_TO_OBJECT_REPOSITORY_FOLDER,
						IAFProperties.OBJECT_REPOSITORY_FOLDER_NAME);
			}
			// The selection is cleared after deleting, including when deletion stopped early on an
			// open file.
			treeview.getSelectionModel().clearSelection();
		}

	}

	/**
	 * Deletes the files and folders of all selected tree items.
	 *
	 * @param folderPath
	 *            folder path.
	 * @param rootFolder
	 *            name of the root tree node.
	 */
	public void deleteWbWsFRequestFiles(final String folderPath,
			final String rootFolder) {
		// The selection is copied so that removing tree items below does not change the list being
		// iterated.
		ObservableList<TreeItem<String>> selectedItems = FXCollections
				.observableArrayList(treeview.getSelectionModel()
						.getSelectedItems());

		for (TreeItem<String> fileItem : selectedItems) {

			String filePathToFolder = folderPath;

			// Build the folder path from the item's ancestors below the root
			TreeItem<String> trItem = new TreeItem<String>();
			String folderNames = "";
			// Every selected item needs a parent; the root item itself is skipped here.
			trItem = fileItem.getParent();
			if (trItem == null) {
				continue;
			}
			folderNames = trItem.getValue();
			String relativePath = "";
			String slash = IAFProperties.FILE_SEPARATOR;
			String[] pathParts = null;
			int i = 0;
			// When the parent is the root node, its name adds nothing, and folderNames stays
			// empty.
			if (folderNames.equals(rootFolder)) {
				folderNames = "";
			}
			// Collects ancestor names from the parent upwards, stopping below the root node. For
			// TestData > A > B > x.csv this yields "B,A", which is reversed below into "A/B" and
			// appended to folderPath.
			while (trItem != null && trItem.getParent() != null
					&& !trItem.getParent().getValue().equalsIgnoreCase(rootFolder)) {
				trItem = trItem.getParent();
				folderNames = folderNames + "," + trItem.getValue();
			}
			// For an item directly under the root, folderNames stays empty and pathParts stays
			// null, so the item is looked up directly in folderPath.
			if (!folderNames.equals("")) {
				pathParts = folderNames.trim().split(",");
			}
			if (pathParts != null) {
				i = pathParts.length - 1;
				while (i >= 0) {
					// The last part appended gets no trailing separator, so a path such as A/B
					// ends without one.
					if (i == 0) {
						slash = "";
					}
					relativePath = relativePath + pathParts[i--] + slash;
				}
				filePathToFolder = filePathToFolder + IAFProperties.FILE_SEPARATOR + relativePath;
				if (filePathToFolder.endsWith(IAFProperties.FILE_SEPARATOR)) {
					filePathToFolder = filePathToFolder
							.substring(0, filePathToFolder.length() - 1);
				}
			} else {
				if (trItem.getParent() != null
						&& !trItem.getValue().equalsIgnoreCase(rootFolder)
						&& trItem.getParent().getValue()
						.equalsIgnoreCase(rootFolder)
						&& !(trItem.getValue().endsWith(".csv"))) {
					filePathToFolder = filePathToFolder + IAFProperties.FILE_SEPARATOR
							+ trItem.getValue();
				}

			}

			// Only a leaf whose name ends in .csv is treated as a single file; folders, and leaves
			// with other names, go to the directory branch.
			if (fileItem != null && fileItem.isLeaf()
					&& fileItem.getValue().endsWith(".csv")) {
				File csvFile = new File(filePathToFolder
						+ IAFProperties.FILE_SEPARATOR
						+ fileItem.getValue());
				if (csvFile.exists()) {
					if (FileHandler.isFileOpen(csvFile)) {
						new InformationDialog().showAlertAndWait(
								csvFile.getName()
								+ " file is in use by other programs , Please close the file and try again", "/iaf/resources/information1.png");
						// Returning here abandons the remaining selected items, including any
						// after this file; items already deleted stay deleted.
						return;
					} else {
						// The tab is closed and the tree node removed only when the file existed;
						// a missing file leaves its node in the tree.
						FileUtils.deleteQuietly(csvFile);
						iAF_UI.controller.closeTab(fileItem.getValue(), fileItem.getParent().getValue(), filePathToFolder);
						fileItem.getParent().getChildren().remove(fileItem);
					}
				}

			} else {
				filePathToFolder = filePathToFolder + IAFProperties.FILE_SEPARATOR
						+ fileItem.getValue();

				File destDir = new File(filePathToFolder);
				if (destDir.exists()) {
					if (FileHandler.isDirFileOpen(destDir)) {
						new InformationDialog("Warn").showAlertAndWait("File is in use by other programs , Please close the file and try again", "/iaf/resources/information1.png");
						return;
					} else {
						try {
							// A failed delete is only printed, and the tree node is still removed
							// below.
							FileUtils.deleteDirectory(destDir);

						} catch (IOException e) {
							e.printStackTrace();
						}
						// The children are read before the node is removed, so that the tabs of
						// the folder's direct children can be closed, each with an empty parent
						// name.
						ObservableList<TreeItem<String>> treeList = fileItem.getChildren();
						fileItem.getParent().getChildren().remove(fileItem);
						for (TreeItem<String> item : treeList) {

							iAF_UI.controller.closeTab(item.getValue(), "", filePathToFolder);
						}
					}

				}


			}
			filePathToFolder = "";
		}
	}
}
