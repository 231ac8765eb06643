package iaf;

import static iaf.Gui.answer;
import static iaf.Gui.doubleClick;
import static iaf.Gui.fx;
import static iaf.Gui.lookup;
import static iaf.Gui.run;
import static iaf.Gui.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.web.WebView;

/**
 * Jobs 19 to 23 after the program starts: each editor opens from its tree's double click, edits, saves, and a
 * reopened tab shows the edit.
 */
class EditorTabsTest {

	static Artefacts artefacts;

	@BeforeAll
	static void startMainWindow() throws Exception {
		artefacts = new Artefacts("TestArtefacts")
				.write("TestCases/Suite1/TC1.csv", "\"1\",\"printMessageAsText\",\"\",\"hello\",\"Y\",\"\"",
						"\"2\",\"printMessageAsText\",\"\",\"bye\",\"Y\",\"\"")
				.write("TestCases/Suite1/TC2.csv", "\"1\",\"printMessageAsText\",\"\",\"two\",\"Y\",\"\"");
		Gui.start();
	}

	/** Job 19: the test case editor and the reusable block it makes. */
	@Test
	void testCaseEditorEditsSavesAndReopens() throws Exception {
		TreeView<String> tree = lookup("#TestCaseTreeView");
		doubleClick(tree, "Suite1", "TC1.csv");
		Tab tab = tab("TestCases/Suite1/TC1.csv");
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
		doubleClick(tree, "Suite1", "TC2.csv");
		Tab other = tab("TestCases/Suite1/TC2.csv");
		TableView<Object> otherTable = node(other, "#tableView");
		select(otherTable, 0);
		press(other, "#btnPaste");
		press(other, "#btnSaveTestData");
		assertEquals(List.of(quoted("", "printMessageAsText", "", "first", "", ""),
				quoted("1", "printMessageAsText", "", "two", "Y", "")), lines("TestCases/Suite1/TC2.csv"));

		// Saved, then accepted by the engine's validation (no dialog)
		press(tab, "#btnSaveTestData");
		assertEquals("TC1.csv", tab.getText());
		assertEquals(List.of(quoted("", "printMessageAsText", "", "first", "", ""), quoted("", "IF", "", "1==1", "", ""),
				quoted("1", "    printMessageAsText", "", "hello", "Y", ""), quoted("", "ELSE", "", "", "", ""),
				quoted("2", "    printMessageAsText", "", "bye", "Y", ""), quoted("", "END_IF", "", "", "", "")),
				lines("TestCases/Suite1/TC1.csv"));

		// Renumbered: written to the file at once
		press(tab, "#updateStepNo");
		assertEquals(List.of("1", "2", "3", "4", "5", "6"), column(table, 0));
		assertEquals(quoted("2", "IF", "", "1==1", "", ""), lines("TestCases/Suite1/TC1.csv").get(1));

		// An IF without its condition is saved but refused by the validation, and the tab stays marked
		editText(table, 1, 3, "");
		try (Gui.Dialogs dialogs = answer(Gui.press("Ok"))) {
			press(tab, "#btnSaveTestData");
			assertTrue(dialogs.texts.get(0).contains("Please add the condtion in the value column"), dialogs.texts.toString());
		}
		assertEquals("*TC1.csv", tab.getText());
		editText(table, 1, 3, "1==1");
		press(tab, "#btnSaveTestData");
		assertEquals("TC1.csv", tab.getText());

		// The first step made a reusable block: written to its file, called from the test case
		select(table, 0);
		try (Gui.Dialogs dialogs = answer(type("OK", "Common", "Greet"))) {
			press(tab, "#btnReusableBlock");
		}
		assertEquals(List.of("", "callFunction", "Common.Greet", "", "", ""), rows(table).get(0));
		assertEquals(List.of("1,printMessageAsText,,first,,"), lines("reusable/Common/Greet.csv"));
		press(tab, "#btnSaveTestData");
		assertEquals("TC1.csv", tab.getText());

		// The block opens from the reusable blocks' tree; the test case reopens as saved
		doubleClick(lookup("#ReusableTreeView"), "Common", "Greet.csv");
		assertEquals(List.of(List.of("1", "printMessageAsText", "", "first", "", "")),
				rows(node(tab("reusable/Common/Greet.csv"), "#tableView")));
		List<List<String>> saved = rows(table);
		close(tab);
		doubleClick(tree, "Suite1", "TC1.csv");
		assertEquals(saved, rows(node(tab("TestCases/Suite1/TC1.csv"), "#tableView")));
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
		table.scrollTo(row);
		table.applyCss();
		table.layout();
		for (Node node : table.lookupAll(".table-cell")) {
			TableCell<?, ?> cell = (TableCell<?, ?>) node;
			if (cell.getIndex() == row && cell.getTableColumn() == table.getColumns().get(column)) {
				return cell;
			}
		}
		throw new AssertionError("No cell " + row + "," + column);
	}

	/** Starts editing the cell as a click on it and a key do. */
	static Node startEdit(TableView<Object> table, int row, int column) {
		TableColumn<Object, ?> tableColumn = table.getColumns().get(column);
		table.getSelectionModel().clearAndSelect(row, tableColumn);
		table.getFocusModel().focus(row, tableColumn);
		table.edit(row, tableColumn);
		return cell(table, row, column).getGraphic();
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
