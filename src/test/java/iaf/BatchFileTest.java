/*
 * Drives the running GUI on the JavaFX thread through Gui and ModalDialogs to create two batch
 * files: first one chosen by tag, then one for a checked test case scheduled for tomorrow at
 * 09:30:00. The iaf.wscript system property makes scheduling run stubs/WScript.java with this
 * JDK's java launcher, and the test reads the ScheduledTasks.txt that it writes. At the end the
 * test writes an empty jar whose manifest points CommandLine.main at this build's class path, runs
 * the generated script with bash, and expects one new report page.
 */
package iaf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import com.brivevik.frameworks.keyword_driven.utils.IAFProperties;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.CheckBoxTreeItem;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.stage.Stage;

/**
 * The batch-file checkbox schedules the chosen tests through the script host (the stand-in
 * stubs/WScript.java here) and writes the file that runs them, which then runs here.
 */
class BatchFileTest {

	@Test
	@SuppressWarnings("unchecked")
	void batchFileOfTheChosenTestsIsScheduledAndRunsHere() throws Exception {
		// Removes the outputs of any earlier run, so none of the later file assertions can pass on
		// stale files.
		Path commandlineFiles = Path.of(IAFProperties.PATH_TO_COMMANDLINEFILES_FOLDER);
		Path batchFile = commandlineFiles.resolve("nightly.bat.sh");
		Files.deleteIfExists(batchFile);
		Files.deleteIfExists(commandlineFiles.resolve("tagged.bat.sh"));
		Files.deleteIfExists(commandlineFiles.resolve("ScheduledTasks.txt"));
		Path suite = Files.createDirectories(Path.of(IAFProperties.PATH_TO_TESTCASES_FOLDER, "BatchSuite"));
		Files.writeString(suite.resolve("Nightly.csv"), "\"1\",\"printMessageAsText\",\"\",\"nightly run\",\"Y\",\"\"\n");
		Path java = Path.of(System.getProperty("java.home"), "bin", "java");
		// Takes the working directory's grandparent as the folder that holds stubs/.
		Path stub = Path.of(IAFProperties.WORKING_DIRECTORY).toAbsolutePath().getParent().getParent().resolve("stubs/WScript.java");
		// java followed by the path of a .java file runs that single source file as a program, so
		// the host command needs no compile step.
		System.setProperty("iaf.wscript", java + " " + stub);

		Gui.start();
		// First a batch file of a tag: with no test checked the dialog asks for tags, which the next one must not take
		CompletableFuture<Void> tagged = new CompletableFuture<>();
		// fire() opens a modal dialog and returns only after that dialog closes, so it is posted
		// with runLater, and the future completes only then; meanwhile the test thread finds the
		// dialog by its title.
		Platform.runLater(() -> {
			((CheckBox) Gui.lookup("#batchCreationCheckbox")).fire();
			tagged.complete(null);
		});
		Stage tagDialog = Gui.window("Create Batch File");
		Gui.fx(() -> {
			for (TextField field : Gui.nodes(tagDialog.getScene().getRoot(), TextField.class)) {
				// Fields are matched by their prompt text, trailing space included; any other
				// field keeps its text. The second dialog must not reuse the tag entered here.
				field.setText("Enter Tags ".equals(field.getPromptText()) ? "nightly_tag"
						: "Enter Batch File Name ".equals(field.getPromptText()) ? "tagged" : field.getText());
			}
			ModalDialogs.button(tagDialog, "Ok").fire();
			return null;
		});
		// Completes once fire() has returned, that is, once the tag dialog has closed; it then
		// reads the tagged batch file.
		tagged.get(60, TimeUnit.SECONDS);
		assertTrue(Files.readString(commandlineFiles.resolve("tagged.bat.sh")).contains(" -TestCaseTags \"nightly_tag\""));

		Gui.fx(() -> {
			TreeItem<String> suiteItem = ((TreeView<String>) Gui.lookup("#TestCaseTreeView")).getRoot().getChildren().stream()
					.filter(item -> item.getValue().equals("BatchSuite")).findFirst().orElseThrow();
			((CheckBoxTreeItem<String>) suiteItem.getChildren().get(0)).setSelected(true);
			return null;
		});
		CompletableFuture<Void> done = new CompletableFuture<>();
		Platform.runLater(() -> {
			((CheckBox) Gui.lookup("#batchCreationCheckbox")).fire();
			done.complete(null);
		});
		Stage dialog = Gui.window("Create Batch File");
		LocalDate tomorrow = LocalDate.now().plusDays(1);
		Gui.fx(() -> {
			List<Node> nodes = Gui.nodes(dialog.getScene().getRoot(), Node.class);
			for (Node node : nodes) {
				if (node instanceof TextField && ((TextField) node).getPromptText() != null) {
					TextField field = (TextField) node;
					// Fills each field that has a prompt: the name becomes nightly, HH/MM/SS
					// become 09:30:00, and any other prompted field is cleared. Any ComboBox
					// offering Yes is set to Yes, the DatePicker to tomorrow, and each CheckBox is
					// toggled once.
					field.setText(field.getPromptText().startsWith("Enter Batch File Name") ? "nightly"
							: field.getPromptText().equals("HH") ? "09" : field.getPromptText().equals("MM") ? "30"
									: field.getPromptText().equals("SS") ? "00" : "");
				} else if (node instanceof ComboBox && ((ComboBox<String>) node).getItems().contains("Yes")) {
					((ComboBox<String>) node).setValue("Yes");
				} else if (node instanceof DatePicker) {
					((DatePicker) node).setValue(tomorrow);
				} else if (node instanceof CheckBox) {
					((CheckBox) node).fire();
				}
			}
			return null;
		});
		// a script host that does not start: the dialog says so and stays open
		String wscript = System.getProperty("iaf.wscript");
		// A path that does not exist makes starting the host fail. ModalDialogs.press("Ok")
		// answers the message dialog this raises and keeps its text in messages.
		System.setProperty("iaf.wscript", commandlineFiles.resolve("no-such-host").toString());
		ModalDialogs refusal = Gui.fx(() -> {
			try (ModalDialogs dialogs = new ModalDialogs(ModalDialogs.press("Ok"))) {
				ModalDialogs.button(dialog, "Ok").fire();
				return dialogs;
			}
		});
		assertTrue(refusal.messages.get(0).contains("Unable to schedule the batch file"), refusal.messages.toString());
		// The dialog is still open after the refusal, so restoring the host and pressing Ok again
		// reuses the values already entered.
		assertTrue(Gui.fx(dialog::isShowing));
		System.setProperty("iaf.wscript", wscript);
		Gui.fx(() -> {
			ModalDialogs.button(dialog, "Ok").fire();
			return null;
		});
		done.get(60, TimeUnit.SECONDS);

		// One tab-separated line: task name, tomorrow's date joined to T09:30:00, the .bat path in
		// the command-line files folder, and that folder itself.
		assertEquals(List.of(String.join("\t", "MAGiX_nightly", tomorrow + "T09:30:00",
				commandlineFiles.resolve("nightly.bat").toString(), commandlineFiles.toString())),
				Files.readAllLines(commandlineFiles.resolve("ScheduledTasks.txt")));
		List<String> lines = Files.readAllLines(batchFile);
		// The run command is expected as the script's last line: the jar path is relative to the
		// script's folder, the suite is given by name, and the headless, local-reports and -p
		// options follow.
		assertEquals("java -jar  ../../MAGiX.jar -e  EnvironmentDetails.properties -u \"$PWD/..\" -testsuite \"BatchSuite\""
				+ " -headless -ReportsDestination local -p", lines.get(lines.size() - 1));

		// The jar the line calls: this build's classes behind the expiry check
		Manifest manifest = new Manifest();
		// The jar holds only a manifest. Its Class-Path lists every class-path entry as a file
		// URI, separated by spaces as the manifest format requires, so java -jar loads this
		// build's classes.
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		manifest.getMainAttributes().put(Attributes.Name.MAIN_CLASS, CommandLine.class.getName());
		manifest.getMainAttributes().put(Attributes.Name.CLASS_PATH, Stream.of(System.getProperty("java.class.path").split(File.pathSeparator))
				.map(entry -> Path.of(entry).toUri().toString()).collect(Collectors.joining(" ")));
		new JarOutputStream(Files.newOutputStream(Path.of(IAFProperties.WORKING_DIRECTORY, "MAGiX.jar")), manifest).close();
		long start = System.currentTimeMillis();
		// bash starts in the command-line files folder, so the script's ../../ path resolves to
		// the jar written just above in the working directory.
		ProcessBuilder bash = new ProcessBuilder("bash", batchFile.getFileName().toString()).directory(commandlineFiles.toFile())
				.redirectErrorStream(true).redirectOutput(commandlineFiles.resolve("nightly.log").toFile());
		// Puts this JDK's bin first on PATH, so the bare java in the script is the JDK running the
		// test.
		bash.environment().put("PATH", java.getParent() + File.pathSeparator + System.getenv("PATH"));
		Process run = bash.start();
		assertTrue(run.waitFor(120, TimeUnit.SECONDS));
		assertEquals(0, run.exitValue());
		try (Stream<Path> reports = Files.walk(Path.of(IAFProperties.PATH_TO_EXECUTIONS_DIRECTORY))) {
			// Exactly one BatchSuite_Nightly.html changed since start shows that the script really
			// ran the test case.
			assertTrue(reports.filter(page -> page.getFileName().toString().equals("BatchSuite_Nightly.html"))
					.filter(page -> page.toFile().lastModified() >= start).count() == 1);
		}
	}

	/** Main class of the jar above: the command-line branch of iAF_UI.main, with the jar's folder as working directory. */
	public static class CommandLine {
		public static void main(String[] args) {
			// Under java -jar the class path is only the jar, so its parent folder becomes
			// iaf.working.dir.
			System.setProperty("iaf.working.dir", Path.of(System.getProperty("java.class.path")).toAbsolutePath().normalize().getParent().toString());
			iAF_UI.createActionDetailsDirectory();
			iAF_UI.controller = new iAF_Controller();
			iAF_UI.controller.executeBatchFile(args);
			IAFProperties.sysExt(0);
		}
	}
}
