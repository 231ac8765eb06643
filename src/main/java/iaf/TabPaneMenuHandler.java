package iaf;

import iaf.eventHandler.CloseAllTabsEventHandler;

import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * {@link TabPaneMenuHandler} will provide context menu methods for
 * Testcases tabPane. By using this class, TabPane context menu can be added. 
 */
public class TabPaneMenuHandler {

	private static Logger logger = LogManager.getLogger(TabPaneMenuHandler.class);
	/**
	 * Eagerly created shared instance. The public constructor still allows separate instances.
	 */
	private static TabPaneMenuHandler tabHandler = new TabPaneMenuHandler();

	public TabPaneMenuHandler() {

	}

	public static TabPaneMenuHandler getInstance() {
		return tabHandler;
	}

	/**
	 * Returns the context menu for the tab pane.
	 * 
	 * @return {@link ContextMenu}
	 */
	public ContextMenu getContextMenu() {
		return getTabContextMenu();
	}

	public ContextMenu getCloseAllContextMenu() {
		return getTabColseAllContextMenu();
	}

	/**
	 * <code>Close All</code> - will close all the opened tabs in
	 * TestCaseTabPane.<br>
	 * <code>Close Others</code> - will close other than selected tab in
	 * TestCaseTabPane. <br>
	 * <code> Close</code> - will close currently opened tab in TestCaseTabPane.
	 * 
	 * @return {@link ContextMenu}
	 */
	private ContextMenu getTabContextMenu() {
		logger.traceEntry();
		ContextMenu contextMenu = new ContextMenu();
		MenuItem closeAllMenu = getMenu("Close All", null, null);
		MenuItem closeOthers = getMenu("Close Others", null, null);
		MenuItem closeItself = getMenu("Close", null, null);
		// The action strings must stay exactly as written, including "CloseAll" without a space.
		// The handler receives these strings unchanged.
		closeAllMenu.setOnAction(new CloseAllTabsEventHandler("CloseAll"));
		closeOthers.setOnAction(new CloseAllTabsEventHandler("Close Others"));
		closeItself.setOnAction(new CloseAllTabsEventHandler("Close"));
		contextMenu.getItems().addAll(closeAllMenu, closeOthers, closeItself);
		logger.traceExit();
		return contextMenu;
	}
	
	/**
	 * A variant with only the Close All item.
	 */
	private ContextMenu getTabColseAllContextMenu() {
		logger.traceEntry();
		ContextMenu contextMenu = new ContextMenu();
		MenuItem closeAllMenu = getMenu("Close All", null, null);
		closeAllMenu.setOnAction(new CloseAllTabsEventHandler("CloseAll"));
		contextMenu.getItems().addAll(closeAllMenu);
		logger.traceExit();
		return contextMenu;
	}

	/**
	 * This method will create new {@link MenuItem} and return
	 * 
	 * @param menuName
	 * @param imgPath
	 * @param imgName
	 * @return {@link MenuItem}
	 */
	private MenuItem getMenu(String menuName, String imgPath, String imgName) {
		logger.entry(
				" Entering getMenu method with input params  " + "menuName: " + menuName + ", imgPath: " + imgPath +", imgName: " + imgName);

		MenuItem newMenu = new MenuItem();
		Label newlabel = new Label(menuName);
		ImageView newimage = new ImageView();
		newimage.setFitHeight(15);
		newimage.setFitWidth(15);

		HBox newbox = new HBox();
		newbox.setSpacing(10);

		newbox.getChildren().addAll(newimage, newlabel);

		newMenu.setGraphic(newbox);
		logger.traceExit();
		return newMenu;

	}

}
