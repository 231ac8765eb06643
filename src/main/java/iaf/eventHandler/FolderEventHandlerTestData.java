/*
 * Handles actions on test-data folders and CSV files shown in a JavaFX check-box tree: adding a
 * folder or CSV file, copying, cutting, pasting, renaming, deleting, and opening a folder in the
 * Windows explorer. The constructor stores the target path, the action string and the tree root,
 * and handle() runs the blocks whose action string matches, ignoring case. Several blocks open a
 * modal Stage and wait on it. Its key and button handlers write the typed name into a field such
 * as folderName, CSVFileName, folderNameW or wbFileNameW, which is read once the window closes;
 * null there means the user cancelled. After a change on disk, the node lists under rootParent are
 * edited or the controller's initialSetup is called. COPY and CUT record the folder through
 * setCopiedFolder and a shared clipboard so that a later PASTE or PASTE-FOLDER can find it.
 */
package iaf.eventHandler;

import au.com.bytecode.opencsv.CSVWriter;

import com.google.common.io.Files;
import com.brivevik.frameworks.keyword_driven.utils.Filter;
import com.brivevik.frameworks.keyword_driven.utils.IAFProperties;

import iaf.iAF_UI;
import iaf.ui.control.ActionType;
import iaf.ui.control.ConfirmationDialog;
import iaf.ui.control.InformationDialog;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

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
import javafx.scene.image.ImageView;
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
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.owasp.esapi.ESAPI;
import org.owasp.esapi.errors.IntrusionException;
import org.owasp.esapi.errors.ValidationException;

/**
 * Each instance serves a single action on a single path. Its fields carry dialog results from the
 * modal window's handlers back to the code that follows showAndWait.
 */
public class FolderEventHandlerTestData extends BaseEventHandlerTestData implements EventHandler<ActionEvent> {
	private static Logger logger = LogManager.getLogger( FolderEventHandlerTestData.class );
	/**
	 * folderName is set by setFolderDetails in the ADD-FOLDER dialog and cleared on Escape or
	 * close; bookName and sheetName are written only by the three-argument setWorkBookDetails and
	 * cleared when the ADD dialog is closed.
	 */
	private String folderName = null, bookName = null, sheetName = null;
	
	/**
	 * Top tree item; its direct children are matched by name against the last segment of wbPath to
	 * find where nodes go.
	 */
	CheckBoxTreeItem<String> rootParent = null;
	TabPane tabPane = null;
	/**
	 * Name chosen in the workbook rename dialog, kept without the ".csv" suffix; null once that
	 * dialog is cancelled or closed.
	 */
	private String wbFileNameW = null;
	/**
	 * Result of both the RENAME dialog and validateFolderName's dialog, normalized to NFD; null
	 * when cancelled.
	 */
	private String folderNameW = null;
	/**
	 * Name typed in the ADD dialog without the ".csv" extension; the file is created only when
	 * this is non-null after the dialog closes.
	 */
	private String CSVFileName = null;
	
	/**
	 * Static, so every handler instance shares it; it is a private java.awt Clipboard named "IAF",
	 * separate from the system clipboard.
	 */
	private static final Clipboard clipboard = new Clipboard("IAF");

	//Constructor
	FolderEventHandlerTestData(String wbPath, String wbName, String wsName, String eventType, CheckBoxTreeItem<String> rootParent, TabPane tabPane) {
		// These fields are inherited; eventType picks which blocks handle() runs and wbPath is the
		// folder or file acted on.
		this.wbPath = wbPath;
		this.wbName = wbName;
		this.wsName = wsName;
		this.eventType = eventType;
		this.rootParent = rootParent;
		this.tabPane = tabPane;
	}
	
	/**
	 * Builds a node for dir, with subfolders as nested nodes, each Excel workbook as a child and
	 * each sheet as a grandchild, then attaches it to parent. For example, Suite holding sub and
	 * a.xlsx with sheets S1 and S2 gives Suite with children sub and a.xlsx, and a.xlsx has S1 and
	 * S2. The folder node is attached only after its children are built.
	 */
	private void prepareTreeView(File dir, 
			final CheckBoxTreeItem<String> parent) {
		
		logger.entry(new Object[]{ new StringBuilder("Entering prepareTreeView method with input params dir ").append(dir).append("CheckBoxTreeItem").append(parent).toString() });

		// Icons are loaded again on every call, including each recursive call.
		Image folderImage = new Image(getClass().getResourceAsStream("/iaf/resources/16/folder.png"));
		Image nodeImage = new Image(getClass().getResourceAsStream("/iaf/resources/16/workbook.png"));
		Image CSVImage = new Image(getClass().getResourceAsStream("/iaf/resources/16/propfile.png"));

		final CheckBoxTreeItem<String> root = new CheckBoxTreeItem<>(dir.getName(), new ImageView(folderImage));
		try {
			// Keeps directories and names ending in "xlsx" or "xls", with case counting, and drops
			// any name starting with "~"; CSV files are not listed.
			File[] files = dir.listFiles(new Filter() {
				
				@Override
				public boolean accept(File pathname) {
					if ((pathname.isDirectory() || pathname.getName().endsWith("xlsx") || pathname.getName().endsWith("xls")) && !pathname.getName().startsWith("~"))
					return true;
				else
					return false;
				}
			});
			// listFiles gives null when dir is not a readable directory; the loop then throws, the
			// outer catch logs it, and no node is attached.
			for (File file : files) {
				if (file.isDirectory()) {
					prepareTreeView(file, root);
				}
				else {
					final CheckBoxTreeItem<String> suite = new CheckBoxTreeItem<>(file.getName(), new ImageView(nodeImage));
					root.getChildren().add(suite);
					
					// The stream is closed by try-with-resources. A workbook that cannot be read
					// keeps its node with no sheet children, and the loop goes on to the next
					// file.
					try (FileInputStream fis = new FileInputStream(file)) {
						Workbook wb = WorkbookFactory.create(fis);
						Sheet sheet = null;
						// Adds one child per sheet, in the workbook's sheet order.
						for(int sheetIndex = 0 ; sheetIndex < wb.getNumberOfSheets() ; sheetIndex++){
							sheet = wb.getSheetAt(sheetIndex);
							final CheckBoxTreeItem<String> testcase = new CheckBoxTreeItem<>(sheet.getSheetName(), new ImageView(CSVImage));
							suite.getChildren().add(testcase);
						} // End of for
					} catch (Exception e) { 
						logger.error(e.getMessage() );
					}
				}
			}
			// Runs only when the whole listing succeeded, so a failure leaves parent unchanged.
			parent.getChildren().add(root);
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
	}

	/**
	 * DELETE first asks for confirmation, and any answer other than YES skips all the work.
	 * ADD-FOLDER, PASTE-FOLDER, ADD and PASTE form one if/else chain. CUT/COPY, RENAME, CUT/DELETE
	 * and OPENINEXPLORER are separate checks, so CUT runs both the copy block and the delete
	 * block. clearData runs last unless a block returns early. FileNotFoundException and
	 * IOException are shown in a dialog; other exceptions propagate.
	 */
	@Override
	public void handle(ActionEvent event) {

		logger.traceEntry();
		// Defaults to YES, so actions other than DELETE proceed without a prompt.
		ActionType response = ActionType.YES;
		if (eventType.equalsIgnoreCase("DELETE")){
			 response = new ConfirmationDialog().showAlertAndWait("Do you want to " +
					eventType + " Folder: " + wbPath + " ? ", "Ok", "Cancel", "/iaf/resources/confirmation.png");
		}
		if (response == ActionType.YES) {
			// decide is an inherited flag; the cancel buttons of the rename dialogs also set it to
			// false.
			decide = false;
		
		try {
			// These icons serve the nodes that ADD-FOLDER, ADD and PASTE add to the tree.
			Image folderImage = new Image(getClass().getResourceAsStream("/iaf/resources/16/folder.png"));
			Image CSVImage = new Image(getClass().getResourceAsStream("/iaf/resources/16/propfile.png"));
			
			if (eventType.equalsIgnoreCase("ADD-FOLDER")) {
				Stage window = new Stage();
				window.initModality(Modality.APPLICATION_MODAL);
				window.setMinHeight(100);
				window.setTitle("ADD-FOLDER");
				window.setMinHeight(100);
				window.getIcons().add(new Image(getClass().getResourceAsStream("/iaf/resources/logo.png")));
				window.setMinWidth(250);
				Label folderLabel = new Label("Enter Folder Name");
				Button enter = new Button("Add");
				enter.setAlignment(Pos.BOTTOM_CENTER);
				
				TextField folderVal = new TextField();
				folderVal.setPromptText("Enter Name");
				HBox buttons = new HBox();
				buttons.setPadding(new Insets(10, 10, 10, 10));
					buttons.setSpacing(10);
					enter.setMinWidth(50);
					buttons.setAlignment(Pos.BOTTOM_CENTER);
					buttons.getChildren().addAll(enter);

				VBox vBox = new VBox();
				vBox.setAlignment(Pos.CENTER);
				vBox.getChildren().addAll(folderLabel, folderVal, buttons);
				Scene scene = new Scene(vBox);
				window.setScene(scene);
				
				// Escape clears folderName, so the check after showAndWait returns without
				// creating anything.
				window.addEventHandler(KeyEvent.KEY_RELEASED, keyEvent -> {
					if (keyEvent.getCode() == KeyCode.ESCAPE) {
						folderName = null;
						window.close();
					}
				});

				// Closing through the window frame clears the name in the same way as Escape.
				window.setOnCloseRequest(new EventHandler<WindowEvent>() {

					@Override
					public void handle(WindowEvent we) {
						folderName = null;
					}
				});
				// A click, Enter in the field and Enter on the focused button all call
				// setFolderDetails, which closes the window only for non-blank text.
				enter.setOnAction(actionEvent -> setFolderDetails(window, folderVal));
				folderVal.setOnKeyReleased(keyEvent -> {
					if (keyEvent.getCode() == KeyCode.ENTER) {
						setFolderDetails(window, folderVal);
					}
				});
				enter.setOnKeyReleased(keyEvent -> {
					if (keyEvent.getCode() == KeyCode.ENTER) {
						setFolderDetails(window, folderVal);
					}
				});
				// Blocks until the window closes; folderName then holds the accepted name or null.
				window.showAndWait();
				if (folderName == null || folderName.trim().isEmpty())
					return;
				
				// The folder is created directly under wbPath; for example, C:\td\Suite with the
				// name New gives C:\td\Suite\New.
				String folderPath = wbPath + IAFProperties.FILE_SEPARATOR + folderName;
				File newDir = new File(folderPath);
				// An existing directory gets a message. An existing plain file of the same name is
				// not caught here, so mkdir then fails and the code returns without a message.
				if (newDir != null && newDir.exists() && newDir.isDirectory()) {
					new InformationDialog().showAlertAndWait("Folder with name '" + folderName + "' already exist.", 
							"/iaf/resources/information1.png");	
					return;
				}
				
				// mkdir creates only the last level, so wbPath must already exist; failure returns
				// before the tree or clearData is touched.
				if (!newDir.mkdir()) return;
				// Matching takes the text after the last separator and compares it, ignoring case,
				// with the direct children of rootParent only. When none matches, the new folder
				// node goes at the top level.
				String treeItemName = wbPath.substring(wbPath.lastIndexOf(IAFProperties.FILE_SEPARATOR) + 1);
				// The new node has no children, which matches the empty folder just made.
				final CheckBoxTreeItem<String> root = new CheckBoxTreeItem<>(folderName, new ImageView(folderImage));
				boolean res = false;
				ObservableList<TreeItem<String>> treeList = rootParent.getChildren();
				for(Iterator<TreeItem<String>> treeIter = treeList.iterator();treeIter.hasNext();) {
					TreeItem<String> item = treeIter.next();
					if (item.getValue().toString().equalsIgnoreCase(treeItemName)) {
						item.getChildren().add(root);
						res = true;
						break;
					}
				}				
				if (!res) rootParent.getChildren().add(root); 
			}	
			
			// PASTE-FOLDER
			else if (eventType.equalsIgnoreCase("PASTE-FOLDER")) {
				// wbPath is the destination, and the source is whatever folder an earlier COPY or
				// CUT recorded (for CUT, the held copy).
				File destDir = new File(wbPath); 
				File srcDir = getCopiedFolder();
				
				// Path.startsWith compares whole name components, so C:\a\b counts as inside C:\a
				// but C:\ab does not; pasting a folder into itself is refused too, since a path
				// starts with itself.
				if (destDir.getAbsoluteFile().toPath().startsWith(srcDir.getAbsoluteFile().toPath())) {
					new InformationDialog().showAlertAndWait("Copy cannot be performed. "
							+ "The destination folder is a subfolder of the source folder.",
							"/iaf/resources/information1.png");
					return;
				} 
				String folderNameTmp = null;
				// A clash means a folder of the same name already sits in the destination.
				File checkFileExist = new File(wbPath+IAFProperties.FILE_SEPARATOR+srcDir.getName());
				if (checkFileExist.exists()) {
					//Folder name
					String srcPath = srcDir.getAbsolutePath();
					// Takes the text after the last backslash, so C:\td\Suite gives Suite.
					folderNameTmp = srcPath.substring(srcPath.lastIndexOf("\\") + 1);
					// The user is asked for another name; null means they declined or cancelled,
					// and nothing is copied.
					folderNameTmp = validateFolderName(wbPath, folderNameTmp);
					if (folderNameTmp == null) {						
						return;
					}
					// Staging: the source is copied into WORKING_DIRECTORY\temp and renamed there,
					// so the original keeps its name. For example, with source C:\td\A and new
					// name B, temp\A becomes temp\B, which is copied into wbPath as B.
					String tmpFolderPath = IAFProperties.WORKING_DIRECTORY + IAFProperties.FILE_SEPARATOR + "temp";
					File tmpFolder = new File(tmpFolderPath);
					// mkdir's result is not checked, so an existing temp folder is simply reused.
					tmpFolder.mkdir();
					FileUtils.copyDirectoryToDirectory(srcDir, tmpFolder);
					String copiedfilePath = tmpFolder.getAbsolutePath()+ IAFProperties.FILE_SEPARATOR + srcDir.getName();
					srcDir = new File(copiedfilePath);
					File renameFolder = new File (tmpFolder.getAbsolutePath() +IAFProperties.FILE_SEPARATOR + folderNameTmp);
					// From here on srcDir names the renamed temporary copy, for both the copy and
					// the tree build below.
					srcDir.renameTo(renameFolder);
					srcDir = renameFolder;
				}
				
				// copyDirectoryToDirectory places srcDir as a subfolder of destDir, keeping
				// srcDir's own name.
				FileUtils.copyDirectoryToDirectory(srcDir, destDir);
				boolean res = false;
				// This split uses a backslash, while the other blocks use FILE_SEPARATOR.
				String treeItemName = wbPath.substring(wbPath.lastIndexOf("\\") + 1);
				ObservableList<TreeItem<String>> treeList = rootParent.getChildren();
				for(Iterator<TreeItem<String>> treeIter = treeList.iterator();treeIter.hasNext();) {
					TreeItem<String> item = treeIter.next();
					if (item.getValue().toString().equalsIgnoreCase(treeItemName)) {
						// prepareTreeView reads the files in srcDir to build the node, so it has
						// to run before the temporary copy is deleted below.
						prepareTreeView(srcDir, (CheckBoxTreeItem<String>) item);
						res = true;
						break;
					}
				}				
				if (!res) prepareTreeView(srcDir, rootParent);
				// folderNameTmp is non-null only on the rename path, so only the temporary copy is
				// deleted and the original source is left alone.
				if(folderNameTmp != null){
					FileUtils.deleteDirectory(srcDir);
				}
				iAF_UI.controller.initialSetup();
				
			} 
			
			// ADD
			else if (eventType.equalsIgnoreCase("ADD")) {
				// Dialog for a new CSV file in wbPath. checkFileExistInFolder accepts the name and
				// closes the window only when no such CSV exists there.
				Stage window = new Stage();
				window.initModality(Modality.APPLICATION_MODAL);
				window.setMinHeight(100);
				window.setTitle("Add a file");
				window.getIcons().add(new Image(getClass().getResourceAsStream("/iaf/resources/logo.png")));
				window.setMinHeight(100);
				window.setMinWidth(250);
				Label booklabel = new Label("Enter File Name to add TestData");
				Button enter = new Button("Add");
				enter.setAlignment(Pos.BOTTOM_CENTER);
				TextField bookVal = new TextField();
				bookVal.setPromptText("Enter File Name");
				VBox vBox = new VBox();
				vBox.setAlignment(Pos.CENTER);
				vBox.getChildren().addAll(booklabel,bookVal,enter);
				Scene scene = new Scene(vBox);
				window.setScene(scene);
				
				// Closing through the frame clears every dialog result the ADD block might read.
				window.setOnCloseRequest(new EventHandler<WindowEvent>() {
					
					@Override
					public void handle(WindowEvent we) {
						bookName = null;
						sheetName = null;
						CSVFileName = null;
					}
				});
				
				// Escape clears only CSVFileName, which is the one value checked after
				// showAndWait.
				window.addEventHandler(KeyEvent.KEY_RELEASED, keyEvent -> {
					if (keyEvent.getCode() == KeyCode.ESCAPE) {
						CSVFileName = null;
						window.close();
					}
				});
				enter.setOnAction(actionEvent -> checkFileExistInFolder(wbPath,window,bookVal));
				bookVal.setOnKeyReleased(keyEvent -> {
					if (keyEvent.getCode() == KeyCode.ENTER) {
						checkFileExistInFolder(wbPath,window,bookVal);
					}
				});
				enter.setOnKeyReleased(keyEvent -> {
					if (keyEvent.getCode() == KeyCode.ENTER) {
						checkFileExistInFolder(wbPath,window,bookVal);
					}
				});
				window.showAndWait();
				
				// null only after Escape or a close, since checkFileExistInFolder sets the field
				// just for non-blank text and the window closes only when that name is free.
				if (CSVFileName == null)
					return;	
					
				
				// For example, wbPath C:\td\Suite and the name Login give C:\td\Suite\Login.csv.
				String destPath = wbPath + IAFProperties.FILE_SEPARATOR + CSVFileName + ".csv";
				// The new file holds a one-column header row "Unique_ID" followed by a row with a
				// single empty value.
				String [] DefaultRow= { "Unique_ID"};
				String [] firstRow= { ""};
				java.util.List<String[]> dataList=new ArrayList<String[]>();
				dataList.add(DefaultRow);
				dataList.add(firstRow);
				// '\0' is opencsv's no-quote character, so fields are written without quotes.
				CSVWriter writer = new CSVWriter(new FileWriter(new File(destPath)), ',' , '\0');
				writer.writeAll(dataList);
				writer.close();
				
				// A node is added only under a direct child of rootParent whose name matches; with
				// no match the file is still written but no node appears.
				boolean res = false;
				String treeItemName = wbPath.substring(wbPath.lastIndexOf(IAFProperties.FILE_SEPARATOR) + 1);
				ObservableList<TreeItem<String>> treeList = rootParent.getChildren();
				for(Iterator<TreeItem<String>> treeIter = treeList.iterator();treeIter.hasNext();) {
					TreeItem<String> item = treeIter.next();
					if (item.getValue().toString().equalsIgnoreCase(treeItemName)) {
						final CheckBoxTreeItem<String> CSVfile = new CheckBoxTreeItem<>(CSVFileName + ".csv", new ImageView(CSVImage));
						item.getChildren().add(CSVfile);
						res = true;
						break;
					}
				}	
			}
			
			// PASTE
			else if (eventType.equalsIgnoreCase("PASTE")) {
				File sourceFile=null;
				String copiedFileName = null;
				String newFile = null;
				boolean res = false;
				
				// When the path ends in a "null" segment, that segment is dropped, e.g.
				// C:\td\Suite\null becomes C:\td\Suite. This changes the wbPath field itself.
				if (wbPath.endsWith(IAFProperties.FILE_SEPARATOR + "null")) {
					wbPath = wbPath.substring(0, wbPath.lastIndexOf(IAFProperties.FILE_SEPARATOR));
				}
				
				File checkPathExist = new File(wbPath);
				if (checkPathExist.exists()) {
					// A file recorded earlier takes priority; a recorded folder is used only when
					// getFile returns null.
					if (getFile() != null) {
						sourceFile = getFile();
					} else {
						sourceFile = getCopiedFolder();
					}
					// nothing copied: nothing to paste
					if (sourceFile == null) {
						return;
					}
					newFile = sourceFile.getName();
					// Target path with the same name as the source, directly inside wbPath.
					File checkFileExist = new File(wbPath+IAFProperties.FILE_SEPARATOR+newFile);
					boolean fileAlreadyExist = checkFileExist.exists();
					if(fileAlreadyExist){
						// On a clash validateWorkbookName asks for a new name, which comes back
						// without ".csv"; null skips the copy, and because newFile is then null no
						// node is added either.
						newFile = validateWorkbookName(wbPath, newFile);
						if (newFile != null) {
							newFile = newFile + ".csv";
							File dest = new File(wbPath+IAFProperties.FILE_SEPARATOR + newFile);
							// Guava's Files.copy writes the bytes of the source into dest.
							Files.copy(sourceFile, dest);
							logger.info("file "+" copied successfully");
						}
					} else {
						Files.copy(sourceFile, checkFileExist);
						logger.info("file "+" copied successfully");
					}
					
					String treeItemName = wbPath.substring(wbPath.lastIndexOf(IAFProperties.FILE_SEPARATOR) + 1);
					ObservableList<TreeItem<String>> treeList = rootParent.getChildren();
					for(Iterator<TreeItem<String>> treeIter = treeList.iterator();treeIter.hasNext();) {
						TreeItem<String> item = treeIter.next();
						// Both the tree node and initialSetup depend on a matching top-level item
						// and a settled name.
						if (item.getValue().toString().equalsIgnoreCase(treeItemName) && newFile != null) {
							
							final CheckBoxTreeItem<String> root = new CheckBoxTreeItem<>(newFile, new ImageView(CSVImage));
							item.getChildren().add(root);
							res = true;
							iAF_UI.controller.initialSetup();
							break;
						}
					}
					
				}
			}
			// CUT records the folder here and then also runs the delete block further down, so it
			// records a copy held in a temporary folder, which the paste takes.
			if ((eventType.equalsIgnoreCase("CUT")) || (eventType.equalsIgnoreCase("COPY"))) {
				// For COPY the recorded path is wbPath itself. For CUT a copy is made first,
				// because the delete block further down removes the original.
				File copiedFile = new File(wbPath);
				if (eventType.equalsIgnoreCase("CUT")) {
					// createTempDirectory makes a fresh folder with the prefix "cut".
					// forceDeleteOnExit schedules it for removal when the JVM exits, so the held
					// copy lasts only for the session.
					File heldFolder = java.nio.file.Files.createTempDirectory("cut").toFile();
					FileUtils.copyToDirectory(copiedFile, heldFolder);
					FileUtils.forceDeleteOnExit(heldFolder);
					// Points at the copy inside the held folder, which keeps the original name.
					copiedFile = new File(heldFolder, copiedFile.getName());
				}
				// setCopiedFolder records the path that the later PASTE or PASTE-FOLDER reads
				// through getCopiedFolder or getFile.
				setCopiedFolder(copiedFile);
				try {
					// A clipboard failure is only printed, and the handler carries on, so CUT
					// still reaches the delete block.
					putFileToSystemClipboard(copiedFile);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			// RENAME
			if (eventType.equalsIgnoreCase("RENAME")) {
				Stage window = new Stage();
				window.initModality(Modality.APPLICATION_MODAL);
				window.setMinHeight(100);
				
				window.setTitle("Sheet Name");
				window.getIcons().add(new Image(getClass().getResourceAsStream("/iaf/resources/logo.png")));				
				window.setMinHeight(100);
				window.setMinWidth(250);
				Label prompt = new Label("Enter Folder Name to rename");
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
				
				window.addEventHandler(KeyEvent.KEY_RELEASED, keyEvent -> {
					if (keyEvent.getCode() == KeyCode.ESCAPE) {
						folderNameW = null;
						window.close();
					}
				});
				
				window.setOnCloseRequest(new EventHandler<WindowEvent>() {
					
					@Override
					public void handle(WindowEvent we) {
						folderNameW = null;
					}
				});
				// Enter on the Rename button, a click on it and Enter in the field all check the
				// name against the siblings of wbPath, i.e. inside its parent folder.
				rename.setOnKeyReleased(keyEvent -> {
	                      if (keyEvent.getCode() == KeyCode.ENTER) {
	                    	  checkFolderExists(new File(wbPath).getParent(), window, text);
	                        }
	                 });
				rename.setOnAction(actionEvent -> checkFolderExists(new File(wbPath).getParent(), window, text));
				text.setOnKeyReleased(keyEvent -> {
					if (keyEvent.getCode() == KeyCode.ENTER) {
                		  checkFolderExists(new File(wbPath).getParent(), window, text);
	                      }
					});
				// Cancel clears the result, so the code after showAndWait returns without
				// renaming.
				cancel.setOnAction(actionEvent -> {
					folderNameW = null;
					window.close();
				});
				window.showAndWait();
				
				// null means the dialog was cancelled, escaped or closed.
				if (folderNameW == null)
					return;
				
				File oldFile = new File(wbPath); 
				wbPath.substring(wbPath.lastIndexOf("\\") + 1);
				// For example, C:\td\Suite\Old with the name New gives C:\td\Suite\New; if wbPath
				// contains ".csv" anywhere, ".csv" is appended, giving New.csv.
				String renamedFile = wbPath.substring(0, wbPath.lastIndexOf(IAFProperties.FILE_SEPARATOR)) + IAFProperties.FILE_SEPARATOR + folderNameW;
				if(wbPath.contains(".csv"))
				  renamedFile = renamedFile +".csv";
				
					File renamefile = new File(renamedFile);
					// A file or an empty folder is renamed without checking open tabs; list()
					// counts files and subfolders alike.
					if (!oldFile.isDirectory() || oldFile.list().length == 0) {
						// renameTo reports failure through its boolean; success reloads the
						// controller and failure shows a message. Either way the return skips
						// clearData.
						if (oldFile.renameTo(renamefile)) {
							
							logger.info("Folder is rename to " + text.getText());
							iAF_UI.controller.initialSetup();
						
						}else {
							
							logger.error("unable to rename the folder " + text.getText());
							new InformationDialog().showAlertAndWait("Unable to rename '" + oldFile.getName() + "' to '" + text.getText() + "'", "/iaf/resources/information1.png");
						}
						return;
				}else{
				// fileOpenInUI ends up holding the answer for the last child checked.
				// skipNextDelete turns false at the first open child, so the message shows at most
				// once.
				boolean  status = false, fileOpenInUI = true, skipNextDelete = true;
				String treeItemName = wbPath.substring(wbPath.lastIndexOf(IAFProperties.FILE_SEPARATOR) + 1);
				ObservableList<TreeItem<String>> treeList = rootParent.getChildren();
				for(Iterator<TreeItem<String>> treeIter = treeList.iterator();treeIter.hasNext();) {
					TreeItem<String> item = treeIter.next();
					// Only a direct child of rootParent with the folder's name is searched, and
					// only its own direct children are tested by name with isOpenInTabPane.
					if (item.getValue().toString().equalsIgnoreCase(treeItemName)) {
						ObservableList<TreeItem<String>> treeListTmp = item.getChildren();
						for(Iterator<TreeItem<String>> childIter = treeListTmp.iterator();childIter.hasNext();) {
							TreeItem childItem = childIter.next();
							fileOpenInUI = iAF_UI.controller.isOpenInTabPane(childItem.getValue().toString());
							String currentFile = wbPath +  IAFProperties.FILE_SEPARATOR  + childItem.getValue().toString();
							File renamefileTmp = new File(currentFile);
							if(fileOpenInUI) {
								if (!status) {
									if (skipNextDelete) {
										skipNextDelete = false;
										new InformationDialog().showAlertAndWait("Please close the opened file in UI and others",
												"/iaf/resources/information1.png");
									}
								}
							}
						}
					}
				}
						// The rename goes ahead only if no child was open and the last check
						// returned false. Since fileOpenInUI starts out true, it also requires at
						// least one child to have been checked.
						if(skipNextDelete && !fileOpenInUI){
							if (oldFile.renameTo(renamefile)) {
								
								logger.info("Folder is rename to " + text.getText());
								iAF_UI.controller.initialSetup();
							
							}else {
							
								logger.error("unable to rename the folder " + text.getText());
								new InformationDialog().showAlertAndWait("Unable to rename '" + oldFile.getName() + "' to '" + text.getText() + "'", "/iaf/resources/information1.png");
							}
						}

			}
		}
			// Cut/Delete the folders
			if (eventType.equalsIgnoreCase("CUT") ||  eventType.equalsIgnoreCase("DELETE")) {
				// For CUT, the held copy was already made in the block above before this deletion.
				File destDir = new File(wbPath);
				File copyDestDir = null;
				boolean fileOpenInUI = true, skipNextDelete = true;
				String treeItemName = wbPath.substring(wbPath.lastIndexOf(IAFProperties.FILE_SEPARATOR) + 1);
				// A file or an empty folder is deleted at once, without checking open tabs, and
				// returns before clearData.
				if (!destDir.isDirectory() || destDir.list().length == 0) {
					// forceDelete removes the file or empty folder; a failure throws an
					// IOException, which handle's catch shows in a dialog.
					FileUtils.forceDelete(destDir);
					
					iAF_UI.controller.initialSetup();
					return;
				}
				else {
						try	{
							ObservableList<TreeItem<String>> treeList = rootParent.getChildren();
							for(Iterator<TreeItem<String>> treeIter = treeList.iterator();treeIter.hasNext();) {
								TreeItem<String> item = treeIter.next();
								if (item.getValue().toString().equalsIgnoreCase(treeItemName)) {
									ObservableList<TreeItem<String>> treeListTmp = item.getChildren();
									for(Iterator<TreeItem<String>> childIter = treeListTmp.iterator();childIter.hasNext();) {
										TreeItem<String> childItem = childIter.next();
										fileOpenInUI = iAF_UI.controller.isOpenInTabPane(childItem.getValue().toString());
										String currentFile = wbPath +  IAFProperties.FILE_SEPARATOR  + childItem.getValue().toString();
										File renamefileTmp = new File(currentFile);
										if(fileOpenInUI){
											// The first open child triggers the single message,
											// and continue skips the copyDestDir step for that
											// child.
											if(skipNextDelete){
											skipNextDelete = false;
											new InformationDialog().showAlertAndWait("Please close the opened file in UI ",
											"/iaf/resources/information1.png");
											continue;
											}
										}
										// copyDestDir is set at the first child reached while no
										// open child has been found yet.
										if(skipNextDelete && copyDestDir == null){
											copyDestDir = destDir;
										}
									}
									// The item is removed through the iterator the loop is
									// walking, and only when no child was open.
									if (skipNextDelete) {
										treeIter.remove();
									}
								}
							}
						 } 
						catch(Exception e){
							logger.error(e.getMessage());
						
								}
						// Deletion needs copyDestDir to be set, no child to report open, and the
						// last child checked to report false.
						if (copyDestDir != null && skipNextDelete && !fileOpenInUI ) {
							// deleteDirectory removes the folder and everything in it.
							FileUtils.deleteDirectory(copyDestDir);
							iAF_UI.controller.initialSetup();
							
						}
					}					
			
		}
				// Open in explorer
				if (eventType.equalsIgnoreCase("OPENINEXPLORER")) {
					// Only an existing directory is handled. "/select," makes explorer open the
					// parent folder with this one selected, so this action works only where
					// explorer.exe exists.
					File destDir = new File(wbPath);
		    	  Boolean fileExist = destDir.isDirectory();
		    		if (fileExist) {
		    			Runtime.getRuntime().exec("explorer.exe /select,"
		    	    		          + destDir);
		    		}
				}
			
			// clearData is inherited; it gets the negations of these two flags as its second and
			// third arguments. workBook is true for ADD-FOLDER and PASTE, and folder is true for
			// CUT, COPY and PASTE-FOLDER.
			boolean workBook = (eventType.equalsIgnoreCase("ADD-FOLDER") || eventType.equalsIgnoreCase("PASTE"));
			boolean folder = (eventType.equalsIgnoreCase("CUT") || eventType.equalsIgnoreCase("COPY") || eventType.equalsIgnoreCase("PASTE-FOLDER"));
			clearData(true, !workBook, !folder, false);
			} catch(java.io.FileNotFoundException fnfe) {
				logger.error(fnfe.getMessage());
				new InformationDialog().showAlertAndWait(fnfe.getMessage(), "/iaf/resources/information1.png");
			} catch (IOException ioe) {
				logger.error(ioe.getMessage());
				new InformationDialog().showAlertAndWait(ioe.getMessage(), "/iaf/resources/information1.png");
			}
		}
		logger.traceExit();
	}
	
	
	/**
	 * Accepts a non-blank name for the ADD dialog and closes the window only when path\name.csv
	 * does not exist. For example, C:\td\Suite with Login checks C:\td\Suite\Login.csv.
	 * CSVFileName is set before the check, so after a clash it keeps the rejected name while the
	 * dialog stays open, until the name is changed or the dialog is escaped or closed.
	 */
	private void checkFileExistInFolder(String path, Stage window, TextField text) {
		if (text.getText() == null || text.getText().trim().isEmpty()) {
			new InformationDialog().showAlertAndWait("Please enter file name", 
					"/iaf/resources/information1.png");	
			return;
		}
		CSVFileName =text.getText();
		String folderPath = path + IAFProperties.FILE_SEPARATOR + CSVFileName +".csv";
		File checkFileExist = new File(folderPath);
		boolean fileAlreadyExist = checkFileExist.exists();
		if(!fileAlreadyExist) {
			window.close();
		}else {
			new InformationDialog().showAlertAndWait("file '" + CSVFileName + "' already exist please enter different file name", 
					"/iaf/resources/information1.png");	
		}
	}
	
	/**
	 * Stores both texts first, then closes the window only when both are non-blank; blank input
	 * leaves the dialog open.
	 */
	private void setWorkBookDetails(Stage window, TextField bookVal, TextField sheetVal) {
		bookName = bookVal.getText();
		sheetName = sheetVal.getText();
		if (bookName == null || sheetName == null || bookName.trim().isEmpty() || sheetName.trim().isEmpty()) {
			new InformationDialog().showAlertAndWait("Workbook name, sheet name must not be empty", 
					"/iaf/resources/information1.png");
			return;
		}else {	
		window.close();
		}
	}
	
	/**
	 * The text is stored untrimmed, so " A " is kept as typed; blank input shows a message and
	 * leaves the dialog open.
	 */
	private void setFolderDetails(Stage window, TextField folderVal) {
		folderName = folderVal.getText();
		if (folderName == null || folderName.trim().isEmpty()) {
			new InformationDialog().showAlertAndWait("Please enter valid folder name", 
					"/iaf/resources/information1.png");
			return;
		}else	{
		window.close();
		}
	}
	 /**
	  * The Transferable lists file-list and string flavors. For the file-list flavor it returns a
	  * one-element list holding fileOut, and null for any other flavor; isDataFlavorSupported
	  * answers false for all. The contents go to the shared static clipboard with no owner.
	  */
	 public static void putFileToSystemClipboard(final File fileOut) throws Exception {

		 logger.entry(new Object[]{ new StringBuilder("Entering putFileToSystemClipboard method with input params fileOut: ").append(fileOut).toString() });
		 ClipboardOwner clipboardOwner = null;
		 Transferable transferable = new Transferable()
		 {
			 @Override
			 public boolean isDataFlavorSupported(DataFlavor flavor)
			 {
				 return false;
			 }

			 @Override
			 public DataFlavor[] getTransferDataFlavors()
			 {
				 return new DataFlavor[] { DataFlavor.javaFileListFlavor, DataFlavor.stringFlavor };
			 }

			 @Override
			 public Object getTransferData(DataFlavor flavor)
			 {
				 if (flavor.equals(DataFlavor.javaFileListFlavor))
				 {
					 List<File> list = new ArrayList<>();
					 list.addAll(listFiles(fileOut));
					 return list;
				 }
				 return null;
			 }
		 };
		 Object obj = transferable.getTransferData(DataFlavor.javaFileListFlavor);
		 List<File> copiedFil = (List<File>) obj;
		 clipboard.setContents(transferable, clipboardOwner);
	 }
	 /**
	  * Returns a list holding just dir itself, not the files inside it.
	  */
	 private static List<File> listFiles(File dir) {
		 logger.traceEntry();
		 List<File> files = new ArrayList<>();
		 files.add(dir);
		 logger.traceExit();
		 return files;
	 }
	 /**
	  * Walks the tree under choosenItem. Each leaf has its tab closed, with the leaf's value as
	  * the sheet name and its parent's value as the workbook name; for example, sheet S1 under
	  * a.xlsx gives closeTab("S1", "a.xlsx", wbPath). Non-leaf items are searched recursively.
	  */
	 private void clearTabs(TreeItem choosenItem) {

		 logger.traceEntry();
		 ObservableList<TreeItem<String>> treeListTmp = choosenItem.getChildren();
		 for(Iterator<TreeItem<String>> iterator = treeListTmp.iterator();iterator.hasNext();) {
			 TreeItem itemTmp = iterator.next();

			 // children
			 if (itemTmp.isLeaf()) {
				 String wbNameTmp = itemTmp.getParent().getValue().toString();
				 String sheetNameTmp = itemTmp.getValue().toString();

				 iAF_UI.controller.closeTab(sheetNameTmp, wbNameTmp,wbPath);
			 } else {
				 clearTabs(itemTmp);
			 }
		 }
		 logger.traceExit();
	 }

	 /**
	  * Asks whether to rename a clashing workbook; on YES it opens a dialog whose handlers set
	  * wbFileNameW. Any other answer skips the dialog and returns the field's current value, which
	  * is null unless an earlier dialog set it.
	  */
	 private String validateWorkbookName(String path,String workbbokName) {
		 logger.entry(new Object[] { new StringBuilder("path :").append(path).append("workbbokName").append(workbbokName).toString() });
		 ActionType response =
				 new ConfirmationDialog().showAlertAndWait("TestData Group '"+ workbbokName + "' aleready exist(s) in " + path+"\n Do you want to Rename '"
						 + workbbokName + "' workbook?", "Ok", "Cancel", "/iaf/resources/confirmation.png");
		 if (response == ActionType.YES) {
			 Stage window = new Stage();
			 window.initModality(Modality.APPLICATION_MODAL);
			 window.setMinHeight(100);
			 window.setTitle("Work Book - Rename");
			 window.getIcons().add(new Image(getClass().getResourceAsStream("/iaf/resources/logo.png")));
			 window.setMinHeight(100);
			 window.setMinWidth(250);
			 Label prompt = new Label("Enter name of Workbook");
			 Button ok = new Button("Rename");
			 Button cancel = new Button("Cancel");
			 HBox buttons = new HBox();
			 buttons.setPadding(new Insets(10, 10, 10, 10));
			 buttons.setSpacing(10);
			 ok.setMinWidth(50);
			 cancel.setMinWidth(50);
			 buttons.setAlignment(Pos.BOTTOM_CENTER);
			 buttons.getChildren().addAll(ok, cancel);
			 TextField text = new TextField();
			 text.setPromptText("Enter Name");
			 VBox vBox = new VBox();
			 vBox.setAlignment(Pos.CENTER);
			 vBox.getChildren().addAll(prompt, text, buttons);
			 Scene scene = new Scene(vBox);
			 window.setScene(scene);

			 window.addEventHandler(KeyEvent.KEY_RELEASED, keyEvent -> {
				 if (keyEvent.getCode() == KeyCode.ESCAPE) {
					 wbFileNameW = null;
					 window.close();
				 }
			 });

			 window.setOnCloseRequest(new EventHandler<WindowEvent>() {
				 @Override
				 public void handle(WindowEvent we) {
					 wbFileNameW = null;
				 }
			 });
			 // Calls the overload that takes the folder path, which checks the name against files
			 // already in that folder.
			 ok.setOnAction(actionEvent -> setWorkBookDetails(path,window, text));
			 text.setOnKeyReleased(keyEvent -> {
				 if (keyEvent.getCode() == KeyCode.ENTER) {
					 setWorkBookDetails(path,window, text);
				 }
			 });
			 ok.setOnKeyReleased(keyEvent -> {
				 if (keyEvent.getCode() == KeyCode.ENTER) {
					 setWorkBookDetails(path,window, text);
				 }
			 });
			 // Cancel also clears decide, so the result is null and the caller's paste is skipped.
			 cancel.setOnAction(actionEvent -> {
				 decide = false;
				 wbFileNameW = null;
				 window.close();
			 });
			 cancel.addEventHandler(KeyEvent.KEY_RELEASED, keyEvent -> {
				 if (keyEvent.getCode() == KeyCode.ENTER) {
					 decide = false;
					 wbFileNameW = null;
					 window.close();
				 }
			 });
			 window.showAndWait();
		 }
		 logger.traceExit();
		 return wbFileNameW;
	 }
	 /**
	  * The name passes ESAPI's "SafeString" rule with at most 50 characters and no null, and is
	  * normalized to NFD. ".csv" is added unless it is already present, and the whole name is
	  * checked again. For example, Login becomes Login.csv, path\Login.csv is checked, and the
	  * field ends as Login.
	  */
	 private void setWorkBookDetails(String path,Stage window, TextField text) {

		 if (text.getText() == null || text.getText().trim().isEmpty()) {
			 new InformationDialog().showAlertAndWait("Please enter workbook name", "/iaf/resources/information1.png");
			 return;
		 } else {
			 try {
				 wbFileNameW = ESAPI.validator().getValidInput("text",text.getText(), "SafeString", 50, false);
			 } catch (IntrusionException|ValidationException e) {
				 // a name the check refuses is refused with its message, and the dialog stays open
				 new InformationDialog().showAlertAndWait(e.getMessage(), "/iaf/resources/information1.png");
				 return;
			 }
			 wbFileNameW = Normalizer.normalize(wbFileNameW,Normalizer.Form.NFD);
			 // contains, not endsWith: a name such as a.csv.b gets no suffix, and the cut below
			 // leaves just a.
			 if(!wbFileNameW.contains(".csv"))
				 wbFileNameW = wbFileNameW +".csv";
			 String wbFilePath = null;
			 try {
				 wbFilePath = path + IAFProperties.FILE_SEPARATOR + ESAPI.validator().getValidInput("text",wbFileNameW, "SafeString", 50, false);
			 } catch (IntrusionException|ValidationException e) {
				 new InformationDialog().showAlertAndWait(e.getMessage(), "/iaf/resources/information1.png");
				 return;
			 }
			 wbFilePath = Normalizer.normalize(wbFilePath,Normalizer.Form.NFD);
			 File checkFileExist = new File(wbFilePath);
			 // The window closes only for a free name; on a clash the dialog stays open.
			 if (!checkFileExist.exists()) {
				 window.close();
			 } else {
				 new InformationDialog().showAlertAndWait(
						 "Workbook " + "\"" +wbFileNameW+"\"" +  " already exists please enter different Workbook name",
						 "/iaf/resources/information1.png");
			 }
			 // Cuts at the first ".csv", so the field holds the bare name whether the name was
			 // accepted or refused.
			 wbFileNameW = wbFileNameW.substring(0,wbFileNameW.indexOf(".csv"));
		 }
	 }
		 /**
		  * Same pattern as validateWorkbookName, but for folders; it shares folderNameW with the
		  * RENAME dialog and returns whatever the dialog left there, null when cancelled.
		  */
		 private String validateFolderName(String path, String folderName) {
			 logger.entry(new Object[]{ path, folderName});
			 ActionType response =
				 new ConfirmationDialog().showAlertAndWait("' aleready exist in " + path+"\n Do you want to Rename '"
						 + folderName + "' folder?", "Ok", "Cancel", "/iaf/resources/confirmation.png");
			 if (response == ActionType.YES) {
				 Stage window = new Stage();
				 window.initModality(Modality.APPLICATION_MODAL);
				 window.setMinHeight(100);
				 window.setTitle("Folder-Rename");
				 window.getIcons().add(new Image(getClass().getResourceAsStream("/iaf/resources/logo.png")));
				 window.setMinHeight(100);
				 window.setMinWidth(250);
				 Label prompt = new Label("Enter name of folder");
				 Button ok = new Button("Rename");
				 Button cancel = new Button("Cancel");
				 HBox buttons = new HBox();
				 buttons.setPadding(new Insets(10, 10, 10, 10));
				 buttons.setSpacing(10);
				 ok.setMinWidth(50);
				 cancel.setMinWidth(50);
				 buttons.setAlignment(Pos.BOTTOM_CENTER);
				 buttons.getChildren().addAll(ok, cancel);
				 TextField text = new TextField();
				 text.setPromptText("Enter Name");
				 VBox vBox = new VBox();
				 vBox.setAlignment(Pos.CENTER);
				 vBox.getChildren().addAll(prompt, text, buttons);
				 Scene scene = new Scene(vBox);
				 window.setScene(scene);
			 
				 window.addEventHandler(KeyEvent.KEY_RELEASED, keyEvent -> {
					 if (keyEvent.getCode() == KeyCode.ESCAPE) {
						 folderNameW = null;
						 window.close();
					 }
				 });
			 
				 window.setOnCloseRequest(new EventHandler<WindowEvent>() {
				 @Override
				 public void handle(WindowEvent we) {
					 folderNameW = null;
				 }
			 });
				 // The name is checked inside path, the folder the copy is being pasted into.
				 ok.setOnAction(actionEvent -> checkFolderExists(path, window, text));
				 text.setOnKeyReleased(keyEvent -> {
					 if (keyEvent.getCode() == KeyCode.ENTER) {
						 checkFolderExists(path, window, text);
					 }
				 });
				 ok.setOnKeyReleased(keyEvent -> {
					 if (keyEvent.getCode() == KeyCode.ENTER) {
				 		checkFolderExists(path, window, text);
				 	}
				 });
				 cancel.setOnAction(actionEvent -> {
					 decide = false;
				 	folderNameW = null;
				 	window.close();
				 });
				 cancel.addEventHandler(KeyEvent.KEY_RELEASED, keyEvent -> {
					 if (keyEvent.getCode() == KeyCode.ENTER) {
				 	decide = false;
				 	folderNameW = null;
				 	window.close();
				 }
				 });
			 
			 	window.showAndWait();
			 }
			 logger.traceExit();
			 return folderNameW;
		 }
		 /**
		  * Validates the typed name with ESAPI's "SafeString" rule (at most 50 characters) and
		  * normalizes it to NFD, then closes the window only if path\name is free. For example,
		  * C:\td with New checks C:\td\New. folderNameW is set before the existence check, so
		  * after a clash it holds the rejected name until the name is changed or the dialog is
		  * cancelled.
		  */
		 private void checkFolderExists(String path, Stage window, TextField text) {
			 if (text.getText() == null || text.getText().trim().isEmpty()) {
				 new InformationDialog().showAlertAndWait("Please enter folder name",
						 "/iaf/resources/information1.png");
				 return;
			 }
			 try {
				 folderNameW = ESAPI.validator().getValidInput("text",text.getText(), "SafeString", 50, false);
				 folderNameW = Normalizer.normalize(folderNameW,Normalizer.Form.NFD);
			 } catch (IntrusionException|ValidationException e) {
				 // a name the check refuses is refused with its message, and the dialog stays open
				 new InformationDialog().showAlertAndWait(e.getMessage(), "/iaf/resources/information1.png");
				 return;
			 }
			 String folderPath = path + IAFProperties.FILE_SEPARATOR + folderNameW;
			 File checkFileExist = new File(folderPath);
			 if (!checkFileExist.exists()) {
				 window.close();
			 } else {
				 new InformationDialog().showAlertAndWait(
					"Folder " + "'" + folderNameW + "'" + " aleready exist please enter different folder name",
					 "/iaf/resources/information1.png");
				 }
		 }
		}
