/*
 * Opens the main window once and checks the housekeeping actions: About, the log menus, the GenAI
 * link, Reset and Exit. The handlers that end in java.awt.Desktop are checked through what they
 * leave behind: the error text on System.err, or the line in the window's log with the file they
 * tried to show. Reset is checked by seeding a suite, a data file and a changed setting, then
 * looking at the disk, the tabs and the tree. Exit runs in the nested Exiting program, whose
 * console output and exit code tell the parent test which prompts were answered.
 */
package iaf;

import static iaf.Gui.fx;
import static iaf.Gui.lookup;
import static iaf.Gui.run;
import static iaf.ModalDialogs.press;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Desktop;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.brivevik.frameworks.keyword_driven.utils.IAFProperties;
import com.brivevik.frameworks.keyword_driven.utils.UserProperties;

import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TreeView;

/**
 * Reset, About, the log files, the GenAI link and Exit. The handlers that end in
 * java.awt.Desktop are followed up to it: under Xvfb it cannot show a file (it reports the file it
 * was given) and does not browse.
 */
class MainWindowHousekeepingTest {

	/**
	 * One dialog answerer is shared by all tests; answers are queued before the action that opens
	 * a dialog.
	 */
	static ModalDialogs dialogs;

	@BeforeAll
	static void openWindow() throws Exception {
		Gui.start();
		dialogs = new ModalDialogs();
	}

	@Test
	void aboutShowsTheWorkspaceFolder() throws Exception {
		run(() -> Gui.menuItem("About").fire());
		// The newest message is the About text, which begins with the blurb and ends with the
		// workspace path.
		String about = dialogs.messages.get(dialogs.messages.size() - 1);
		assertTrue(about.startsWith("About Us: MAGiX is an Automation framework"), about);
		assertTrue(about.endsWith("Current MAGiX workspace location: " + IAFProperties.WORKING_DIRECTORY), about);
	}

	@Test
	void theLogMenusOpenTheNewestLogAndRedirectedLog() throws Exception {
		List<File> newestLogs = newest(IAFProperties.PATH_TO_LOGS_DIRECTORY + "/GenLog");
		File shown = shownBy("Log");
		// Several logs can share the newest time, so membership is checked rather than equality.
		assertTrue(newestLogs.contains(shown), shown + " is one of the newest: " + newestLogs);
		List<File> newestRedirected = newest(IAFProperties.PATH_TO_REDIRECTED_LOGS_DIRECTORY);
		File redirected = shownBy("Redirected Log");
		assertTrue(newestRedirected.contains(redirected), redirected + " is one of the newest: " + newestRedirected);
		// The Log menu just failed to show its file, and that failure text appears in the
		// redirected log.
		assertTrue(Files.readString(redirected.toPath()).contains("Exception occured while opening the log file"),
				"the redirected log is the program's log");
	}

	@Test
	void theGenAiLinkBrowsesTheConfiguredAddress() throws Exception {
		Properties settings = new Properties();
		try (FileInputStream in = new FileInputStream(IAFProperties.PATH_TO_KEYWORD_DRIVEN_PROPERTIES)) {
			settings.load(in);
		}
		// The link's address is the GAI_URL value from the settings file.
		assertEquals(settings.getProperty("GAI_URL"), UserProperties.GEN_AI_URL);

		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream err = System.err;
		// System.err is captured with autoflush so the handler's exception text is visible while
		// the test waits.
		System.setErr(new PrintStream(printed, true));
		try {
			run(() -> Gui.<Button>lookup("#displayGAI").fire());
			// the host here has no browser for Desktop: the handler got as far as asking it to browse
			Gui.waitUntil("the browse to be refused", 30,
					() -> printed.toString().contains("java.lang.UnsupportedOperationException: The BROWSE action"));
		} finally {
			// Restored even when the wait times out.
			System.setErr(err);
		}
		// Confirms the host cannot browse, which is why the refusal text was the expected outcome.
		assertFalse(Desktop.getDesktop().isSupported(Desktop.Action.BROWSE));
	}

	@Test
	void resetDeletesTheArtefactsAndRestoresTheSettings() throws Exception {
		Path suite = Path.of(IAFProperties.PATH_TO_TESTCASES_FOLDER, "ToReset");
		Files.createDirectories(suite);
		Files.writeString(suite.resolve("Gone.csv"), "\"1\",\"printMessageAsText\",\"\",\"gone\",\"Y\",\"\"\n");
		Path data = Path.of(IAFProperties.PATH_TO_TESTDATA_FOLDER, "Data.csv");
		Files.createDirectories(data.getParent());
		Files.writeString(data, "user,password\n");
		Path settings = Path.of(IAFProperties.PATH_TO_KEYWORD_DRIVEN_PROPERTIES);
		// THREAD_COUNT is changed from 2 to 7, so the restore of the shipped settings can be seen
		// afterwards.
		Files.writeString(settings, Files.readString(settings).replace("THREAD_COUNT=2", "THREAD_COUNT=7"));
		run(() -> Gui.<Button>lookup("#btnExplorerRefresh").fire());
		// The refresh lists ToReset, and an editor is opened so that Reset has a tab to close.
		Gui.openTestCase("ToReset", "Gone.csv");

		dialogs.add(press("Cancel"));
		run(() -> Gui.menuItem("Reset").fire());
		// Cancel on the confirmation leaves the files as they were.
		assertTrue(Files.exists(suite.resolve("Gone.csv")), "Cancel keeps everything");

		dialogs.add(press("OK"));
		run(() -> Gui.menuItem("Reset").fire());
		assertFalse(Files.exists(suite));
		assertFalse(Files.exists(data));
		assertTrue(Files.isDirectory(Path.of(IAFProperties.PATH_TO_TESTCASES_FOLDER)), "the folders are made again");
		assertTrue(Files.readString(settings).contains("THREAD_COUNT=2"), "the settings are the shipped ones again");
		// Only the tab with id HOME is left open.
		assertEquals("[HOME]", fx(() -> Gui.<TabPane>lookup("#tabPane").getTabs().stream().map(Tab::getId).toList().toString()));
		assertTrue(fx(() -> Gui.<TreeView<String>>lookup("#TestCaseTreeView").getRoot().getChildren().stream()
				.noneMatch(item -> item.getValue().equals("ToReset"))));

		// the editor closed by the reset opens again for the same file
		Files.createDirectories(suite);
		Files.writeString(suite.resolve("Gone.csv"), "\"1\",\"printMessageAsText\",\"\",\"back\",\"Y\",\"\"\n");
		run(() -> Gui.<Button>lookup("#btnExplorerRefresh").fire());
		// After the file is written again and the tree refreshed, the editor opens with an
		// unmarked title.
		assertEquals("Gone.csv", Gui.openTestCase("ToReset", "Gone.csv").getText());
	}

	@Test
	void exitAsksToSaveThenWritesTheTaggingFileAndTheBackup() throws Exception {
		Path suite = Path.of(IAFProperties.PATH_TO_TESTCASES_FOLDER, "Tagged");
		Files.createDirectories(suite);
		// The first step sets the tags "smoke&fast"; the tagging file is deleted so Exit must
		// write it again.
		Files.writeString(suite.resolve("Smoke.csv"), "\"1\",\"setTags\",\"\",\"smoke&fast\",\"Y\",\"\"\n"
				+ "\"2\",\"printMessageAsText\",\"\",\"one\",\"Y\",\"\"\n" + "\"3\",\"printMessageAsText\",\"\",\"two\",\"Y\",\"\"\n");
		File tagging = new File(IAFProperties.PATH_TO_TESTCASE_TAGGING);
		tagging.delete();

		// Exit ends the program with System.exit: it runs in a JVM of its own
		Process exiting = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
				System.getProperty("java.class.path"), "-Diaf.working.dir=" + IAFProperties.WORKING_DIRECTORY,
				Exiting.class.getName()).directory(new File(IAFProperties.WORKING_DIRECTORY)).redirectErrorStream(true).start();
		// The output is read to its end before waiting, so the child never blocks on a full pipe.
		String output = new String(exiting.getInputStream().readAllBytes());
		assertTrue(exiting.waitFor(120, TimeUnit.SECONDS));
		// 0 comes from Exit itself; the child ends with 3 only when Exit returns.
		assertEquals(0, exiting.exitValue(), output);
		assertTrue(output.contains("Cancel kept the program running"), output);
		assertTrue(Files.readAllLines(suite.resolve("Smoke.csv")).get(1).contains("two"), "Yes saved the changed test case");

		try (Workbook workbook = WorkbookFactory.create(tagging)) {
			Sheet sheet = workbook.getSheetAt(0);
			boolean listed = false;
			// Scans each row from index 1 for the test case path in column 0 and its tags in
			// column 1.
			for (int row = 1; row <= sheet.getLastRowNum(); row++) {
				listed |= sheet.getRow(row).getCell(0).getStringCellValue().equals("Tagged/Smoke.csv")
						&& sheet.getRow(row).getCell(1).getStringCellValue().equals("smoke&fast");
			}
			assertTrue(listed, "the tagging file lists the test case with its tags");
		}
		// The backup folder is "TestArtefacts" followed by today's date as day, month and
		// four-digit year.
		Path backup = Path.of(IAFProperties.PATH_TO_DEFAULT_TESTARTEFACTS_BACKUP,
				"TestArtefacts" + new SimpleDateFormat("ddMMyyyy").format(new Date()));
		// taken before the save prompt: the test case as it was on disk when Exit was chosen
		assertTrue(Files.readAllLines(backup.resolve("TestCases/Tagged/Smoke.csv")).get(1).contains("one"));
	}

	/** The program that exits: changes a test case, cancels Exit at the save prompt, then exits saving it. */
	static class Exiting {
		public static void main(String[] args) throws Exception {
			Gui.start();
		// Assigns the class's static answerer, which is unset in this JVM, before any dialog can
		// open.
		dialogs = new ModalDialogs();
			Tab editor = Gui.openTestCase("Tagged", "Smoke.csv");
			run(() -> {
				Parent content = Gui.laidOut(editor);
				((TableView<?>) content.lookup("#tableView")).getSelectionModel().clearAndSelect(2);
				((Button) content.lookup("#btnUp")).fire();
			});
			// Cancel at the save prompt returns control here, and the printed line proves it to
			// the parent test.
			dialogs.add(press("Cancel"));
			run(() -> Gui.menuItem("Exit").fire());
			System.out.println("Cancel kept the program running");
			// Yes saves the editor and exits; the line and code 3 below are reached only if Exit
			// returns.
			dialogs.add(press("Yes"));
			run(() -> Gui.menuItem("Exit").fire());
			System.out.println("Exit did not end the program");
			System.exit(3);
		}
	}

	/**
	 * The file the menu item asks the Desktop to show: here the Desktop cannot show it, and the
	 * handler logs the file in its error, in the console, and says so in a dialog.
	 */
	private static File shownBy(String menuItem) throws Exception {
		String marker = "Exception occured while opening the log file :Failed to show URI:";
		// split with limit -1 gives one more part than there are markers; for example, one marker
		// gives 2 parts, and after a new failure the count must be 3.
		int before = fx(() -> Gui.<TextArea>lookup("#logArea").getText()).split(marker, -1).length;
		int dialogsBefore = dialogs.messages.size();
		run(() -> Gui.menuItem(menuItem).fire());
		// Waits for the information dialog that the handler shows after it fails.
		Gui.waitUntil("the log to be shown", 30, () -> dialogs.messages.size() > dialogsBefore);
		assertEquals("Information Dialog: Unable to open the log file", dialogs.messages.get(dialogsBefore));
		String log = fx(() -> Gui.<TextArea>lookup("#logArea").getText());
		assertEquals(before + 1, log.split(marker, -1).length, log);
		// The URI is the rest of the last marker's line, trimmed, and is turned into the file it
		// names.
		String uri = log.substring(log.lastIndexOf(marker) + marker.length()).lines().findFirst().orElseThrow().trim();
		return new File(new URI(uri));
	}

	/** The .log files of the folder last changed (file times may be in whole seconds). */
	private static List<File> newest(String folder) {
		File[] logs = new File(folder).listFiles((dir, name) -> name.endsWith(".log"));
		// listFiles returns null for a missing folder; both that case and an empty folder fail
		// here.
		assertTrue(logs != null && logs.length > 0, "logs in " + folder);
		long last = Arrays.stream(logs).mapToLong(File::lastModified).max().orElseThrow();
		// Every log with the latest modification time is returned, since coarse timestamps can
		// tie.
		return Arrays.stream(logs).filter(log -> log.lastModified() == last).collect(Collectors.toList());
	}
}
