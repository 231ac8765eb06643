package iaf;

import com.brivevik.frameworks.keyword_driven.utils.IAFProperties;

import iaf.ui.control.InformationDialog;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.TextArea;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Editor tab that shows one file of the services trees (REST, SOAP, command line files: .txt,
 * .xml, .json, .csv, .bat) as plain text. The file is read and written as UTF-8, and keeps its
 * line endings: a file read with CRLF is written back with CRLF.
 */
public class TextEditorTabController extends AbstractEditorTabController implements Initializable {
	private static Logger logger = LogManager.getLogger(TextEditorTabController.class);

	@FXML
	Button btnSave;
	@FXML
	private TextArea textArea;

	private String filePath = null;
	private String lineSeparator = "\n";
	// Set while the file text is put into the area, so loading does not mark the tab dirty
	private boolean loading;
	private boolean dirtyTab;

	@Override
	protected void setToolBarIcons() {
		logger.traceEntry();
		btnSave.setGraphic(new ImageView(new Image(getClass().getResourceAsStream("/iaf/resources/16/Save1.png"))));
		logger.traceExit();
	}

	@Override
	public void initialize(URL location, ResourceBundle resources) {
		logger.traceEntry();
		setToolBarIcons();
		dirtyTab = false;
		super.dirty = false;
		textArea.textProperty().addListener((observable, oldValue, newValue) -> {
			if (!loading) {
				createDirtyTab();
			}
		});
		logger.traceExit();
	}

	@Override
	public boolean showTabData(String dirPath, String fileName, String tabName) {
		logger.traceEntry(dirPath, fileName, tabName);
		this.dirPath = dirPath;
		this.fileName = fileName;
		this.tabName = tabName;
		filePath = dirPath + IAFProperties.FILE_SEPARATOR + fileName;
		boolean res = updateTabData();
		logger.traceExit();
		return res;
	}

	/**
	 * Reloads the file into the area. Unsaved edits are discarded and the dirty state cleared.
	 */
	@Override
	public boolean updateTabData() {
		logger.traceEntry();
		boolean res = true;
		try {
			String content = FileUtils.readFileToString(new File(filePath), StandardCharsets.UTF_8);
			// The area keeps only "\n"; the file's own separator is restored when saving.
			lineSeparator = content.contains("\r\n") ? "\r\n" : "\n";
			loading = true;
			try {
				textArea.setText(content.replace("\r\n", "\n"));
			} finally {
				loading = false;
			}
			dirty = false;
			dirtyTab = false;
			iAF_UI.controller.clearDirtyTab(null, fileName, dirPath);
		}
		catch (IOException e) {
			logger.error("Unable to read the file:" + filePath + " Exception:: " + e.getMessage());
			res = false;
		}
		logger.traceExit();
		return res;
	}

	@FXML
	public void saveFile() {
		logger.traceEntry();
		if (!dirty) {
			logger.info("No changes are there to save");
		}
		else {
			if (saveTab(true)) {
				logger.info("File saved successfully");
			}
		}
		logger.traceExit();
	}

	/**
	 * Writes the text back to the file. An unchanged tab counts as saved and the file is not
	 * touched. alertOnFail shows a dialog when the file cannot be written.
	 */
	@Override
	public boolean saveTab(boolean alertOnFail) {
		logger.traceEntry();
		if (!dirty) {
			return true;
		}
		boolean isSaved = true;
		try {
			String text = textArea.getText();
			if (!"\n".equals(lineSeparator)) {
				text = text.replace("\n", lineSeparator);
			}
			FileUtils.writeStringToFile(new File(filePath), text, StandardCharsets.UTF_8);
			dirty = false;
			dirtyTab = false;
			iAF_UI.controller.clearDirtyTab(null, fileName, dirPath);
		}
		catch (IOException ex) {
			logger.error("Exception occured while saving the file " + filePath + " Exception: " + ex.getMessage());
			if (alertOnFail) {
				new InformationDialog("Warn").showAlertAndWait("Exception occured while saving the file " + filePath
						+ " Exception: " + ex.getMessage());
			}
			isSaved = false;
		}
		logger.traceExit();
		return isSaved;
	}

	/**
	 * Marks the tab as dirty after the text changed.
	 */
	private void createDirtyTab() {
		// The main controller is told only on the first change.
		super.dirty = true;
		if (!dirtyTab) {
			dirtyTab = true;
			iAF_UI.controller.createDirtyTab(null, fileName, dirPath);
		}
	}

	/**
	 * This method disables the save button while execution
	 */
	@Override
	public void disableBtnsOnExecution() {
		logger.traceEntry();
		btnSave.setDisable(true);
		logger.traceExit();
	}

	/**
	 * This method enables the save button after execution
	 */
	@Override
	public void enableBtnsOnExecution() {
		logger.traceEntry();
		btnSave.setDisable(false);
		logger.traceExit();
	}
}
