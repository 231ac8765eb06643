package iaf;

import static iaf.Gui.doubleClick;
import static iaf.Gui.fx;
import static iaf.Gui.lookup;
import static iaf.Gui.run;
import static iaf.ModalDialogs.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.brivevik.frameworks.keyword_driven.reports.HtmlReporter;

import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.ToolBar;
import javafx.scene.control.TreeView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.web.WebView;

/**
 * After the program starts: each editor opens from its tree's double click, edits, saves, and a
 * reopened tab shows the edit. Also a debug run from the test case editor, and the normal run after it.
 */
class EditorTabsTest {

	static Artefacts artefacts;

	@BeforeAll
	static void startMainWindow() throws Exception {
		artefacts = new Artefacts("TestArtefacts")
				.write("TestCases/Editors/TC1.csv", quoted("1", "printMessageAsText", "", "hello", "Y", ""),
						quoted("2", "printMessageAsText", "", "bye", "Y", ""))
				.write("TestCases/Editors/TC2.csv", quoted("1", "printMessageAsText", "", "two", "Y", ""))
				.write("TestCases/Editors/Imports.csv", quoted("1", "printMessageAsText", "", "data", "Y", ""))
				.write("TestCases/Editors/Debugged.csv", quoted("1", "stringCompare", "a", "b", "Y", ""),
						quoted("2", "printMessageAsText", "", "after the failure", "Y", ""))
				.write("TestCases/Editors/Locators.csv", quoted("1", "printMessageAsText", "", "object", "Y", ""))
				.write("TestCases/Editors/Undo.csv", quoted("1", "printMessageAsText", "", "a", "Y", ""),
						quoted("2", "printMessageAsText", "", "b", "Y", ""))
				.write("TestCases/Editors/Block.csv", quoted("1", "printMessageAsText", "", "block", "Y", ""))
				.write("TestCases/Editors/Typed.csv", quoted("1", "printMessageAsText", "", "", "Y", ""))
				.write("TestCases/Editors/Emptied.csv", quoted("1", "printMessageAsText", "", "kept", "Y", ""))
				.write("TestCases/Editors/Unsaved.csv", quoted("1", "printMessageAsText", "", "x", "Y", ""))
				.write("TestCases/Editors/Rerun.csv", quoted("1", "printMessageAsText", "", "old", "Y", ""))
				.write("TestData/EditorData/Columns.csv", quoted("Unique_ID"), quoted("U1"))
				.write("TestData/EditorData/Blanks.csv", quoted("Unique_ID"), quoted(""), quoted("A"), quoted(""))
				.write("Objects/Default/EditorPages/Spaced.csv", quoted("Unique ID", "ID", "Name", "Link Text", "XPATH", "CSS Selector", "Comments"),
						quoted("a", "", "", "", "", "", ""), quoted("b", "", "", "", "", "", ""))
				.write("TestData/EditorData/Undo.csv", quoted("Unique_ID"), quoted("U1"), quoted("U2"))
				.write("Objects/Default/EditorPages/Undo.csv", quoted("Unique_ID", "ID", "Name", "LinkText", "XPATH", "CSSSelector", "Comments"),
						quoted("a", "", "", "", "", "", ""), quoted("b", "", "", "", "", "", ""))
				.write("TestData/EditorData/Users.csv", quoted("Unique_ID", "UserName"), quoted("U1", "alice"), quoted("U2", "bob"))
				.write("Objects/Default/EditorPages/Home.csv", quoted("Unique_ID", "ID", "Name", "LinkText", "XPATH", "CSSSelector", "Comments"),
						quoted("btnLogin", "login", "", "", "", "", ""), quoted("txtUser", "user", "", "", "", "", ""))
				.write("REST/RequestFiles/editor_order.json", "{\"item\": 1}");
		try (Workbook workbook = new XSSFWorkbook()) {
			Sheet sheet = workbook.createSheet("Sheet1");
			sheet.createRow(0).createCell(0).setCellValue("UniqueID");
			sheet.getRow(0).createCell(1).setCellValue("Amount");
			sheet.createRow(1).createCell(0).setCellValue("A1");
			sheet.getRow(1).createCell(1).setCellValue("100");
			try (OutputStream out = Files.newOutputStream(artefacts.root.resolve("TestData/EditorAccounts.xlsx"))) {
				workbook.write(out);
			}
		}
		// A block made by an earlier run would be refused as existing
		Files.deleteIfExists(artefacts.root.resolve("reusable/EditorBlocks/Greet.csv"));
		Files.deleteIfExists(artefacts.root.resolve("reusable/EditorBlocks/Kept.csv"));
		Gui.start();
	}

	/** The test case editor and the reusable block it makes. */
	@Test
	void testCaseEditorEditsSavesAndReopens() throws Exception {
		TreeView<String> tree = lookup("#TestCaseTreeView");
		doubleClick(tree, "Editors", "TC1.csv");
		Tab tab = tab("TestCases/Editors/TC1.csv");
		TableView<Object> table = node(tab, "#tableView");
		assertEquals(List.of(List.of("1", "printMessageAsText", "", "hello", "", "Y"),
				List.of("2", "printMessageAsText", "", "bye", "", "Y")), rows(table));
		assertEquals("TC1.csv", tab.getText());

		// A step inserted above the first one: its action chosen by completion, its value typed
		select(table, 0);
		press(tab, "#btnNew");
		assertEquals("*TC1.csv", tab.getText());
		chooseAction(table, 0, "pRi");
		editText(table, 0, 3, "first");
		assertEquals(List.of("", "printMessageAsText", "", "first", "", ""), rows(table).get(0));
		// The Parameters tab shows the chosen keyword's help
		assertTrue(help("printMessageAsText").contains("Writes the value into the report"));
		TabPane console = lookup("#ConsoleTabPane");
		assertEquals(2, fx(() -> console.getSelectionModel().getSelectedIndex()));

		// An IF block with its condition; the old steps cut into it; empty rows deleted; moves; indent
		select(table, 1);
		press(tab, "#btnIf");
		editText(table, 1, 3, "1==1");
		select(table, 6, 7);
		press(tab, "#btnCut");
		select(table, 2);
		press(tab, "#btnPaste");
		select(table, 4);
		press(tab, "#btnDelete");
		select(table, 5);
		press(tab, "#btnDelete");
		select(table, 3);
		press(tab, "#btnDown");
		select(table, 0);
		press(tab, "#btnDown");
		select(table, 1);
		press(tab, "#btnUp");
		press(tab, "#btnIndent");
		assertEquals(List.of("printMessageAsText", "IF", "    printMessageAsText", "ELSE", "    printMessageAsText",
				"END_IF"), column(table, 1));
		assertEquals(List.of("", "", "1", "", "2", ""), column(table, 0));

		// Comments on and off; undo and redo of the last change
		select(table, 0);
		press(tab, "#btnToggleComments");
		assertEquals("//", column(table, 0).get(0));
		select(table, 0);
		press(tab, "#btnToggleComments");
		assertEquals("", column(table, 0).get(0));
		press(tab, "#btnUndo");
		assertEquals("//", column(table, 0).get(0));
		press(tab, "#btnRedo");
		assertEquals("", column(table, 0).get(0));

		// A step copied into the other test case's tab
		select(table, 0);
		press(tab, "#btnCopy");
		doubleClick(tree, "Editors", "TC2.csv");
		Tab other = tab("TestCases/Editors/TC2.csv");
		TableView<Object> otherTable = node(other, "#tableView");
		select(otherTable, 0);
		press(other, "#btnPaste");
		press(other, "#btnSaveTestData");
		assertEquals(List.of(quoted("", "printMessageAsText", "", "first", "", ""),
				quoted("1", "printMessageAsText", "", "two", "Y", "")), lines("TestCases/Editors/TC2.csv"));

		// Saved, then accepted by the engine's validation (no dialog)
		press(tab, "#btnSaveTestData");
		assertEquals("TC1.csv", tab.getText());
		assertEquals(List.of(quoted("", "printMessageAsText", "", "first", "", ""), quoted("", "IF", "", "1==1", "", ""),
				quoted("1", "    printMessageAsText", "", "hello", "Y", ""), quoted("", "ELSE", "", "", "", ""),
				quoted("2", "    printMessageAsText", "", "bye", "Y", ""), quoted("", "END_IF", "", "", "", "")),
				lines("TestCases/Editors/TC1.csv"));

		// Renumbered: written to the file at once
		press(tab, "#updateStepNo");
		assertEquals(List.of("1", "2", "3", "4", "5", "6"), column(table, 0));
		assertEquals(quoted("2", "IF", "", "1==1", "", ""), lines("TestCases/Editors/TC1.csv").get(1));

		// An IF without its condition is saved but refused by the validation, and the tab stays marked
		editText(table, 1, 3, "");
		try (ModalDialogs dialogs = new ModalDialogs(ModalDialogs.press("Ok"))) {
			press(tab, "#btnSaveTestData");
			assertTrue(dialogs.messages.get(0).contains("Please add the condtion in the value column"), dialogs.messages.toString());
		}
		assertEquals("*TC1.csv", tab.getText());
		editText(table, 1, 3, "1==1");
		press(tab, "#btnSaveTestData");
		assertEquals("TC1.csv", tab.getText());

		// The first step made a reusable block: written to its file, called from the test case
		select(table, 0);
		try (ModalDialogs dialogs = new ModalDialogs(type("OK", "EditorBlocks", "Greet"))) {
			press(tab, "#btnReusableBlock");
		}
		assertEquals(List.of("", "callFunction", "EditorBlocks.Greet", "", "", ""), rows(table).get(0));
		assertEquals(List.of("1,printMessageAsText,,first,,"), lines("reusable/EditorBlocks/Greet.csv"));
		// A second block of the same name is refused; the first one stays
		select(table, 1);
		try (ModalDialogs dialogs = new ModalDialogs(type("OK", "EditorBlocks", "Greet"), ModalDialogs.press("Ok"))) {
			press(tab, "#btnReusableBlock");
			assertTrue(dialogs.messages.get(1).contains("already exist"), dialogs.messages.toString());
		}
		assertEquals("IF", column(table, 1).get(1));
		assertEquals(List.of("1,printMessageAsText,,first,,"), lines("reusable/EditorBlocks/Greet.csv"));
		press(tab, "#btnSaveTestData");
		assertEquals("TC1.csv", tab.getText());

		// The block opens from the reusable blocks' tree; the test case reopens as saved
		doubleClick(lookup("#ReusableTreeView"), "EditorBlocks", "Greet.csv");
		assertEquals(List.of(List.of("1", "printMessageAsText", "", "first", "", "")),
				rows(node(tab("reusable/EditorBlocks/Greet.csv"), "#tableView")));
		List<List<String>> saved = rows(table);
		close(tab);
		doubleClick(tree, "Editors", "TC1.csv");
		assertEquals(saved, rows(node(tab("TestCases/Editors/TC1.csv"), "#tableView")));
	}

	/** The test data editor, csv and xlsx, and its export to the test case editor. */
	@Test
	void testDataEditorEditsColumnsAndRowsSavesAndExports() throws Exception {
		TreeView<String> tree = lookup("#TestDataTreeView");
		doubleClick(tree, "EditorData", "Users.csv");
		Tab tab = tab("TestData/EditorData/Users.csv");
		TableView<Object> table = node(tab, "#tableView");
		assertEquals(List.of(List.of("U1", "alice"), List.of("U2", "bob")), rows(table));

		// Columns added, renamed and deleted through their dialogs; a row inserted and moved
		try (ModalDialogs dialogs = new ModalDialogs(type("Add", "Password"))) {
			press(tab, "#btnAddColumn");
		}
		editText(table, 0, 2, "secret");
		try (ModalDialogs dialogs = new ModalDialogs(type("Rename", "Password", "Pin"))) {
			press(tab, "#btnRenameColumn");
		}
		select(table, 1);
		press(tab, "#btnNew");
		editText(table, 1, 0, "U3");
		try (ModalDialogs dialogs = new ModalDialogs(type("Delete", "UserName"))) {
			press(tab, "#btnDeleteColumn");
		}
		select(table, 2);
		press(tab, "#btnUp");
		assertEquals("*Users.csv", tab.getText());
		assertEquals(List.of("Unique_ID", "Pin"), titles(table));
		press(tab, "#btnSaveTestData");
		assertEquals("Users.csv", tab.getText());
		List<String> saved = List.of(quoted("Unique_ID", "Pin"), quoted("U1", "secret"), quoted("U2", ""), quoted("U3", ""));
		assertEquals(saved, lines("TestData/EditorData/Users.csv"));

		// After the explorer's refresh the tab still edits and saves
		run(() -> ((Button) lookup("#btnExplorerRefresh")).fire());
		assertEquals(List.of(List.of("U1", "secret"), List.of("U2", ""), List.of("U3", "")), rows(table));
		editText(table, 1, 1, "1234");
		assertEquals("*Users.csv", tab.getText());
		press(tab, "#btnSaveTestData");
		assertEquals(quoted("U2", "1234"), lines("TestData/EditorData/Users.csv").get(2));

		// A row exported as a data set, imported into a test case step, its variables shown
		select(table, 0);
		fire(rowMenu(table, 0), "Export As Testdata to TestCase");
		doubleClick(lookup("#TestCaseTreeView"), "Editors", "Imports.csv");
		Tab testCase = tab("TestCases/Editors/Imports.csv");
		TableView<Object> steps = node(testCase, "#tableView");
		try (ModalDialogs dialogs = new ModalDialogs(ModalDialogs.press("Yes"))) {
			fire(cellMenu(steps, 0, 2), "Import Single TestDataSet From TestData");
		}
		assertEquals(List.of("1", "LoadSingleTestData", "EditorData.Users", "U1", "", "Y"), rows(steps).get(0));
		TextArea variables = lookup("#varArea");
		assertTrue(fx(variables::getText).contains("{V_1_Unique_ID}\t{V_1_Pin}"), variables.getText());

		// An xlsx sheet: a cell edited, saved into the workbook, exported by its unique id
		doubleClick(tree, "EditorAccounts.xlsx", "Sheet1");
		Tab sheetTab = tab("TestData/EditorAccounts.xlsx/Sheet1");
		TableView<Object> sheetTable = node(sheetTab, "#tableView");
		assertEquals(List.of(List.of("A1", "100")), rows(sheetTable));
		editText(sheetTable, 0, 1, "250");
		press(sheetTab, "#btnSaveTestData");
		try (Workbook workbook = WorkbookFactory.create(artefacts.root.resolve("TestData/EditorAccounts.xlsx").toFile())) {
			assertEquals("250", workbook.getSheet("Sheet1").getRow(1).getCell(1).getStringCellValue());
		}
		select(sheetTable, 0);
		fire(rowMenu(sheetTable, 0), "Export As Testdata to TestCase");
		assertEquals("EditorAccounts@xlsx.Sheet1=A1", System.getProperty("iAF-SingleTestData"));

		// Reopened, the csv tab shows the saved rows
		close(tab);
		doubleClick(tree, "EditorData", "Users.csv");
		assertEquals(List.of(List.of("U1", "secret"), List.of("U2", "1234"), List.of("U3", "")),
				rows(node(tab("TestData/EditorData/Users.csv"), "#tableView")));
	}

	/** The object repository editor, its search, and a locator exported to the test case editor. */
	@Test
	void objectRepositoryEditorEditsSearchesSavesAndExports() throws Exception {
		TreeView<String> tree = lookup("#RepositoryTreeView");
		doubleClick(tree, "Default", "EditorPages", "Home.csv");
		Tab tab = tab("Objects/Default/EditorPages/Home.csv");
		TableView<Object> table = node(tab, "#tableView");
		assertEquals("btnLogin", rows(table).get(0).get(0));

		// A cell typed over after Backspace; another edited while a search filters the rows
		editText(table, 0, 4, "//button[@id='login']");
		run(() -> {
			TableColumn<Object, ?> id = table.getColumns().get(1);
			table.getSelectionModel().clearAndSelect(1, id);
			table.getFocusModel().focus(1, id);
			table.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.BACK_SPACE, false, false, false, false));
			TextField field = (TextField) cell(table, 1, 1).getGraphic();
			field.setText("username");
			field.fireEvent(new ActionEvent());
		});
		TextField search = node(tab, "#searchText");
		run(() -> search.setText("txt"));
		assertEquals(1, rows(table).size());
		editText(table, 0, 2, "user");
		press(tab, "#btnSaveTestData");
		assertEquals(List.of(quoted("Unique_ID", "ID", "Name", "LinkText", "XPATH", "CSSSelector", "Comments"),
				quoted("btnLogin", "login", "", "", "//button[@id='login']", "", ""),
				quoted("txtUser", "username", "user", "", "", "", "")), lines("Objects/Default/EditorPages/Home.csv"));

		// A row exported as a locator, imported into a test case step
		run(() -> search.setText(""));
		select(table, 0);
		fire(rowMenu(table, 0), "Export As Locator to TestCase");
		doubleClick(lookup("#TestCaseTreeView"), "Editors", "Locators.csv");
		TableView<Object> steps = node(tab("TestCases/Editors/Locators.csv"), "#tableView");
		fire(cellMenu(steps, 0, 2), "Import locator From Obj_Repo");
		assertEquals("${EditorPages" + File.separator + "Home.btnLogin}", column(steps, 2).get(0));

		// Reopened, the tab shows the saved rows under the same headers
		close(tab);
		doubleClick(tree, "Default", "EditorPages", "Home.csv");
		TableView<Object> reopened = node(tab("Objects/Default/EditorPages/Home.csv"), "#tableView");
		assertEquals(List.of("Unique_ID", "ID", "Name", "LinkText", "XPATH", "CSSSelector", "Comments"), titles(reopened));
		assertEquals(List.of("txtUser", "username", "user", "", "", "", ""), rows(reopened).get(1));
	}

	/** Each undo steps back one change and each redo forward one, also past a state seen before. */
	@Test
	void undoAndRedoStepOneChangeInEachEditor() throws Exception {
		// Test case: a row inserted and deleted again, then a move
		Tab tab = Gui.openTestCase("Editors", "Undo.csv");
		TableView<Object> table = node(tab, "#tableView");
		select(table, 0);
		press(tab, "#btnNew");
		select(table, 0);
		press(tab, "#btnDelete");
		select(table, 0);
		press(tab, "#btnDown");
		press(tab, "#btnUndo");
		assertEquals(List.of("a", "b"), column(table, 3));
		press(tab, "#btnRedo");
		assertEquals(List.of("b", "a"), column(table, 3));
		press(tab, "#btnUndo");
		press(tab, "#btnUndo");
		assertEquals(List.of("", "a", "b"), column(table, 3));

		// Test data: a row cut and pasted twice, one paste deleted
		doubleClick(lookup("#TestDataTreeView"), "EditorData", "Undo.csv");
		tab = tab("TestData/EditorData/Undo.csv");
		table = node(tab, "#tableView");
		for (String button : List.of("#btnCut", "#btnPaste", "#btnPaste", "#btnDelete", "#btnUndo")) {
			select(table, 0);
			press(tab, button);
		}
		assertEquals(List.of("U1", "U1", "U2"), column(table, 0));

		// Object repository: a move, a paste, the paste deleted
		doubleClick(lookup("#RepositoryTreeView"), "Default", "EditorPages", "Undo.csv");
		tab = tab("Objects/Default/EditorPages/Undo.csv");
		table = node(tab, "#tableView");
		select(table, 1);
		press(tab, "#btnUp");
		select(table, 1);
		press(tab, "#btnCopy");
		select(table, 0);
		press(tab, "#btnPaste");
		select(table, 0);
		press(tab, "#btnDelete");
		press(tab, "#btnUndo");
		assertEquals(List.of("a", "b", "a"), column(table, 0));
	}

	/** Undo brings back a value Backspace emptied, an edit in an added column, and the rows before it. */
	@Test
	void undoRestoresValuesEmptiedOrEditedInPlace() throws Exception {
		Tab tab = Gui.openTestCase("Editors", "Emptied.csv");
		TableView<Object> table = node(tab, "#tableView");
		run(() -> {
			table.getSelectionModel().clearAndSelect(0, table.getColumns().get(3));
			table.getFocusModel().focus(0, table.getColumns().get(3));
			table.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.BACK_SPACE, false, false, false, false));
			table.edit(-1, null);
		});
		assertEquals("", column(table, 3).get(0));
		press(tab, "#btnUndo");
		assertEquals("kept", column(table, 3).get(0));

		doubleClick(lookup("#TestDataTreeView"), "EditorData", "Columns.csv");
		Tab data = tab("TestData/EditorData/Columns.csv");
		TableView<Object> rows = node(data, "#tableView");
		try (ModalDialogs dialogs = new ModalDialogs(type("Add", "Extra"))) {
			press(data, "#btnAddColumn");
		}
		editText(rows, 0, 1, "v");
		press(data, "#btnUndo");
		assertEquals(List.of(List.of("U1", "")), rows(rows));
		press(data, "#btnUndo");
		press(data, "#btnSaveTestData");
		assertEquals(List.of(quoted("Unique_ID"), quoted("U1")), lines("TestData/EditorData/Columns.csv"));
	}

	/** Moves, cuts and deletes act on the selected rows only, also among rows of equal values. */
	@Test
	void testDataEditorMovesCutsAndDeletesOnlyTheSelectedRows() throws Exception {
		doubleClick(lookup("#TestDataTreeView"), "EditorData", "Blanks.csv");
		Tab tab = tab("TestData/EditorData/Blanks.csv");
		TableView<Object> table = node(tab, "#tableView");
		select(table, 2);
		press(tab, "#btnUp");
		assertEquals(List.of("", "", "A"), column(table, 0));
		select(table, 0);
		press(tab, "#btnCut");
		assertEquals(List.of("", "A"), column(table, 0));
		select(table, 0, 1);
		press(tab, "#btnDelete");
		assertEquals(List.of(), rows(table));
	}

	/** A row deleted while a search shows it is gone from the saved file, whose titles keep their spaces. */
	@Test
	void objectRepositoryDeletesASearchedRowAndKeepsTheTitles() throws Exception {
		doubleClick(lookup("#RepositoryTreeView"), "Default", "EditorPages", "Spaced.csv");
		Tab tab = tab("Objects/Default/EditorPages/Spaced.csv");
		run(() -> ((TextField) node(tab, "#searchText")).setText("b"));
		select(node(tab, "#tableView"), 0);
		press(tab, "#btnDelete");
		press(tab, "#btnSaveTestData");
		assertEquals(List.of(quoted("Unique ID", "ID", "Name", "Link Text", "XPATH", "CSS Selector", "Comments"),
				quoted("a", "", "", "", "", "", "")), lines("Objects/Default/EditorPages/Spaced.csv"));
	}

	/** Closing a tab whose save is refused keeps the tab and its edits. */
	@Test
	void closeKeepsATabWhoseSaveFails() throws Exception {
		Tab tab = Gui.openTestCase("Editors", "Unsaved.csv");
		TableView<Object> table = node(tab, "#tableView");
		select(table, 0);
		press(tab, "#btnNew");
		editText(table, 0, 3, "no action");
		try (ModalDialogs dialogs = new ModalDialogs(ModalDialogs.press("Yes"), ModalDialogs.press("Ok"))) {
			fire(tab.getContextMenu(), "Close");
		}
		assertEquals("*Unsaved.csv", tab("TestCases/Editors/Unsaved.csv").getText());
	}

	/** After a reusable block the open test case keeps its one tab, and the tab opened next is selected. */
	@Test
	void reusableBlockKeepsTheListOfOpenTabs() throws Exception {
		Tab tab = Gui.openTestCase("Editors", "Block.csv");
		select(node(tab, "#tableView"), 0);
		try (ModalDialogs dialogs = new ModalDialogs(type("OK", "EditorBlocks", "Kept"))) {
			press(tab, "#btnReusableBlock");
		}
		assertEquals(tab, Gui.openTestCase("Editors", "Block.csv"));
		TabPane tabs = lookup("#tabPane");
		assertEquals(1, fx(() -> tabs.getTabs().stream().filter(t -> t.getId().equals(tab.getId())).count()));
		assertEquals("TestCases/Editors/Typed.csv", Gui.openTestCase("Editors", "Typed.csv").getId());
	}

	/** Keystrokes on a selected cell start its edit and all reach the text. */
	@Test
	void typingOnASelectedCellKeepsTheFirstLetter() throws Exception {
		Tab tab = Gui.openTestCase("Editors", "Typed.csv");
		TableView<Object> table = node(tab, "#tableView");
		run(() -> {
			table.getSelectionModel().clearAndSelect(0, table.getColumns().get(3));
			table.getFocusModel().focus(0, table.getColumns().get(3));
			table.requestFocus();
		});
		for (KeyCode key : List.of(KeyCode.N, KeyCode.O, KeyCode.T, KeyCode.E, KeyCode.ENTER)) {
			keystroke(key, key == KeyCode.ENTER ? "\r" : key.getChar().toLowerCase());
		}
		assertEquals("note", column(table, 3).get(0));
	}

	/** Escape after a refused column name adds nothing; an xlsx sheet's rows exported by number and id. */
	@Test
	void testDataEditorEscapesARefusedColumnAndExportsXlsxRows() throws Exception {
		TreeView<String> tree = lookup("#TestDataTreeView");
		doubleClick(tree, "EditorData", "Users.csv");
		TableView<Object> table = node(tab("TestData/EditorData/Users.csv"), "#tableView");
		List<String> titles = titles(table);
		try (ModalDialogs dialogs = new ModalDialogs(type("Add", "unique_id"), ModalDialogs.press("Ok"), ModalDialogs.escape())) {
			press(tab("TestData/EditorData/Users.csv"), "#btnAddColumn");
			assertTrue(dialogs.messages.get(1).contains("aleready exist"), dialogs.messages.toString());
		}
		assertEquals(titles, titles(table));

		doubleClick(tree, "EditorAccounts.xlsx", "Sheet1");
		TableView<Object> sheetTable = node(tab("TestData/EditorAccounts.xlsx/Sheet1"), "#tableView");
		select(sheetTable, 0);
		fire(rowMenu(sheetTable, 0), "Export As MultipleTestdata to TestCase By RowNumber");
		assertEquals("EditorAccounts@xlsx.Sheet1(ROW:1-1)", System.getProperty("iAF-MultipleTestData"));
		fire(rowMenu(sheetTable, 0), "Export As MultipleTestdata to TestCase By UniqueId");
		assertEquals("EditorAccounts@xlsx.Sheet1(ID:A1-A1)", System.getProperty("iAF-MultipleTestData"));
	}

	/** The config editor on a settings file. */
	@Test
	void configEditorEditsAddsSearchesAndSaves() throws Exception {
		TreeView<String> tree = lookup("#ConfigTreeView");
		doubleClick(tree, "GridDetails.properties");
		Tab tab = tab(File.separator + "GridDetails.properties");
		TableView<Object> table = node(tab, "#tableView");
		assertEquals(List.of(), rows(table));

		for (List<String> setting : List.of(List.of("GRID_HUB", "http://127.0.0.1:4444"), List.of("GRID_NODES", "2"))) {
			run(() -> table.fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.SECONDARY, 1, false,
					false, false, false, false, false, true, false, false, false, null)));
			fire(table.getContextMenu(), "New");
			int row = rows(table).size() - 1;
			editText(table, row, 0, setting.get(0));
			editText(table, row, 1, setting.get(1));
		}
		assertEquals("*GridDetails.properties", tab.getText());
		TextField search = (TextField) fx(() -> ((ToolBar) node(tab, "#toolBar")).getItems().stream()
				.filter(TextField.class::isInstance).findFirst().orElseThrow());
		run(() -> search.setText("nodes"));
		assertEquals(List.of(List.of("GRID_NODES", "2")), rows(table));
		// a key that the search hides is taken
		try (ModalDialogs dialogs = new ModalDialogs(ModalDialogs.press("Ok"))) {
			editText(table, 0, 0, "grid_hub");
		}
		assertEquals(List.of(List.of("GRID_NODES", "2")), rows(table));
		press(tab, "#btnSave");
		assertEquals("GridDetails.properties", tab.getText());
		Properties saved = new Properties();
		try (InputStream in = Files.newInputStream(artefacts.root.resolve("GridDetails.properties"))) {
			saved.load(in);
		}
		assertEquals(Map.of("GRID_HUB", "http://127.0.0.1:4444", "GRID_NODES", "2"), saved);

		close(tab);
		doubleClick(tree, "GridDetails.properties");
		TableView<Object> reopened = node(tab(File.separator + "GridDetails.properties"), "#tableView");
		assertEquals(List.of(List.of("GRID_HUB", "http://127.0.0.1:4444"), List.of("GRID_NODES", "2")), rows(reopened));
		// a key removed from the file goes at the refresh
		Files.writeString(artefacts.root.resolve("GridDetails.properties"), "GRID_HUB=http://127.0.0.1:4444\n");
		run(() -> ((Button) lookup("#btnExplorerRefresh")).fire());
		assertEquals(List.of(List.of("GRID_HUB", "http://127.0.0.1:4444")), rows(reopened));
	}

	/** The text editor on a file of the REST tree. */
	@Test
	void textEditorEditsAndSaves() throws Exception {
		TreeView<String> tree = lookup("#restTreeView");
		doubleClick(tree, "RequestFiles", "editor_order.json");
		Tab tab = tab("REST/RequestFiles/editor_order.json");
		TextArea text = node(tab, "#textArea");
		assertEquals("{\"item\": 1}\n", fx(text::getText));
		run(() -> text.replaceText(9, 10, "2"));
		assertEquals("*editor_order.json", tab.getText());
		run(() -> ((Button) node(tab, "#btnSave")).fire());
		assertEquals("editor_order.json", tab.getText());
		assertEquals("{\"item\": 2}\n", Files.readString(artefacts.root.resolve("REST/RequestFiles/editor_order.json")));

		close(tab);
		doubleClick(tree, "RequestFiles", "editor_order.json");
		assertEquals("{\"item\": 2}\n", fx(((TextArea) node(tab("REST/RequestFiles/editor_order.json"), "#textArea"))::getText));
	}

	/** A debug run from the test case editor leaves the later runs normal: the failing step ends them. */
	@Test
	void runAfterADebugRunStopsAtTheFailingStep() throws Exception {
		doubleClick(lookup("#TestCaseTreeView"), "Editors", "Debugged.csv");
		Tab tab = tab("TestCases/Editors/Debugged.csv");
		press(tab, "#debugTestCase");
		awaitRun();
		// A debug run goes on after a failing step
		assertTrue(Files.readString(Path.of(HtmlReporter.exePath, "Editors_Debugged.html")).contains("after the failure"));
		press(tab, "#btnRun");
		awaitRun();
		assertFalse(Files.readString(Path.of(HtmlReporter.exePath, "Editors_Debugged.html")).contains("after the failure"));
	}

	/** A run from the editor keeps the tab's undo history. */
	@Test
	void runFromTheEditorKeepsItsUndoHistory() throws Exception {
		Tab tab = Gui.openTestCase("Editors", "Rerun.csv");
		editText(node(tab, "#tableView"), 0, 3, "new");
		press(tab, "#btnSaveTestData");
		press(tab, "#btnRun");
		Gui.waitForRun();
		press(tab, "#btnUndo");
		assertEquals("old", column(node(tab, "#tableView"), 3).get(0));
	}

	/** Waits for the run started from the editor to end. */
	static void awaitRun() throws Exception {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().equals("MAGiX Main Thread")) {
				thread.join(60000);
			}
		}
	}

	static Tab tab(String id) throws Exception {
		TabPane tabs = lookup("#tabPane");
		return fx(() -> tabs.getTabs().stream().filter(t -> id.equals(t.getId())).findFirst()
				.orElseThrow(() -> new AssertionError("No tab " + id + " in " + tabs.getTabs().stream().map(Tab::getId).toList())));
	}

	static void close(Tab tab) throws Exception {
		run(() -> Event.fireEvent(tab, new Event(Tab.TAB_CLOSE_REQUEST_EVENT)));
	}

	@SuppressWarnings("unchecked")
	static <T extends Node> T node(Tab tab, String id) {
		return (T) tab.getContent().lookup(id);
	}

	static void press(Tab tab, String id) throws Exception {
		run(() -> ((Button) node(tab, id)).fire());
	}

	static List<String> lines(String file) throws Exception {
		return Files.readAllLines(artefacts.root.resolve(file));
	}

	static String quoted(String... fields) {
		return "\"" + String.join("\",\"", fields) + "\"";
	}

	static List<String> titles(TableView<Object> table) throws Exception {
		return fx(() -> table.getColumns().stream().map(TableColumn::getText).toList());
	}

	/** The context menu of the table row. */
	static ContextMenu rowMenu(TableView<Object> table, int row) throws Exception {
		return fx(() -> {
			cell(table, row, 0);
			for (Node node : table.lookupAll(".table-row-cell")) {
				TableRow<?> tableRow = (TableRow<?>) node;
				if (tableRow.getIndex() == row) {
					return tableRow.getContextMenu();
				}
			}
			throw new AssertionError("No row " + row);
		});
	}

	/** The context menu a right click on the cell builds. */
	static ContextMenu cellMenu(TableView<Object> table, int row, int column) throws Exception {
		return fx(() -> {
			TableColumn<Object, ?> tableColumn = table.getColumns().get(column);
			table.getSelectionModel().clearAndSelect(row, tableColumn);
			table.getFocusModel().focus(row, tableColumn);
			TableCell<?, ?> cell = cell(table, row, column);
			cell.fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.SECONDARY, 1, false, false,
					false, false, false, false, true, false, false, false, null));
			return cell.getContextMenu();
		});
	}

	/** Fires the menu item whose label has the text. */
	static void fire(ContextMenu menu, String text) throws Exception {
		run(() -> menu.getItems().stream()
				.filter(item -> text.equals(item.getText()) || item.getGraphic() != null
						&& item.getGraphic().lookupAll(".label").stream().anyMatch(l -> text.equals(((Label) l).getText())))
				.findFirst().orElseThrow(() -> new AssertionError("No menu item " + text)).fire());
	}

	static List<List<String>> rows(TableView<Object> table) throws Exception {
		return fx(() -> {
			List<List<String>> rows = new ArrayList<>();
			for (int r = 0; r < table.getItems().size(); r++) {
				List<String> row = new ArrayList<>();
				for (TableColumn<Object, ?> column : table.getColumns()) {
					row.add(String.valueOf(column.getCellData(r)));
				}
				rows.add(row);
			}
			return rows;
		});
	}

	static List<String> column(TableView<Object> table, int column) throws Exception {
		return rows(table).stream().map(row -> row.get(column)).toList();
	}

	/** Selects the first cell of each row, as clicks with Ctrl do. */
	static void select(TableView<Object> table, int... rows) throws Exception {
		run(() -> {
			TableColumn<Object, ?> first = table.getColumns().get(0);
			table.getSelectionModel().clearSelection();
			for (int row : rows) {
				table.getSelectionModel().select(row, first);
			}
			table.getFocusModel().focus(rows[0], first);
		});
	}

	static TableCell<?, ?> cell(TableView<Object> table, int row, int column) {
		for (int attempt = 0; attempt < 2; attempt++) {
			table.applyCss();
			table.layout();
			for (Node node : table.lookupAll(".table-cell")) {
				TableCell<?, ?> cell = (TableCell<?, ?>) node;
				if (cell.getIndex() == row && cell.getTableColumn() == table.getColumns().get(column) && cell.isVisible()) {
					return cell;
				}
			}
			table.scrollTo(row);
		}
		throw new AssertionError("No cell " + row + "," + column);
	}

	/** Starts editing the cell as a click on it and a key do. */
	static Node startEdit(TableView<Object> table, int row, int column) {
		TableColumn<Object, ?> tableColumn = table.getColumns().get(column);
		table.getSelectionModel().clearAndSelect(row, tableColumn);
		table.getFocusModel().focus(row, tableColumn);
		cell(table, row, column);
		table.edit(row, tableColumn);
		TableCell<?, ?> cell = cell(table, row, column);
		assertTrue(cell.isEditing(), "Cell " + row + "," + column + " edits");
		return cell.getGraphic();
	}

	/** Types the text into the cell and presses Enter. */
	static void editText(TableView<Object> table, int row, int column, String text) throws Exception {
		run(() -> {
			TextField field = (TextField) startEdit(table, row, column);
			field.setText(text);
			field.fireEvent(new ActionEvent());
		});
	}

	/** Types the first letters of an action into the Action cell's combo box and presses Enter. */
	@SuppressWarnings("unchecked")
	static void chooseAction(TableView<Object> table, int row, String typed) throws Exception {
		run(() -> {
			ComboBox<String> combo = (ComboBox<String>) startEdit(table, row, 1);
			for (char c : typed.toCharArray()) {
				combo.fireEvent(new KeyEvent(KeyEvent.KEY_TYPED, String.valueOf(c), "", KeyCode.UNDEFINED, false, false,
						false, false));
			}
			combo.fireEvent(new KeyEvent(KeyEvent.KEY_RELEASED, "", "", KeyCode.ENTER, false, false, false, false));
		});
	}

	/** The keyword help the Parameters tab shows, once it shows the keyword. */
	static String help(String keyword) throws Exception {
		WebView browser = lookup("#browser");
		return waitFor(() -> {
			Object text = browser.getEngine().getDocument() == null ? null
					: browser.getEngine().executeScript("document.body.innerText");
			return text != null && text.toString().startsWith(keyword) ? text.toString() : null;
		});
	}

	/**
	 * A keystroke as the platform delivers it: pressed and typed at once (no pulse between them), then released,
	 * each to the node focused at that moment.
	 */
	static void keystroke(KeyCode code, String character) throws Exception {
		run(() -> {
			Event.fireEvent(Gui.scene.getFocusOwner(), new KeyEvent(KeyEvent.KEY_PRESSED, "", character, code, false, false, false, false));
			Event.fireEvent(Gui.scene.getFocusOwner(), new KeyEvent(KeyEvent.KEY_TYPED, character, "", KeyCode.UNDEFINED, false, false, false, false));
		});
		run(() -> Event.fireEvent(Gui.scene.getFocusOwner(), new KeyEvent(KeyEvent.KEY_RELEASED, "", character, code, false, false, false, false)));
	}

	/** Polls the FX thread until the value is there (10 s at most). */
	static <T> T waitFor(Callable<T> value) throws Exception {
		for (int i = 0; i < 200; i++) {
			T result = fx(value);
			if (result != null) {
				return result;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("Timed out");
	}
}
