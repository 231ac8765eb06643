/*
 * Table cell that edits its value through a combo box over a fixed item list, with an
 * auto-complete listener on its key events. The combo box is built once per cell and reused for
 * every edit; startEdit preselects the current item and shows it in place of the text.
 */
package iaf;

import javafx.beans.property.ObjectProperty;
import javafx.collections.ObservableList;
import javafx.scene.control.ComboBox;
import javafx.scene.control.cell.ComboBoxTableCell;
import javafx.scene.input.KeyEvent;
import javafx.util.StringConverter;

public class CustomComboBoxTableCell<S, T> extends ComboBoxTableCell<S, T> {

	private final ObservableList<T> items;
	private ComboBox<T> comboBox;

	CustomComboBoxTableCell(ObservableList<T> items) {
		this.items = items;
		
		if (comboBox == null) {
			comboBox = createComboBox(this.items, converterProperty());
			comboBox.addEventHandler(KeyEvent.ANY, new AutoCompleteComboBoxListener<>(comboBox, this));
		}
	}

	@Override
	public void startEdit() {

		if (!isEditable() || !getTableView().isEditable() || !getTableColumn().isEditable()) {
			return;
		}
		// Preselecting before super.startEdit makes the editor open on the current value.
		comboBox.getSelectionModel().select(getItem());
		super.startEdit();
		setText(null);
		setGraphic(comboBox);
	}


	static <T> ComboBox<T> createComboBox(ObservableList<T> items, ObjectProperty<StringConverter<T>> converter) {
		final ComboBox<T> comboBox = new ComboBox<T>(items);
		// Binding keeps the combo box using the cell's converter even if that converter is
		// replaced later.
		comboBox.converterProperty()
		.bind(converter);
		comboBox.setMinWidth(100);
		comboBox.setPrefWidth(comboBox.getMinWidth());
		comboBox.setMaxWidth(Double.MAX_VALUE);

		return comboBox;
	}
	
}
