package iaf;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * Answers the modal dialogs the program opens with showAndWait, so that a test can run a handler
 * on the FX thread without blocking: a timer gives the next answer, on the FX thread, to the modal
 * window shown last (a window that stays open after its answer, or shows again after a message, gets
 * the answer after). The texts of the labels of every window answered are kept in
 * {@link #messages}; a window that shows when no answer is left is closed and kept in
 * {@link #unexpected}.
 */
final class ModalDialogs implements AutoCloseable {

	/** Label texts of each modal window answered, one string an answer. */
	final List<String> messages = new CopyOnWriteArrayList<>();
	/** Label texts of the windows that found no answer left. */
	final List<String> unexpected = new CopyOnWriteArrayList<>();

	private final Deque<Consumer<Stage>> answers;
	private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(runnable -> {
		Thread thread = new Thread(runnable, "modal-dialogs");
		thread.setDaemon(true);
		return thread;
	});

	/** Starts answering, in the given order, the modal windows that show from now on. */
	@SafeVarargs
	ModalDialogs(Consumer<Stage>... answers) {
		this.answers = new ArrayDeque<>(List.of(answers));
		// runLater rather than an animation timer: an answer may open the next dialog with showAndWait
		timer.scheduleWithFixedDelay(() -> Platform.runLater(this::answerNext), 50, 50, TimeUnit.MILLISECONDS);
	}

	/** Types the text into the window's text field and presses its first button (Ok, Add, Rename). */
	static Consumer<Stage> type(String text) {
		return stage -> {
			((TextField) stage.getScene().getRoot().lookup(".text-field")).setText(text);
			buttons(stage).get(0).fire();
		};
	}

	/** Presses the button with the text. */
	static Consumer<Stage> press(String button) {
		return stage -> buttons(stage).stream().filter(b -> b.getText().equals(button)).findFirst()
				.orElseThrow(() -> new IllegalStateException("no button " + button + " in " + labels(stage))).fire();
	}

	/** Presses and releases Escape in the window. */
	static Consumer<Stage> escape() {
		return stage -> Event.fireEvent(stage, new KeyEvent(KeyEvent.KEY_RELEASED, "", "", KeyCode.ESCAPE, false, false, false, false));
	}

	/** Gives the next answer to the modal window shown last, which is the one waiting for an answer. */
	private void answerNext() {
		Stage top = null;
		for (Window window : Window.getWindows()) {
			if (window instanceof Stage && window.isShowing() && ((Stage) window).getModality() != Modality.NONE) {
				top = (Stage) window;
			}
		}
		if (top == null) {
			return;
		}
		messages.add(labels(top));
		Consumer<Stage> answer = answers.poll();
		if (answer == null) {
			unexpected.add(labels(top));
			top.close();
		} else {
			answer.accept(top);
		}
	}

	/** Whether every answer has been given. */
	boolean done() {
		return answers.isEmpty();
	}

	private static List<Button> buttons(Stage stage) {
		return stage.getScene().getRoot().lookupAll(".button").stream().map(Button.class::cast).collect(Collectors.toList());
	}

	private static String labels(Stage stage) {
		List<String> texts = new ArrayList<>();
		for (Node node : stage.getScene().getRoot().lookupAll(".label")) {
			if (node instanceof Label && ((Label) node).getText() != null && !((Label) node).getText().isBlank()) {
				texts.add(((Label) node).getText());
			}
		}
		return String.join(" | ", texts);
	}

	@Override
	public void close() {
		timer.shutdownNow();
	}
}
