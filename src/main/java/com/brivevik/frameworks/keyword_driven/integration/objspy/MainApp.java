/*
 * Runs a small Swing tool whose buttons read their inputs on the Swing thread and queue the
 * browser work on one worker thread, so browser actions never overlap and never block the window.
 * The browserOpen and element fields are read and written only inside worker tasks, which keeps
 * them consistent without locking. Every outcome goes through showMessage, which logs it and
 * appends it to the result area back on the Swing thread. Closing the window queues a final task
 * that closes the browser and re-enables the caller's button, then stops the worker.
 */
package com.brivevik.frameworks.keyword_driven.integration.objspy;

import com.brivevik.frameworks.keyword_driven.utils.FileHandler;
import com.brivevik.frameworks.keyword_driven.utils.IAFProperties;

import iaf.iAF_Controller;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import javafx.application.Platform;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.openqa.selenium.WebElement;

/**
 * Object Spy window over Recorder: opens a URL in a browser, finds an element by one of the
 * locator kinds of Global.LOCATOR, highlights it and saves its screenshot (Recorder writes it to
 * the "work" folder of the current directory). Closing the window closes the browser and enables
 * the Object Spy button of the main window again.
 */
public class MainApp {
	private static Logger logger = LogManager.getLogger(MainApp.class);

	/** Scripts Recorder.highlightElement reads from the resources folder of the working directory. */
	private static final String[] HIGHLIGHT_SCRIPTS = { "getBorder.js", "unhighlight.js", "inViewPort.js" };

	/**
	 * Public so the caller can show it; buildFrame packs and centres it but never makes it
	 * visible.
	 */
	public JFrame mainFrame;

	/**
	 * Used only when the window closes, to re-enable the caller's Object Spy button.
	 */
	private final iAF_Controller controller;
	/**
	 * One Recorder per window, touched only from worker tasks.
	 */
	private final Recorder recorder = new Recorder();
	// Browser actions run one after the other on this thread, never on the Swing thread
	private final ExecutorService worker = Executors.newSingleThreadExecutor(runnable -> {
		Thread thread = new Thread(runnable, "Object Spy");
		// A daemon thread, so an idle or busy worker never keeps the JVM running.
		thread.setDaemon(true);
		return thread;
	});
	/**
	 * True from a successful open until closeBrowser; a failed open leaves it false.
	 */
	private boolean browserOpen;
	/**
	 * Last element found; cleared on open, before each find and on close, and required by
	 * saveScreenshot.
	 */
	private WebElement element;

	private JComboBox<Global.BROWSER> browserBox;
	private JTextField urlField;
	private JComboBox<Global.LOCATOR> locatorBox;
	private JTextField locatorField;
	private JTextArea messageArea;

	public MainApp(iAF_Controller controller) {
		logger.traceEntry();
		this.controller = controller;
		// The scripts are copied out of the jar on every construction, before any Find can ask
		// Recorder to highlight.
		for (String script : HIGHLIGHT_SCRIPTS) {
			FileHandler.exportFileFromJarToLocal("/resources", IAFProperties.PATH_TO_RESOURCES_DIRECTORY, script);
		}
		buildFrame();
		logger.traceExit();
	}

	private void buildFrame() {
		mainFrame = new JFrame("Object Spy");
		URL logo = MainApp.class.getResource("/iaf/resources/logo.png");
		// A missing logo resource only skips the icon.
		if (logo != null) {
			mainFrame.setIconImage(new ImageIcon(logo).getImage());
		}
		// Disposing on close is what makes windowClosed fire, which the cleanup below relies on.
		mainFrame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

		// Browser: kind, URL, Open, Close Browser
		browserBox = new JComboBox<Global.BROWSER>(Global.BROWSER.values());
		browserBox.setSelectedItem(Global.BROWSER.Chrome);
		urlField = new JTextField(40);
		JButton openButton = new JButton("Open");
		JButton closeBrowserButton = new JButton("Close Browser");
		JPanel browserPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		browserPanel.setBorder(BorderFactory.createTitledBorder("Browser"));
		browserPanel.add(browserBox);
		browserPanel.add(new JLabel("URL"));
		browserPanel.add(urlField);
		browserPanel.add(openButton);
		browserPanel.add(closeBrowserButton);

		// Element: locator kind, value, Find & Highlight, Save Screenshot
		locatorBox = new JComboBox<Global.LOCATOR>(Global.LOCATOR.values());
		locatorBox.setSelectedItem(Global.LOCATOR.xpath);
		locatorField = new JTextField(40);
		JButton findButton = new JButton("Find & Highlight");
		JButton screenshotButton = new JButton("Save Screenshot");
		JPanel elementPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		elementPanel.setBorder(BorderFactory.createTitledBorder("Element"));
		elementPanel.add(locatorBox);
		elementPanel.add(new JLabel("Locator"));
		elementPanel.add(locatorField);
		elementPanel.add(findButton);
		elementPanel.add(screenshotButton);

		JPanel inputPanel = new JPanel(new GridLayout(2, 1));
		inputPanel.add(browserPanel);
		inputPanel.add(elementPanel);

		messageArea = new JTextArea(12, 80);
		messageArea.setEditable(false);
		messageArea.setLineWrap(true);
		JScrollPane messagePane = new JScrollPane(messageArea);
		messagePane.setBorder(BorderFactory.createTitledBorder("Result"));
		messagePane.setPreferredSize(new Dimension(900, 220));

		mainFrame.getContentPane().setLayout(new BorderLayout());
		mainFrame.getContentPane().add(inputPanel, BorderLayout.NORTH);
		mainFrame.getContentPane().add(messagePane, BorderLayout.CENTER);

		// Open and Find check their input here and queue only valid work; pressing Enter in a text
		// field does the same as the button.
		openButton.addActionListener(event -> openURL());
		urlField.addActionListener(event -> openURL());
		// Close Browser and Save Screenshot are queued whole, so they run after any action already
		// waiting.
		closeBrowserButton.addActionListener(event -> worker.execute(this::closeBrowser));
		findButton.addActionListener(event -> findElement());
		locatorField.addActionListener(event -> findElement());
		screenshotButton.addActionListener(event -> worker.execute(this::saveScreenshot));

		mainFrame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosed(WindowEvent e) {
				// The browser is closed after any action still running; the button of the main
				// window is a JavaFX control, so it is enabled on the JavaFX thread.
				worker.execute(() -> {
					closeBrowser();
					Platform.runLater(() -> controller.enableObjSpyButton());
				});
				// Shutdown still runs the queued close task, then lets the thread end; later
				// submissions are rejected.
				worker.shutdown();
			}
		});

		mainFrame.pack();
		// Centring on the screen must follow pack so the final size is known.
		mainFrame.setLocationRelativeTo(null);
	}

	private void openURL() {
		final Global.BROWSER browser = (Global.BROWSER) browserBox.getSelectedItem();
		String url = urlField.getText().trim();
		if (url.isEmpty()) {
			showMessage("Enter the URL to open");
			return;
		}
		// A URL without a scheme, such as "localhost:8080/login", is opened over http.
		if (!url.matches("^[a-zA-Z][a-zA-Z0-9+.-]*:.*") || url.matches("^[^/]+:[0-9]+.*")) {
			url = "http://" + url;
		}
		final String target = url;
		worker.execute(() -> {
			try {
				// Only one browser is open at a time, so an earlier one is closed before the new
				// URL opens.
				if (browserOpen) {
					recorder.closeBrowser();
					browserOpen = false;
				}
				// An element found on the old page must not be reused for screenshots.
				element = null;
				showMessage("Opening " + target + " in " + browser + "...");
				recorder.openURL(browser, target);
				browserOpen = true;
				showMessage("Opened " + target);
			} catch (Exception e) {
				logger.error("Unable to open the browser: " + e.getMessage());
				showMessage("Unable to open " + target + " in " + browser + ": " + e.getMessage());
			}
		});
	}

	private void findElement() {
		final Global.LOCATOR locator = (Global.LOCATOR) locatorBox.getSelectedItem();
		final String value = locatorField.getText().trim();
		if (value.isEmpty()) {
			showMessage("Enter the " + locator + " of the element");
			return;
		}
		worker.execute(() -> {
			// Checked inside the task because browserOpen is only touched on the worker thread.
			if (!browserOpen) {
				showMessage("Open a URL first");
				return;
			}
			try {
				// Cleared before the lookup so the catch can tell a failed find (still null) from
				// a later failure (set).
				element = null;
				WebElement found = recorder.getWebElement(locator, value);
				element = found;
				String text = found.getText();
				// For example, a 250-character text is shown as its first 100 characters followed
				// by "...".
				if (text != null && text.length() > 100) {
					text = text.substring(0, 100) + "...";
				}
				showMessage("Found by " + locator + " \"" + value + "\": <" + found.getTagName() + ">"
						+ " text \"" + text + "\", location " + recorder.getLocation(found)
						+ ", size " + found.getSize() + ", displayed " + recorder.isDisplayed(found));
				// Highlighting comes after the message, so the details are shown even if
				// highlighting fails.
				recorder.highlightElement(found);
			} catch (Exception e) {
				logger.error("Unable to find or highlight the element: " + e.getMessage());
				showMessage((element == null ? "No element found by " : "Unable to highlight the element found by ")
						+ locator + " \"" + value + "\": " + e.getMessage());
			}
		});
	}

	private void saveScreenshot() {
		if (!browserOpen || element == null) {
			showMessage("Find an element first");
			return;
		}
		try {
			File workDir = new File(Global.APP_PATH + Global.FILE_SEPARATOR + "work");
			workDir.mkdirs();
			long start = System.currentTimeMillis();
			recorder.takeElementScreenshot(element);
			StringBuilder saved = new StringBuilder();
			File[] files = workDir.listFiles();
			if (files != null) {
				for (File file : files) {
					// Files in the work folder changed no earlier than one second before the call
					// are listed; with start at 10,000 ms, anything modified at 9,000 ms or later
					// is included.
					if (file.isFile() && file.lastModified() >= start - 1000) {
						saved.append(System.lineSeparator()).append("  ").append(file.getPath());
					}
				}
			}
			showMessage("Screenshot saved in " + workDir.getPath() + ":" + saved);
		} catch (Exception e) {
			logger.error("Unable to save the screenshot: " + e.getMessage());
			showMessage("Unable to save the screenshot: " + e.getMessage());
		}
	}

	private void closeBrowser() {
		// Without an open browser this does nothing, so closing the window after Close Browser is
		// harmless.
		if (!browserOpen) {
			return;
		}
		try {
			recorder.closeBrowser();
			showMessage("Browser closed");
		} catch (Exception e) {
			logger.error("Unable to close the browser: " + e.getMessage());
		}
		// The flags are reset even when closing failed, so the next open starts a new browser.
		browserOpen = false;
		element = null;
	}

	private void showMessage(String message) {
		logger.info(message);
		// Callers run on the worker, so the text area is changed on the Swing thread.
		SwingUtilities.invokeLater(() -> {
			messageArea.append(message + System.lineSeparator());
			// Moving the caret to the end makes the scroll pane follow the newest message.
			messageArea.setCaretPosition(messageArea.getDocument().getLength());
		});
	}
}
