/*
 * Closes editor tabs of the main window: one tab, all tabs, or all but the current one. It works
 * in place on lists shared with the caller: list holds tab values, tcEditorTabs the editor
 * controllers, and markedTabs is scratch space. When an affected editor is dirty, the user is
 * asked once whether to save. Closing goes ahead only if every save succeeds or the user declines
 * to save, and Cancel stops it. Each close then resets the help browser and selects the first
 * console tab. The tab at index 0 is never removed.
 */
package iaf.eventHandler;

import iaf.AbstractEditorTabController;
import iaf.ui.control.ActionType;
import iaf.ui.control.ConfirmationDialog;
import iaf.ui.control.InformationDialog;

import java.util.ArrayList;
import java.util.List;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.web.WebView;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class defines actions that needs to be taken for some specific events
 * performed with respect to tabs of a main window
 */
public class TabEventHandler extends BaseEventHandler implements EventHandler<ActionEvent> {
	private static Logger logger = LogManager.getLogger(SheetEventHandler.class);

	WebView browser;
	TabPane consoleTabPane;
	TabPane tabPane = null;
	/**
	 * Replaced by the caller's list in the constructor, so removals and clears here change the
	 * caller's view of open editors.
	 */
	List<AbstractEditorTabController> tcEditorTabs = new ArrayList<AbstractEditorTabController>();
	/**
	 * Used only by CLOSE-ALL-BUT-THIS, which fills it with the other editors and empties it at the
	 * end.
	 */
	List<AbstractEditorTabController> markedTabs = new ArrayList<AbstractEditorTabController>();
	List<String> list = null;
	AbstractEditorTabController controller;
	String tabVal;
	Tab TCEditor;

	/* Constructor for Hooking up the editor tabs and browser with TabEventHandler */
	TabEventHandler(WebView browser, TabPane consoleTabPane, String eventType, TabPane tabPane,
			List<AbstractEditorTabController> tcEditorTabs, List<AbstractEditorTabController> markedTabs, List<String> list,
			AbstractEditorTabController controller, String tabVal, Tab TCEditor) {
		this.browser = browser;
		this.consoleTabPane = consoleTabPane;
		this.eventType = eventType;
		this.tabPane = tabPane;
		this.tcEditorTabs = tcEditorTabs;
		this.markedTabs = markedTabs;
		this.list = list;
		this.controller = controller;
		this.tabVal = tabVal;
		this.TCEditor = TCEditor;
	}

	public void handle(ActionEvent event) {
		logger.entry("TabEventHandler");

		if (eventType.equalsIgnoreCase("CLOSE")) {
			// A clean editor closes without any prompt.
			if (controller.isDirty()) {
				try {
					ActionType response = new ConfirmationDialog("Save")
							.showAlertAndWait("Do you want to save changes...", "Yes", "No", 
									"Cancel", "/iaf/resources/confirmation.png");
					if (response == ActionType.YES) {
						try {
							// If saving fails or throws, the event is consumed and the tab stays
							// open; answering No skips saving and closes.
							if (!controller.saveTab(true)) {
								event.consume();
								return;
							}
						}

						catch (RuntimeException e) {

							e.printStackTrace();
							event.consume();
							return;
						}
					} else if (response == ActionType.CANCEL) {
						event.consume();
						return;
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			browser.getEngine().loadContent("");
			consoleTabPane.getSelectionModel().clearAndSelect(0);
			browser.getEngine().loadContent("Please select the keyword to know more about it");
			list.remove(tabVal);
			tcEditorTabs.remove(controller);
			tabPane.getTabs().remove(TCEditor);
			// Assumes editors follow the fixed tab at index 0. For example, with 3 editors closing
			// one leaves size 2, and index 2 is the last remaining editor.
			tabPane.getSelectionModel().select(list.size());
		}
		if (eventType.equalsIgnoreCase("CLOSE-ALL")) {
			boolean isSaveALL = false;

			for (AbstractEditorTabController obj : tcEditorTabs) {
				if (obj.isDirty()) {
					isSaveALL = true;
					break;
				}
			}

			// True means the tabs will be closed; it becomes false on Cancel or on any failed
			// save.
			boolean res = true;
			if (isSaveALL) {
				ActionType response = new ConfirmationDialog("Save All").showAlertAndWait("Do you want to save changes...", "Yes", "No", 
						"Cancel", "/iaf/resources/confirmation.png");
				if (response == ActionType.YES) {
					for (AbstractEditorTabController obj : tcEditorTabs) {
						try {
							// Every dirty or clean editor is saved, and later ones are still tried
							// after one fails.
							if (!obj.saveTab(false))
								res = false;
						} catch (RuntimeException e) {

							e.getMessage();

							res = false;
						}

					}

					if (!res)
						new InformationDialog().showAlertAndWait("Failed to save One or more tabs, Please try to save them individually");

				} else if (response == ActionType.CANCEL) {
					res = false;
				}
			}

			if (res) {
				browser.getEngine().loadContent("");
				consoleTabPane.getSelectionModel().clearAndSelect(0);
				browser.getEngine().loadContent("Please select the keyword to know more about it");
				// Removes indices 1 up to and including the editor count. For example, 3 editors
				// gives remove(1, 4), which drops tabs 1 to 3 and keeps tab 0.
				tabPane.getTabs().remove(1, tcEditorTabs.size() + 1);
				list.clear();
				tcEditorTabs.clear();

			}

		}

		if (eventType.equalsIgnoreCase("CLOSE-ALL-BUT-THIS")) {
			// Starts from all editors; the loop below then takes out the current controller.
			markedTabs.addAll(tcEditorTabs);
			ArrayList<Tab> removingTabs = new ArrayList<Tab>();
			try {
				for (Tab tab : tabPane.getTabs()) {

					if (tab.equals(TCEditor)) {
						markedTabs.remove(controller);
						continue;
					}

					removingTabs.add(tab);
				}
				// removingTabs holds every tab except the current one, in pane order; dropping the
				// first entry keeps the pane's first tab open.
				removingTabs.remove(0);
				boolean isSaveALL = false;
				for (AbstractEditorTabController obj : markedTabs) {
					if (obj.isDirty()) {
						isSaveALL = true;
						break;
					}
				}
				boolean res = true;
				if (isSaveALL) {
					ActionType response = new ConfirmationDialog("Save All").showAlertAndWait("Do you want to save changes...", "Yes", "No", 
							"Cancel", "/iaf/resources/confirmation.png");

					if (response == ActionType.YES) {
						for (AbstractEditorTabController obj : markedTabs) {
							try {
								if (!obj.saveTab(false))
									res = false;
							} catch (RuntimeException e) {

								e.getMessage();

								res = false;
							}
						}
						if (!res)
							new InformationDialog().showAlertAndWait("Failed to save One or more tabs, Please try to save them individually");
					}

					else if (response == ActionType.CANCEL) {
						res = false;
					}
				}

				// Rebuilds the shared lists so that only the current tab's value and controller
				// remain.
				if (res) {
					browser.getEngine().loadContent("");
					consoleTabPane.getSelectionModel().clearAndSelect(0);
					browser.getEngine().loadContent("Please select the keyword to know more about it");
					list.clear();
					list.add(tabVal);
					tcEditorTabs.clear();
					tcEditorTabs.add(controller);
					tabPane.getTabs().removeAll(removingTabs);
					tabPane.getSelectionModel().select(list.size());
				}
				// Emptied after every completed run, including a cancelled one, so the next call
				// starts from a clean list.
				markedTabs.clear();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		logger.traceExit();
	}
}
