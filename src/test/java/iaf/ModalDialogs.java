package iaf;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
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
 * on the FX thread without blocking: a timer looks on the FX thread for a modal window that has not
 * been answered yet and gives it the next answer. The texts of the labels of every window seen are
 * kept in {@link #messages}; a window that shows when no answer is left is closed and kept in
 * {@link #unexpected}.
 */
final class ModalDialogs implements AutoCloseable {

	/** Label texts of each modal window seen, one string a window. */
	final List<String> messages = new CopyOnWriteArrayList<>();
	/** Label texts of the windows that found no answer left. */
	final List<String> unexpected = new CopyOnWriteArrayList<>();

	private final Deque<Consumer<Stage>> answers;
	private final Set<Window> seen = Collections.newSetFromMap(new IdentityHashMap<>());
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

	private void answerNext() {
		for (Window window : new ArrayList<>(Window.getWindows())) {
			if (window instanceof Stage && window.isShowing() && ((Stage) window).getModality() != Modality.NONE && seen.add(window)) {
				Stage stage = (Stage) window;
				messages.add(labels(stage));
				Consumer<Stage> answer = answers.poll();
				if (answer == null) {
					unexpected.add(labels(stage));
					stage.close();
				} else {
					answer.accept(stage);
				}
				// one window a turn: the answer may have opened the next one
				return;
			}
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
