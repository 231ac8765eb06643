/*
 * Drives the main window and the test case editor through their JavaFX controls to start runs,
 * then checks the outcome in the console text area, the status bar, the HTML report under
 * HtmlReporter.exePath and the newest GenLog file. openWindow writes the suites Runs, Loop and
 * Failing as CSV test cases before Gui.start is called. The one ModalDialogs instance is shared by
 * every test. Each test queues the answers for the dialogs it expects before it fires the button
 * that opens them. Helpers check a single suite, find editor buttons by id and toggle breakpoints
 * through a cell's context menu.
 */
package iaf;

import static iaf.Gui.fx;
import static iaf.Gui.lookup;
import static iaf.Gui.run;
import static iaf.ModalDialogs.answer;
import static iaf.ModalDialogs.press;
import static iaf.Gui.waitForRun;
import static iaf.Gui.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.brivevik.frameworks.keyword_driven.reports.HtmlReporter;
import com.brivevik.frameworks.keyword_driven.utils.IAFProperties;

import javafx.event.Event;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBoxTreeItem;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.input.MouseButton;

/**
 * Runs from the main window and from the test case editor, with the run's log in the
 * Console tab.
 */
class MainWindowRunTest {

	/**
	 * Shared by all tests of the class; answers must be queued with add before the action that
	 * shows their dialog, because its timer answers windows as they appear.
	 */
	static ModalDialogs dialogs;

	@BeforeAll
	static void openWindow() throws Exception {
		// Each test case file holds one quoted CSV row per step, starting with the step number and
		// the keyword; Runs gets two passing test cases, First.csv with one step and Second.csv
		// with two.
		Path runs = Path.of(IAFProperties.PATH_TO_TESTCASES_FOLDER, "Runs");
		Files.createDirectories(runs);
		Files.writeString(runs.resolve("First.csv"), "\"1\",\"printMessageAsText\",\"\",\"first message\",\"Y\",\"\"\n");
		Files.writeString(runs.resolve("Second.csv"), "\"1\",\"printMessageAsText\",\"\",\"second message\",\"Y\",\"\"\n"
				+ "\"2\",\"stringCompare\",\"a\",\"a\",\"Y\",\"\"\n");
		Path loop = Path.of(IAFProperties.PATH_TO_TESTCASES_FOLDER, "Loop");
		Files.createDirectories(loop);
		// WHILE on 1==1 never ends by itself, so a run of Loop can only be ended by the Stop
		// button in stopEndsARun.
		Files.writeString(loop.resolve("Forever.csv"), "\"1\",\"WHILE\",\"\",\"1==1\",\"Y\",\"\"\n"
				+ "\"2\",\"printMessageAsText\",\"\",\"looping\",\"Y\",\"\"\n" + "\"3\",\"END WHILE\",\"\",\"\",\"Y\",\"\"\n");
		Path failing = Path.of(IAFProperties.PATH_TO_TESTCASES_FOLDER, "Failing");
		Files.createDirectories(failing);
		// stringCompare of a against b fails on step 1; the printed text of step 2 shows whether
		// the run went on past that failure.
		Files.writeString(failing.resolve("Fails.csv"), "\"1\",\"stringCompare\",\"a\",\"b\",\"Y\",\"\"\n"
				+ "\"2\",\"printMessageAsText\",\"\",\"after the failure\",\"Y\",\"\"\n");
		Gui.start();
		dialogs = new ModalDialogs();
	}

	@Test
	void checkedTestsRunOneAfterAnotherInParallelAndInTheChosenOrder() throws Exception {
		run(() -> {
			check("Runs");
			// With parallel set to No, the GenLog lines of the run carry the thread name MAGiX
			// Main Thread, which the assertion below looks for.
			Gui.<ComboBox<String>>lookup("#parallelComboBox").setValue("No");
			Gui.<Button>lookup("#executeTests").fire();
		});
		waitForRun();
		String log = console();
		assertTrue(log.contains("second message") && log.contains("first message"), log);
		assertTrue(log.contains("Test status is passed for Folder : Runs, File: First.csv"), log);
		assertTrue(log.contains("Test status is passed for Folder : Runs, File: Second.csv"), log);
		// Both test cases of Runs must be counted as completed, with none still running.
		assertTrue(fx(() -> Gui.<TextArea>lookup("#StatusBarTextArea").getText()).contains("Completed = 2 | Running = 0"));
		assertTrue(runLog().contains("[MAGiX Main Thread] TestsExecutor.invokeMethods"), "run one after another");

		run(() -> {
			check("Runs");
			// With Yes, each test case runs on a thread named file_folder, as First.csv_Runs, and
			// that name appears in the GenLog lines.
			Gui.<ComboBox<String>>lookup("#parallelComboBox").setValue("Yes");
			Gui.<Button>lookup("#executeTests").fire();
		});
		waitForRun();
		String parallel = runLog();
		assertTrue(parallel.contains("[First.csv_Runs]] TestsExecutor") && parallel.contains("[Second.csv_Runs]] TestsExecutor"),
				"each test case on a thread of its own");

		// the order dialog lists the checked tests; the last is moved to the top
		List<String> listed = new ArrayList<>();
		// Queued before executeTests_order is fired: the handler records the listed tests, selects
		// the last one, fires Move Top from that row's context menu, then presses Ok.
		dialogs.add(answer("Ok", dialog -> {
			@SuppressWarnings("unchecked")
			TableView<String> table = (TableView<String>) dialog.getScene().getRoot().lookup(".table-view");
			listed.addAll(table.getItems());
			String last = listed.get(listed.size() - 1);
			table.getSelectionModel().select(last);
			// The row is found among the rendered row cells by its item; if none matches,
			// orElseThrow fails the answer and ModalDialogs records the window in unexpected.
			TableRow<?> row = (TableRow<?>) table.lookupAll(".table-row-cell").stream()
					.filter(node -> last.equals(((TableRow<?>) node).getItem())).findFirst().orElseThrow();
			row.getContextMenu().getItems().stream().filter(item -> item.getText().equals("Move Top")).findFirst()
					.orElseThrow().fire();
			ModalDialogs.button(dialog, "Ok").fire();
		}));
		run(() -> {
			check("Runs");
			Gui.<Button>lookup("#executeTests_order").fire();
		});
		waitForRun();
		log = console();
		assertEquals(2, listed.size());
		// Move Top puts the old last entry first: with listed [First.csv, Second.csv],
		// listed.get(1) is Second.csv, so second message must come before first message.
		String firstRun = listed.get(1).startsWith("First") ? "first message" : "second message";
		String secondRun = listed.get(0).startsWith("First") ? "first message" : "second message";
		assertTrue(log.indexOf(firstRun) >= 0 && log.indexOf(firstRun) < log.indexOf(secondRun), listed + log);
		assertTrue(runLog().contains("[MAGiX Main Thread] TestsExecutor.invokeMethods"), "run one after another");

		// cancelled, the order dialog runs nothing, also after an ordered run
		dialogs.add(press("Cancel"));
		// Cancel is queued first; the check below runs straight after the button fires, without
		// waiting for a run.
		run(() -> {
			check("Runs");
			Gui.<Button>lookup("#executeTests_order").fire();
		});
		assertFalse(Thread.getAllStackTraces().keySet().stream()
				.anyMatch(thread -> thread.getName().equals("MAGiX Main Thread") && thread.isAlive()), "a run started");
	}

	@Test
	void stopEndsARun() throws Exception {
		run(() -> {
			check("Loop");
			Gui.<Button>lookup("#executeTests").fire();
		});
		// Stop is pressed only once the loop has printed, so the run is known to be inside the
		// WHILE.
		waitUntil("the loop to run", 30, () -> console().contains("looping"));
		// Stop opens a confirmation; its Yes is queued before the button is fired.
		dialogs.add(press("Yes"));
		run(() -> Gui.<Button>lookup("#btnStop").fire());
		waitForRun();
		// The report is named folder_file without the .csv extension, here Loop_Forever.html.
		assertTrue(Files.readString(Path.of(HtmlReporter.exePath, "Loop_Forever.html")).contains("Execution interrupted by User"));
		assertTrue(fx(() -> !Gui.<Button>lookup("#executeTests").isDisabled() && Gui.<Button>lookup("#btnStop").isDisabled()));
	}

	@Test
	void theTestCaseEditorRunsAndDebugsItsTestCase() throws Exception {
		// The editor tab of Runs/Second.csv; its buttons are found by id through button.
		Tab editor = Gui.openTestCase("Runs", "Second.csv");
		run(() -> button(editor, "btnRun").fire());
		waitForRun();
		assertTrue(console().contains("Test status is passed for Folder : Runs, File: Second.csv"), console());

		// a breakpoint on the first step: the run waits before it, next step runs it and waits
		// before the second, continue runs the rest
		run(() -> {
			// Row 0 is step 1; the console shows PLEASE CLICK ON while the run waits at a
			// breakpoint.
			toggleBreakPoint(editor, 0);
			button(editor, "debugTestCase").fire();
		});
		waitUntil("the breakpoint", 30, () -> console().contains("PLEASE CLICK ON"));
		assertFalse(console().contains("second message"));
		run(() -> button(editor, "goToNextStep").fire());
		waitUntil("the next step", 30, () -> console().contains("second message")
				&& console().indexOf("PLEASE CLICK ON") != console().lastIndexOf("PLEASE CLICK ON"));
		assertFalse(console().contains("[2, stringCompare"));
		run(() -> button(editor, "continueExecution").fire());
		waitForRun();
		assertTrue(console().contains("Test status is passed for Folder : Runs, File: Second.csv"), console());

		run(() -> {
			// Row 0 keeps the breakpoint toggled above, so the run waits before step 1 and
			// stopExecution ends it there.
			toggleBreakPoint(editor, 1);
			button(editor, "debugTestCase").fire();
		});
		waitUntil("the breakpoint", 30, () -> console().contains("PLEASE CLICK ON"));
		run(() -> button(editor, "stopExecution").fire());
		waitForRun();
		assertTrue(Files.readString(Path.of(HtmlReporter.exePath, "Runs_Second.html")).contains("Execution interrupted by User"));
		assertFalse(console().contains("[2, stringCompare"));

		// the Variables tab shows the variables the editor reports
		run(() -> iAF_UI.controller.updateVariablesTab("Sno : 3, Action : LoadSingleTestData Variables:", "{V_3_user}", "{V_3_password}"));
		assertTrue(fx(() -> Gui.<TextArea>lookup("#varArea").getText()).contains("{V_3_user}\t{V_3_password}"));
		assertEquals("Variables", fx(() -> Gui.<TabPane>lookup("#ConsoleTabPane").getSelectionModel().getSelectedItem().getText()));
	}

	@Test
	void aRunAfterADebugSessionEndsTheTestCaseAtItsFirstFailure() throws Exception {
		Tab editor = Gui.openTestCase("Runs", "First.csv");
		// A debug session with no breakpoints runs First.csv to its end; the normal run after it
		// must still stop Fails.csv at its failing first step.
		run(() -> button(editor, "debugTestCase").fire());
		waitForRun();
		run(() -> {
			check("Failing");
			Gui.<Button>lookup("#executeTests").fire();
		});
		waitForRun();
		String log = console();
		assertTrue(log.contains("Test status is failed for Folder : Failing, File: Fails.csv"), log);
		assertFalse(log.contains("after the failure"), log);
	}

	/** The console text. */
	private static String console() throws Exception {
		// Read on the FX thread through fx.
		return fx(() -> Gui.<TextArea>lookup("#logArea").getText());
	}

	/** The log file of the last run (GenLog, with thread names). */
	private static String runLog() throws Exception {
		// Takes the GenLog- file with the greatest name as the log of the last run.
		File[] logs = new File(IAFProperties.PATH_TO_LOGS_DIRECTORY, "GenLog").listFiles((dir, name) -> name.startsWith("GenLog-"));
		return Files.readString(Arrays.stream(logs).max(Comparator.comparing(File::getName)).orElseThrow().toPath());
	}

	/** Checks the suite in the test case tree, and only it. */
	@SuppressWarnings("unchecked")
	private static void check(String suite) {
		// Every top-level suite is set, true only for the named one, so checks left by an earlier
		// test do not add suites to the run; each child is cast to CheckBoxTreeItem.
		TreeView<String> tree = lookup("#TestCaseTreeView");
		for (TreeItem<String> item : tree.getRoot().getChildren()) {
			((CheckBoxTreeItem<String>) item).setSelected(item.getValue().equals(suite));
		}
	}

	/** Toggles the breakpoint of the row through the menu of its Value cell. */
	private static void toggleBreakPoint(Tab editor, int row) {
		// Only rendered cells are found: the cell must lie in the column with id valueCol and have
		// the row's index.
		TableView<?> table = (TableView<?>) Gui.laidOut(editor).lookup("#tableView");
		TableCell<?, ?> cell = (TableCell<?, ?>) table.lookupAll(".table-cell").stream()
				.filter(node -> "valueCol".equals(((TableCell<?, ?>) node).getTableColumn().getId())
						&& ((TableCell<?, ?>) node).getIndex() == row)
				.findFirst().orElseThrow();
		// A secondary click is fired on the cell before its context menu is read; the menu item is
		// matched by the ToggleBreakPoint label in its graphic, not by the item's text.
		Event.fireEvent(cell, Gui.click(MouseButton.SECONDARY, 1));
		cell.getContextMenu().getItems().stream().filter(item -> item.getGraphic().lookupAll(".label").stream()
				.anyMatch(label -> ((Label) label).getText().equals("ToggleBreakPoint"))).findFirst().orElseThrow().fire();
	}

	/**
	 * Looks the id up within the editor tab's laid-out content; the cast fails if the node found
	 * is not a Button.
	 */
	private static Button button(Tab editor, String id) {
		return (Button) Gui.laidOut(editor).lookup("#" + id);
	}
}
