package iaf;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * The main window shown as iAF_UI.start shows it, and the means to drive it and its dialogs from a test thread.
 */
final class OnScreen {

	private OnScreen() {
	}

	/** Starts JavaFX and shows the main view with its controller in iAF_UI.controller. */
	static Scene mainWindow() throws Exception {
		Platform.startup(() -> {
		});
		return onFx(() -> {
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

	/** Runs the task on the JavaFX thread and waits for its result. */
	static <T> T onFx(Callable<T> task) throws Exception {
		CompletableFuture<T> result = new CompletableFuture<>();
		Platform.runLater(() -> {
			try {
				result.complete(task.call());
			} catch (Throwable e) {
				result.completeExceptionally(e);
			}
		});
		return result.get(60, TimeUnit.SECONDS);
	}

	/** Waits for the window of the given title to show. */
	static Stage window(String title) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			Stage stage = onFx(() -> Window.getWindows().stream().filter(Window::isShowing)
					.filter(window -> window instanceof Stage && title.equals(((Stage) window).getTitle()))
					.map(window -> (Stage) window).findFirst().orElse(null));
			if (stage != null) {
				return stage;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("No window \"" + title + "\" showed");
	}

	/** The node and all the nodes under it. */
	static List<Node> nodes(Node node) {
		List<Node> nodes = new ArrayList<>();
		nodes.add(node);
		if (node instanceof Parent) {
			for (Node child : ((Parent) node).getChildrenUnmodifiable()) {
				nodes.addAll(nodes(child));
			}
		}
		return nodes;
	}
}
