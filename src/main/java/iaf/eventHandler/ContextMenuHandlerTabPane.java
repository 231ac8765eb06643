/*
 * Builds the right-click menu for an editor tab with Close, Close All and Close Others items. The
 * constructor stores the browser, console pane, tab pane, both controller lists, the string list,
 * the controller, the tab value and the tab itself. getContextMenu passes all of them to a
 * separate TabEventHandler for each item, so each handler works on the same shared lists, and the
 * three differ only in the action string.
 */
package iaf.eventHandler;

import iaf.AbstractEditorTabController;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.layout.HBox;
import javafx.scene.web.WebView;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/*********************************************************************************
  Description : class which handles Tab Right click events And performs corresponding 
  				action
 *********************************************************************************/
public class ContextMenuHandlerTabPane {
	private static Logger logger =LogManager.getLogger(ContextMenuHandler.class);
	WebView browser;
	TabPane consoleTabPane;

	TabPane tabPane = null;
	/**
	 * These empty lists are replaced in the constructor by the caller's lists, so the handlers
	 * share state with the caller rather than with these initial instances.
	 */
	List<AbstractEditorTabController> tcEditorTabs = new ArrayList<AbstractEditorTabController>();
	List<AbstractEditorTabController> markedTabs = new ArrayList<AbstractEditorTabController>();
	List<String> list = null;
	AbstractEditorTabController controller;
	String tabVal;
	Tab TCEditor;

	public ContextMenuHandlerTabPane(WebView browser, TabPane consoleTabPane, TabPane tabPane,
			List<AbstractEditorTabController> tcEditorTabs1, List<AbstractEditorTabController> markedTabs1,
			List<String> list1, AbstractEditorTabController controller, String tabVal, Tab TCEditor) {
		this.browser = browser;
		this.consoleTabPane = consoleTabPane;
		this.tabPane = tabPane;
		this.tcEditorTabs = tcEditorTabs1;
		this.markedTabs = markedTabs1;
		this.list = list1;
		this.controller = controller;
		this.tabVal = tabVal;
		this.TCEditor = TCEditor;
	}

	
	public ContextMenu getContextMenu(){
		logger.traceEntry();
		ContextMenu contextMenu =  new ContextMenu();
		//create menus
		MenuItem close = getMenu("Close");
		MenuItem closeAll = getMenu("Close All");
		MenuItem closeAllButThis = getMenu("Close Others");

		// The action strings "CLOSE", "CLOSE-ALL" and "CLOSE-ALL-BUT-THIS" are the only difference
		// between the three handlers.
		close.setOnAction(new TabEventHandler(browser, consoleTabPane, "CLOSE",tabPane,tcEditorTabs,markedTabs,list,controller,tabVal,TCEditor));
		closeAll.setOnAction(new TabEventHandler(browser, consoleTabPane, "CLOSE-ALL",tabPane,tcEditorTabs,markedTabs,list,controller,tabVal,TCEditor));
		closeAllButThis.setOnAction(new TabEventHandler(browser, consoleTabPane, "CLOSE-ALL-BUT-THIS",tabPane,tcEditorTabs,markedTabs,list,controller,tabVal,TCEditor));
		//add menus to menu
		contextMenu.getItems().addAll(close, closeAll, closeAllButThis);
		logger.traceExit();
		return contextMenu;
	}

    /**
     * Text-only variant of the object menu builder: the label sits in an HBox graphic with no
     * icon.
     */
    private MenuItem getMenu(String menuName) {
    	logger.entry(" Entering getMenu method with input params "+" menuName: "+menuName);

    	MenuItem newMenu = new MenuItem();
		Label newlabel = new Label(menuName);
		HBox newbox = new HBox();
		newbox.setSpacing(10);
		newbox.getChildren().addAll( newlabel);
		newMenu.setGraphic(newbox);
		logger.traceExit();
		return newMenu; 
	}

}
