package iaf;

import static iaf.Gui.fx;
import static iaf.ModalDialogs.escape;
import static iaf.ModalDialogs.press;
import static iaf.ModalDialogs.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.io.FileUtils;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.brivevik.frameworks.keyword_driven.utils.IAFProperties;

import iaf.eventHandler.BaseEventHandler;
import iaf.eventHandler.BaseEventHandlerObj;
import iaf.eventHandler.BaseEventHandlerTestData;

import javafx.event.Event;
import javafx.event.EventType;
import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.PickResult;
import javafx.scene.text.Text;

/**
 * The explorer trees' context menus after the program starts. Each step selects
 * tree items and right-clicks the tree as the user does, fires the menu item the controller has
 * set, and answers the dialogs that follow; then it checks the files, the tree and the tabs.
 */
class ExplorerTreesTest {

	private static Artefacts artefacts;

	@BeforeAll
	static void showMainWindow() throws Exception {
		for (String folder : new String[] { "TestCases", "reusable", "TestData", "Objects", "REST", "CommandlineFiles" }) {
			FileUtils.deleteDirectory(new File(IAFProperties.PATH_TO_TEST_ARTEFACTS, folder));
		}
		artefacts = new Artefacts(IAFProperties.TEST_ARTEFACTS_FOLDER_NAME);
		Gui.start();
	}

	/** Each test starts with nothing copied, as after a start. */
	@BeforeEach
	void emptyTheClipboards() {
		BaseEventHandler.clearData(true, true, true, true);
		BaseEventHandlerTestData.clearData(true, true, true, true);
		BaseEventHandlerObj.clearData(true, true, true, true);
	}

	@Test
	void testCaseAndReusableTreesCreateCopyPasteRenameAndDelete() throws Exception {
		artefacts.write("TestCases/Suite1/TC1.csv", "\"1\",\"printMessageAsText\",\"\",\"hello\",\"Y\",\"\"");
		xlsx("TestCases/Legacy/book.xlsx", "S1");
		refresh();
		TreeView<String> tree = tree("TestCaseTreeView");
		Path dir = Path.of(IAFProperties.PATH_TO_TESTCASES_FOLDER);

		// with nothing copied there is no Paste Folder and no Paste file
		assertFalse(menu(tree, "Suite1").stream().anyMatch(List.of("Paste Folder", "Paste file")::contains));

		// a folder in the tree's own folder, a test case in it, opened in its editor
		choose(tree, "", "Add Folder", type("Add", "Suite2"));
		assertTrue(Files.isDirectory(dir.resolve("Suite2")));
		choose(tree, "Suite2", "Create Test Case", type("Add", "Login"));
		assertEquals(",,,,,\n", Files.readString(dir.resolve("Suite2/Login.csv")));
		assertNotNull(item(tree, "Suite2/Login.csv"));
		doubleClick(tree, "Suite2/Login.csv");
		assertNotNull(tab("TestCases/Suite2/Login.csv"));

		// copy and paste a test case, then a folder
		choose(tree, "Suite1/TC1.csv", "Copy");
		choose(tree, "Suite2", "Paste file");
		assertEquals(Files.readString(dir.resolve("Suite1/TC1.csv")), Files.readString(dir.resolve("Suite2/TC1.csv")));
		assertNotNull(item(tree, "Suite2/TC1.csv"));
		choose(tree, "Suite1", "Copy");
		choose(tree, "Suite2", "Paste Folder");
		assertTrue(Files.exists(dir.resolve("Suite2/Suite1/TC1.csv")));
		assertNotNull(item(tree, "Suite2/Suite1/TC1.csv"));

		// rename the open test case (its tab closes), then its non-empty folder
		choose(tree, "Suite2/Login.csv", "Rename", type("Rename", "Logon"));
		assertFalse(Files.exists(dir.resolve("Suite2/Login.csv")));
		assertTrue(Files.exists(dir.resolve("Suite2/Logon.csv")));
		assertNull(tab("TestCases/Suite2/Login.csv"));
		assertNotNull(item(tree, "Suite2/Logon.csv"));
		choose(tree, "Suite2", "Rename", type("Rename", "Suite3"));
		assertTrue(Files.exists(dir.resolve("Suite3/Suite1/TC1.csv")));
		assertFalse(Files.exists(dir.resolve("Suite2")));
		assertNotNull(item(tree, "Suite3/Logon.csv"));

		// delete a test case, a non-empty folder, then a test case and a folder together
		choose(tree, "Suite3/TC1.csv", "Delete", press("Ok"));
		assertFalse(Files.exists(dir.resolve("Suite3/TC1.csv")));
		assertNull(item(tree, "Suite3/TC1.csv"));
		choose(tree, "Suite3/Suite1", "Delete", press("Ok"));
		assertFalse(Files.exists(dir.resolve("Suite3/Suite1")));
		assertNull(item(tree, "Suite3/Suite1"));
		chooseMany(tree, List.of("Suite3/Logon.csv", "Suite1"), "DELETE-MULTIPLE", press("Ok"));
		assertFalse(Files.exists(dir.resolve("Suite3/Logon.csv")));
		assertFalse(Files.exists(dir.resolve("Suite1")));
		assertNull(item(tree, "Suite1"));

		// the legacy workbook: a name no sheet can have refused, a sheet added, the workbook renamed, then deleted
		assertRefused(choose(tree, "Legacy/book.xlsx", "Create TestCase", type("Add", "a/b"), press("Ok"), escape()));
		choose(tree, "Legacy/book.xlsx", "Create TestCase", type("Add", "S2"));
		assertEquals(List.of("S1", "S2"), sheets(dir.resolve("Legacy/book.xlsx")));
		assertNotNull(item(tree, "Legacy/book.xlsx/S2"));
		choose(tree, "Legacy/book.xlsx", "Rename", press("Ok"), type("Rename", "book2"));
		assertTrue(Files.exists(dir.resolve("Legacy/book2.xlsx")));
		assertNotNull(item(tree, "Legacy/book2.xlsx/S2"));
		choose(tree, "Legacy/book2.xlsx", "Delete", press("Ok"));
		assertFalse(Files.exists(dir.resolve("Legacy/book2.xlsx")));
		assertNull(item(tree, "Legacy/book2.xlsx"));

		// the reusable tree: its own label for a new file, and Delete-All
		TreeView<String> reusable = tree("ReusableTreeView");
		Path reusableDir = Path.of(IAFProperties.PATH_TO_REUSABLE_BLOCKS_FOLDER);
		choose(reusable, "", "Add Folder", type("Add", "Blocks"));
		choose(reusable, "Blocks", "Create Reusable", type("Add", "Common"));
		assertTrue(Files.exists(reusableDir.resolve("Blocks/Common.csv")));
		assertNotNull(item(reusable, "Blocks/Common.csv"));
		choose(reusable, "", "Delete-All", press("OK"));
		assertFalse(Files.exists(reusableDir.resolve("Blocks")));
		assertTrue(tree("ReusableTreeView").getRoot().getChildren().isEmpty());
	}

	@Test
	void testDataTreeCreatesCopiesPastesRenamesAndDeletes() throws Exception {
		artefacts.write("TestData/Group1/Data1.csv", "Unique_ID,user", "1,alice");
		xlsx("TestData/Legacy/td.xlsx", "S1");
		refresh();
		TreeView<String> tree = tree("TestDataTreeView");
		Path dir = Path.of(IAFProperties.PATH_TO_TESTDATA_FOLDER);

		// with nothing copied there is no Paste Folder and no Paste file
		assertFalse(menu(tree, "Group1").stream().anyMatch(List.of("Paste Folder", "Paste file")::contains));

		// a folder inside a folder, a test data file opened in its editor
		choose(tree, "Group1", "Add Folder", type("Add", "Sub"));
		assertTrue(Files.isDirectory(dir.resolve("Group1/Sub")));
		assertNotNull(item(tree, "Group1/Sub"));
		choose(tree, "Group1", "Create Test Data", type("Add", "Users"));
		assertEquals("Unique_ID\n\n", Files.readString(dir.resolve("Group1/Users.csv")));
		assertNotNull(item(tree, "Group1/Users.csv"));
		doubleClick(tree, "Group1/Users.csv");
		assertNotNull(tab("TestData/Group1/Users.csv"));

		// copy and paste a file, then a folder
		choose(tree, "Group1/Data1.csv", "Copy");
		choose(tree, "Group1/Sub", "Paste file");
		assertEquals("Unique_ID,user\n1,alice\n", Files.readString(dir.resolve("Group1/Sub/Data1.csv")));
		assertNotNull(item(tree, "Group1/Sub/Data1.csv"));
		choose(tree, "", "Add Folder", type("Add", "Group2"));
		choose(tree, "Group1/Sub", "Copy");
		choose(tree, "Group2", "Paste Folder");
		assertTrue(Files.exists(dir.resolve("Group2/Sub/Data1.csv")));
		assertNotNull(item(tree, "Group2/Sub/Data1.csv"));

		// rename a file and a non-empty folder
		choose(tree, "Group1/Data1.csv", "Rename", type("Rename", "Data9"));
		assertTrue(Files.exists(dir.resolve("Group1/Data9.csv")));
		assertNotNull(item(tree, "Group1/Data9.csv"));
		choose(tree, "Group2", "Rename", type("Rename", "Group3"));
		assertTrue(Files.exists(dir.resolve("Group3/Sub/Data1.csv")));
		assertNotNull(item(tree, "Group3/Sub/Data1.csv"));

		// delete a file, a non-empty folder, then the open file and a folder together
		choose(tree, "Group3/Sub/Data1.csv", "Delete", press("Ok"));
		assertFalse(Files.exists(dir.resolve("Group3/Sub/Data1.csv")));
		assertNull(item(tree, "Group3/Sub/Data1.csv"));
		choose(tree, "Group3", "Delete", press("Ok"));
		assertFalse(Files.exists(dir.resolve("Group3")));
		assertNull(item(tree, "Group3"));
		chooseMany(tree, List.of("Group1/Users.csv", "Group1/Sub"), "DELETE-MULTIPLE", press("Ok"));
		assertFalse(Files.exists(dir.resolve("Group1/Users.csv")));
		assertFalse(Files.exists(dir.resolve("Group1/Sub")));
		assertNull(tab("TestData/Group1/Users.csv"));
		assertNull(item(tree, "Group1/Sub"));

		// the legacy workbook: a name no sheet can have refused, a sheet added, then the workbook deleted
		assertRefused(choose(tree, "Legacy/td.xlsx", "Create Test Data", type("Add", "a/b"), press("Ok"), escape()));
		choose(tree, "Legacy/td.xlsx", "Create Test Data", type("Add", "S2"));
		assertEquals(List.of("S1", "S2"), sheets(dir.resolve("Legacy/td.xlsx")));
		assertNotNull(item(tree, "Legacy/td.xlsx/S2"));
		choose(tree, "Legacy/td.xlsx", "Delete", press("Ok"));
		assertFalse(Files.exists(dir.resolve("Legacy/td.xlsx")));

		choose(tree, "", "Delete-All", press("OK"));
		assertFalse(Files.exists(dir.resolve("Group1")));
		assertTrue(tree("TestDataTreeView").getRoot().getChildren().isEmpty());
	}

	@Test
	void objectRepositoryTreeCreatesCopiesPastesRenamesAndDeletes() throws Exception {
		artefacts.write("Objects/Common/Login.csv", "Unique_ID,ID,Name,LinkText,XPATH,CSSSelector,Comments", "user,u,,,,,");
		xlsx("Objects/Legacy/or.xlsx", "S1");
		refresh();
		TreeView<String> tree = tree("RepositoryTreeView");
		Path dir = Path.of(IAFProperties.PATH_TO_OBJECT_REPOSITORY_FOLDER);
		assertEquals(List.of("Add Folder", "Delete-All"), menu(tree, ""), "nothing to paste yet");

		// a folder, an object repository file in it opened in its editor
		choose(tree, "", "Add Folder", type("Add", "Pages"));
		assertNotNull(item(tree, "Pages"));
		choose(tree, "Pages", "Create Object Repo", type("Add", "Home"));
		assertEquals("Unique_ID,ID,Name,LinkText,XPATH,CSSSelector,Comments\n", Files.readString(dir.resolve("Pages/Home.csv")));
		assertNotNull(item(tree, "Pages/Home.csv"));
		doubleClick(tree, "Pages/Home.csv");
		assertNotNull(tab("Objects/Pages/Home.csv"));

		// copy and paste a file, then a folder, which the menus then offer once
		choose(tree, "Pages/Home.csv", "Copy");
		choose(tree, "Common", "Paste file");
		assertTrue(Files.exists(dir.resolve("Common/Home.csv")));
		assertNotNull(item(tree, "Common/Home.csv"));
		choose(tree, "Common", "Copy");
		assertEquals(1, menu(tree, "").stream().filter("Paste Folder"::equals).count());
		assertEquals(1, menu(tree, "Pages").stream().filter("Paste Folder"::equals).count());
		choose(tree, "Pages", "Paste Folder");
		assertEquals("Unique_ID,ID,Name,LinkText,XPATH,CSSSelector,Comments\nuser,u,,,,,\n",
				Files.readString(dir.resolve("Pages/Common/Login.csv")));
		assertNotNull(item(tree, "Pages/Common/Login.csv"));

		// rename the open file (its tab closes) and a non-empty folder
		choose(tree, "Pages/Home.csv", "Rename", type("Rename", "Start"));
		assertTrue(Files.exists(dir.resolve("Pages/Start.csv")));
		assertNull(tab("Objects/Pages/Home.csv"));
		assertNotNull(item(tree, "Pages/Start.csv"));
		choose(tree, "Common", "Rename", type("Rename", "Shared"));
		assertTrue(Files.exists(dir.resolve("Shared/Home.csv")));
		assertNotNull(item(tree, "Shared/Login.csv"));

		// delete a file, a non-empty folder, then a file and a folder together
		choose(tree, "Shared/Home.csv", "Delete", press("Ok"));
		assertFalse(Files.exists(dir.resolve("Shared/Home.csv")));
		assertNull(item(tree, "Shared/Home.csv"));
		choose(tree, "Pages/Common", "Delete", press("Ok"));
		assertFalse(Files.exists(dir.resolve("Pages/Common")));
		assertNull(item(tree, "Pages/Common"));
		chooseMany(tree, List.of("Pages/Start.csv", "Shared"), "DELETE-MULTIPLE", press("Ok"));
		assertFalse(Files.exists(dir.resolve("Pages/Start.csv")));
		assertFalse(Files.exists(dir.resolve("Shared")));
		assertNull(item(tree, "Shared"));

		// the legacy workbook: a name no sheet can have refused, a sheet added, then the workbook deleted
		assertRefused(choose(tree, "Legacy/or.xlsx", "Create Object Repository", type("Add", "a/b"), press("Ok"), escape()));
		choose(tree, "Legacy/or.xlsx", "Create Object Repository", type("Add", "S2"));
		assertEquals(List.of("S1", "S2"), sheets(dir.resolve("Legacy/or.xlsx")));
		assertNotNull(item(tree, "Legacy/or.xlsx/S2"));
		choose(tree, "Legacy/or.xlsx", "Delete", press("Ok"));
		assertFalse(Files.exists(dir.resolve("Legacy/or.xlsx")));

		choose(tree, "", "Delete-All", press("OK"));
		assertFalse(Files.exists(dir.resolve("Pages")));
		// the start makes the environment's object repository folder again
		assertEquals(List.of("Default"), tree("RepositoryTreeView").getRoot().getChildren().stream().map(TreeItem::getValue)
				.collect(Collectors.toList()));
	}

	@Test
	void deletingSeveralItemsTakesANestedFileOutOfTheTree() throws Exception {
		artefacts.write("TestCases/Outer/Inner/TC1.csv", "x").write("TestCases/Outer/TC2.csv", "y");
		refresh();
		TreeView<String> tree = tree("TestCaseTreeView");
		chooseMany(tree, List.of("Outer/Inner/TC1.csv", "Outer/TC2.csv"), "DELETE-MULTIPLE", press("Ok"));
		assertFalse(Files.exists(artefacts.root.resolve("TestCases/Outer/Inner/TC1.csv")));
		assertNull(item(tree, "Outer/Inner/TC1.csv"));
	}

	@Test
	void servicesTreesOpenCreateAndDeleteFiles() throws Exception {
		artefacts.write("REST/RequestFiles/req.json", "{\"a\":1}");
		artefacts.write("CommandlineFiles/run1.bat", "echo 1").write("CommandlineFiles/run2.bat", "echo 2")
				.write("CommandlineFiles/notes.txt", "notes");
		refresh();
		TreeView<String> rest = tree("restTreeView");
		Path dir = Path.of(IAFProperties.PATH_TO_TEST_ARTEFACTS, "REST");

		doubleClick(rest, "RequestFiles/req.json");
		Tab editor = tab("REST/RequestFiles/req.json");
		assertEquals("{\"a\":1}\n", ((TextArea) editor.getContent().lookup(".text-area")).getText());

		// a new file and a new folder in a folder
		choose(rest, "RequestFiles", "New File", type("Ok", "body.json"));
		assertEquals("", Files.readString(dir.resolve("RequestFiles/body.json")));
		assertNotNull(item(rest, "RequestFiles/body.json"));
		choose(rest, "RequestFiles", "New Folder", type("Ok", "Sub"));
		assertTrue(Files.isDirectory(dir.resolve("RequestFiles/Sub")));
		assertNotNull(item(rest, "RequestFiles/Sub"));

		choose(rest, "RequestFiles/body.json", "Delete", press("Ok"));
		assertFalse(Files.exists(dir.resolve("RequestFiles/body.json")));
		assertNull(item(rest, "RequestFiles/body.json"));

		// several files inside a folder, then a folder with files in it and a file beside it
		artefacts.write("REST/RequestFiles/Sub/a.json", "{}").write("REST/RequestFiles/Sub/b.json", "{}")
				.write("REST/RequestFiles/Sub/c.json", "{}").write("REST/RequestFiles/d.json", "{}");
		refresh();
		chooseMany(rest, List.of("RequestFiles/Sub/a.json", "RequestFiles/Sub/b.json"), "DeleteMultiple");
		assertEquals(List.of("c.json"), list(dir.resolve("RequestFiles/Sub")));
		assertNull(item(rest, "RequestFiles/Sub/a.json"));
		chooseMany(rest, List.of("RequestFiles/Sub", "RequestFiles/d.json"), "DeleteMultiple");
		assertEquals(List.of("req.json"), list(dir.resolve("RequestFiles")));
		assertNull(item(rest, "RequestFiles/Sub"));

		// several files, then all of a tree's files
		TreeView<String> commandLine = tree("CommandLineTreeView");
		Path commandLineDir = Path.of(IAFProperties.PATH_TO_COMMANDLINEFILES_FOLDER);
		chooseMany(commandLine, List.of("run1.bat", "run2.bat"), "DeleteMultiple");
		assertFalse(Files.exists(commandLineDir.resolve("run1.bat")));
		assertFalse(Files.exists(commandLineDir.resolve("run2.bat")));
		assertEquals(List.of("notes.txt"), tree("CommandLineTreeView").getRoot().getChildren().stream().map(TreeItem::getValue)
				.collect(Collectors.toList()));
		choose(tree("CommandLineTreeView"), "", "DeleteAll", press("Ok"));
		assertFalse(Files.exists(commandLineDir.resolve("notes.txt")));
		assertTrue(tree("CommandLineTreeView").getRoot().getChildren().isEmpty());
	}

	@Test
	void aRightClickShowsTheMenuOfTheItemUnderThePointer() throws Exception {
		artefacts.write("TestCases/Menus/TC1.csv", "\"1\",\"printMessageAsText\",\"\",\"hello\",\"Y\",\"\"");
		artefacts.write("REST/Menus/req.json", "{}");
		refresh();
		TreeView<String> tree = tree("TestCaseTreeView");
		assertTrue(rightClick(tree, "Menus").contains("Add Folder"), "the first right-click shows the folder's menu");
		List<String> testCaseMenu = rightClick(tree, "Menus/TC1.csv");
		assertTrue(testCaseMenu.contains("Delete") && !testCaseMenu.contains("Add Folder"), testCaseMenu.toString());
		TreeView<String> rest = tree("restTreeView");
		assertTrue(rightClick(rest, "Menus").contains("New File"));
		assertTrue(rightClick(rest, "Menus/req.json").contains("Delete"));
		// the menu shown is the file's: its Delete deletes the file, not the folder
		try (ModalDialogs dialogs = new ModalDialogs(press("Ok"))) {
			Gui.run(() -> rest.getContextMenu().getItems().stream().filter(item -> "Delete".equals(label(item))).findFirst().orElseThrow().fire());
		}
		assertFalse(Files.exists(artefacts.root.resolve("REST/Menus/req.json")));
		assertTrue(Files.isDirectory(artefacts.root.resolve("REST/Menus")));
	}

	@Test
	void takenOrUnsafeNamesAreRefusedWithTheirMessage() throws Exception {
		artefacts.write("TestCases/Clash/TC1.csv", "original").write("TestCases/Clash/Other/TC1.csv", "other");
		artefacts.write("TestData/TD/A/a.csv", "Unique_ID");
		Files.createDirectories(artefacts.root.resolve("TestCases/Clash2"));
		Files.createDirectories(artefacts.root.resolve("TestData/TD/B"));
		refresh();
		TreeView<String> tree = tree("TestCaseTreeView");
		Path dir = Path.of(IAFProperties.PATH_TO_TESTCASES_FOLDER);

		// a taken test case name, then Escape, in a new test case and in a paste
		ModalDialogs dialogs = choose(tree, "Clash", "Create Test Case", type("Add", "TC1"), press("Ok"), escape());
		assertTrue(dialogs.messages.contains("Information Dialog: file 'TC1' already exist please enter different file name"), dialogs.messages.toString());
		assertEquals("original\n", Files.readString(dir.resolve("Clash/TC1.csv")));
		choose(tree, "Clash/Other/TC1.csv", "Copy");
		dialogs = choose(tree, "Clash", "Paste file", press("Ok"), type("Rename", "TC1"), press("Ok"), escape());
		assertTrue(dialogs.messages.contains("Information Dialog: file 'TC1' already exist please enter different file name"), dialogs.messages.toString());
		assertEquals("original\n", Files.readString(dir.resolve("Clash/TC1.csv")));

		// taken folder names in a rename (then Escape) and a new folder
		dialogs = choose(tree, "Clash", "Rename", type("Rename", "Clash2"), press("Ok"), escape());
		assertTrue(dialogs.messages.contains("Information Dialog: Folder 'Clash2' already exist please enter different folder name"), dialogs.messages.toString());
		assertTrue(Files.exists(dir.resolve("Clash/TC1.csv")));
		dialogs = choose(tree, "Clash", "Add Folder", type("Add", "Other"), press("Ok"));
		assertTrue(dialogs.messages.contains("Information Dialog: Folder with name 'Other' already exist."), dialogs.messages.toString());

		// a pasted folder's new name that the ESAPI check refuses
		choose(tree, "Clash/Other", "Copy");
		dialogs = choose(tree, "Clash", "Paste Folder", press("Ok"), type("Rename", "bad/name"), press("Ok"), escape());
		assertTrue(dialogs.messages.stream().anyMatch(message -> message.contains("Invalid input")), dialogs.messages.toString());
		assertEquals(List.of("Other", "TC1.csv"), list(dir.resolve("Clash")));

		// the test data tree's folder rename: a name taken beside it, then one the ESAPI check refuses
		TreeView<String> testData = tree("TestDataTreeView");
		Path testDataDir = Path.of(IAFProperties.PATH_TO_TESTDATA_FOLDER);
		dialogs = choose(testData, "TD/A", "Rename", type("Rename", "B"), press("Ok"), escape());
		assertTrue(dialogs.messages.contains("Information Dialog: Folder 'B' aleready exist please enter different folder name"), dialogs.messages.toString());
		assertTrue(Files.exists(testDataDir.resolve("TD/A/a.csv")));
		dialogs = choose(testData, "TD/A", "Rename", type("Rename", "a<b"), press("Ok"), escape());
		assertTrue(dialogs.messages.stream().anyMatch(message -> message.contains("Invalid input")), dialogs.messages.toString());
		assertEquals(List.of("A", "B"), list(testDataDir.resolve("TD")));
		// and a pasted file's new name that the check refuses
		choose(testData, "TD/A/a.csv", "Copy");
		dialogs = choose(testData, "TD/A", "Paste file", press("Ok"), type("Rename", "x<y"), press("Ok"), escape());
		assertTrue(dialogs.messages.stream().anyMatch(message -> message.contains("Invalid input")), dialogs.messages.toString());
		assertEquals(List.of("a.csv"), list(testDataDir.resolve("TD/A")));
	}

	@Test
	void folderMenusPasteBesideAPrefixNameAndRenameOrDeleteAPlainFile() throws Exception {
		for (String folder : new String[] { "TestCases", "TestData" }) {
			artefacts.write(folder + "/Pre/p.csv", "Unique_ID").write(folder + "/Plain/n.txt", "n");
			Files.createDirectories(artefacts.root.resolve(folder + "/Prefix"));
			Files.createDirectories(artefacts.root.resolve(folder + "/Annulled"));
		}
		refresh();
		for (String id : new String[] { "TestCaseTreeView", "TestDataTreeView" }) {
			TreeView<String> tree = tree(id);
			Path dir = artefacts.root.resolve(id.startsWith("TestCase") ? "TestCases" : "TestData");
			// a sibling whose name begins with the copied folder's name is no subfolder of it
			choose(tree, "Pre", "Copy");
			choose(tree, "Prefix", "Paste Folder");
			assertTrue(Files.exists(dir.resolve("Prefix/Pre/p.csv")), id);
			// a file pasted into a folder whose name holds "null"
			choose(tree, "Pre/p.csv", "Copy");
			choose(tree, "Annulled", "Paste file");
			assertTrue(Files.exists(dir.resolve("Annulled/p.csv")), id);
			// a plain file gets the folder menu
			choose(tree, "Plain/n.txt", "Rename", type("Rename", "m.txt"));
			assertEquals(List.of("m.txt"), list(dir.resolve("Plain")), id);
			choose(tree, "Plain/m.txt", "Delete", press("Ok"));
			assertEquals(List.of(), list(dir.resolve("Plain")), id);
		}
	}

	@Test
	void aFolderWhoseNameHoldsCsvIsCopiedAsAFolder() throws Exception {
		artefacts.write("TestCases/Kept.csv/TC1.csv", "x");
		Files.createDirectories(artefacts.root.resolve("TestCases/Dest"));
		refresh();
		TreeView<String> tree = tree("TestCaseTreeView");
		choose(tree, "Kept.csv", "Copy");
		choose(tree, "Dest", "Paste Folder");
		assertTrue(Files.exists(artefacts.root.resolve("TestCases/Dest/Kept.csv/TC1.csv")));
		FileUtils.deleteDirectory(artefacts.root.resolve("TestCases/Dest").toFile());
		FileUtils.deleteDirectory(artefacts.root.resolve("TestCases/Kept.csv").toFile());
	}

	@Test
	void aTestDataFolderWithAFileOpenInTheMiddleIsNotDeleted() throws Exception {
		artefacts.write("TestData/Busy/o1.csv", "Unique_ID").write("TestData/Busy/o2.csv", "Unique_ID")
				.write("TestData/Busy/o3.csv", "Unique_ID");
		refresh();
		TreeView<String> tree = tree("TestDataTreeView");
		String middle = "Busy/" + item(tree, "Busy").getChildren().get(1).getValue();
		doubleClick(tree, middle);
		// the delete is confirmed, then the user is asked to close the file
		choose(tree, "Busy", "Delete", press("Ok"), press("Ok"));
		assertTrue(Files.exists(artefacts.root.resolve("TestData/" + middle)));
		Gui.run(() -> ((TabPane) Gui.lookup("#tabPane")).getTabs().remove(tab("TestData/" + middle)));
	}

	/** The sheet name "a/b" was refused with the workbook's message. */
	private static void assertRefused(ModalDialogs dialogs) {
		assertTrue(dialogs.messages.stream().anyMatch(message -> message.contains("Invalid char (/)")), dialogs.messages.toString());
	}

	private static List<String> list(Path folder) throws Exception {
		try (Stream<Path> files = Files.list(folder)) {
			return files.map(file -> file.getFileName().toString()).sorted().collect(Collectors.toList());
		}
	}

	/** The labels of the enabled items of the context menu the tree gets for the item at the path ("" for none). */
	private static List<String> menu(TreeView<String> tree, String path) throws Exception {
		return fx(() -> {
			select(tree, path.isEmpty() ? List.of() : List.of(path));
			Event.fireEvent(tree, rightPress(path.isEmpty() ? null : path));
			return tree.getContextMenu().getItems().stream().filter(item -> !item.isDisable()).map(ExplorerTreesTest::label)
					.collect(Collectors.toList());
		});
	}

	/** A workbook with empty sheets of the given names. */
	private static void xlsx(String relativePath, String... sheets) throws Exception {
		Path file = artefacts.root.resolve(relativePath);
		Files.createDirectories(file.getParent());
		try (Workbook workbook = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(file.toFile())) {
			for (String sheet : sheets) {
				workbook.createSheet(sheet).createRow(0).createCell(0).setCellValue("SNO");
			}
			workbook.write(out);
		}
	}

	private static List<String> sheets(Path file) throws Exception {
		try (FileInputStream in = new FileInputStream(file.toFile()); Workbook workbook = WorkbookFactory.create(in)) {
			List<String> names = new ArrayList<>();
			workbook.forEach(sheet -> names.add(sheet.getSheetName()));
			return names;
		}
	}

	/** Rebuilds the trees from the files, as the explorer's refresh does. */
	private static void refresh() throws Exception {
		fx(() -> {
			iAF_UI.controller.initialSetup();
			return null;
		});
	}

	@SuppressWarnings("unchecked")
	private static TreeView<String> tree(String id) {
		return (TreeView<String>) Gui.lookup("#" + id);
	}

	/** The item at the path of names below the tree's root ("" is the root), or null. */
	private static TreeItem<String> item(TreeView<String> tree, String path) {
		TreeItem<String> item = tree.getRoot();
		for (String name : path.isEmpty() ? new String[0] : path.split("/")) {
			item = item.getChildren().stream().filter(child -> child.getValue().equals(name)).findFirst().orElse(null);
			if (item == null) {
				return null;
			}
		}
		return item;
	}

	private static Tab tab(String id) {
		TabPane tabPane = (TabPane) Gui.lookup("#tabPane");
		return tabPane.getTabs().stream().filter(tab -> id.equals(tab.getId())).findFirst().orElse(null);
	}

	/** Selects the item at the path ("" selects nothing) and fires the context menu item with the label. */
	@SafeVarargs
	private static ModalDialogs choose(TreeView<String> tree, String path, String label, ModalDialogs.Answer... answers) throws Exception {
		return chooseMany(tree, path.isEmpty() ? List.of() : List.of(path), label, answers);
	}

	/** Selects the items at the paths, presses the right button on the tree, fires the menu item with the label and answers the dialogs. */
	@SafeVarargs
	private static ModalDialogs chooseMany(TreeView<String> tree, List<String> paths, String label, ModalDialogs.Answer... answers) throws Exception {
		try (ModalDialogs dialogs = new ModalDialogs(answers)) {
			fx(() -> {
				select(tree, paths);
				Event.fireEvent(tree, rightPress(paths.isEmpty() ? null : paths.get(paths.size() - 1)));
				ContextMenu menu = tree.getContextMenu();
				List<String> labels = menu.getItems().stream().map(ExplorerTreesTest::label).collect(Collectors.toList());
				MenuItem menuItem = menu.getItems().stream().filter(i -> label.equals(label(i))).findFirst()
						.orElseThrow(() -> new AssertionError("no '" + label + "' in " + labels));
				assertFalse(menuItem.isDisable(), label + " is enabled");
				menuItem.fire();
				return null;
			});
			assertEquals(List.of(), dialogs.unexpected, label + " on " + paths);
			assertTrue(dialogs.done(), label + " on " + paths + ": not every answer was asked for, dialogs seen " + dialogs.messages);
			return dialogs;
		}
	}

	private static void doubleClick(TreeView<String> tree, String path) throws Exception {
		Gui.doubleClick(tree, path.split("/"));
	}

	private static void select(TreeView<String> tree, List<String> paths) {
		tree.getSelectionModel().clearSelection();
		for (String path : paths) {
			TreeItem<String> item = item(tree, path);
			assertNotNull(item, path + " in the tree");
			tree.getSelectionModel().select(item);
		}
	}

	/** The label of a context menu item, which sits in its graphic. */
	private static String label(MenuItem item) {
		Node graphic = item.getGraphic();
		Label label = graphic == null ? null : (Label) graphic.lookup(".label");
		return label == null ? item.getText() : label.getText();
	}

	/** A right-button press on the text of the item at the path, or on an empty row (null). */
	private static MouseEvent rightPress(String path) {
		Text picked = new Text(path == null ? null : path.substring(path.lastIndexOf('/') + 1));
		return new MouseEvent(MouseEvent.MOUSE_PRESSED, 0, 0, 0, 0, MouseButton.SECONDARY, 1, false, false, false, false,
				false, false, true, false, true, true, new PickResult(picked, 0, 0));
	}

	/**
	 * A right-click on the item's cell in the order Linux gives it: the press, then the menu request, which shows the
	 * tree's menu, then the release and the click; the enabled items of the menu shown (none if none shows).
	 */
	private static List<String> rightClick(TreeView<String> tree, String path) throws Exception {
		return fx(() -> {
			TreeCell<String> cell = Gui.cell(tree, path.split("/"));
			Bounds bounds = cell.localToScene(cell.getBoundsInLocal());
			double x = bounds.getCenterX();
			double y = bounds.getCenterY();
			Event.fireEvent(cell, mouse(cell, MouseEvent.MOUSE_PRESSED, x, y));
			Event.fireEvent(cell, new ContextMenuEvent(ContextMenuEvent.CONTEXT_MENU_REQUESTED, x, y, x, y, false,
					new PickResult(cell, x, y)));
			ContextMenu menu = tree.getContextMenu();
			List<String> shown = menu == null || !menu.isShowing() ? List.of()
					: menu.getItems().stream().filter(menuItem -> !menuItem.isDisable()).map(ExplorerTreesTest::label)
							.collect(Collectors.toList());
			Event.fireEvent(cell, mouse(cell, MouseEvent.MOUSE_RELEASED, x, y));
			Event.fireEvent(cell, mouse(cell, MouseEvent.MOUSE_CLICKED, x, y));
			if (menu != null) {
				menu.hide();
			}
			return shown;
		});
	}

	private static MouseEvent mouse(Node cell, EventType<MouseEvent> type, double x, double y) {
		return new MouseEvent(cell, cell, type, x, y, x, y, MouseButton.SECONDARY, 1, false, false, false, false, false,
				false, type == MouseEvent.MOUSE_PRESSED, false, type == MouseEvent.MOUSE_PRESSED, true, new PickResult(cell, x, y));
	}

}
