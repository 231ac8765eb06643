package iaf;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import com.brivevik.frameworks.keyword_driven.utils.IAFProperties;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TitledPane;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.PickResult;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * The main window behind the expiry check, as iAF_UI.main and iAF_UI.start open it, and the means to drive it
 * from a test: code on the FX thread, double clicks on the explorer trees, menus, waits for windows and runs (the
 * modal dialogs are answered by {@link ModalDialogs}).
 */
final class Gui {

	static Scene scene;

	private Gui() {
	}

	/** Prepares the workspace (log settings, help pages) as iAF_UI.main does, then loads and shows the main view. */
	static void start() throws Exception {
		try (InputStream in = iAF_UI.class.getResourceAsStream("/logfile/log4j2.xml")) {
			Files.copy(in, Path.of(IAFProperties.WORKING_DIRECTORY, "log4j2.xml"), StandardCopyOption.REPLACE_EXISTING);
		}
		iAF_UI.createActionDetailsDirectory();
		Platform.startup(() -> {
		});
		Platform.setImplicitExit(false);
		scene = fx(() -> {
			FXMLLoader loader = new FXMLLoader(iAF_UI.class.getResource("IAF_GUI.fxml"));
			Parent root = loader.load();
			iAF_UI.controller = loader.getController();
			Stage stage = new Stage();
			stage.setScene(new Scene(root));
			iAF_UI.controller.setStage(stage);
			stage.show();
			return stage.getScene();
		});
	}

	/** Runs the code on the FX thread and waits for its result; dialogs it opens must be answered. */
	static <T> T fx(Callable<T> code) throws Exception {
		CompletableFuture<T> result = new CompletableFuture<>();
		Platform.runLater(() -> {
			try {
				result.complete(code.call());
			} catch (Throwable e) {
				result.completeExceptionally(e);
			}
		});
		return result.get(60, TimeUnit.SECONDS);
	}

	interface FxRunnable {
		void run() throws Exception;
	}

	static void run(FxRunnable code) throws Exception {
		fx(() -> {
			code.run();
			return null;
		});
	}

	@SuppressWarnings("unchecked")
	static <T extends Node> T lookup(String id) {
		return (T) scene.lookup(id);
	}

	/**
	 * Double-clicks the item at the given path of the tree, as a user does: the item is selected and the click
	 * lands on its cell.
	 */
	static void doubleClick(TreeView<String> tree, String... path) throws Exception {
		run(() -> {
			TreeCell<String> target = cell(tree, path);
			tree.getSelectionModel().clearSelection();
			tree.getSelectionModel().select(target.getTreeItem());
			Bounds bounds = target.localToScene(target.getBoundsInLocal());
			double x = bounds.getCenterX();
			double y = bounds.getCenterY();
			Event.fireEvent(target, new MouseEvent(target, target, MouseEvent.MOUSE_CLICKED, x, y, x, y,
					MouseButton.PRIMARY, 2, false, false, false, false, true, false, false, false, false, true,
					new PickResult(target, x, y)));
		});
	}

	/** The cell of the item at the given path of the tree, on the FX thread: the tree's pane opened, the item shown. */
	@SuppressWarnings("unchecked")
	static TreeCell<String> cell(TreeView<String> tree, String... path) {
		// The tree's pane of the explorer is opened first
		for (Node parent = tree.getParent(); parent != null; parent = parent.getParent()) {
			if (parent instanceof TitledPane) {
				((TitledPane) parent).setExpanded(true);
			}
		}
		scene.getRoot().applyCss();
		scene.getRoot().layout();
		TreeItem<String> item = tree.getRoot();
		for (String value : path) {
			item.setExpanded(true);
			item = item.getChildren().stream().filter(child -> child.getValue().equals(value)).findFirst()
					.orElseThrow(() -> new AssertionError(value + " is not in " + Arrays.toString(path)));
		}
		TreeItem<String> shown = item;
		tree.scrollTo(tree.getRow(item));
		tree.applyCss();
		tree.layout();
		return tree.lookupAll(".tree-cell").stream().map(node -> (TreeCell<String>) node)
				.filter(cell -> cell.getTreeItem() == shown).findFirst().orElseThrow();
	}

	/** Opens a test case in its editor by a double click in the test case tree; the editor's tab. */
	static Tab openTestCase(String suite, String testCase) throws Exception {
		doubleClick(lookup("#TestCaseTreeView"), suite, testCase);
		return fx(() -> Gui.<TabPane>lookup("#tabPane").getSelectionModel().getSelectedItem());
	}

	/** The menu bar item of this text. */
	static MenuItem menuItem(String text) {
		return ((MenuBar) scene.lookup(".menu-bar")).getMenus().stream().flatMap(menu -> menu.getItems().stream())
				.filter(item -> text.equals(item.getText())).findFirst().orElseThrow();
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

	/** Waits for the window of the given title to show. */
	static Stage window(String title) throws Exception {
		waitUntil("the window " + title, 30, () -> fx(() -> showing(title)) != null);
		return fx(() -> showing(title));
	}

	private static Stage showing(String title) {
		return Window.getWindows().stream().filter(Window::isShowing)
				.filter(window -> window instanceof Stage && title.equals(((Stage) window).getTitle()))
				.map(window -> (Stage) window).findFirst().orElse(null);
	}

	/** Waits until the condition holds; fails after the given seconds. */
	static void waitUntil(String what, int seconds, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("Timed out waiting for " + what + "; open dialogs: " + openDialogs());
			}
			Thread.sleep(20);
		}
	}

	/**
	 * Waits for the run started from the window ("MAGiX Main Thread") to end, then for the JavaFX work it queued
	 * (console text, initialSetup).
	 */
	static void waitForRun() throws Exception {
		Thread run = Thread.getAllStackTraces().keySet().stream()
				.filter(thread -> thread.getName().equals("MAGiX Main Thread")).findFirst()
				.orElseThrow(() -> new AssertionError("No run started; open dialogs: " + openDialogs()));
		run.join(120_000);
		if (run.isAlive()) {
			throw new AssertionError("The run did not end; open dialogs: " + openDialogs());
		}
		run(() -> {
		});
		run(() -> {
		});
	}

	private static String openDialogs() {
		return ModalDialogs.open().stream().map(ModalDialogs::text).collect(Collectors.joining(" | "));
	}

	/** The nodes of the type at and under the node. */
	static <T> List<T> nodes(Node node, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(node)) {
			found.add(type.cast(node));
		}
		if (node instanceof Parent) {
			for (Node child : ((Parent) node).getChildrenUnmodifiable()) {
				found.addAll(nodes(child, type));
			}
		}
		return found;
	}
}
