package iaf;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javafx.animation.Animation;
import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Labeled;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.Window;
import javafx.util.Duration;

/**
 * Answers the modal dialogs of the program (iaf.ui.control and the run-order window), which block
 * in showAndWait: a timer on the JavaFX thread finds the open dialog and hands it to the next
 * queued answer. A dialog with no answer queued and an "Ok" button is closed with Ok. The text of
 * every answered dialog is kept in {@link #messages}.
 */
final class DialogAnswers {

	/** Texts of the dialogs answered, in order. */
	static final List<String> messages = new CopyOnWriteArrayList<>();

	private static final Queue<Consumer<Stage>> answers = new ConcurrentLinkedQueue<>();
	private static Timeline timer;

	/** Queues answers that press the buttons of these texts, one dialog each. */
	static void press(String... buttons) {
		for (String text : buttons) {
			answer(dialog -> button(dialog, text).fire());
		}
	}

	/** Queues an answer to the next dialog. */
	static void answer(Consumer<Stage> answer) {
		answers.add(answer);
		Platform.runLater(DialogAnswers::start);
	}

	/** The button of this text in the dialog. */
	static Button button(Stage dialog, String text) {
		return nodes(dialog.getScene().getRoot()).stream().filter(node -> node instanceof Button)
				.map(node -> (Button) node).filter(button -> text.equals(button.getText())).findFirst()
				.orElseThrow(() -> new AssertionError("No button " + text + " in " + dialog.getTitle()));
	}

	/** Titles and texts of the dialogs now open. */
	static String open() {
		return dialogs().stream().map(DialogAnswers::text).collect(Collectors.joining(" | "));
	}

	static void start() {
		if (timer == null) {
			timer = new Timeline(new KeyFrame(Duration.millis(50), event -> poll()));
			timer.setCycleCount(Animation.INDEFINITE);
			timer.play();
		}
	}

	private static void poll() {
		for (Stage dialog : dialogs()) {
			Consumer<Stage> answer = answers.poll();
			if (answer == null && nodes(dialog.getScene().getRoot()).stream()
					.anyMatch(node -> node instanceof Button && "Ok".equals(((Button) node).getText()))) {
				answer = open -> button(open, "Ok").fire();
			}
			if (answer != null) {
				messages.add(text(dialog));
				answer.accept(dialog);
			}
			// one dialog a tick: the answer may open the next one
			return;
		}
	}

	private static List<Stage> dialogs() {
		List<Stage> dialogs = new ArrayList<>();
		for (Window window : new ArrayList<>(Window.getWindows())) {
			if (window instanceof Stage && window.isShowing() && ((Stage) window).getModality() != Modality.NONE
					&& window.getScene() != null) {
				dialogs.add((Stage) window);
			}
		}
		return dialogs;
	}

	private static String text(Stage dialog) {
		return dialog.getTitle() + ": " + nodes(dialog.getScene().getRoot()).stream()
				.filter(node -> node instanceof Labeled && !(node instanceof Button))
				.map(node -> ((Labeled) node).getText()).filter(text -> text != null && !text.isEmpty())
				.collect(Collectors.joining(" "));
	}

	private static List<Node> nodes(Node node) {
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
