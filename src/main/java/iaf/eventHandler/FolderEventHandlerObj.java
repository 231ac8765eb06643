package iaf.eventHandler;

import au.com.bytecode.opencsv.CSVWriter;

import com.brivevik.frameworks.keyword_driven.utils.IAFProperties;

import iaf.ui.control.InformationDialog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBoxTreeItem;
import javafx.scene.control.Label;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeItem;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Handles folder-level actions on the object repository tree: ADD-FOLDER, PASTE-FOLDER, ADD,
 * PASTE, CUT, COPY, RENAME, DELETE and OPENINEXPLORER. ADD creates an object repository csv;
 * the other events are those of the test data tree, run by a FolderEventHandlerTestData on this
 * tree's clipboard.
 */
public class FolderEventHandlerObj extends BaseEventHandlerObj implements EventHandler<ActionEvent> {
	private static Logger logger = LogManager.getLogger(FolderEventHandlerObj.class);
	/** The header row the object repository editor expects (and writes into an empty file). */
	private static final String[] OBJECT_REPOSITORY_HEADER = { "Unique_ID", "ID", "Name", "LinkText", "XPATH", "CSSSelector", "Comments" };

	CheckBoxTreeItem<String> rootParent = null;
	/** Set by the ADD dialog to a name that is free in the folder; null stands for cancelled. */
	private String CSVFileName = null;
	private final FolderEventHandlerTestData testDataHandler;

	FolderEventHandlerObj(String wbPath, String wbName, String wsName, String eventType, CheckBoxTreeItem<String> rootParent, TabPane tabPane) {
		this.wbPath = wbPath;
		this.wbName = wbName;
		this.wsName = wsName;
		this.eventType = eventType;
		this.rootParent = rootParent;
		this.testDataHandler = new FolderEventHandlerTestData(wbPath, wbName, wsName, eventType, rootParent, tabPane);
	}

	@Override
	public void handle(ActionEvent event) {
		logger.traceEntry();
		if (eventType.equalsIgnoreCase("ADD")) {
			try {
				addObjectRepository();
			} catch (IOException ioe) {
				logger.error(ioe.getMessage());
				new InformationDialog().showAlertAndWait("File could not be created: " + ioe.getMessage(), "/iaf/resources/information1.png");
			}
		} else {
			// The test data handler reads and fills its family's clipboard, so it gets this tree's
			// clipboard for the time it runs.
			EventHandlerClipboard testDataClipboard = BaseEventHandlerTestData.lendClipboard(getClipboard());
			try {
				testDataHandler.handle(event);
			} finally {
				BaseEventHandlerTestData.lendClipboard(testDataClipboard);
			}
		}
		logger.traceExit();
	}

	/**
	 * Asks for a file name that is free in the folder, writes <name>.csv holding the object
	 * repository header row, and adds its node under the folder's tree item.
	 */
	private void addObjectRepository() throws IOException {
		logger.traceEntry();
		decide = false;
		Stage window = new Stage();
		window.initModality(Modality.APPLICATION_MODAL);
		window.setMinHeight(100);
		window.setTitle("Add a file");
		window.getIcons().add(new Image(getClass().getResourceAsStream("/iaf/resources/logo.png")));
		window.setMinWidth(250);
		Label booklabel = new Label("Enter File Name to add Object Repository");
		Button enter = new Button("Add");
		enter.setAlignment(Pos.BOTTOM_CENTER);
		TextField bookVal = new TextField();
		bookVal.setPromptText("Enter File Name");
		VBox vBox = new VBox();
		vBox.setAlignment(Pos.CENTER);
		vBox.getChildren().addAll(booklabel, bookVal, enter);
		window.setScene(new Scene(vBox));

		window.setOnCloseRequest(we -> CSVFileName = null);
		window.addEventHandler(KeyEvent.KEY_RELEASED, keyEvent -> {
			if (keyEvent.getCode() == KeyCode.ESCAPE) {
				CSVFileName = null;
				window.close();
			}
		});
		enter.setOnAction(actionEvent -> checkFileExistInFolder(wbPath, window, bookVal));
		bookVal.setOnKeyReleased(keyEvent -> {
			if (keyEvent.getCode() == KeyCode.ENTER) {
				checkFileExistInFolder(wbPath, window, bookVal);
			}
		});
		enter.setOnKeyReleased(keyEvent -> {
			if (keyEvent.getCode() == KeyCode.ENTER) {
				checkFileExistInFolder(wbPath, window, bookVal);
			}
		});
		window.showAndWait();
		if (CSVFileName == null) {
			return;
		}

		String destPath = wbPath + IAFProperties.FILE_SEPARATOR + CSVFileName + ".csv";
		// With '\0' as quote character the header is written unquoted.
		CSVWriter writer = new CSVWriter(new FileWriter(new File(destPath)), ',', '\0');
		writer.writeNext(OBJECT_REPOSITORY_HEADER);
		writer.close();
		logger.info("Object repository " + destPath + " created");

		// rootParent is the folder's parent item, so the folder is one of its children.
		String treeItemName = new File(wbPath).getName();
		Image CSVImage = new Image(getClass().getResourceAsStream("/iaf/resources/16/propfile.png"));
		for (TreeItem<String> item : rootParent.getChildren()) {
			if (item.getValue().equalsIgnoreCase(treeItemName)) {
				item.getChildren().add(new CheckBoxTreeItem<>(CSVFileName + ".csv", new ImageView(CSVImage)));
				break;
			}
		}
		// as after the test data tree's ADD
		clearData(true, true, true, false);
		logger.traceExit();
	}

	/**
	 * Closes the dialog with CSVFileName set when path/<name>.csv does not exist yet; otherwise
	 * says why and keeps the dialog open.
	 */
	private void checkFileExistInFolder(String path, Stage window, TextField text) {
		if (text.getText() == null || text.getText().trim().isEmpty()) {
			new InformationDialog().showAlertAndWait("Please enter file name", "/iaf/resources/information1.png");
			return;
		}
		File checkFileExist = new File(path + IAFProperties.FILE_SEPARATOR + text.getText() + ".csv");
		if (checkFileExist.exists()) {
			CSVFileName = null;
			new InformationDialog().showAlertAndWait("file '" + text.getText() + "' already exist please enter different file name",
					"/iaf/resources/information1.png");
		} else {
			CSVFileName = text.getText();
			window.close();
		}
	}

	/**
	 * Called by SheetEventHandlerObj on CUT and COPY; the same as the test data tree's.
	 */
	public static void putFileToSystemClipboard(File fileOut) throws Exception {
		FolderEventHandlerTestData.putFileToSystemClipboard(fileOut);
	}
}
