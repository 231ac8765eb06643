/*
 * Carries out one file-tree action chosen by eventType: importing, creating a folder, creating a
 * text/xml/json file, or one of three kinds of deletion. Both deletes that prompt first ask for
 * confirmation. Creations are done directly on disk and then mirrored by adding a CheckBoxTreeItem
 * under rootParent, while imports and deletions are delegated to iAF_UI.controller. Event types
 * are compared case-insensitively, so the menu's "NEW-Folder" matches "NEW-FOLDER".
 */
package iaf.eventHandler;

import com.brivevik.frameworks.keyword_driven.utils.IAFProperties;

import iaf.iAF_UI;
import iaf.ui.control.ActionType;
import iaf.ui.control.ConfirmationDialog;
import iaf.ui.control.InformationDialog;
import iaf.ui.control.InputDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.CheckBoxTreeItem;
import javafx.scene.control.TabPane;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Services_FileEventHandler implements EventHandler<ActionEvent> {
	private static Logger logger = LogManager.getLogger(Services_FileEventHandler.class);

	private String filePath = null;
	private String fileName = null;
	private CheckBoxTreeItem<String> rootParent = null;
	private TabPane tabPane = null;
	private String eventType = null;

	/**
	 * The constructor is package-private, so only classes in this package can create the handler.
	 */
	Services_FileEventHandler(String filePath, String fileName, String eventType, CheckBoxTreeItem<String> rootParent,
			TabPane tabPane) {

		this.filePath = filePath;
		this.fileName = fileName;
		this.eventType = eventType;
		this.rootParent = rootParent;
		this.tabPane = tabPane;

	}

	public void handle(ActionEvent event) {
		logger.entry("SheetEventHandler");
		ActionType response = ActionType.YES;

		// Only DELETE and DELETE-ALL prompt. DELETE-MULTIPLE, like the create and import actions,
		// proceeds with response left at YES.
		if (eventType.equalsIgnoreCase("DELETE")) {
			response = new ConfirmationDialog().showAlertAndWait("Do you want to " + eventType + " selected File(s) ? ",
					"Ok", "Cancel", "/iaf/resources/confirmation.png");
		} else if (eventType.equalsIgnoreCase("DELETE-ALL")) {
			response = new ConfirmationDialog().showAlertAndWait("Do you want to " + eventType + " Files ? ", "Ok",
					"Cancel", "/iaf/resources/confirmation.png");
		}
		if (response == ActionType.YES) {

			try {
				if (eventType.equalsIgnoreCase("IMPORT")) {
					iAF_UI.controller.importWSRequestFiles(filePath, rootParent);
				} else if (eventType.equalsIgnoreCase("NEW-FOLDER")) {
					InputDialog dialoge = new InputDialog("Folder Manager");
					String fileNmae1 = dialoge.showAlertAndWait("Enter Folder Name", 300);
					// A null or blank name ends the action silently.
					if (fileNmae1 != null && !fileNmae1.trim().isEmpty()) {
						File file1 = new File(filePath + IAFProperties.FILE_SEPARATOR + fileNmae1);

						// If the folder already exists the user is told. If mkdir returns false,
						// for example when the parent folder is missing, no message appears and no
						// tree item is added.
						if (file1 != null && file1.exists() && file1.isDirectory()) {
							new InformationDialog().showAlertAndWait(
									"Folder '" + fileNmae1 + "' aleready exist in " + filePath,
									"/iaf/resources/information1.png");
						} else if (file1.mkdir()) {
							Image folderImage = new Image(
									getClass().getResourceAsStream("/iaf/resources/16/folder.png"));
							CheckBoxTreeItem<String> fileItem = new CheckBoxTreeItem<>(fileNmae1,
									new ImageView(folderImage));
							rootParent.getChildren().add(fileItem);
						}
					}
				}

				else if (eventType.equalsIgnoreCase("NEW")) {
					InputDialog dialoge = new InputDialog("File Manager");
					String fileNmae1 = dialoge.showAlertAndWait("Enter File Name", 300);
					if (fileNmae1 != null && !fileNmae1.trim().isEmpty()) {
						// A name without a dot gets ".txt", so "notes" becomes "notes.txt". A name
						// like "data.csv" keeps its extension and is rejected below.
						if (!fileNmae1.contains(".")) {
							fileNmae1 = fileNmae1 + ".txt";
						}
						if (fileNmae1.endsWith(".txt") || fileNmae1.endsWith(".xml") || fileNmae1.endsWith(".json")) {
							File file1 = new File(filePath + IAFProperties.FILE_SEPARATOR + fileNmae1);

							if (file1 != null && file1.exists() && file1.isFile()) {
								new InformationDialog().showAlertAndWait(
										"File '" + fileNmae1 + "' aleready exist in " + filePath,
										"/iaf/resources/information1.png");
							} else if (file1.createNewFile()) {
								Image nodeImage = new Image(
										getClass().getResourceAsStream("/iaf/resources/16/propfile.png"));
								CheckBoxTreeItem<String> fileItem = new CheckBoxTreeItem<>(fileNmae1,
										new ImageView(nodeImage));
								rootParent.getChildren().add(fileItem);
							}
						} else {
							new InformationDialog("Warning").showAlertAndWait(
									"Invalid file extension found, this will support txt/xml/json formats only",
									"/iaf/resources/information1.png");
						}
					}
				}

				else if (eventType.equalsIgnoreCase("DELETE")) {
					iAF_UI.controller.deleteWSRequestFiles(filePath, fileName, rootParent);
				} else if (eventType.equalsIgnoreCase("DELETE-MULTIPLE")) {
					// Here the controller receives the value of the parent tree node instead of
					// fileName.
					iAF_UI.controller.deleteWbWsFRequestFiles(filePath, rootParent.getValue());
				} else if (eventType.equalsIgnoreCase("DELETE-ALL")) {
					iAF_UI.controller.deleteAllWSRequestFiles(filePath, rootParent);
				}
			} catch (FileNotFoundException e) {
				logger.error(e.getMessage());
			} catch (IOException e) {
				logger.error(e.getMessage());
			}
		}
		logger.traceExit();
	}
}
