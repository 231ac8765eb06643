/*
 * Drives the object spy end to end. A JDK HTTP server on a free loopback port serves one page with
 * a single link. The JavaFX toolbar button and its confirmation open the spy frame, and the test
 * then works that frame's Swing fields on the event dispatch thread. Each locator kind in turn
 * must find the same link, judged by polling the frame's message area for the expected line. A
 * saved screenshot must leave two non-empty files in the work folder. Closing the frame must
 * report the browser closed and enable the toolbar button again, and the server is stopped in a
 * finally block whatever the outcome.
 */
package iaf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.brivevik.frameworks.keyword_driven.integration.objspy.Global;
import com.sun.net.httpserver.HttpServer;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.stage.Stage;

/**
 * The object spy opens Chromium on a page served here, finds and highlights an element by each locator
 * kind, saves its screenshot, and on close closes the browser and gives the toolbar button back.
 */
class ObjectSpyTest {

	@Test
	void objectSpyFindsHighlightsAndShootsAnElementByEachLocatorKind() throws Exception {
		byte[] page = ("<html><body><h1>Spy</h1><p><a id=\"go\" name=\"go\" class=\"nav\" href=\"#next\">Go to the next page</a>"
				+ "</p></body></html>").getBytes(StandardCharsets.UTF_8);
		// Port 0 lets the system choose a free port; the real port is read back from
		// server.getAddress() when the URL is built. Every path gets the same page, so /spy.html
		// needs no context of its own.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});
		server.start();
		try {
			Gui.start();
			Node objSpy = Gui.lookup("#btnObjSpy");
			// The click is queued on the JavaFX thread without waiting, and the confirmation
			// window it opens is then looked up by its title.
			Platform.runLater(() -> ((Button) objSpy).fire());
			Stage confirmation = Gui.window("Object Spy Launch");
			Gui.run(() -> ModalDialogs.button(confirmation, "Yes").fire());
			// The spy frame is found among all AWT frames by title and visibility; waitFor retries
			// until it shows.
			Frame spy = waitFor(() -> List.of(Frame.getFrames()).stream()
					.filter(frame -> frame.isShowing() && "Object Spy".equals(frame.getTitle())).findFirst().orElse(null));
			assertTrue(Gui.fx(objSpy::isDisabled));
			// A flat list of every component in the frame; the index-based lookups below pick from
			// it, so they depend on the order in which the frame adds its fields.
			List<Component> parts = components(spy);
			JTextArea messages = (JTextArea) parts.stream().filter(part -> part instanceof JTextArea).findFirst().orElseThrow();

			// Taken before any screenshot is saved; files modified from one second before this
			// moment count as this run's screenshots.
			long start = System.currentTimeMillis();
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/spy.html";
			// invokeAndWait returns once the click handler has returned on the Swing thread; the
			// outcome is still awaited through the message area.
			swing(() -> {
				textField(parts, 0).setText(url);
				button(parts, "Open").doClick();
			});
			// The ternary turns false into null because waitFor stops only on a non-null value.
			waitFor(() -> messages.getText().contains("Opened " + url) ? true : null);
			Map<Global.LOCATOR, String> locators = Map.of(Global.LOCATOR.className, "nav", Global.LOCATOR.cssLocator, "p > a.nav",
					Global.LOCATOR.ID, "go", Global.LOCATOR.linkText, "Go to the next page", Global.LOCATOR.name, "go",
					Global.LOCATOR.partialLinkText, "next page", Global.LOCATOR.xpath, "//a[@href='#next']");
			// The loop goes over every enum constant, so each constant needs an entry in the map
			// above, or its expected message cannot match.
			for (Global.LOCATOR locator : Global.LOCATOR.values()) {
				swing(() -> {
					comboBox(parts, 1).setSelectedItem(locator);
					textField(parts, 1).setText(locators.get(locator));
					button(parts, "Find & Highlight").doClick();
				});
				waitFor(() -> messages.getText().contains("Found by " + locator + " \"" + locators.get(locator) + "\": <a> text \"Go to the next page\"") ? true : null);
			}
			swing(() -> button(parts, "Save Screenshot").doClick());
			waitFor(() -> messages.getText().contains("Screenshot saved") ? true : null);
			assertFalse(messages.getText().contains("Unable"), messages.getText());
			// Two files are expected: a .png and a _crop.jpg.
			File[] shots = new File(Global.APP_PATH, "work").listFiles(file -> file.lastModified() >= start - 1000);
			assertEquals(2, shots.length, messages.getText());
			for (File shot : shots) {
				assertTrue(shot.getName().endsWith(".png") || shot.getName().endsWith("_crop.jpg"), shot.getName());
				assertTrue(shot.length() > 0, shot.getName());
			}

			spy.dispatchEvent(new WindowEvent(spy, WindowEvent.WINDOW_CLOSING));
			waitFor(() -> messages.getText().contains("Browser closed") ? true : null);
			// The ternary is inverted here: it returns null while the button is still disabled, so
			// the wait ends once closing the spy has enabled it.
			waitFor(() -> Gui.fx(objSpy::isDisabled) ? null : true);
		} finally {
			server.stop(0);
		}
	}

	/** Polls until the value is there (not null), for up to a minute. */
	private static <T> T waitFor(Callable<T> value) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end) {
			T found = value.call();
			if (found != null) {
				return found;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("Timed out");
	}

	private static void swing(Runnable action) throws Exception {
		SwingUtilities.invokeAndWait(action);
	}

	private static List<Component> components(Container container) {
		List<Component> components = new ArrayList<>();
		for (Component component : container.getComponents()) {
			components.add(component);
			if (component instanceof Container) {
				components.addAll(components((Container) component));
			}
		}
		return components;
	}

	private static <T> T nth(List<Component> parts, Class<T> type, Predicate<T> test, int index) {
		// Filters by type and predicate, then skips index matches; with too few matches
		// orElseThrow fails the test with NoSuchElementException.
		return parts.stream().filter(type::isInstance).map(type::cast).filter(test).skip(index).findFirst().orElseThrow();
	}

	private static JTextField textField(List<Component> parts, int index) {
		// An editable JComboBox holds its own editor text field; excluding fields whose parent is
		// a combo box keeps the indices on the frame's own fields.
		return nth(parts, JTextField.class, field -> !(field.getParent() instanceof JComboBox), index);
	}

	private static JComboBox<?> comboBox(List<Component> parts, int index) {
		return nth(parts, JComboBox.class, box -> true, index);
	}

	private static AbstractButton button(List<Component> parts, String text) {
		return nth(parts, AbstractButton.class, button -> text.equals(button.getText()), 0);
	}
}
