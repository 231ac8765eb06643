package iaf;

import au.com.bytecode.opencsv.CSVWriter;
import com.brivevik.frameworks.keyword_driven.utils.IAFProperties;
import com.brivevik.frameworks.keyword_driven.utils.UserProperties;

import iaf.eventHandler.BaseEventHandler;
import iaf.ui.control.InformationDialog;
import iaf.ui.control.InputDialog;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Accordion;
import javafx.stage.DirectoryChooser;
import javafx.stage.Stage;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.SystemUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

public class iAF_Controller extends BaseEventHandler {

	private static Logger logger = LogManager.getLogger(iAF_Controller.class);

	@FXML
	private Accordion accordion;

	public List<String> list = null;

	/**
	 * This flag is static, so it blocks imports from every controller instance while an execution
	 * runs.
	 */
	static boolean executionUnderWay = false;

	private Boolean importFileReplaceStatus = false;
	/**
	 * This holds the destination paths of renamed folders that need their references rewritten.
	 */
	List<String> fileNameToUpdateTestcase = null;
	private boolean rename_Status = false;
	private String updateFileNameInTestSuite = null;

	private Boolean renameFolderStatus = false;

	private Stage stage;

	/**
	 * 
	 * 
	 * This Method is used to upload multiple Folders at one time
	 * [TestData,TestSuite,Reusable And ObjectRepo]
	 * 
	 * {@link DirectoryChooser} is the dialog where the user is able to select the
	 * folder to Upload.
	 * 
	 * {@link #configuringDirectoryChooser(DirectoryChooser)} for configuring the
	 * DirectoryChooser.
	 * 
	 * This Method internally calls {@link #initialSetup()}.
	 * 
	 */
	@FXML
	void addWorkbooksActionPerformed(ActionEvent event) throws IOException {

		logger.traceEntry("executionUnderWay= " + executionUnderWay);

		/*
		 * executionUnderWay is to restrict uploading folders during execution.
		 */
		if (!executionUnderWay) {

			DirectoryChooser directoryChooser = new DirectoryChooser();
			configuringDirectoryChooser(directoryChooser);

			Stage stage = (Stage) accordion.getScene().getWindow();
			File dir = directoryChooser.showDialog(stage);

			File userDir = SystemUtils.getUserHome();
			// A null result means the dialog was cancelled. The user's home folder is refused as
			// an import root.
			if (dir == null || dir.equals(userDir)) {
				return;
			}

			/*
			 * list to hold all the directories present in the folder selected by the
			 * user.
			 */
			List<File> foldersList = new ArrayList<File>();
			// These flags are reset for every import, so a rename or cancel from an earlier import
			// does not carry over.
			renameFolderStatus = false;
			rename_Status = false;
			importFileReplaceStatus = false;
			UserProperties.windowClosed = false;
			UserProperties.cancelButtonPressed = false;
			/*
			 * Adding all the directories present in the folder selected by the user to
			 * foldersList. listFiles() method list out the subFolders of selected
			 * directory.
			 */
			for (final File fileEntry : dir.listFiles()) {
				if (fileEntry.isDirectory()) {
					foldersList.add(fileEntry);
				}
			}

			fileNameToUpdateTestcase = new ArrayList<String>();
			File destFolder = null;

			if (!foldersList.isEmpty()) {

				/*
				 * Get the File from foldersList and check whether it's one of
				 * the folder we are looking for (like TestSuite,TestData,ObjectRepo,Reusable)
				 * and if it is, copy to its corresponding folder.
				 */
				for (File folderName : foldersList) {

					// A cancel or window close from any dialog ends the import at once, skipping
					// initialSetup and the reference rewrite.
					if (!UserProperties.cancelButtonPressed && !UserProperties.windowClosed) {
						destFolder = null;

						// Folders are matched by lowercased name suffix, so "ProjATestSuite" and
						// "projatestsuite" both count as test suites.
						if (folderName.getName().toLowerCase().endsWith("testsuite")) {

							destFolder = new File(IAFProperties.PATH_TO_TESTCASES_FOLDER);
							InputDialog dialog = new InputDialog();
							Map<String, String> response_Text = dialog.getUserFolderPath_For_TestCases();
							// Only the first key of the dialog response is used; its text decides
							// between the ALM path and the default path.
							String key = response_Text.keySet().iterator().next();

							if (key.length() > 0 && key.contains("ALM Folder Path")) {
								String folderPath = response_Text.get(key);

								if (folderPath.contains("/")) {
									// Forward slashes are turned into backslashes before the
									// subfolder is built under the test cases folder.
									folderPath = folderPath.replace("/", "\\");
								}

								if (folderPath.length() > 0) {
									File multiFolder = new File(IAFProperties.PATH_TO_TESTCASES_FOLDER
											+ IAFProperties.FILE_SEPARATOR + folderPath);
									if (!multiFolder.exists())
										multiFolder.mkdirs();
									FileUtils.copyDirectory(folderName, multiFolder);
								}

							} else if (key.length() > 0 && key.contains("Default Path")) {
								uploadFolders(folderName, destFolder);
							}

						} else if (folderName.getName().toLowerCase().endsWith("testdata")) {
							destFolder = new File(IAFProperties.PATH_TO_TESTDATA_FOLDER);
							uploadFolders(folderName, destFolder);
						} else if (folderName.getName().toLowerCase().endsWith("reusable")) {
							destFolder = new File(IAFProperties.PATH_TO_REUSABLE_BLOCKS_FOLDER);
							uploadFolders(folderName, destFolder);
						} else if (folderName.getName().toLowerCase().endsWith("objectrepo")) {
							destFolder = new File(IAFProperties.PATH_TO_OBJECT_REPOSITORY_FOLDER);
							uploadFolders(folderName, destFolder);
						}
					} else {
						return;
					}
				}
			}

			/*
			 * Calls {@link iAF_Controller#initialSetup()}
			 */
			initialSetup();

			// rename_Status is set only by a rename inside uploadFolders.
			if (rename_Status) {
				updateTestcasesOnImporting_WithRename(fileNameToUpdateTestcase);
			}

			logger.info("Imported Finished");
		}
		logger.traceExit();
	}

	/**
	 * Rewrites the files of the given folders so that their references point to
	 * the renamed reusable folder.
	 */
	private void updateTestcasesOnImporting_WithRename(List<String> list) throws IOException {
		for (int i = 0; i < list.size(); i++) {

			File file1 = new File(list.get(i));
			// get the temp file path
			File tempFileDirectory = null;
			String tempFolder = null;
			String originalFolderPath = null;

			// Folders under TestCases are rewritten through a TempFolder there; all others go
			// through a TempFolder in the reusable folder.
			if (file1.getCanonicalPath().contains("TestCases")) {

				tempFolder = IAFProperties.PATH_TO_TESTCASES_FOLDER + IAFProperties.FILE_SEPARATOR + "TempFolder";
				tempFileDirectory = new File(tempFolder);

				if (!tempFileDirectory.exists()) {
					tempFileDirectory.mkdir();
				}

				originalFolderPath = file1.getCanonicalPath();
			} else {

				tempFolder = IAFProperties.PATH_TO_REUSABLE_BLOCKS_FOLDER + IAFProperties.FILE_SEPARATOR + "TempFolder";
				tempFileDirectory = new File(tempFolder);

				if (!tempFileDirectory.exists()) {
					tempFileDirectory.mkdir();
				}

				originalFolderPath = file1.getCanonicalPath();
			}

			for (String fileName : file1.list()) {

				try {
					Scanner main = new Scanner(
							new File(file1.getCanonicalPath() + IAFProperties.FILE_SEPARATOR + fileName));
					String tempfile = tempFolder + IAFProperties.FILE_SEPARATOR + fileName;

					CSVWriter writer = new CSVWriter(new FileWriter(new File(tempfile)), ',', CSVWriter.NO_QUOTE_CHARACTER);
					while (main.hasNext()) {

						// Each line must split into at least six comma fields. A shorter line
						// throws, and the catch abandons the rest of that file.
						String[] nextRecord = main.nextLine().split(",");

						if (nextRecord[0] != null)
							nextRecord[0] = nextRecord[0].replaceAll("^\"|\"$", "");
						if (nextRecord[1] != null)
							nextRecord[1] = nextRecord[1].replaceAll("^\"|\"$", "");

						if (nextRecord[2] != null && nextRecord[2].contains(".")) {
							nextRecord[2] = nextRecord[2].replaceAll("^\"|\"$", "");
							// The part after the first dot is kept and prefixed with the new name.
							// For example "OldReusable.Login" becomes updateFileNameInTestSuite +
							// ".Login".
							String text = nextRecord[2].split("\\.")[1];

							if (nextRecord[1].equals("LoadSingleTestData")) {
								nextRecord[2] = updateFileNameInTestSuite.replace("reusable", "testdata") + "." + text;
							} else {
								nextRecord[2] = updateFileNameInTestSuite + "." + text;
							}
						}

						if (nextRecord[3] != null)
							nextRecord[3] = nextRecord[3].replaceAll("^\"|\"$", "");
						if (nextRecord[4] != null)
							nextRecord[4] = nextRecord[4].replaceAll("^\"|\"$", "");
						if (nextRecord[5] != null)
							nextRecord[5] = nextRecord[5].replaceAll("^\"|\"$", "");

						writer.writeNext(nextRecord);
					}
					writer.close();
					main.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// initialSetup is rerun only when the temp folder is successfully renamed over the
			// original path.
			if (tempFileDirectory.renameTo(new File(originalFolderPath))) {
				initialSetup();
			}

			// to delete the tempFolder and its content
			if (tempFileDirectory != null && tempFileDirectory.listFiles().length > 0) {

				// delete all the files for the original directory
				for (File file : new File(originalFolderPath).listFiles()) {
					file.delete();
				}

				try {

					FileUtils.deleteDirectory(tempFileDirectory);

				} catch (IOException e2) {
					e2.printStackTrace();
				}
			}

			System.out.println(list.toString());
		}
	}

	private void uploadFolders(File dir, File destFolder) {
		String destFoldername;
		try {
			destFoldername = destFolder.getCanonicalPath();

			File checkfolderExist = new File(destFoldername + IAFProperties.FILE_SEPARATOR + dir.getName());

			if (dir != null && !checkfolderExist.exists()) {
				// A folder is copied only when every file in it, at any depth, ends in ".csv".
				// Otherwise an alert is shown and nothing is copied.
				boolean filestatus = checkDirectoryContents(dir);
				if (!filestatus) {
					new InformationDialog().showAlertAndWait(
							"Folder '" + dir + "' should not contains other than .csv files",
							"/iaf/resources/information1.png");
				} else {
					/*
					 * Copies a directory to within another directory preserving the file dates.
					 **/
					try {
						FileUtils.copyDirectoryToDirectory(dir, destFolder);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			/*
			 * if destination folder already exists, the user chooses to rename the
			 * imported folder or to override the destination folder
			 */
			else if (dir != null && checkfolderExist.exists()) {

				// The dialog only appears while importFileReplaceStatus is false. The choice is
				// then read from UserProperties.buttonClicked.
				if (!importFileReplaceStatus) {

					new InformationDialog().showAlertAndWait_ForExists(
							"Folder '"
									+ dir.getCanonicalPath().substring(
											dir.getCanonicalPath().lastIndexOf(IAFProperties.FILE_SEPARATOR) + 1)
									+ "' already exist ",
							"/iaf/resources/information1.png");
				}

				if (UserProperties.buttonClicked != null && !UserProperties.windowClosed && UserProperties.buttonClicked.equalsIgnoreCase("rename")) {

					String endingFolderName = null;
					String currentKey = null;
					if (dir.getName().endsWith("TestSuite")) {

						// The suffix match here is case-sensitive, unlike the lowercased match in
						// the caller. For example "ProjATestSuite" gives key "ProjA" and ending
						// "TestSuite".
						currentKey = dir.getName().substring(0, dir.getName().indexOf("TestSuite"));
						endingFolderName = "TestSuite";

					} else if (dir.getName().endsWith("Reusable")) {

						currentKey = dir.getName().substring(0, dir.getName().indexOf("Reusable"));
						endingFolderName = "Reusable";

					} else if (dir.getName().endsWith("ObjectRepo")) {

						currentKey = dir.getName().substring(0, dir.getName().indexOf("ObjectRepo"));
						endingFolderName = "ObjectRepo";

					} else if (dir.getName().endsWith("TestData")) {

						currentKey = dir.getName().substring(0, dir.getName().indexOf("TestData"));
						endingFolderName = "TestData";
					}

					// Getting new Folder name using dialog
					if (!renameFolderStatus)
						new InputDialog().getRenameFolderName(destFolder.getCanonicalPath(), currentKey, endingFolderName);

					// if Folder Name returns , copy to Temp then to destination
					if (UserProperties.renamedFileName != null) {

						try {

							// Only a renamed reusable folder records a new name. The rewrite pass
							// later uses that name for the references in test cases.
							if (endingFolderName.equalsIgnoreCase("reusable"))
								updateFileNameInTestSuite = UserProperties.renamedFileName + endingFolderName;

							// Temporarily Copying Directory to temp location
							String tmpFolderPath = IAFProperties.WORKING_DIRECTORY + IAFProperties.FILE_SEPARATOR + "Temp";
							File tmpFolder = new File(tmpFolderPath);
							tmpFolder.mkdir();

							// copyDirectoryToDirectory
							FileUtils.copyDirectoryToDirectory(dir, tmpFolder);

							// Renaming copied folder in Temp location
							String copiedfilePath = tmpFolder.getAbsolutePath() + IAFProperties.FILE_SEPARATOR + dir.getName();
							dir = new File(copiedfilePath);
							File renameFolder = new File(tmpFolder.getAbsolutePath() + IAFProperties.FILE_SEPARATOR + UserProperties.renamedFileName + endingFolderName);

							// Rename Folder
							dir.renameTo(renameFolder);
							dir = renameFolder;

							// Copying renamed folder to its destination
							FileUtils.copyDirectoryToDirectory(dir, destFolder);

							// Adding renamed file to Updation in TestCase
							if (destFolder.getAbsolutePath().contains("TestCases"))
								fileNameToUpdateTestcase.add(destFolder + IAFProperties.FILE_SEPARATOR + UserProperties.renamedFileName + endingFolderName);

							// This makes addWorkbooksActionPerformed run the rewrite pass after
							// initialSetup.
							rename_Status = true;
							// deleting tmp Folder
							FileUtils.forceDelete(tmpFolder);

						} catch (IOException e) {
							e.printStackTrace();
						}

					}

				} else if (UserProperties.buttonClicked != null && UserProperties.buttonClicked.equalsIgnoreCase("Override")) {

					// override destination
					FileUtils.forceDelete(checkfolderExist);
					try {
						FileUtils.copyDirectoryToDirectory(dir, destFolder);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public boolean checkDirectoryContents(File dir) {

		boolean fileStatus = true;
		try {
			for (File file : dir.listFiles()) {
				if (file.isDirectory()) {
					if (!checkDirectoryContents(file)) {
						fileStatus = false;
					}
				} else {
					// The check is case-sensitive, so ".CSV" fails. An empty folder passes, and
					// scanning continues after the first failure.
					if (!file.getCanonicalPath().endsWith(".csv")) {

						fileStatus = false;
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return fileStatus;
	}

	/**
	 * Every .xlsx under root, at any depth, is read, and each sheet goes through XLSXtoCSV. Read
	 * errors for a single workbook are ignored.
	 */
	private void convertToCSV(File root) {
		try {
			String[] extensions = new String[] { "xlsx" };
			boolean recursive = true;

			Collection files = FileUtils.listFiles(root, extensions, recursive);

			for (Iterator iterator = files.iterator(); iterator.hasNext();) {
				File file = (File) iterator.next();

				System.out.println("File = " + file.getAbsolutePath());
				{

					InputStream inp = null;
					try {
						inp = new FileInputStream(file.getAbsolutePath());

						Workbook wb = WorkbookFactory.create(inp);

						for (int i = 0; i < wb.getNumberOfSheets(); i++) {
							System.out.println(wb.getSheetAt(i).getSheetName());
							XLSXtoCSV(wb.getSheetAt(i), file.getAbsolutePath() + "");

						}
					} catch (FileNotFoundException e) {
					} catch (IOException e) {
					} finally {
						try {
							inp.close();
						} catch (IOException e) {
						}
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void XLSXtoCSV(final Sheet sheet, final String fileName) {
		Row row = null;

		System.out.println("fileName - " + fileName);
		String COMMA_DELIMITER = ",";
		String NEW_LINE_SEPARATOR = "\n";
		// The path is split at its first dot anywhere, not only at the extension. For example
		// "C:\data\login.xlsx" with sheet "Sheet1" gives folder "C:\data\login" and file
		// "C:\data\login\Sheet1.csv".
		String[] arrStr = fileName.split("\\.");

		String csvName = arrStr[0] + "\\" + sheet.getSheetName() + ".csv";

		FileWriter fileWriter = null;

		File file = new File(arrStr[0]);

		// if directory does not exists, create it
		if (!file.exists()) {
			if (file.mkdir()) {
				System.out.println("Directory is created!" + arrStr[0]);
			} else {
				System.out.println("Failed to create directory!");
			}
		}

		try {

			fileWriter = new FileWriter(csvName);

			int testdataHeaderCount = 0;

			// For testdata, row 0 is the header. It is written without quotes, and its width
			// becomes the minimum column count of every later row. For other kinds, row 0 is never
			// read.
			if (fileName.contains("testdata")) {
				row = sheet.getRow(0);

				testdataHeaderCount = row.getLastCellNum();
				for (int j = 0; j < row.getLastCellNum(); j++) {
					System.out.print("\"" + row.getCell(j) + "\",");
					fileWriter.append(row.getCell(j) + "");
					fileWriter.append(COMMA_DELIMITER);
				}

				fileWriter.append(NEW_LINE_SEPARATOR);
				System.out.println("");
			}

			// The loop bound is getLastRowNum() + 1 because getLastRowNum is the index of the last
			// row, not a count.
			for (int i = 1; i < sheet.getLastRowNum() + 1; i++) {
				row = sheet.getRow(i);
				int columnCount = row.getLastCellNum();
				// Rows with no cell at index 1 are left out of reusable and testsuite output.
				if (row.getCell(1) == null && (fileName.contains("reusable") || fileName.contains("testsuite"))) {
					// rows without a second cell are skipped for reusable and testsuite files
				} else {
					// && binds before ||, so every reusable row is set to exactly 5 columns, even
					// a longer one, while testsuite rows are only padded up to 5.
					if (fileName.contains("reusable") || fileName.contains("testsuite") && columnCount < 5)
						columnCount = 5;

					// The objectrepo header is written once, just before data row 1, because that
					// kind has no header row in output otherwise.
					if (fileName.contains("objectrepo") && i == 1) {

						fileWriter.append("Unique_ID,ID,Name,LinkText,XPATH,CSSSelector,Comments");
						fileWriter.append(NEW_LINE_SEPARATOR);

					}

					if (fileName.contains("objectrepo") && columnCount < 7)
						columnCount = 7;

					if (fileName.contains("testdata") && columnCount < testdataHeaderCount)
						columnCount = testdataHeaderCount;

					Boolean isLoadSingleTestData = false;

					String uniqueId = null;
					for (int j = 0; j < columnCount; j++) {
						System.out.print("\"" + row.getCell(j) + "\",");

						Cell cel = row.getCell(j);
						Boolean nullValue = false;
						if (cel == null) {
							nullValue = true;
							// An empty cell becomes " " so the string checks below can run; it is
							// written as "" except in column 3 of reusable and testsuite rows,
							// where it is written as " " with quotes.
							uniqueId = " ";
						} else
							uniqueId = row.getCell(j) + "";

						if (j == 1 && uniqueId.equalsIgnoreCase("LoadSingleTestData")) {
							isLoadSingleTestData = true;
						}

						// For LoadSingleTestData rows, column 3 is cut at its first dot, so
						// "Login.Row1" becomes "Login".
						if (j == 3 && isLoadSingleTestData && uniqueId.contains(".")) {
							uniqueId = uniqueId.substring(0, uniqueId.indexOf("."));
						}

						// Column 3 of reusable and testsuite rows is followed by an extra "Y"
						// field, so a 5-column row comes out as 6 fields.
						if ((fileName.contains("reusable") || fileName.contains("testsuite")) && j == 3) {

							if (uniqueId == null) {
								fileWriter.append("\"\"");
							} else if (uniqueId != null)
								fileWriter.append("\"" + uniqueId + "\"");

							fileWriter.append(COMMA_DELIMITER);
							fileWriter.append("\"Y\"");

						} else if (j == 0 && uniqueId.contains(".")) {
							uniqueId = uniqueId.substring(0, uniqueId.indexOf("."));
							fileWriter.append("\"" + uniqueId + "\"");
						}

						else {
							if (nullValue) {
								fileWriter.append("\"\"");
							} else
								fileWriter.append("\"" + uniqueId + "\"");
						}

						// Every field, the last one included, is followed by a comma, so each
						// output line ends with a trailing comma.
						fileWriter.append(COMMA_DELIMITER);
					}
					fileWriter.append(NEW_LINE_SEPARATOR);
					System.out.println("");
				}
			}

		} catch (Exception e) {
			System.out.println("Error in CsvFileWriter !!!");
			e.printStackTrace();
		} finally {

			try {
				fileWriter.flush();
				fileWriter.close();
			} catch (IOException e) {
				System.out.println("Error while flushing/closing fileWriter !!!");
				e.printStackTrace();
			}
		}
	}

}
