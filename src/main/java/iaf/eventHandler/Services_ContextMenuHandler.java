/*
 * Builds the right-click menu for a file tree node. It has New File, New Folder, Import, Delete,
 * DeleteMultiple and DeleteAll entries, and each entry hands its action to a
 * Services_FileEventHandler carrying an event type. The constructor's state decides which delete
 * entries are enabled. The node's file name, the event type and the number of selected files all
 * feed into that choice.
 */
package iaf.eventHandler;

import java.io.File;

import javafx.scene.Node;
import javafx.scene.control.CheckBoxTreeItem;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TabPane;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Services_ContextMenuHandler {

	private static Logger logger = LogManager.getLogger(Services_ContextMenuHandler.class);

	private String filePath = null;
	private String fileName = null;
	private CheckBoxTreeItem<String> rootParent = null;
	private TabPane tabPane = null;
	private String eventType = null;
	private int selectedFileCount = 0;

	public Services_ContextMenuHandler(String filePath, String fileName, String eventType,
			CheckBoxTreeItem<String> rootParent, TabPane tabPane, int selectedFileCount) {
		super();
		this.filePath = filePath;
		this.fileName = fileName;
		this.rootParent = rootParent;
		this.tabPane = tabPane;
		this.eventType = eventType;
		this.selectedFileCount = selectedFileCount;
	}

	public ContextMenu getContextMenu() {
		logger.traceEntry();
		ContextMenu contextMenu = new ContextMenu();
		String imgPath = "/iaf/resources/32/";

		final MenuItem newMenu = getMenu("New File", imgPath, "new.png");
		final MenuItem newFolderMenu = getMenu("New Folder", imgPath, "new.png");
		final MenuItem importMenu = getMenu("Import", imgPath, "new.png");
		final MenuItem deleteMenu = getMenu("Delete", imgPath, "del.png");
		final MenuItem deleteMultiple = getMenu("DeleteMultiple", imgPath, "del.png");
		final MenuItem deleteAllMenu = getMenu("DeleteAll", imgPath, "del.png");

		// The create and import handlers get a null file name, while the three delete handlers
		// receive fileName.
		importMenu.setOnAction(new Services_FileEventHandler(filePath, null, "IMPORT", rootParent, tabPane));
		newFolderMenu.setOnAction(new Services_FileEventHandler(filePath, null, "NEW-Folder", rootParent, tabPane));
		newMenu.setOnAction(new Services_FileEventHandler(filePath, null, "NEW", rootParent, tabPane));
		deleteMenu.setOnAction(new Services_FileEventHandler(filePath, fileName, "DELETE", rootParent, tabPane));
		deleteMultiple
				.setOnAction(new Services_FileEventHandler(filePath, fileName, "DELETE-MULTIPLE", rootParent, tabPane));
		deleteAllMenu.setOnAction(new Services_FileEventHandler(filePath, fileName, "DELETE-ALL", rootParent, tabPane));
		contextMenu.getItems().addAll(newMenu, newFolderMenu, importMenu, deleteMenu, deleteMultiple, deleteAllMenu);

		// Because && binds tighter than ||, this is true when fileName is set, or when eventType
		// is DELETE or DELETE-MULTIPLE.
		if ((fileName != null) || (eventType != null)
				&& ((eventType.equals("DELETE")) || (eventType.equals("DELETE-MULTIPLE")))) {
			// Exactly one of the two delete entries is enabled: DeleteMultiple when more than one
			// file is selected, otherwise Delete.
			if (selectedFileCount > 1) {
				deleteMultiple.setDisable(false);
				deleteMenu.setDisable(true);
			} else {
				deleteMultiple.setDisable(true);
				deleteMenu.setDisable(false);
			}
		} else {
			// For NONE, Delete is always disabled. DeleteAll is also disabled when listFiles
			// returns null (filePath is not a readable directory) or an empty array. In every
			// other case all entries keep their default enabled state.
			if ((eventType != null) && (eventType.equals("NONE"))) {
				deleteMenu.setDisable(true);
				File[] files = new File(filePath).listFiles();
				if (files == null || files.length == 0) {
					deleteAllMenu.setDisable(true);
				}
			}
		}
		logger.traceExit();
		return contextMenu;
	}

	/**
	 * The label and a 15x15 icon are packed into an HBox that is set as the item's graphic, so the
	 * MenuItem's own text stays empty. The image string is a path without a URL scheme, which
	 * JavaFX resolves on the classpath.
	 */
	private MenuItem getMenu(String menuName, String imgPath, String imgName) {
		logger.entry(" Entering getMenu method with input params  menuName: " + menuName + ", imgPath: " + imgPath
				+ ", imgName: " + imgName);
		MenuItem newMenu = new MenuItem();
		Label newlabel = new Label(menuName);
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
