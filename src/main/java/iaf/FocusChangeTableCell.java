package iaf;

import javafx.event.Event;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TablePosition;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.util.Callback;
import javafx.util.StringConverter;
import javafx.util.converter.DefaultStringConverter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Table cell edited through a text field, like TextFieldTableCell: Enter commits and Escape
 * cancels. Unlike it, changed text is also committed when the edit ends any other way: the text
 * field loses the keyboard focus, the table's focused cell moves away (a click on another cell,
 * the arrow keys of the editors), or the table edits another cell. The commit goes through the
 * column's onEditCommit handler, at the row and column where the edit started.
 */
public class FocusChangeTableCell<S, T> extends TableCell<S, T> {
	private static Logger logger = LogManager.getLogger(FocusChangeTableCell.class);

	private final StringConverter<T> converter;
	private TextField textField;
	// Row and column of the running edit, and the text the field started with
	private TablePosition<S, T> editPosition;
	private String startText;
	// Set by Escape: the only way the typed text is dropped
	private boolean escapePressed;

	public FocusChangeTableCell(StringConverter<T> converter) {
		this.converter = converter;
	}

	/**
	 * Cell factory for a String column.
	 */
	public static <S> Callback<TableColumn<S, String>, TableCell<S, String>> forTableColumn() {
		return forTableColumn(new DefaultStringConverter());
	}

	/**
	 * Cell factory for a String column with the given converter.
	 */
	public static <S> Callback<TableColumn<S, String>, TableCell<S, String>> forTableColumn(
			final StringConverter<String> converter) {
		return column -> new FocusChangeTableCell<S, String>(converter);
	}

	@Override
	public void startEdit() {
		logger.traceEntry();
		if (isEditing() || getTableView() == null || getTableColumn() == null) {
			logger.traceExit();
			return;
		}
		// TableCell refuses the edit when the cell, the table or the column is not editable.
		super.startEdit();
		if (!isEditing()) {
			logger.traceExit();
			return;
		}
		if (textField == null) {
			textField = createTextField();
		}
		editPosition = new TablePosition<S, T>(getTableView(), getIndex(), getTableColumn());
		escapePressed = false;
		startText = itemText();
		textField.setText(startText);
		setText(null);
		setGraphic(textField);
		setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
		// The field's skin, which types the keys into it, is made now rather than at the next pulse: the
		// key that started the edit is typed right after it
		textField.applyCss();
		textField.selectAll();
		textField.requestFocus();
		logger.traceExit();
	}

	@Override
	public void commitEdit(T newValue) {
		logger.traceEntry();
		super.commitEdit(newValue);
		showText();
		logger.traceExit();
	}

	/**
	 * Escape cancels. Any other end of the edit commits the typed text when it differs from the
	 * text the edit started with: the focused cell moving to another cell (a click, the arrow keys)
	 * or the table editing another cell. A cell moved to another row while editing (scrolling)
	 * cancels too: the table goes on editing that row in another cell.
	 */
	@Override
	public void cancelEdit() {
		logger.traceEntry();
		if (!isEditing()) {
			logger.traceExit();
			return;
		}
		TablePosition<S, T> position = editPosition;
		TableView<S> table = getTableView();
		boolean keepText = !escapePressed && table != null && position != null && getIndex() == position.getRow();
		String typed = textField != null ? textField.getText() : null;
		super.cancelEdit();
		if (keepText && typed != null && !typed.equals(startText) && position.getRow() < table.getItems().size()) {
			T newValue = converter.fromString(typed);
			// The cell already left the editing state, so the event is fired on the column
			// directly, as TableCell.commitEdit would have done.
			Event.fireEvent(position.getTableColumn(), new TableColumn.CellEditEvent<S, T>(table, position,
					TableColumn.editCommitEvent(), newValue));
			updateItem(newValue, false);
		}
		showText();
		logger.traceExit();
	}

	@Override
	public void updateItem(T item, boolean empty) {
		super.updateItem(item, empty);
		if (empty) {
			setText(null);
			setGraphic(null);
		}
		else if (isEditing()) {
			if (textField != null) {
				textField.setText(itemText());
			}
			setText(null);
			setGraphic(textField);
		}
		else {
			setText(itemText());
			setGraphic(null);
		}
	}

	private TextField createTextField() {
		final TextField field = new TextField();
		// Enter commits the typed text.
		field.setOnAction(event -> {
			commitEdit(converter.fromString(field.getText()));
			event.consume();
		});
		// Escape drops the typed text.
		field.addEventFilter(KeyEvent.KEY_PRESSED, event -> {
			if (event.getCode() == KeyCode.ESCAPE) {
				escapePressed = true;
				cancelEdit();
				event.consume();
			}
		});
		// Focus moving elsewhere (another control, another window) commits the typed text.
		field.focusedProperty().addListener((observable, wasFocused, isFocused) -> {
			if (!isFocused) {
				commitTypedText();
			}
		});
		return field;
	}

	/**
	 * Commits the text of the field if this cell is still editing and the text was changed.
	 */
	private void commitTypedText() {
		if (isEditing() && textField != null && !textField.getText().equals(startText)) {
			commitEdit(converter.fromString(textField.getText()));
		}
	}

	private void showText() {
		setContentDisplay(ContentDisplay.TEXT_ONLY);
		setText(isEmpty() ? null : itemText());
		setGraphic(null);
	}

	private String itemText() {
		T item = getItem();
		if (converter != null) {
			return converter.toString(item);
		}
		return item == null ? "" : item.toString();
	}
}
