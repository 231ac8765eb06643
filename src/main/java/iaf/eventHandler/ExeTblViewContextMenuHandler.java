/*
 * Moves the selected row of a string table one step up or down, or to the top or bottom, according
 * to dir (matched case-insensitively), and then reselects it at its new index.
 */
package iaf.eventHandler;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.TableView;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ExeTblViewContextMenuHandler implements EventHandler<ActionEvent> {

	private static Logger logger = LogManager.getLogger(ExeTblViewContextMenuHandler.class);
	TableView<String> tableView = null;
	String dir = null;

	public ExeTblViewContextMenuHandler(TableView<String> tableView, String dir) {

		this.tableView = tableView;
		this.dir = dir;

	}

	public void handle(ActionEvent event) {

		logger.traceEntry();
		int index = tableView.getSelectionModel().getSelectedIndex();
		String val = tableView.getSelectionModel().getSelectedItem();
		// With no selection the index is -1, so the handler exits before touching the items.
		if (index < 0) {
			logger.traceExit();
			return;
		}

		if (dir.equalsIgnoreCase("UP")) {
			if (index > 0) {
				// Inserting first shifts the original down by one, which is why it is removed at
				// index+1. For [A,B,C] with C selected: [A,C,B,C] becomes [A,C,B], and the index
				// becomes 1.
				tableView.getItems().add(index - 1, new String(val));
				tableView.getItems().remove(index + 1);
				index--;
			}
		}
		if (dir.equalsIgnoreCase("Down")) {
			if (index < tableView.getItems().size() - 1) {
				tableView.getItems().remove(index);
				tableView.getItems().add(index + 1, new String(val));
				index++;
			}
		}
		if (dir.equalsIgnoreCase("Top")) {
			tableView.getItems().add(0, new String(val));
			tableView.getItems().remove(index + 1);
			index = 0;
		}
		if (dir.equalsIgnoreCase("Bottom")) {
			tableView.getItems().remove(index);
			tableView.getItems().add(new String(val));
			index = tableView.getItems().size() - 1;
		}
		// An unrecognised dir, or a move blocked at either end, reselects the same row.
		tableView.getSelectionModel().clearAndSelect(index);

		logger.traceExit();

	}
}
