/*
 * Opens the main window once for the class over a suite folder "Explorer" of three two-step test
 * cases, then drives it through the Gui helpers on the FX thread. Each test checks the outcome in
 * the window's tree, tabs or log, and on disk. The tests share the window, the files and one
 * dialog answerer, so some close their editor tabs at the end to leave only Home for the others.
 * tree() renders the test case tree as sorted text for comparison, and moveSecondRowUp makes an
 * editor dirty.
 */
package iaf;

import static iaf.Gui.fx;
import static iaf.Gui.lookup;
import static iaf.Gui.run;
import static iaf.ModalDialogs.press;
import static iaf.Gui.waitForRun;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.brivevik.frameworks.keyword_driven.utils.IAFProperties;

import javafx.event.Event;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBoxTreeItem;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;

/**
 * The explorer of the main window: search, refresh, save all, closing tabs and the dirty
 * marker.
 */
class MainWindowExplorerTest {

	static final Path SUITE = Path.of(IAFProperties.PATH_TO_TESTCASES_FOLDER, "Explorer");
	/**
	 * Answers the modal dialogs for the whole class: a test queues the answer before the action
	 * that opens the dialog, and reads the shown texts from messages afterwards.
	 */
	static ModalDialogs dialogs;

	@BeforeAll
	static void openWindow() throws Exception {
		Files.createDirectories(SUITE);
		// Each file gets the messages "<name> one" and "<name> two", so a swap of the two steps
		// can be read from the saved file.
		for (String name : new String[] { "Alpha", "Beta", "Gamma" }) {
			Files.writeString(SUITE.resolve(name + ".csv"), "\"1\",\"printMessageAsText\",\"\",\"" + name + " one\",\"Y\",\"\"\n"
					+ "\"2\",\"printMessageAsText\",\"\",\"" + name + " two\",\"Y\",\"\"\n");
		}
		// Delta must be absent at start so that the refresh test sees it appear only after writing
		// it.
		Files.deleteIfExists(SUITE.resolve("Delta.csv"));
		Gui.start();
		dialogs = new ModalDialogs();
	}

	@Test
	void searchKeepsTheMatchingTestCasesAndTheyRun() throws Exception {
		run(() -> {
			Gui.<ComboBox<String>>lookup("#FilterComboBox").setValue("Test Cases");
			// "BET" finds Beta.csv, so the search ignores case.
			Gui.<TextField>lookup("#searchText").setText("BET");
		});
		assertEquals("Explorer[Beta.csv]", fx(() -> tree()));

		run(() -> {
			TreeView<String> tree = lookup("#TestCaseTreeView");
			((CheckBoxTreeItem<String>) tree.getRoot().getChildren().get(0)).setSelected(true);
			Gui.<ComboBox<String>>lookup("#parallelComboBox").setValue("No");
			Gui.<Button>lookup("#executeTests").fire();
		});
		// waitForRun joins the run thread and then drains the FX queue, so the log text below is
		// complete.
		waitForRun();
		String log = fx(() -> Gui.<TextArea>lookup("#logArea").getText());
		assertTrue(log.contains("Test status is passed for Folder : Explorer, File: Beta.csv"), log);
		// Alpha was filtered out by the search, so it must not have run.
		assertFalse(log.contains("Alpha one"), log);

		// matches in a folder and in its sub-folders, whatever order the folders are walked in
		Path nesting = SUITE.resolveSibling("Nesting");
		// Three files match "nested" at three depths, and the two Plain files must be dropped.
		for (String file : new String[] { "NestedA.csv", "Plain.csv", "Inner/NestedB.csv", "Inner/Plain.csv", "Inner/Deeper/NestedC.csv" }) {
			Files.createDirectories(nesting.resolve(file).getParent());
			Files.writeString(nesting.resolve(file), "\"1\",\"printMessageAsText\",\"\",\"x\",\"Y\",\"\"\n");
		}
		run(() -> Gui.<TextField>lookup("#searchText").setText("nested"));
		// Inner stays because it holds matches; tree() sorts siblings by text, so "Inner[...]"
		// comes before "NestedA.csv".
		assertEquals("Nesting[Inner[Deeper[NestedC.csv], NestedB.csv], NestedA.csv]", fx(() -> tree()));

		run(() -> Gui.<TextField>lookup("#searchText").setText("nothing like it"));
		assertTrue(fx(() -> Gui.<TextField>lookup("#searchText").getStyle()).contains("Red"));
		run(() -> Gui.<TextField>lookup("#searchText").setText(""));
		String all = fx(() -> tree());
		// Checked by contains, because Delta.csv may also be listed between Beta and Gamma.
		assertTrue(all.contains("Explorer[Alpha.csv, Beta.csv, ") && all.contains("Gamma.csv]"), all);
	}

	@Test
	void editsAreMarkedSavedAllAndRefreshShowsNewFiles() throws Exception {
		Tab alpha = Gui.openTestCase("Explorer", "Alpha.csv");
		run(() -> moveSecondRowUp(alpha));
		// Moving a step marks the editor dirty with a leading "*".
		assertEquals("*Alpha.csv", fx(() -> alpha.getText()));

		run(() -> Gui.<Button>lookup("#btnExplorerSaveAll").fire());
		assertEquals("Alpha.csv", fx(() -> alpha.getText()));
		List<String> saved = Files.readAllLines(SUITE.resolve("Alpha.csv"));
		// After the swap, the first saved line holds "Alpha two".
		assertTrue(saved.get(0).contains("Alpha two") && saved.get(1).contains("Alpha one"), saved.toString());

		Files.writeString(SUITE.resolve("Delta.csv"), "\"1\",\"printMessageAsText\",\"\",\"Delta\",\"Y\",\"\"\n");
		run(() -> Gui.<Button>lookup("#btnExplorerRefresh").fire());
		assertTrue(fx(() -> tree()).contains("Explorer[Alpha.csv, Beta.csv, Delta.csv, Gamma.csv]"));
		// Closes the editors so later tests start from Home alone.
		run(() -> closeAll());
	}

	@Test
	void closingAChangedTabAsksToSaveIt() throws Exception {
		Tab beta = Gui.openTestCase("Explorer", "Beta.csv");
		run(() -> moveSecondRowUp(beta));
		dialogs.add(press("Cancel"));
		run(() -> menu(beta, "Close").fire());
		// Cancel on the save prompt keeps the tab open and still dirty.
		assertTrue(fx(() -> tabs()).contains("*Beta.csv"), "Cancel keeps the tab");

		dialogs.add(press("Yes"));
		run(() -> menu(beta, "Close").fire());
		assertFalse(fx(() -> tabs()).contains("*Beta.csv"));
		assertTrue(Files.readAllLines(SUITE.resolve("Beta.csv")).get(0).contains("Beta two"), "Yes saves it");
		// The last dialog shown is the save question.
		assertTrue(dialogs.messages.get(dialogs.messages.size() - 1).contains("Do you want to save changes"));

		Tab gamma = Gui.openTestCase("Explorer", "Gamma.csv");
		run(() -> moveSecondRowUp(gamma));
		dialogs.add(press("No"));
		run(() -> {
			// Fires the same close request as the tab's close button; the No answer closes the tab
			// without writing.
			Event request = new Event(gamma, gamma, Tab.TAB_CLOSE_REQUEST_EVENT);
			Event.fireEvent(gamma, request);
		});
		assertFalse(fx(() -> tabs()).contains("*Gamma.csv"));
		assertTrue(Files.readAllLines(SUITE.resolve("Gamma.csv")).get(0).contains("Gamma one"), "No leaves the file");
	}

	@Test
	void closeOthersAndCloseAll() throws Exception {
		Gui.openTestCase("Explorer", "Alpha.csv");
		Tab beta = Gui.openTestCase("Explorer", "Beta.csv");
		Gui.openTestCase("Explorer", "Gamma.csv");
		run(() -> menu(beta, "Close Others").fire());
		// Home stays while the other editors close.
		assertEquals("[Home, Beta.csv]", fx(() -> tabs()));

		Tab alpha = Gui.openTestCase("Explorer", "Alpha.csv");
		// A reopened file is added after the open tabs.
		assertEquals("[Home, Beta.csv, Alpha.csv]", fx(() -> tabs()));
		run(() -> menu(alpha, "Close All").fire());
		assertEquals("[Home]", fx(() -> tabs()));
		assertTrue(Gui.openTestCase("Explorer", "Gamma.csv").getText().equals("Gamma.csv"), "a closed file opens again");
		run(() -> closeAll());
	}

	/** The test case tree as text: each suite with its files and folders, each folder with its own. */
	private static String tree() {
		TreeView<String> tree = lookup("#TestCaseTreeView");
		return tree.getRoot().getChildren().stream().map(MainWindowExplorerTest::tree).collect(Collectors.joining(" "));
	}

	private static String tree(TreeItem<String> item) {
		// A leaf is its name; any other item is its name followed by its sorted children in list
		// form, for example "Explorer[Alpha.csv, Beta.csv]".
		return item.isLeaf() ? item.getValue()
				: item.getValue() + item.getChildren().stream().map(MainWindowExplorerTest::tree).sorted().collect(Collectors.toList());
	}

	private static String tabs() {
		return Gui.<TabPane>lookup("#tabPane").getTabs().stream().map(Tab::getText).collect(Collectors.toList()).toString();
	}

	/** Selects the second step in the editor and moves it up, as its Up button does. */
	private static void moveSecondRowUp(Tab editor) {
		// laidOut builds the editor's skins, which the lookups below need.
		Parent content = Gui.laidOut(editor);
		((TableView<?>) content.lookup("#tableView")).getSelectionModel().clearAndSelect(1);
		((Button) content.lookup("#btnUp")).fire();
	}

	/** The item of the tab's menu with this label. */
	private static MenuItem menu(Tab tab, String label) {
		// The menu item's label is the first child of its graphic, not the item's text; a missing
		// label throws.
		return tab.getContextMenu().getItems().stream()
				.filter(item -> ((Label) ((Parent) item.getGraphic()).getChildrenUnmodifiable().get(0)).getText().equals(label))
				.findFirst().orElseThrow();
	}

	private static void closeAll() {
		TabPane tabPane = lookup("#tabPane");
		// Tab 0 is Home, so Close All is taken from the second tab's menu, and nothing happens
		// when Home is alone.
		if (tabPane.getTabs().size() > 1) {
			menu(tabPane.getTabs().get(1), "Close All").fire();
		}
	}
}
