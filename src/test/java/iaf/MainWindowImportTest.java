package iaf;

import static iaf.Gui.fx;
import static iaf.Gui.lookup;
import static iaf.Gui.run;
import static iaf.ModalDialogs.answer;
import static iaf.ModalDialogs.press;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Robot;
import java.awt.event.InputEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.brivevik.frameworks.keyword_driven.utils.IAFProperties;

import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.stage.Window;

/**
 * Importing folders of test artefacts. The folder is picked in the system's folder
 * chooser (GTK), which opens on the user's home: the test lets it open on the folder to import and
 * presses its Open button, as a user choosing that folder does.
 */
class MainWindowImportTest {

	static final Path SOURCE = Path.of(IAFProperties.WORKING_DIRECTORY).getParent().resolve("import-source");
	static ModalDialogs dialogs;

	@BeforeAll
	static void openWindow() throws Exception {
		// the workspace outlives the test: the folders of an earlier import go first
		for (Path imported : new Path[] { Path.of(IAFProperties.PATH_TO_TESTCASES_FOLDER, "ShopTestSuite"),
				Path.of(IAFProperties.PATH_TO_TESTCASES_FOLDER, "Release1"), Path.of(IAFProperties.PATH_TO_TESTDATA_FOLDER, "ShopTestData"),
				Path.of(IAFProperties.PATH_TO_REUSABLE_BLOCKS_FOLDER, "ShopReusable"),
				Path.of(IAFProperties.PATH_TO_OBJECT_REPOSITORY_FOLDER, "ShopObjectRepo"),
				Path.of(IAFProperties.PATH_TO_TESTCASES_FOLDER, "NewTestSuite"), Path.of(IAFProperties.PATH_TO_REUSABLE_BLOCKS_FOLDER, "NewReusable"),
				SOURCE }) {
			FileUtils.deleteDirectory(imported.toFile());
		}
		Gui.start();
		dialogs = new ModalDialogs();
	}

	@Test
	void importCopiesTheArtefactFoldersUnderTheDefaultOrAnAlmPath() throws Exception {
		Path first = write(SOURCE.resolve("first"), "ShopTestSuite/Cart/Add.csv", "ShopTestData/Users.csv",
				"ShopReusable/Login.csv", "ShopObjectRepo/Page.csv", "Notes/Other.csv");
		dialogs.add(press("Default Path"));
		importFrom(first);
		assertTrue(Files.exists(Path.of(IAFProperties.PATH_TO_TESTCASES_FOLDER, "ShopTestSuite/Cart/Add.csv")));
		assertTrue(Files.exists(Path.of(IAFProperties.PATH_TO_TESTDATA_FOLDER, "ShopTestData/Users.csv")));
		assertTrue(Files.exists(Path.of(IAFProperties.PATH_TO_REUSABLE_BLOCKS_FOLDER, "ShopReusable/Login.csv")));
		assertTrue(Files.exists(Path.of(IAFProperties.PATH_TO_OBJECT_REPOSITORY_FOLDER, "ShopObjectRepo/Page.csv")));
		assertFalse(Files.exists(Path.of(IAFProperties.PATH_TO_TESTCASES_FOLDER, "Notes")));
		assertTrue(fx(() -> Gui.<TreeView<String>>lookup("#TestCaseTreeView").getRoot().getChildren().stream()
				.map(TreeItem::getValue).anyMatch("ShopTestSuite"::equals)), "the trees are read again");

		// again: the suite under an ALM path, the test data over the imported one, a folder with
		// other files than .csv refused
		Path second = write(SOURCE.resolve("second"), "ShopTestSuite/Cart/Remove.csv", "ShopTestData/Cards.csv",
				"MixedTestData/Readme.txt");
		dialogs.add(answer("ALM Folder Path", dialog -> {
			dialog.getScene().getRoot().lookupAll(".text-field").forEach(field -> ((TextField) field).setText("Release1/Sprint2"));
			ModalDialogs.button(dialog, "ALM Folder Path").fire();
		}));
		dialogs.add(press("Override"));
		int dialogsBefore = dialogs.messages.size();
		importFrom(second);
		assertTrue(Files.exists(Path.of(IAFProperties.PATH_TO_TESTCASES_FOLDER, "Release1", "Sprint2", "Cart", "Remove.csv")));
		assertEquals("[Cards.csv]", Arrays.toString(Path.of(IAFProperties.PATH_TO_TESTDATA_FOLDER, "ShopTestData").toFile().list()));
		assertFalse(Files.exists(Path.of(IAFProperties.PATH_TO_TESTDATA_FOLDER, "MixedTestData")));
		assertTrue(dialogs.messages.subList(dialogsBefore, dialogs.messages.size()).stream()
				.anyMatch(message -> message.contains("MixedTestData' should not contains other than .csv files")),
				dialogs.messages.toString());

		// again with Rename Key: the suite and the reusable blocks under the new key, the suite's test
		// cases calling the renamed blocks
		Path third = write(SOURCE.resolve("third"), "ShopReusable/Login.csv");
		Files.createDirectories(third.resolve("ShopTestSuite"));
		Files.writeString(third.resolve("ShopTestSuite/Checkout.csv"), "\"1\",\"callFunction\",\"ShopReusable.Login\",\"\",\"Y\",\"\"\n");
		ModalDialogs.Answer renameToNew = answer("Rename", dialog -> {
			List<TextField> fields = Gui.nodes(dialog.getScene().getRoot(), TextField.class);
			if (!fields.isEmpty()) {
				fields.get(fields.size() - 1).setText("New");
			}
			ModalDialogs.button(dialog, "Rename").fire();
		});
		dialogs.add(press("Default Path"), renameToNew, renameToNew, renameToNew, renameToNew);
		importFrom(third);
		assertTrue(dialogs.done(), dialogs.messages.toString());
		assertTrue(Files.exists(Path.of(IAFProperties.PATH_TO_REUSABLE_BLOCKS_FOLDER, "NewReusable", "Login.csv")));
		assertEquals("1,callFunction,NewReusable.Login,,Y,\n",
				Files.readString(Path.of(IAFProperties.PATH_TO_TESTCASES_FOLDER, "NewTestSuite", "Checkout.csv")));

		// a suite named in lower case is renamed too; with no reusable blocks renamed, its calls stay
		Path fourth = SOURCE.resolve("fourth");
		Files.createDirectories(fourth.resolve("shoptestsuite"));
		Files.writeString(fourth.resolve("shoptestsuite/Pay.csv"), "\"1\",\"callFunction\",\"ShopReusable.Login\",\"\",\"Y\",\"\"\n");
		Files.createDirectories(Path.of(IAFProperties.PATH_TO_TESTCASES_FOLDER, "shoptestsuite"));
		FileUtils.deleteDirectory(Path.of(IAFProperties.PATH_TO_TESTCASES_FOLDER, "NewTestSuite").toFile());
		dialogs.add(press("Default Path"), renameToNew, renameToNew);
		importFrom(fourth);
		assertEquals("1,callFunction,ShopReusable.Login,,Y,\n",
				Files.readString(Path.of(IAFProperties.PATH_TO_TESTCASES_FOLDER, "NewTestSuite", "Pay.csv")));
	}

	/** Writes test case files (one step each) under the folder. */
	private static Path write(Path folder, String... files) throws Exception {
		for (String file : files) {
			Path path = folder.resolve(file);
			Files.createDirectories(path.getParent());
			Files.writeString(path, "\"1\",\"printMessageAsText\",\"\",\"" + file + "\",\"Y\",\"\"\n");
		}
		return folder;
	}

	/**
	 * Presses the import button and chooses the folder: the chooser opens on the home folder, so
	 * the home is the folder until the chooser is open (the program refuses the real home folder).
	 * There is no window manager under Xvfb: the key goes to the window under the pointer, so the
	 * main window is made small while the chooser is open, and the pointer put on the chooser.
	 */
	private static void importFrom(Path folder) throws Exception {
		Window main = Gui.scene.getWindow();
		double[] bounds = fx(() -> new double[] { main.getX(), main.getY(), main.getWidth(), main.getHeight() });
		run(() -> {
			main.setX(0);
			main.setY(0);
			main.setWidth(200);
			main.setHeight(150);
		});
		// the chooser opens over the middle of the main window as the X server has it
		Gui.waitUntil("the main window to shrink", 30, () -> windows().contains(" 200x150+0+0 "));
		String home = System.getProperty("user.home");
		System.setProperty("user.home", folder.toString());
		try {
			Platform.runLater(() -> Gui.<Button>lookup("#btnAddTestCase").fire());
			Gui.waitUntil("the folder chooser", 30, () -> fxThreadIn("FolderChooser"));
		} finally {
			System.setProperty("user.home", home);
		}
		Robot robot = new Robot();
		Gui.waitUntil("the folder to be chosen", 30, () -> {
			Thread.sleep(500);
			Matcher chooser = Pattern.compile("\"Select Some Directories\".*?(\\d+)x(\\d+)\\+(-?\\d+)\\+(-?\\d+)")
					.matcher(windows());
			if (chooser.find()) {
				// its Open button, at the lower right corner, chooses the folder it shows
				robot.mouseMove(Integer.parseInt(chooser.group(3)) + Integer.parseInt(chooser.group(1)) - 45,
						Integer.parseInt(chooser.group(4)) + Integer.parseInt(chooser.group(2)) - 24);
				robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
				robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
			}
			return !fxThreadIn("FolderChooser");
		});
		Gui.waitUntil("the import", 60, () -> !fxThreadIn("addWorkbooksActionPerformed"));
		run(() -> {
			main.setX(bounds[0]);
			main.setY(bounds[1]);
			main.setWidth(bounds[2]);
			main.setHeight(bounds[3]);
		});
	}

	/** The X server's windows, each with its title and geometry. */
	private static String windows() throws Exception {
		return new String(new ProcessBuilder("xwininfo", "-root", "-tree").start().getInputStream().readAllBytes());
	}

	/** Whether the JavaFX thread is in a method whose name contains the text. */
	private static boolean fxThreadIn(String method) {
		return Thread.getAllStackTraces().entrySet().stream()
				.filter(thread -> thread.getKey().getName().equals("JavaFX Application Thread"))
				.flatMap(thread -> Arrays.stream(thread.getValue())).anyMatch(frame -> frame.getMethodName().contains(method));
	}
}
