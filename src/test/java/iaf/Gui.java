package iaf;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.event.Event;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Labeled;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.PickResult;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.Window;
import javafx.util.Duration;

/**
 * The main window behind the expiry check, as iAF_UI.main and iAF_UI.start open it, and the means to drive it
 * from a test: code on the FX thread, double clicks on the explorer trees, answers to modal dialogs.
 */
final class Gui {

	static Scene scene;

	private Gui() {
	}

	/** Prepares the help pages as iAF_UI.main does, then loads and shows the main view. */
	static void start() throws Exception {
		iAF_UI.createActionDetailsDirectory();
		Platform.startup(() -> {
		});
		Platform.setImplicitExit(false);
		scene = fx(() -> {
			FXMLLoader loader = new FXMLLoader(iAF_UI.class.getResource("IAF_GUI.fxml"));
			Parent root = loader.load();
			iAF_UI.controller = loader.getController();
			Stage stage = new Stage();
			stage.setScene(new Scene(root, 1400, 900));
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
			tree.getSelectionModel().clearSelection();
			tree.getSelectionModel().select(item);
			tree.scrollTo(tree.getRow(item));
			tree.applyCss();
			tree.layout();
			Node target = tree;
			for (Node node : tree.lookupAll(".tree-cell")) {
				if (((TreeCell<?>) node).getTreeItem() == item) {
					target = node;
				}
			}
			Bounds bounds = target.localToScene(target.getBoundsInLocal());
			double x = bounds.getCenterX();
			double y = bounds.getCenterY();
			Event.fireEvent(target, new MouseEvent(target, target, MouseEvent.MOUSE_CLICKED, x, y, x, y,
					MouseButton.PRIMARY, 2, false, false, false, false, true, false, false, false, false, true,
					new PickResult(target, x, y)));
		});
	}

	/** Presses the button of that text in the dialog. */
	static Consumer<Stage> press(String button) {
		return stage -> {
			Button found = nodes(stage.getScene().getRoot(), Button.class).stream()
					.filter(b -> button.equals(b.getText())).findFirst()
					.orElseThrow(() -> new AssertionError("No button " + button + " in " + text(stage)));
			found.fire();
		};
	}

	/** Types the texts into the text fields of the dialog, in order, then presses the button. */
	static Consumer<Stage> type(String button, String... texts) {
		return stage -> {
			List<TextField> fields = nodes(stage.getScene().getRoot(), TextField.class);
			for (int i = 0; i < texts.length; i++) {
				fields.get(i).setText(texts[i]);
			}
			press(button).accept(stage);
		};
	}

	/**
	 * Answers the next modal windows, one answer each in turn, from a timer on the FX thread (the window's
	 * showAndWait keeps the FX thread busy in a nested loop, where the timer still runs). Keeps the text each
	 * window showed.
	 */
	@SafeVarargs
	static Dialogs answer(Consumer<Stage>... answers) {
		return new Dialogs(answers);
	}

	static final class Dialogs implements AutoCloseable {
		final List<String> texts = new ArrayList<>();
		private final Deque<Consumer<Stage>> answers;
		private final Set<Window> answered = new HashSet<>();
		private final Timeline timer;
		private volatile Throwable failure;

		@SafeVarargs
		private Dialogs(Consumer<Stage>... answers) {
			this.answers = new ArrayDeque<>(Arrays.asList(answers));
			timer = new Timeline(new KeyFrame(Duration.millis(50), event -> answerOpenWindow()));
			timer.setCycleCount(Timeline.INDEFINITE);
			Platform.runLater(timer::play);
		}

		private void answerOpenWindow() {
			for (Window window : new ArrayList<>(Window.getWindows())) {
				if (window instanceof Stage && window.isShowing() && ((Stage) window).getModality() != Modality.NONE
						&& answered.add(window)) {
					Stage stage = (Stage) window;
					texts.add(text(stage));
					Consumer<Stage> answer = answers.poll();
					if (answer == null) {
						failure = new AssertionError("Unexpected window: " + text(stage));
						stage.close();
						continue;
					}
					try {
						answer.accept(stage);
					} catch (Throwable e) {
						failure = e;
						stage.close();
					}
				}
			}
		}

		/** Stops answering; fails when a window came unexpected or an answer was left unused. */
		@Override
		public void close() throws Exception {
			run(timer::stop);
			if (failure != null) {
				throw new AssertionError(failure.getMessage() + " (windows: " + texts + ")", failure);
			}
			if (!answers.isEmpty()) {
				throw new AssertionError(answers.size() + " window(s) did not open; windows: " + texts);
			}
		}
	}

	/** The texts of the labels and buttons of the window. */
	static String text(Stage stage) {
		return stage.getTitle() + ": " + nodes(stage.getScene().getRoot(), Labeled.class).stream()
				.map(Labeled::getText).filter(t -> t != null && !t.isBlank()).collect(Collectors.joining(" | "));
	}

	private static <T> List<T> nodes(Node node, Class<T> type) {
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
