package iaf.eventHandler;

import static com.brivevik.frameworks.keyword_driven.utils.IAFProperties.FILE_SEPARATOR;

import au.com.bytecode.opencsv.CSVWriter;

import com.google.common.io.Files;
import com.brivevik.frameworks.keyword_driven.utils.FileHandler;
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
import javafx.scene.Node;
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

public class FolderEventHandler extends BaseEventHandler implements EventHandler<ActionEvent> {

	private static Logger logger = LogManager.getLogger(FolderEventHandler.class);
	private String folderName = null;
	private String CSVFileName = null;
	CheckBoxTreeItem<String> rootParent = null;
	TabPane tabPane = null;
	private String wbFileNameW = null;
	private String folderNameW = null;
	private String fileName_new = null;
	private static final Clipboard clipboard = new Clipboard("IAF");
	

	FolderEventHandler(final String wbPath, final String wbName, final String wsName, final String eventType,
			CheckBoxTreeItem<String> root, TabPane tabPane) {
		this.wbPath = wbPath;
		this.wbName = wbName;
		this.wsName = wsName;
		this.eventType = eventType;
		this.rootParent = root;
		this.tabPane = tabPane;

	}

	private void prepareTreeView(File dir, CheckBoxTreeItem<String> parent) {
		logger.traceEntry();
		Image propImage = new Image(getClass().getResourceAsStream("/iaf/resources/16/folder.png"));
		Image nodeImage = new Image(getClass().getResourceAsStream("/iaf/resources/16/workbook.png"));
		Image propFile = new Image(getClass().getResourceAsStream("/iaf/resources/16/propfile.png"));

		CheckBoxTreeItem<String> root = new CheckBoxTreeItem<String>(dir.getName(), new ImageView(propImage));
		try {
			File[] files = dir.listFiles(new Filter() {

				@Override
				public boolean accept(File pathname) {
					if (pathname.isDirectory() && !pathname.getName().startsWith("~")) {
						return true;
					} else if ((pathname.getName().endsWith("xlsx") || pathname.getName().endsWith("xls"))
							&& !pathname.getName().startsWith("~")) {
						return true;
					} else {
						return false;
					}
				}
			});

			for (File file : files) {
				if (file.isDirectory()) {
					prepareTreeView(file, root);
				} else {
					CheckBoxTreeItem<String> suite = new CheckBoxTreeItem<String>(file.getName(), new ImageView(nodeImage));
					root.getChildren().add(suite);
					try (FileInputStream fis = new FileInputStream(file)) {
						Workbook wb = WorkbookFactory.create(fis);
						Sheet sheet = null;

						for (int sheetIndex = 0; sheetIndex < wb.getNumberOfSheets(); sheetIndex++) {
							sheet = wb.getSheetAt(sheetIndex);
							CheckBoxTreeItem<String> testcase = new CheckBoxTreeItem<String>(sheet.getSheetName(),
									new ImageView(propFile));
							suite.getChildren().add(testcase);
						}
					} catch (Exception e) {
						logger.error(e.getMessage());
					}
				}
			}
			parent.getChildren().add(root);
		} catch (Exception e) {
			logger.error("Exception occured : " + e.getMessage());
		}
		logger.traceExit();
	}

	@Override
	public void handle(ActionEvent event) {
		logger.traceEntry();
		ActionType response = ActionType.YES;
		if (eventType.equalsIgnoreCase("DELETE")) {
			response = new ConfirmationDialog().showAlertAndWait(
					"Do you want to " + eventType + " Folder: " + wbPath + " ? ", "Ok", "Cancel",
					"/iaf/resources/confirmation.png");
		}
		if (response == ActionType.YES) {
			decide = false;

		if((eventType.equalsIgnoreCase("CUT") || eventType.equalsIgnoreCase("COPY") || eventType.equalsIgnoreCase("DELETE")) && wbPath.contains(".csv") && FileHandler.isDirFileOpen(wbPath)){
			new InformationDialog("Warn").showAlertAndWait("File is using by other programs , Please close the file and try again","/iaf/resources/information1.png");
			return;
		 }
			try {
				final Image propImage = new Image(getClass().getResourceAsStream("/iaf/resources/16/folder.png"));
				final Image propFile = new Image(getClass().getResourceAsStream("/iaf/resources/16/propfile.png"));
				if (eventType.equalsIgnoreCase("ADD-FOLDER")) {
					Stage window = new Stage();
					window.initModality(Modality.APPLICATION_MODAL);
					window.setMinHeight(100.0);
					window.setTitle("ADD-FOLDER");
					window.getIcons()
							.add(new Image(getClass().getResourceAsStream("/iaf/resources/logo.png")));
					window.setMinHeight(100.0);
					window.setMinWidth(250.0);
					Label folderLabel = new Label("Enter Folder Name");
					Button enter = new Button("Add");
					enter.setAlignment(Pos.BOTTOM_CENTER);

					TextField folderVal = new TextField();
					folderVal.setPromptText("Enter Name");
					HBox buttons = new HBox();
					buttons.setPadding(new Insets(10.0, 10.0, 10.0, 10.0));
					buttons.setSpacing(10.0);
					enter.setMinWidth(50.0);
					buttons.setAlignment(Pos.BOTTOM_CENTER);
					buttons.getChildren().addAll(new Node[] { enter });

					VBox vBox = new VBox();
					vBox.setAlignment(Pos.CENTER);
					vBox.getChildren().addAll(new Node[] { folderLabel, folderVal, buttons });
					Scene scene = new Scene(vBox);
					window.setScene(scene);
					window.addEventHandler(KeyEvent.KEY_RELEASED, (KeyEvent e) -> {
						if (e.getCode() == KeyCode.ESCAPE) {
							folderName = null;
							window.close();
						}
					});
					window.setOnCloseRequest(new EventHandler<WindowEvent>() {
						@Override
						public void handle(WindowEvent we) {
							folderName = null;
						}
					});
					enter.setOnAction(e -> {
						setFolderNameDetails(window, folderVal);
					});

					folderVal.setOnKeyReleased((KeyEvent e) -> {
						if (e.getCode() == KeyCode.ENTER) {
							setFolderNameDetails(window, folderVal);
						}
					});
					enter.setOnKeyReleased((KeyEvent e) -> {
						if (e.getCode() == KeyCode.ENTER) {
							setFolderNameDetails(window, folderVal);
						}
					});

					window.showAndWait();
					if (folderName != null && !folderName.trim().isEmpty()) {
						String folderPath = wbPath + FILE_SEPARATOR + folderName;
						File newDir = new File(folderPath);
						if (newDir != null && newDir.exists() && newDir.isDirectory()){
							new InformationDialog().showAlertAndWait("Folder with name '" + folderName + "' already exist.",
									"/iaf/resources/information1.png");
							return;
						}
						newDir.mkdir();
						String treeItemName = wbPath.substring(wbPath.lastIndexOf("\\") + 1);
						CheckBoxTreeItem<String> root = new CheckBoxTreeItem<String>(folderName, new ImageView(propImage));
						boolean res = false;
						ObservableList<TreeItem<String>> treeList = rootParent.getChildren();
						for (Iterator<TreeItem<String>> treeIterator = treeList.iterator(); treeIterator.hasNext();) {
							TreeItem<String> item = treeIterator.next();
							if (item.getValue().toString().equalsIgnoreCase(treeItemName)) {
								item.getChildren().add(root);
								res = true;
								break;
							}
						}
						if (!res) {
							rootParent.getChildren().add(root);
						}
						iAF_UI.controller.initialSetup();
					} else {
						return;
					}
				} else if (eventType.equalsIgnoreCase("RENAME-FOLDER")) {
					Stage window = new Stage();
					window.initModality(Modality.APPLICATION_MODAL);
					window.setMinHeight(100.0);
					window.setTitle("Sheet Name");
					window.getIcons()
							.add(new Image(getClass().getResourceAsStream("/iaf/resources/logo.png")));
					window.setMinHeight(100.0);
					window.setMinWidth(250.0);
					Label prompt = new Label("Enter Folder Name to rename");
					Button rename = new Button("Rename");
					Button cancel = new Button("Cancel");
					HBox buttons = new HBox();
					buttons.setPadding(new Insets(10.0, 10.0, 10.0, 10.0));
					buttons.setSpacing(10.0);
					rename.setMinWidth(50.0);
					cancel.setMinWidth(50.0);
					buttons.setAlignment(Pos.BOTTOM_CENTER);
					buttons.getChildren().addAll(new Node[] { rename, cancel });

					TextField text = new TextField();
					text.setPromptText("Enter Name");
					VBox vBox = new VBox();
					vBox.setAlignment(Pos.CENTER);
					vBox.getChildren().addAll(new Node[] { prompt, text, buttons });

					Scene scene = new Scene(vBox);
					window.setScene(scene);

					window.addEventHandler(KeyEvent.KEY_RELEASED, (KeyEvent e) -> {
						if (e.getCode() == KeyCode.ESCAPE) {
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
					rename.setOnKeyReleased((KeyEvent e) -> {
						if (e.getCode() == KeyCode.ENTER) {
							checkFolderExistsForRename(wbPath, window, text);
						}
					});
					rename.setOnAction(e -> {
						checkFolderExistsForRename(wbPath, window, text);
					});
					text.setOnKeyReleased((KeyEvent e) -> {
						if (e.getCode() == KeyCode.ENTER) {
							checkFolderExistsForRename(wbPath, window, text);
						}
					});
					cancel.setOnAction(e -> {
						folderNameW = null;
						window.close();
					});
					window.showAndWait();
					
					if (folderNameW == null || folderNameW.trim().isEmpty()) {
						return;
					}
					File oldFile = new File(wbPath);
					String renamedFile = wbPath.substring(0, wbPath.lastIndexOf(FILE_SEPARATOR)) + FILE_SEPARATOR + folderNameW;
					
					if(wbPath.contains(".csv")){
						renamedFile = renamedFile + ".csv";
					}
					
					File renamefile = new File(renamedFile);
					if (!oldFile.isDirectory() || oldFile.list().length == 0) {
						if (oldFile.renameTo(renamefile)) {
							logger.info("Folder is rename to " + text.getText());
							iAF_UI.controller.initialSetup();
						} else {
							logger.error("unable to rename the folder " + text.getText());
							new InformationDialog().showAlertAndWait("Unable to rename '" + oldFile.getName() + "' to '" + text.getText() + "'", "/iaf/resources/information1.png");
						}
						return;
					} else {
						System.out.println(renamedFile);
						boolean status = false;
						boolean fileOpenInUI = true;
						boolean skipNextDelete = true;
						String treeItemName = wbPath.substring(wbPath.lastIndexOf(FILE_SEPARATOR) + 1);
						ObservableList<TreeItem<String>> treeList = rootParent.getChildren();	
						Iterator<TreeItem<String>> itr1 = treeList.iterator();
						while (itr1.hasNext()) {
							TreeItem<String> item = itr1.next();
							if (item.getValue().toString().equalsIgnoreCase(treeItemName)) {
								ObservableList<TreeItem<String>> treeListTmp = item.getChildren();
								Iterator<TreeItem<String>> itr = treeListTmp.iterator();
								while (itr.hasNext()) {
									TreeItem<String> item1 = itr.next();
									fileOpenInUI = iAF_UI.controller.isOpenInTabPane(item1.getValue().toString());
									String currentFile = wbPath + FILE_SEPARATOR + item1.getValue().toString();
									File destDir = new File(currentFile);
									if (fileOpenInUI && !status && skipNextDelete) {
										skipNextDelete = false;
										new InformationDialog().showAlertAndWait("Please close the opened file in UI ",
												"/iaf/resources/information1.png");
									}
								}
								}
							} 
						if (skipNextDelete) {
							if (!status && !fileOpenInUI) {
								if (oldFile.renameTo(renamefile)) {
									logger.info("Folder is rename to " + text.getText());
									iAF_UI.controller.initialSetup();
								} else {
									logger.error("unable to rename the folder " + text.getText());
									new InformationDialog().showAlertAndWait("Unable to rename '" + oldFile.getName() + "' to '" + text.getText() + "'", "/iaf/resources/information1.png");
								}
							}
							}
						
					}								

				} else if (eventType.equalsIgnoreCase("PASTE-FOLDER")) {
					File destDir = new File(wbPath);
					File srcDir = BaseEventHandler.getCopiedFolder();
					if ((destDir.getAbsolutePath() + FILE_SEPARATOR).startsWith(srcDir.getAbsolutePath() + FILE_SEPARATOR)) {
						new InformationDialog().showAlertAndWait(
								"Copy cannot be performed. The destination folder is a subfolder of the source folder.",
								"/iaf/resources/information1.png");
						return;
					}
					String folderNameTmp = null;
					if (new File(wbPath + FILE_SEPARATOR + srcDir.getName()).exists()) {
						String srcPath = srcDir.getAbsolutePath();
						folderNameTmp = srcPath.substring(srcPath.lastIndexOf("\\") + 1);
						folderNameTmp = validateFolderName(wbPath, folderNameTmp);
						if (folderNameTmp == null) {
							return;
						}
						String tmpFolderPath = IAFProperties.WORKING_DIRECTORY + FILE_SEPARATOR + "temp";
						File tmpFolder = new File(tmpFolderPath);
						tmpFolder.mkdir();
						FileUtils.copyDirectoryToDirectory(srcDir, tmpFolder);
						String copiedfilePath = tmpFolder.getAbsolutePath() + FILE_SEPARATOR + srcDir.getName();
						srcDir = new File(copiedfilePath);
						File renameFolder = new File(tmpFolder.getAbsolutePath() + FILE_SEPARATOR + folderNameTmp);
						srcDir.renameTo(renameFolder);
						srcDir = renameFolder;

					}
					FileUtils.copyDirectoryToDirectory(srcDir, destDir);
					boolean res = false;
					String treeItemName = wbPath.substring(wbPath.lastIndexOf("\\") + 1);
					ObservableList<TreeItem<String>> treeList = rootParent.getChildren();
					for (Iterator<TreeItem<String>> treeIterator = treeList.iterator(); treeIterator.hasNext();) {
						TreeItem<String> item = treeIterator.next();
						if (item.getValue().toString().equalsIgnoreCase(treeItemName)) {
							prepareTreeView(srcDir, (CheckBoxTreeItem<String>) item);
							res = true;
							break;
						}
					}
					if (!res) {
						prepareTreeView(srcDir, rootParent);
					}

					if (folderNameTmp != null) {
						FileUtils.deleteDirectory(srcDir);
					}
					iAF_UI.controller.initialSetup();
				} else if (eventType.equalsIgnoreCase("ADD")) {
					Stage window = new Stage();
					window.initModality(Modality.APPLICATION_MODAL);
					window.setMinHeight(100.0);
					window.setTitle("Add Workbook");
					window.getIcons()
							.add(new Image(getClass().getResourceAsStream("/iaf/resources/logo.png")));
					window.setMinHeight(100.0);
					window.setMinWidth(250.0);
					Label booklabel = new Label("Enter file Name");
					Button enter = new Button("Add");
					enter.setAlignment(Pos.BOTTOM_CENTER);
					TextField bookVal = new TextField();
					bookVal.setPromptText("Enter file Name");
					VBox vBox = new VBox();
					vBox.setAlignment(Pos.CENTER);
					vBox.getChildren().addAll(new Node[] { booklabel, bookVal, enter });
					Scene scene = new Scene(vBox);
					window.setScene(scene);
					window.addEventHandler(KeyEvent.KEY_RELEASED, (KeyEvent e) -> {
						if (e.getCode() == KeyCode.ESCAPE) {
							CSVFileName = null;
							window.close();
						}
					});
					window.setOnCloseRequest(new EventHandler<WindowEvent>() {
						@Override
						public void handle(WindowEvent we) {
							CSVFileName = null;
						}
					});
					enter.setOnAction(e -> {
						checkFileExistInFolder(wbPath, window, bookVal);
					});

					bookVal.setOnKeyReleased((KeyEvent e) -> {
						if (e.getCode() == KeyCode.ENTER) {
							checkFileExistInFolder(wbPath, window, bookVal);
						}
					});
					enter.setOnKeyReleased((KeyEvent e) -> {
						if (e.getCode() == KeyCode.ENTER) {
							checkFileExistInFolder(wbPath, window, bookVal);
						}
					});

					window.showAndWait();
					if (CSVFileName != null) {
						String destPath = wbPath + FILE_SEPARATOR + CSVFileName + ".csv";
					
						
						String[] firstRow = { "", "", "", "", "", "" };
						List<String[]> dataList = new ArrayList<String[]>();
						dataList.add(firstRow);
						CSVWriter writer = new CSVWriter(new FileWriter(new File(destPath)), ',', '\u0000');
						writer.writeAll(dataList);
						writer.close();

						boolean res = false;
						String treeItemName = wbPath.substring(wbPath.lastIndexOf(FILE_SEPARATOR) + 1);
						ObservableList<TreeItem<String>> treeList = rootParent.getChildren();
						for (Iterator<TreeItem<String>> treeIterator = treeList.iterator(); treeIterator.hasNext();) {
							TreeItem<String> item = treeIterator.next();
							if (item.getValue().toString().equalsIgnoreCase(treeItemName)) {
								CheckBoxTreeItem<String> CSVfile = new CheckBoxTreeItem<String>(
										CSVFileName + ".csv", new ImageView(propFile));
								item.getChildren().add(CSVfile);
								res = true;
								break;
							}
						}

					}
				} else if (eventType.equalsIgnoreCase("PASTE")) {
					File sourceFile = null;
					String copiedFileName = null;
					String newFile = null;
					boolean res = false;
					if(wbPath.endsWith(FILE_SEPARATOR + "null")){
					   wbPath = wbPath.substring(0, wbPath.lastIndexOf(FILE_SEPARATOR));
					}
					if (new File(wbPath).exists()) {
						if (BaseEventHandler.getFile() != null) {
							sourceFile = BaseEventHandler.getFile();
						} else {
							sourceFile = BaseEventHandler.getCopiedFolder();
						}
						// nothing copied: nothing to paste
						if (sourceFile == null) {
							return;
						}
						newFile = sourceFile.getName();
						File checkFileExist = new File(wbPath + FILE_SEPARATOR + newFile);
						boolean fileAlreadyExist = checkFileExist.exists();
						if (fileAlreadyExist) {
							newFile = validateWorkbookName(wbPath, newFile);
							if (newFile != null) {
								newFile = newFile + ".csv";
								File dest = new File(wbPath + FILE_SEPARATOR + newFile);
								Files.copy(sourceFile, dest);
								logger.info("file  copied successfully");
							}
						} else {
							Files.copy(sourceFile, checkFileExist);
							logger.info("file  copied successfully");
						}
						String treeItemName = wbPath.substring(wbPath.lastIndexOf("\\") + 1);
						ObservableList<TreeItem<String>> treeList = rootParent.getChildren();
						for (Iterator<TreeItem<String>> treeIterator = treeList.iterator(); treeIterator.hasNext();) {
							TreeItem<String> item = treeIterator.next();
							if (item.getValue().toString().equalsIgnoreCase(treeItemName)) {
								CheckBoxTreeItem<String> root = new CheckBoxTreeItem<String>(newFile,
										new ImageView(propFile));
								item.getChildren().add(root);
								res = true;
								break;
							}
						}

						iAF_UI.controller.initialSetup();
					}
				}

				if (eventType.equalsIgnoreCase("CUT") || eventType.equalsIgnoreCase("COPY")) {
					File copiedFile = new File(wbPath);
					// A cut folder is deleted below, so the paste takes a copy held in a temporary folder
					if (eventType.equalsIgnoreCase("CUT")) {
						File heldFolder = java.nio.file.Files.createTempDirectory("cut").toFile();
						FileUtils.copyToDirectory(copiedFile, heldFolder);
						FileUtils.forceDeleteOnExit(heldFolder);
						copiedFile = new File(heldFolder, copiedFile.getName());
					}
					setCopiedFolder(copiedFile);
					try {
						putFileToSystemClipboard(copiedFile);
					} catch (Exception e) {
						logger.error("Exception Occured : " + e.getMessage());
					}
				}

				if ((eventType.equalsIgnoreCase("CUT") || eventType.equalsIgnoreCase("DELETE"))) {
					File destDir = new File(wbPath);
					File copyDestDir = null;
					boolean status = false;
					boolean fileOpenInUI = true;
					boolean skipNextDelete = true;
					String treeItemName = wbPath.substring(wbPath.lastIndexOf(FILE_SEPARATOR) + 1);
					if (!destDir.isDirectory() || destDir.list().length == 0) {
						FileUtils.forceDelete(destDir);
						iAF_UI.controller.initialSetup();
						return;
					}
					try {
						ObservableList<TreeItem<String>> treeList = rootParent.getChildren();
						for (Iterator<TreeItem<String>> treeIterator = treeList.iterator(); treeIterator.hasNext();) {
							TreeItem<String> item = treeIterator.next();
							if (item.getValue().toString().equalsIgnoreCase(treeItemName)) {
								ObservableList<TreeItem<String>> treeListTmp = item.getChildren();
								for (Iterator<TreeItem<String>> childIterator = treeListTmp.iterator(); childIterator
										.hasNext();) {
									TreeItem<String> item1 = childIterator.next();
									fileOpenInUI = iAF_UI.controller.isOpenInTabPane(item1.getValue().toString());
									String currentFile = wbPath + FILE_SEPARATOR + item1.getValue().toString();
									File destDir1 = new File(currentFile);
									if (fileOpenInUI && !status && skipNextDelete) {
										skipNextDelete = false;
										new InformationDialog().showAlertAndWait("Please close the opened file in UI ",
												"/iaf/resources/information1.png");
										break;
									} else if (skipNextDelete) {
										copyDestDir = copyDestDir == null ? destDir : copyDestDir;
									}
								}
								if (skipNextDelete) {
									treeIterator.remove();
								}
							}
						}
					} catch (Exception e) {
						logger.error("Exception Occured : " + e.getMessage());

					}
					if (copyDestDir != null && !fileOpenInUI) {
						FileUtils.deleteDirectory(copyDestDir);
						iAF_UI.controller.initialSetup();
					}
				}
				if (eventType.equalsIgnoreCase("OPENINEXPLORER")) {
					File destDir = new File(wbPath);
					Boolean fileExist = destDir.isDirectory();
					if (fileExist) {
						Runtime.getRuntime().exec("explorer.exe /select," + destDir);
					}
				}
				boolean workBook = (eventType.equalsIgnoreCase("ADD-FOLDER")) || (eventType.equalsIgnoreCase("PASTE"));
				boolean folder = eventType.equalsIgnoreCase("CUT") || eventType.equalsIgnoreCase("COPY")||(eventType.equalsIgnoreCase("PASTE-FOLDER"));
				BaseEventHandler.clearData(true, !workBook, !folder, true);
			} catch (FileNotFoundException e) {
				logger.error("Exception Occured : " + e.getMessage());
				new InformationDialog().showAlertAndWait(e.getMessage(), "/iaf/resources/information1.png");
			} catch (IOException e) {
				logger.error("Exception Occured : " + e.getMessage());
				new InformationDialog().showAlertAndWait(e.getMessage(), "/iaf/resources/information1.png");
			}
		}
		logger.traceExit();
	}

	private void checkFileExistInFolder(String path, Stage window, TextField text) {
		if(text.getText() != null && !text.getText().trim().isEmpty()){
		CSVFileName = text.getText();
		String folderPath = path + FILE_SEPARATOR + CSVFileName + ".csv";
		if (!(new File(folderPath).exists())) {
			window.close();
		} else {
			new InformationDialog().showAlertAndWait("file '" + CSVFileName + "' already exist please enter different file name",
					"/iaf/resources/information1.png");
		}
	}else{
			new InformationDialog().showAlertAndWait("Please enter file name", "/iaf/resources/information1.png");
		}
	}

	private void setFolderNameDetails(Stage window, TextField folderVal) {
		folderName = folderVal.getText();
		if (folderName != null && !folderName.trim().isEmpty()) {
			window.close();
		} else {
			new InformationDialog().showAlertAndWait("Please enter valid folder name",
					"/iaf/resources/information1.png");
		}
	}

	public static void putFileToSystemClipboard(File fileOut) throws Exception {
		logger.traceEntry();
		final ClipboardOwner clipboardOwner = null;
		final Transferable transferable = new Transferable() {
			public boolean isDataFlavorSupported(DataFlavor flavor) {
				return false;
			}

			public DataFlavor[] getTransferDataFlavors() {
				return new DataFlavor[] { DataFlavor.javaFileListFlavor, DataFlavor.stringFlavor };
			}

			public Object getTransferData(DataFlavor flavor) {
				if (flavor.equals(DataFlavor.javaFileListFlavor)) {
					List<File> list = new ArrayList<>();
					list.addAll(listFiles(fileOut));
					return list;
				} else {
					return null;
				}
			}
		};
		final Object obj = transferable.getTransferData(DataFlavor.javaFileListFlavor);
		final List<File> copiedFil = (List<File>) obj;
		clipboard.setContents(transferable, clipboardOwner);
		logger.traceExit();
	}

	private static List<File> listFiles(File dir) {
		logger.traceEntry();
		File[] fs = dir.listFiles();
		List<File> files = new ArrayList<File>();
		files.add(dir);

		logger.traceExit();
		return files;
	}

	private void clearTabs(TreeItem item) {
		logger.traceEntry();

		ObservableList<TreeItem<String>> treeListTmp = item.getChildren();
		for (Iterator<TreeItem<String>> iterator = treeListTmp.iterator(); iterator.hasNext();) {
			TreeItem itemTmp = iterator.next();
			if (itemTmp.isLeaf()) {
				String wbNameTmp = itemTmp.getParent().getValue().toString();
				String sheetNameTmp = itemTmp.getValue().toString();
				iAF_UI.controller.closeTab(sheetNameTmp, wbNameTmp, wbPath);
			} else {
				clearTabs(itemTmp);
			}
		}
		logger.traceExit();
	}

	private String validateWorkbookName(String path, String workbbokName) {
		logger.entry("Path" + path + "workbbokName" + workbbokName);
		if (!(new File(path)).exists()) {
			System.out.println("file not exist you can create a file");
		} else {
			ActionType response = new ConfirmationDialog().showAlertAndWait(
					"Test Case '" + workbbokName + "' already exist(s) in " + path + "\n Do you want to Rename '"
							+ workbbokName + "' test case?",
					"Ok", "Cancel", "/iaf/resources/confirmation.png");
			if (response == ActionType.YES) {
				Stage window = new Stage();
				window.initModality(Modality.APPLICATION_MODAL);
				window.setMinHeight(100.0);
				window.setTitle("Work Book - Rename");
				window.getIcons()
						.add(new Image(getClass().getResourceAsStream("/iaf/resources/logo.png")));
				window.setMinHeight(100.0);
				window.setMinWidth(250.0);
				Label prompt = new Label("Enter name of Workbook");
				Button ok = new Button("Rename");
				Button cancel = new Button("Cancel");
				HBox buttons = new HBox();
				buttons.setPadding(new Insets(10.0, 10.0, 10.0, 10.0));
				buttons.setSpacing(10.0);
				ok.setMinWidth(50.0);
				cancel.setMinWidth(50.0);
				buttons.setAlignment(Pos.BOTTOM_CENTER);
				buttons.getChildren().addAll(new Node[] { ok, cancel });

				TextField text = new TextField();
				text.setPromptText("Enter Name");
				VBox vBox = new VBox();
				vBox.setAlignment(Pos.CENTER);
				vBox.getChildren().addAll(new Node[] { prompt, text, buttons });

				Scene scene = new Scene(vBox);
				window.setScene(scene);
				fileName_new = text.getText();
				window.addEventHandler(KeyEvent.KEY_RELEASED, (KeyEvent e) -> {
					if (e.getCode() == KeyCode.ESCAPE) {
						CSVFileName = null;
						window.close();
					}
				});
				window.setOnCloseRequest(new EventHandler<WindowEvent>() {
					@Override
					public void handle(WindowEvent we) {
						CSVFileName = null;
					}
				});

				ok.setOnAction(e -> checkFileExistInFolder(path, window, text));
				text.setOnKeyReleased((KeyEvent e) -> {
					if (e.getCode() == KeyCode.ENTER) {
						checkFileExistInFolder(path, window, text);
					}
				});
				ok.setOnKeyReleased((KeyEvent e) -> {
					if (e.getCode() == KeyCode.ENTER) {
						checkFileExistInFolder(path, window, text);
					}
				});

				cancel.setOnAction(e -> {
					decide = false;
					CSVFileName = null;
					window.close();
				});
				cancel.setOnKeyReleased((KeyEvent e) -> {
					if (e.getCode() == KeyCode.ENTER) {
						decide = false;
						CSVFileName = null;
						window.close();
					}
				});
				window.showAndWait();

			}

		}
		logger.traceExit();
		return CSVFileName;
	}

	private String validateFolderName(String path, String folderName) {
		logger.traceEntry("path :" + path + "folderName : " + folderName);
		ActionType response = new ConfirmationDialog().showAlertAndWait(
				"Folder '" + folderName + "' already exist in " + path + "\n Do you want to Rename '" + folderName + "' folder?",
				"Ok", "Cancel", "/iaf/resources/confirmation.png");
		if (response == ActionType.YES) {
			Stage window = new Stage();
			window.initModality(Modality.APPLICATION_MODAL);
			window.setMinHeight(100.0);
			window.setTitle("Folder-Rename");
			window.getIcons()
					.add(new Image(getClass().getResourceAsStream("/iaf/resources/logo.png")));
			window.setMinHeight(100.0);
			window.setMinWidth(250.0);
			Label prompt = new Label("Enter name of folder");
			Button ok = new Button("Rename");
			Button cancel = new Button("Cancel");
			HBox buttons = new HBox();
			buttons.setPadding(new Insets(10.0, 10.0, 10.0, 10.0));
			buttons.setSpacing(10.0);
			ok.setMinWidth(50.0);
			cancel.setMinWidth(50.0);
			buttons.setAlignment(Pos.BOTTOM_CENTER);
			buttons.getChildren().addAll(new Node[] { ok, cancel });

			TextField text = new TextField();
			text.setPromptText("Enter Name");
			VBox vBox = new VBox();
			vBox.setAlignment(Pos.CENTER);
			vBox.getChildren().addAll(new Node[] { prompt, text, buttons });
			Scene scene = new Scene(vBox);
			window.setScene(scene);
			window.addEventHandler(KeyEvent.KEY_RELEASED, (KeyEvent e) -> {
				if (e.getCode() == KeyCode.ESCAPE) {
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

			ok.setOnAction(e -> checkFolderExists(path, window, text));
			text.setOnKeyReleased((KeyEvent e) -> {
				if (e.getCode() == KeyCode.ENTER) {
					checkFolderExists(path, window, text);
				}
			});
			ok.setOnKeyReleased((KeyEvent e) -> {
				if (e.getCode() == KeyCode.ENTER) {
					checkFolderExists(path, window, text);
				}
			});
			cancel.setOnAction(e -> {
				decide = false;
				folderNameW = null;
				window.close();
			});
			cancel.addEventHandler(KeyEvent.KEY_RELEASED, (KeyEvent e) -> {
				if (e.getCode() == KeyCode.ENTER) {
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

	private void checkFolderExistsForRename(String path, Stage window, TextField text) {
		if(text.getText() != null && !text.getText().trim().isEmpty()){
			folderNameW = text.getText();
			String renamedFile = wbPath.substring(0, wbPath.lastIndexOf(FILE_SEPARATOR)) + FILE_SEPARATOR + text.getText();
			if (!(new File(renamedFile).exists())) {
				window.close();
			} else {
				new InformationDialog().showAlertAndWait("Folder '" + folderNameW + "' already exist please enter different folder name",
						"/iaf/resources/information1.png");
			}
		}else{
				new InformationDialog().showAlertAndWait("Please enter folder name", "/iaf/resources/information1.png");
			}
	}
	private void checkFolderExists(String path, Stage window, TextField text) {
		if(text.getText() != null && !text.getText().trim().isEmpty()){
			 try {
				folderNameW = ESAPI.validator().getValidInput("Test", text.getText(), "SafeString",
						 50, false);
			} catch (IntrusionException | ValidationException e) {
				// a name the check refuses is refused with its message, and the dialog stays open
				new InformationDialog().showAlertAndWait(e.getMessage(), "/iaf/resources/information1.png");
				return;
			}
			
			 folderNameW = Normalizer.normalize(folderNameW, Normalizer.Form.NFD);
			String folderPath = path +FILE_SEPARATOR +folderNameW;
			if (!(new File(folderPath).exists())) {
				window.close();
			} else {
				new InformationDialog().showAlertAndWait("Folder '" + folderNameW + "' already exist please enter different folder name",
						"/iaf/resources/information1.png");
			}
		}else{
				new InformationDialog().showAlertAndWait("Please enter folder name", "/iaf/resources/information1.png");
			}
	}

}
