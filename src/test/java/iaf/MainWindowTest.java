/*
 * Writes a suite Suite1 holding one test case, starts the main view with Gui.start, then checks
 * what loading it produced. Eight settings .properties files under the test artefacts folder must
 * be non-empty, the test case tree must list Suite1 with TC1.csv as its only child, and the config
 * tree must hold an entry starting with KeywordDriven.
 */
package iaf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.brivevik.frameworks.keyword_driven.utils.IAFProperties;

import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;

/**
 * Behind the expiry check: the main view loaded with its controller as iAF_UI.start does.
 */
class MainWindowTest {

	@Test
	@SuppressWarnings("unchecked")
	void mainViewPreparesTheWorkspaceAndFillsTheTrees() throws Exception {
		Path suite = Path.of(IAFProperties.PATH_TO_TESTCASES_FOLDER, "Suite1");
		Files.createDirectories(suite);
		Files.writeString(suite.resolve("TC1.csv"), "\"1\",\"printMessageAsText\",\"\",\"hello\",\"Y\",\"\"\n");

		Gui.start();

		for (String settings : new String[] { "KeywordDriven", "EnvironmentDetails", "TestManagementDetails", "CTAD",
				"GridDetails", "MobileDeviceInfo", "BrowserStackMultiBrowser", "ExperitestMultiBrowser" }) {
			File file = new File(IAFProperties.PATH_TO_TEST_ARTEFACTS, settings + ".properties");
			// File.length is 0 for a file that does not exist as well as for an empty one, so this
			// fails in both cases.
			assertTrue(file.length() > 0, file + " is written from the defaults");
		}
		TreeView<String> testCases = (TreeView<String>) Gui.lookup("#TestCaseTreeView");
		TreeItem<String> suiteItem = testCases.getRoot().getChildren().stream()
				.filter(item -> item.getValue().equals("Suite1")).findFirst().orElseThrow();
		// Joined with no separator, any further child would lengthen the string, so equality also
		// proves TC1.csv is the only child.
		assertEquals("TC1.csv", suiteItem.getChildren().stream().map(TreeItem::getValue).collect(Collectors.joining()));
		TreeView<String> config = (TreeView<String>) Gui.lookup("#ConfigTreeView");
		assertTrue(config.getRoot().getChildren().stream().anyMatch(item -> item.getValue().startsWith("KeywordDriven")));
	}
}
