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
import javafx.scene.control.Button;
import javafx.scene.control.Labeled;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * Answers the modal dialogs the program opens with showAndWait (iaf.ui.control, the run-order window), so that a
 * test can run a handler on the FX thread without blocking: a timer gives, on the FX thread, the modal window shown
 * last the first queued answer meant for a button it has (an answer without a button, such as Escape, fits any
 * window; a window that stays open after its answer, or shows again after a message, gets the answer after). The
 * text of every window answered is kept in {@link #messages}; a window that no queued answer fits is answered with
 * its Ok button, or closed, and kept in {@link #unexpected}.
 */
final class ModalDialogs implements AutoCloseable {

	/** An answer: for the next window that has the button of this text (any window if null). */
	static final class Answer {
		final String button;
		final Consumer<Stage> action;

		private Answer(String button, Consumer<Stage> action) {
			this.button = button;
			this.action = action;
		}
	}

	/** Title and label texts of each modal window answered, one string a window. */
	final List<String> messages = new CopyOnWriteArrayList<>();
	/** Title and label texts of the windows that no queued answer fitted, or whose answer failed. */
	final List<String> unexpected = new CopyOnWriteArrayList<>();

	private final Deque<Answer> answers = new ArrayDeque<>();
	private volatile boolean closed;
	private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(runnable -> {
		Thread thread = new Thread(runnable, "modal-dialogs");
		thread.setDaemon(true);
		return thread;
	});

	/** Starts answering, with the given answers in order, the modal windows that show from now on. */
	ModalDialogs(Answer... answers) {
		add(answers);
		// runLater rather than an animation timer: an answer may open the next dialog with showAndWait
		timer.scheduleWithFixedDelay(() -> Platform.runLater(this::answerNext), 50, 50, TimeUnit.MILLISECONDS);
	}

	/** Queues more answers, after those left. */
	void add(Answer... more) {
		synchronized (answers) {
			answers.addAll(List.of(more));
		}
	}

	/** An answer that does the action with the next window that has the button of this text. */
	static Answer answer(String button, Consumer<Stage> action) {
		return new Answer(button, action);
	}

	/** Presses the button of this text. */
	static Answer press(String button) {
		return answer(button, stage -> button(stage, button).fire());
	}

	/** Types the texts into the text fields of the window, in order, then presses the button. */
	static Answer type(String button, String... texts) {
		return answer(button, stage -> {
			List<TextField> fields = Gui.nodes(stage.getScene().getRoot(), TextField.class);
			for (int i = 0; i < texts.length; i++) {
				fields.get(i).setText(texts[i]);
			}
			button(stage, button).fire();
		});
	}

	/** Presses and releases Escape in the window. */
	static Answer escape() {
		return answer(null, stage -> Event.fireEvent(stage,
				new KeyEvent(KeyEvent.KEY_RELEASED, "", "", KeyCode.ESCAPE, false, false, false, false)));
	}

	/** The button of this text in the window. */
	static Button button(Stage stage, String text) {
		return buttons(stage).stream().filter(button -> text.equals(button.getText())).findFirst()
				.orElseThrow(() -> new AssertionError("No button " + text + " in " + text(stage)));
	}

	/** Gives the modal window shown last, which is the one waiting, the first queued answer that fits it. */
	private void answerNext() {
		if (closed) {
			return;
		}
		List<Stage> open = open();
		if (open.isEmpty()) {
			return;
		}
		Stage top = open.get(open.size() - 1);
		List<String> texts = buttons(top).stream().map(Button::getText).collect(Collectors.toList());
		Answer answer;
		synchronized (answers) {
			answer = answers.stream().filter(queued -> queued.button == null || texts.contains(queued.button)).findFirst()
					.orElse(null);
			answers.remove(answer);
		}
		messages.add(text(top));
		if (answer != null) {
			try {
				answer.action.accept(top);
			} catch (Throwable e) {
				unexpected.add(text(top) + " (" + e.getMessage() + ")");
				top.close();
			}
		} else {
			unexpected.add(text(top));
			if (texts.contains("Ok")) {
				button(top, "Ok").fire();
			} else {
				top.close();
			}
		}
	}

	/** Whether every answer has been given. */
	boolean done() {
		synchronized (answers) {
			return answers.isEmpty();
		}
	}

	/** The modal windows now open, the one shown last at the end. */
	static List<Stage> open() {
		List<Stage> open = new ArrayList<>();
		for (Window window : new ArrayList<>(Window.getWindows())) {
			if (window instanceof Stage && window.isShowing() && ((Stage) window).getModality() != Modality.NONE
					&& window.getScene() != null) {
				open.add((Stage) window);
			}
		}
		return open;
	}

	/** The title of the window and the texts of its labels. */
	static String text(Stage stage) {
		return stage.getTitle() + ": " + Gui.nodes(stage.getScene().getRoot(), Labeled.class).stream()
				.filter(labeled -> !(labeled instanceof Button)).map(Labeled::getText)
				.filter(text -> text != null && !text.isBlank()).collect(Collectors.joining(" | "));
	}

	private static List<Button> buttons(Stage stage) {
		return Gui.nodes(stage.getScene().getRoot(), Button.class);
	}

	/** Stops answering; fails when a window came that no answer fitted or an answer was left unused. */
	@Override
	public void close() {
		closed = true;
		timer.shutdownNow();
		if (!unexpected.isEmpty()) {
			throw new AssertionError("Unexpected window(s): " + unexpected + " (windows: " + messages + ")");
		}
		if (!done()) {
			throw new AssertionError(answers.size() + " answer(s) left unused; windows: " + messages);
		}
	}
}
