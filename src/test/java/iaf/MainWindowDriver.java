package iaf;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import com.brivevik.frameworks.keyword_driven.utils.IAFProperties;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;

/**
 * The main window loaded with its controller as iAF_UI.start does (behind the expiry check), and
 * ways to act on it from a test thread.
 */
final class MainWindowDriver {

	final Scene scene;
	final iAF_Controller controller;

	private MainWindowDriver(Scene scene) {
		this.scene = scene;
		this.controller = iAF_UI.controller;
	}

	/** Prepares the workspace as iAF_UI.main does, starts JavaFX and shows the main window. */
	static MainWindowDriver open() throws Exception {
		try (InputStream in = iAF_UI.class.getResourceAsStream("/logfile/log4j2.xml")) {
			Files.copy(in, Path.of(IAFProperties.WORKING_DIRECTORY, "log4j2.xml"), StandardCopyOption.REPLACE_EXISTING);
		}
		iAF_UI.createActionDetailsDirectory();
		Platform.startup(() -> {
		});
		Platform.setImplicitExit(false);
		Platform.runLater(DialogAnswers::start);
		return new MainWindowDriver(onFx(() -> {
			FXMLLoader loader = new FXMLLoader(iAF_UI.class.getResource("IAF_GUI.fxml"));
			Parent root = loader.load();
			iAF_UI.controller = loader.getController();
			Stage stage = new Stage();
			stage.setScene(new Scene(root));
			iAF_UI.controller.setStage(stage);
			stage.show();
			return stage.getScene();
		}));
	}

	/** Runs the call on the JavaFX thread and returns its result. */
	static <T> T onFx(Callable<T> call) throws Exception {
		CompletableFuture<T> result = new CompletableFuture<>();
		Platform.runLater(() -> {
			try {
				result.complete(call.call());
			} catch (Throwable e) {
				result.completeExceptionally(e);
			}
		});
		return result.get(60, TimeUnit.SECONDS);
	}

	/** Runs the action on the JavaFX thread and waits for it. */
	static void onFx(Runnable action) throws Exception {
		onFx(() -> {
			action.run();
			return null;
		});
	}

	@SuppressWarnings("unchecked")
	<T extends Node> T lookup(String id) {
		return (T) scene.lookup("#" + id);
	}

	/** The menu bar item of this text. */
	MenuItem menuItem(String text) {
		return ((MenuBar) scene.lookup(".menu-bar")).getMenus().stream().flatMap(menu -> menu.getItems().stream())
				.filter(item -> text.equals(item.getText())).findFirst().orElseThrow();
	}

	/** Opens a test case in its editor by a double click in the test case tree (on the JavaFX thread). */
	Tab openTestCase(String suite, String testCase) {
		TreeView<String> tree = lookup("TestCaseTreeView");
		TreeItem<String> item = tree.getRoot().getChildren().stream().filter(child -> child.getValue().equals(suite))
				.findFirst().orElseThrow().getChildren().stream().filter(child -> child.getValue().equals(testCase))
				.findFirst().orElseThrow();
		tree.getSelectionModel().clearSelection();
		tree.getSelectionModel().select(item);
		Event.fireEvent(tree, click(MouseButton.PRIMARY, 2));
		return this.<TabPane>lookup("tabPane").getSelectionModel().getSelectedItem();
	}

	/** The content of an editor tab, with its skins and cells made. */
	static Parent laidOut(Tab editor) {
		Parent content = (Parent) editor.getContent();
		content.applyCss();
		content.layout();
		return content;
	}

	static MouseEvent click(MouseButton button, int count) {
		return new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, button, count, false, false, false, false,
				button == MouseButton.PRIMARY, false, button == MouseButton.SECONDARY, false, false, true, null);
	}

	/** Waits until the condition holds; fails after the given seconds. */
	static void waitUntil(String what, int seconds, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("Timed out waiting for " + what + "; open dialogs: " + DialogAnswers.open());
			}
			Thread.sleep(20);
		}
	}

	/**
	 * Waits for the run started from the window ("MAGiX Main Thread") to end, then for the JavaFX
	 * work it queued (console text, initialSetup).
	 */
	static void waitForRun() throws Exception {
		Thread run = Thread.getAllStackTraces().keySet().stream()
				.filter(thread -> thread.getName().equals("MAGiX Main Thread")).findFirst()
				.orElseThrow(() -> new AssertionError("No run started; dialogs: " + DialogAnswers.messages));
		run.join(120_000);
		if (run.isAlive()) {
			throw new AssertionError("The run did not end; open dialogs: " + DialogAnswers.open());
		}
		onFx(() -> {
		});
		onFx(() -> {
		});
	}
}
