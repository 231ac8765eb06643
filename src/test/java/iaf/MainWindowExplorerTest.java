package iaf;

import static iaf.MainWindowDriver.onFx;
import static iaf.MainWindowDriver.waitForRun;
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
 * Job 27: the explorer of the main window: search, refresh, save all, closing tabs and the dirty
 * marker.
 */
class MainWindowExplorerTest {

	static final Path SUITE = Path.of(IAFProperties.PATH_TO_TESTCASES_FOLDER, "Explorer");
	static MainWindowDriver window;

	@BeforeAll
	static void openWindow() throws Exception {
		Files.createDirectories(SUITE);
		for (String name : new String[] { "Alpha", "Beta", "Gamma" }) {
			Files.writeString(SUITE.resolve(name + ".csv"), "\"1\",\"printMessageAsText\",\"\",\"" + name + " one\",\"Y\",\"\"\n"
					+ "\"2\",\"printMessageAsText\",\"\",\"" + name + " two\",\"Y\",\"\"\n");
		}
		Files.deleteIfExists(SUITE.resolve("Delta.csv"));
		window = MainWindowDriver.open();
	}

	@Test
	void searchKeepsTheMatchingTestCasesAndTheyRun() throws Exception {
		onFx(() -> {
			window.<ComboBox<String>>lookup("FilterComboBox").setValue("Test Cases");
			window.<TextField>lookup("searchText").setText("BET");
		});
		assertEquals("Explorer[Beta.csv]", onFx(() -> tree()));

		onFx(() -> {
			TreeView<String> tree = window.lookup("TestCaseTreeView");
			((CheckBoxTreeItem<String>) tree.getRoot().getChildren().get(0)).setSelected(true);
			window.<ComboBox<String>>lookup("parallelComboBox").setValue("No");
			window.<Button>lookup("executeTests").fire();
		});
		waitForRun();
		String log = onFx(() -> window.<TextArea>lookup("logArea").getText());
		assertTrue(log.contains("Test status is passed for Folder : Explorer, File: Beta.csv"), log);
		assertFalse(log.contains("Alpha one"), log);

		onFx(() -> window.<TextField>lookup("searchText").setText("nothing like it"));
		assertTrue(onFx(() -> window.<TextField>lookup("searchText").getStyle()).contains("Red"));
		onFx(() -> window.<TextField>lookup("searchText").setText(""));
		String all = onFx(() -> tree());
		assertTrue(all.contains("Explorer[Alpha.csv, Beta.csv, ") && all.contains("Gamma.csv]"), all);
	}

	@Test
	void editsAreMarkedSavedAllAndRefreshShowsNewFiles() throws Exception {
		Tab alpha = onFx(() -> window.openTestCase("Explorer", "Alpha.csv"));
		onFx(() -> moveSecondRowUp(alpha));
		assertEquals("*Alpha.csv", onFx(() -> alpha.getText()));

		onFx(() -> window.<Button>lookup("btnExplorerSaveAll").fire());
		assertEquals("Alpha.csv", onFx(() -> alpha.getText()));
		List<String> saved = Files.readAllLines(SUITE.resolve("Alpha.csv"));
		assertTrue(saved.get(0).contains("Alpha two") && saved.get(1).contains("Alpha one"), saved.toString());

		Files.writeString(SUITE.resolve("Delta.csv"), "\"1\",\"printMessageAsText\",\"\",\"Delta\",\"Y\",\"\"\n");
		onFx(() -> window.<Button>lookup("btnExplorerRefresh").fire());
		assertTrue(onFx(() -> tree()).contains("Explorer[Alpha.csv, Beta.csv, Delta.csv, Gamma.csv]"));
		onFx(() -> closeAll());
	}

	@Test
	void closingAChangedTabAsksToSaveIt() throws Exception {
		Tab beta = onFx(() -> window.openTestCase("Explorer", "Beta.csv"));
		onFx(() -> moveSecondRowUp(beta));
		DialogAnswers.press("Cancel");
		onFx(() -> menu(beta, "Close").fire());
		assertTrue(onFx(() -> tabs()).contains("*Beta.csv"), "Cancel keeps the tab");

		DialogAnswers.press("Yes");
		onFx(() -> menu(beta, "Close").fire());
		assertFalse(onFx(() -> tabs()).contains("*Beta.csv"));
		assertTrue(Files.readAllLines(SUITE.resolve("Beta.csv")).get(0).contains("Beta two"), "Yes saves it");
		assertTrue(DialogAnswers.messages.get(DialogAnswers.messages.size() - 1).contains("Do you want to save changes"));

		Tab gamma = onFx(() -> window.openTestCase("Explorer", "Gamma.csv"));
		onFx(() -> moveSecondRowUp(gamma));
		DialogAnswers.press("No");
		onFx(() -> {
			Event request = new Event(gamma, gamma, Tab.TAB_CLOSE_REQUEST_EVENT);
			Event.fireEvent(gamma, request);
		});
		assertFalse(onFx(() -> tabs()).contains("*Gamma.csv"));
		assertTrue(Files.readAllLines(SUITE.resolve("Gamma.csv")).get(0).contains("Gamma one"), "No leaves the file");
	}

	@Test
	void closeOthersAndCloseAll() throws Exception {
		onFx(() -> window.openTestCase("Explorer", "Alpha.csv"));
		Tab beta = onFx(() -> window.openTestCase("Explorer", "Beta.csv"));
		onFx(() -> window.openTestCase("Explorer", "Gamma.csv"));
		onFx(() -> menu(beta, "Close Others").fire());
		assertEquals("[Home, Beta.csv]", onFx(() -> tabs()));

		Tab alpha = onFx(() -> window.openTestCase("Explorer", "Alpha.csv"));
		assertEquals("[Home, Beta.csv, Alpha.csv]", onFx(() -> tabs()));
		onFx(() -> menu(alpha, "Close All").fire());
		assertEquals("[Home]", onFx(() -> tabs()));
		assertTrue(onFx(() -> window.openTestCase("Explorer", "Gamma.csv")).getText().equals("Gamma.csv"), "a closed file opens again");
		onFx(() -> closeAll());
	}

	/** The test case tree as text: each suite with its files. */
	private static String tree() {
		TreeView<String> tree = window.lookup("TestCaseTreeView");
		return tree.getRoot().getChildren().stream()
				.map(suite -> suite.getValue() + suite.getChildren().stream().map(TreeItem::getValue).sorted().collect(Collectors.toList()))
				.collect(Collectors.joining(" "));
	}

	private static String tabs() {
		return window.<TabPane>lookup("tabPane").getTabs().stream().map(Tab::getText).collect(Collectors.toList()).toString();
	}

	/** Selects the second step in the editor and moves it up, as its Up button does. */
	private static void moveSecondRowUp(Tab editor) {
		Parent content = MainWindowDriver.laidOut(editor);
		((TableView<?>) content.lookup("#tableView")).getSelectionModel().clearAndSelect(1);
		((Button) content.lookup("#btnUp")).fire();
	}

	/** The item of the tab's menu with this label. */
	private static MenuItem menu(Tab tab, String label) {
		return tab.getContextMenu().getItems().stream()
				.filter(item -> ((Label) ((Parent) item.getGraphic()).getChildrenUnmodifiable().get(0)).getText().equals(label))
				.findFirst().orElseThrow();
	}

	private static void closeAll() {
		TabPane tabPane = window.lookup("tabPane");
		if (tabPane.getTabs().size() > 1) {
			menu(tabPane.getTabs().get(1), "Close All").fire();
		}
	}
}
