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
 * in showAndWait: a timer on the JavaFX thread finds the open dialog and hands it to the first
 * queued answer meant for a button it has. A dialog with no answer queued and an "Ok" button is
 * closed with Ok. The text of every answered dialog is kept in {@link #messages}.
 */
final class DialogAnswers {

	/** Texts of the dialogs answered, in order. */
	static final List<String> messages = new CopyOnWriteArrayList<>();

	/** A queued answer: for the next dialog that has a button of this text. */
	private static final class Answer {
		final String button;
		final Consumer<Stage> action;

		Answer(String button, Consumer<Stage> action) {
			this.button = button;
			this.action = action;
		}
	}

	private static final Queue<Answer> answers = new ConcurrentLinkedQueue<>();
	private static Timeline timer;

	/** Queues answers that press the buttons of these texts, each in the next dialog that has it. */
	static void press(String... buttons) {
		for (String text : buttons) {
			answer(text, dialog -> button(dialog, text).fire());
		}
	}

	/** Queues an answer to the next dialog that has a button of this text. */
	static void answer(String button, Consumer<Stage> action) {
		answers.add(new Answer(button, action));
	}

	/** The button of this text in the dialog. */
	static Button button(Stage dialog, String text) {
		return buttons(dialog).stream().filter(button -> text.equals(button.getText())).findFirst()
				.orElseThrow(() -> new AssertionError("No button " + text + " in " + dialog.getTitle()));
	}

	/** Titles and texts of the dialogs now open. */
	static String open() {
		return dialogs().stream().map(DialogAnswers::text).collect(Collectors.joining(" | "));
	}

	/** Starts the timer (on the JavaFX thread). */
	static void start() {
		if (timer == null) {
			timer = new Timeline(new KeyFrame(Duration.millis(50), event -> poll()));
			timer.setCycleCount(Animation.INDEFINITE);
			timer.play();
		}
	}

	private static void poll() {
		for (Stage dialog : dialogs()) {
			List<String> texts = buttons(dialog).stream().map(Button::getText).collect(Collectors.toList());
			Answer answer = answers.stream().filter(queued -> texts.contains(queued.button)).findFirst()
					.orElse(texts.contains("Ok") ? new Answer("Ok", open -> button(open, "Ok").fire()) : null);
			if (answer != null) {
				answers.remove(answer);
				messages.add(text(dialog));
				answer.action.accept(dialog);
			}
			// one dialog a tick: the answer may open the next one
			return;
		}
	}

	private static List<Button> buttons(Stage dialog) {
		return nodes(dialog.getScene().getRoot()).stream().filter(node -> node instanceof Button).map(node -> (Button) node)
				.collect(Collectors.toList());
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
