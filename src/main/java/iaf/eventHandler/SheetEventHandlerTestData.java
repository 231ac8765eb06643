/*
 * Carries out one context-menu action on a test-data sheet file that sits inside a workbook
 * folder, with the action chosen by the event-type string passed to the constructor. DELETE first
 * asks for confirmation. CUT and COPY record the file through setFile and place it on the system
 * clipboard. CUT then also falls into the delete branch, so the file leaves disk. RENAME opens a
 * modal dialog whose handlers call checkFileExistInFolder, and only a name it accepts in
 * CSVFileName makes the rename run once the dialog closes. Every path that runs ends with
 * clearData.
 */
package iaf.eventHandler;

import com.brivevik.frameworks.keyword_driven.utils.IAFProperties;

import iaf.iAF_UI;
import iaf.ui.control.ActionType;
import iaf.ui.control.ConfirmationDialog;
import iaf.ui.control.InformationDialog;

import java.io.File;

import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBoxTreeItem;
import javafx.scene.control.Label;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeItem;
import javafx.scene.image.Image;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class defines actions that needs to be taken for some specific events
 * performed with respect to Sheet node of Test Data
 */

public class SheetEventHandlerTestData extends BaseEventHandlerTestData implements EventHandler<ActionEvent> {

	private static Logger logger = LogManager.getLogger(SheetEventHandlerTestData.class);
	/**
	 * Tree node whose children are the sheet items; CUT and DELETE search these children by sheet
	 * name to drop the matching node.
	 */
	CheckBoxTreeItem<String> rootParent = null;
	TabPane tabPane = null;
	/**
	 * Null until checkFileExistInFolder accepts a name; a non-null value after the dialog closes
	 * is what triggers the rename.
	 */
	private String CSVFileName = null;

	/*
	 * Constructor for Hooking up wbPath,wbName,wsName,eventType,rootParent and
	 * tabPane with "SheetEventHandlerTestData"
	 */
	SheetEventHandlerTestData(String wbPath, String wbName, String wsName, String eventType,
			CheckBoxTreeItem<String> rootParent, TabPane tabPane) {
		this.wbPath = wbPath;
		this.wbName = wbName;
		this.wsName = wsName;
		this.eventType = eventType;
		this.rootParent = rootParent;
		this.tabPane = tabPane;

	}

	/**
	 * Rejects blank or whitespace-only input with an alert and leaves the dialog open. Otherwise
	 * it builds path + separator + name + ".csv": for example "Book1Folder" and "Login" give
	 * "Book1Folder/Login.csv". It accepts and closes the window only when no file exists there,
	 * and alerts on a clash.
	 */
	private void checkFileExistInFolder(String path, Stage window, TextField text) {
		if (text.getText() != "" && !(text.getText().trim().isEmpty())) {
			String fileName = text.getText();
			String folderPath = path + IAFProperties.FILE_SEPARATOR + fileName + ".csv";
			File csvFilePath = new File(folderPath);
			if (!csvFilePath.exists()) {
				// only remember the name once it is accepted, so cancelling afterwards does not rename
				CSVFileName = fileName;
				window.close();
			} else {
				new InformationDialog().showAlertAndWait("file '" + fileName + "' already exist please enter different file name", "/iaf/resources/information1.png");

			}
		} else {
			new InformationDialog().showAlertAndWait("Please enter file name", "/iaf/resources/information1.png");
		}
	}

	/*
	 * Implementing method from EventHandler Interface to perform a specific
	 * event
	 */
	public void handle(ActionEvent event) {
		logger.entry("SheetEventHandler");
		// Defaults to YES so that every event except DELETE goes ahead without a confirmation
		// prompt.
		ActionType response = ActionType.YES;
		if (eventType.equalsIgnoreCase("DELETE")) {
			response = new ConfirmationDialog().showAlertAndWait("Do you want to "+eventType+" sheet " + wsName + " ? ",
					 "Ok", "Cancel", "/iaf/resources/confirmation.png");
		}
		if (response == ActionType.YES) {
			decide = false;

			try {
				// The same path is recorded for CUT and COPY; for CUT the delete branch further
				// down then removes the file.
				if (eventType.equalsIgnoreCase("CUT") || eventType.equalsIgnoreCase("COPY")) {
					File copiedFile = new File(wbPath + IAFProperties.FILE_SEPARATOR + wbName
							+ IAFProperties.FILE_SEPARATOR + wsName);
					setFile(copiedFile);
					try {
						// A clipboard failure is only logged; setFile has already recorded the
						// file, so the action goes on.
						FolderEventHandlerTestData.putFileToSystemClipboard(copiedFile);
					} catch (Exception e) {
						logger.error("Exception Occured : "+e.getMessage());
					}

				}
				if (eventType.equalsIgnoreCase("RENAME")) {

					Stage window = new Stage();
					window.initModality(Modality.APPLICATION_MODAL);
					window.setMinHeight(100);
					window.setTitle("Sheet Name");
					window.getIcons().add(new Image(getClass().getResourceAsStream("/iaf/resources/logo.png")));
					window.setMinHeight(100);
					window.setMinWidth(250);
					Label prompt = new Label("Enter name of sheet");
					Button rename = new Button("Rename");
					Button cancel = new Button("Cancel");
					HBox buttons = new HBox();
					buttons.setPadding(new Insets(10, 10, 10, 10));
					buttons.setSpacing(10);
					rename.setMinWidth(50);
					cancel.setMinWidth(50);
					buttons.setAlignment(Pos.BOTTOM_CENTER);
					buttons.getChildren().addAll(rename, cancel);
					TextField text = new TextField();
					text.setPromptText("Enter Name");
					VBox vBox = new VBox();
					vBox.setAlignment(Pos.CENTER);
					vBox.getChildren().addAll(prompt, text, buttons);
					Scene scene = new Scene(vBox);
					window.setScene(scene);

					// wbFolder names the workbook folder, so the dialog checks and the
					// rename below work inside that folder rather than appending wbName again.
					final String wbFolder = wbPath + IAFProperties.FILE_SEPARATOR + wbName;

					// Escape closes the dialog without setting CSVFileName, so no rename happens.
					window.addEventHandler(KeyEvent.KEY_RELEASED, keyEvent -> {
						if (keyEvent.getCode() == KeyCode.ESCAPE) {
							window.close();
						}
					});
					window.setOnCloseRequest(new EventHandler<WindowEvent>() {
						public void handle(WindowEvent we) {
						}
					});

					// Enter on the button or in the text field runs the same validation as a
					// click, so every way of confirming checks for a clash.
					rename.setOnKeyReleased(keyEvent -> {
						if (keyEvent.getCode() == KeyCode.ENTER) {
							checkFileExistInFolder(wbFolder, window, text);
						}

					});
					rename.setOnAction(actionEvent -> {
						checkFileExistInFolder(wbFolder, window, text);
					});
					text.setOnKeyReleased(keyEvent -> {
						if (keyEvent.getCode() == KeyCode.ENTER) {
							checkFileExistInFolder(wbFolder, window, text);
						}
					});

					cancel.setOnAction(actionEvent -> {
						actionEvent.consume();
						window.close();
					});

					// Blocks until the dialog closes, so CSVFileName is read only after the user
					// has finished.
					window.showAndWait();
					if (CSVFileName != null) {
						// The old path uses wsName exactly as stored, while the new path appends
						// ".csv" to the accepted name.
						File oldFile = new File(wbFolder+IAFProperties.FILE_SEPARATOR +wsName);
						// The open tab for the sheet is closed before the file moves, so no editor
						// is left on the old path.
						iAF_UI.controller.closeTab(wsName, wbFolder);
						String renamedFile = wbFolder+IAFProperties.FILE_SEPARATOR+CSVFileName+".csv";
						File renamefile = new File(renamedFile);
						System.out.println(renamedFile);

						// renameTo reports failure by returning false, which is logged and shown;
						// initialSetup runs either way.
						if (oldFile.renameTo(renamefile)) {
							logger.info("Folder is rename to " + text.getText());
						} else {
							logger.error("unable to rename the folder " + text.getText());
							new InformationDialog().showAlertAndWait("Unable to rename file '" + wsName + "' to '" + CSVFileName + "'", "/iaf/resources/information1.png" );
						}
						// Reloads the UI after the rename whether it succeeded or failed.
						iAF_UI.controller.initialSetup();
					}
				}

				if (eventType.equalsIgnoreCase("CUT") || eventType.equalsIgnoreCase("DELETE")) {
					String fileNameToDelete = wbPath + IAFProperties.FILE_SEPARATOR + wbName
							+ IAFProperties.FILE_SEPARATOR + wsName;
					File destDir = new File(fileNameToDelete);
					// Nothing is touched if the path is missing or names a directory.
					Boolean fileExist = destDir.isFile();
					if (fileExist) {
						ObservableList<TreeItem<String>> treeList = rootParent.getChildren();
						// Removes only the first child whose value matches wsName ignoring case;
						// the break stops iteration before the changed list is advanced, which
						// would otherwise throw ConcurrentModificationException.
						for (TreeItem<String> item : treeList) {
							if (item.getValue().toString().equalsIgnoreCase(wsName)) {
								iAF_UI.controller.closeTab(wbName + IAFProperties.FILE_SEPARATOR + wsName, wbPath);
								rootParent.getChildren().remove(item);
								break;
							}
						}
						// deleteQuietly does not throw if deletion fails.
						FileUtils.deleteQuietly(destDir);
					}
				}
				if (eventType.equalsIgnoreCase("OPENINEXPLORER")) {
					String fileName = wbPath + IAFProperties.FILE_SEPARATOR + wbName
							+ IAFProperties.FILE_SEPARATOR + wsName;
					File destDir = new File(fileName);
					Boolean fileExist = destDir.isFile();
					if (fileExist) {
						// Asks Windows Explorer to open the containing folder with this file
						// selected.
						Runtime.getRuntime().exec("explorer.exe /select," + destDir);
					}
				}
				// The first argument is true only for DELETE; the other three are always true.
				clearData((eventType.equalsIgnoreCase("DELETE")), true, true, true);
			} catch (Exception e) {
				// Any failure in the steps above is logged, and the handler returns normally.
				logger.error(e.getMessage());
			}
		}
		logger.traceExit();
	}
}
