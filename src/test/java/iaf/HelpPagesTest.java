package iaf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import com.brivevik.frameworks.keyword_driven.utils.IAFProperties;

import javafx.application.Platform;

/**
 * The keyword help pages made at start, and the Help menu: keywords, overview, sample test case (handed to
 * the desktop's browser or spreadsheet program), command-line format. With them the Reports menu, whose
 * local reports are handed to the desktop in the same way.
 */
class HelpPagesTest {

	/** The types the desktop is asked to open, all given here to a program that notes the file it gets. */
	static final String[] TYPES = { "text/html", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
			"application/zip", "application/octet-stream" };

	@Test
	void helpPagesAreMadeAtStartAndTheHelpMenuOpensThem() throws Exception {
		iAF_UI.createActionDetailsDirectory();
		Path help = Path.of(IAFProperties.PATH_TO_ACTIONDETAILS);
		String webPage = Files.readString(help.resolve("WebLibrary.html"));
		assertTrue(webPage.contains("printMessageAsText") && webPage.contains("Writes the value into the report"));
		assertTrue(Files.readString(help.resolve("RESTLibrary.html")).contains("assertStatusCode"));

		// The menu items of the desktop pages, in a program whose desktop opens files with the noting program
		Path reports = Files.createDirectories(Path.of(IAFProperties.PATH_TO_REPORTS_DIRECTORY));
		for (String report : List.of(IAFProperties.PATH_TO_INDEX_FILE_IN_REPORTS, IAFProperties.PATH_TO_COMPLETE_TEST_REPORTS_FILE_IN_REPORTS)) {
			if (!Files.exists(Path.of(report))) {
				Files.writeString(Path.of(report), "<html></html>");
			}
		}
		Path desktop = Files.createDirectories(Path.of(IAFProperties.WORKING_DIRECTORY, "HelpDesktop"));
		Path opened = desktop.resolve("opened.txt");
		Files.deleteIfExists(opened);
		Files.createDirectories(desktop.resolve("data/applications"));
		Files.writeString(desktop.resolve("data/applications/noting.desktop"), "[Desktop Entry]\nType=Application\n"
				+ "Name=Noting\nExec=sh -c 'echo \"$0\" >> " + opened + "' %f\nMimeType=" + String.join(";", TYPES) + ";\n");
		StringBuilder defaults = new StringBuilder("[Default Applications]\n");
		for (String type : TYPES) {
			defaults.append(type).append("=noting.desktop\n");
		}
		Files.createDirectories(desktop.resolve("config"));
		Files.writeString(desktop.resolve("config/mimeapps.list"), defaults);
		ProcessBuilder menu = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
				System.getProperty("java.class.path"), "-Diaf.working.dir=" + IAFProperties.WORKING_DIRECTORY,
				HelpMenu.class.getName(), opened.toString()).redirectErrorStream(true).redirectOutput(desktop.resolve("menu.log").toFile());
		menu.environment().put("XDG_DATA_HOME", desktop.resolve("data").toString());
		menu.environment().put("XDG_CONFIG_HOME", desktop.resolve("config").toString());
		Process process = menu.start();
		// a menu item that hangs the window keeps the program from ending
		boolean ended = process.waitFor(90, TimeUnit.SECONDS);
		process.destroyForcibly();
		assertTrue(ended && process.exitValue() == 0, () -> "Menu output: " + readQuietly(desktop.resolve("menu.log")));
		List<String> expected = List.of(help.resolve("WebLibrary.html").toString(), help.resolve("MAGiXOverview.html").toString(),
				Path.of(IAFProperties.WORKING_DIRECTORY, "Help", "SampleTest.xlsx").toString(),
				reports.resolve("index.html").toString(), reports.resolve("CompleteTestReports.html").toString());
		assertEquals(expected.stream().sorted().toList(),
				Files.exists(opened) ? Files.readAllLines(opened).stream().sorted().toList() : List.of(),
				() -> "Menu output: " + readQuietly(desktop.resolve("menu.log")));

		// The command-line format dialog
		Platform.startup(() -> {
		});
		Platform.setImplicitExit(false);
		try (ModalDialogs dialogs = new ModalDialogs(ModalDialogs.press("Ok"))) {
			Gui.run(() -> new iAF_Controller().showCMDLineExecutionFormat());
			assertTrue(dialogs.messages.get(0).contains("-u <path to TestArtefacts> -testsuite folder1"), dialogs.messages.get(0));
		}
	}

	static String readQuietly(Path file) {
		try {
			return Files.readString(file);
		} catch (Exception e) {
			return e.toString();
		}
	}

	/**
	 * The menu items that open a file on the desktop, clicked on the main window; the window must answer after
	 * each. Ends once the desktop has been handed the five files.
	 */
	static class HelpMenu {
		public static void main(String[] args) throws Exception {
			Gui.start();
			for (String item : List.of("Keywords", "MAGiX Overview", "Sample Test Case", "View Reports", "Complete Execution Report")) {
				Gui.run(() -> Gui.menuItem(item).fire());
			}
			Path opened = Path.of(args[0]);
			Gui.waitUntil("the desktop to open the files", 30, () -> Files.exists(opened) && Files.readAllLines(opened).size() >= 5);
			System.exit(0);
		}
	}
}
