package iaf.eventHandler;

import iaf.iAF_UI;

import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Actions of the editor tab menu built by TabPaneMenuHandler: "CloseAll" closes every editor
 * tab, "Close Others" every editor tab but the selected one (both through the controller, which
 * asks to save changes first), and "Close" the tab whose menu it is, as its close button does.
 */
public class CloseAllTabsEventHandler extends BaseEventHandler implements EventHandler<ActionEvent> {
	private static Logger logger = LogManager.getLogger(CloseAllTabsEventHandler.class);

	public CloseAllTabsEventHandler(String eventType) {
		this.eventType = eventType;
	}

	@Override
	public void handle(ActionEvent event) {
		logger.traceEntry(eventType);
		if (eventType.equalsIgnoreCase("CloseAll")) {
			iAF_UI.controller.closeAll();
		} else if (eventType.equalsIgnoreCase("Close Others")) {
			iAF_UI.controller.closeOtherTabs();
		} else if (eventType.equalsIgnoreCase("Close")) {
			Tab tab = getMenuTab(event);
			if (tab != null) {
				closeTab(tab);
			}
		}
		logger.traceExit();
	}

	/**
	 * The tab whose context menu holds the clicked item; the selected tab of its tab pane when
	 * the menu belongs to none of them. Null when the menu is not shown on a tab pane.
	 */
	private Tab getMenuTab(ActionEvent event) {
		if (!(event.getSource() instanceof MenuItem)) {
			return null;
		}
		ContextMenu menu = ((MenuItem) event.getSource()).getParentPopup();
		Node node = (menu == null) ? null : menu.getOwnerNode();
		while (node != null && !(node instanceof TabPane)) {
			node = node.getParent();
		}
		if (node == null) {
			logger.debug("The tab menu is not shown on a tab pane");
			return null;
		}
		TabPane tabPane = (TabPane) node;
		for (Tab tab : tabPane.getTabs()) {
			if (tab.getContextMenu() == menu) {
				return tab;
			}
		}
		return tabPane.getSelectionModel().getSelectedItem();
	}

	/**
	 * Closes a tab the way its close button does: the tab's close request handler runs first
	 * (it may ask to save and may keep the tab by consuming the request), then the tab is removed
	 * and its closed handler runs.
	 */
	private void closeTab(Tab tab) {
		Event closeRequest = new Event(tab, tab, Tab.TAB_CLOSE_REQUEST_EVENT);
		Event.fireEvent(tab, closeRequest);
		if (closeRequest.isConsumed()) {
			return;
		}
		TabPane tabPane = tab.getTabPane();
		if (tabPane != null) {
			tabPane.getTabs().remove(tab);
		}
		if (tab.getOnClosed() != null) {
			Event.fireEvent(tab, new Event(Tab.CLOSED_EVENT));
		}
	}
}
