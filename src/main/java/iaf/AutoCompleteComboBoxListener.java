package iaf;

import javafx.application.Platform;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListView;
import javafx.scene.control.TableCell;
import javafx.scene.control.skin.ComboBoxListViewSkin;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.util.StringConverter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Keyboard completion for the combo box of a table cell. Typed characters select the first item
 * whose text starts with them (case ignored) and open the list; Backspace drops the last one.
 * Enter, or a click on an item of the list, commits the selected item to the cell; Escape cancels
 * the edit.
 */
public class AutoCompleteComboBoxListener<T> implements EventHandler<KeyEvent> {
	private static Logger logger = LogManager.getLogger(AutoCompleteComboBoxListener.class);

	private final ComboBox<T> comboBox;
	private final TableCell<?, T> cell;
	// The characters typed since the combo box was shown
	private final StringBuilder typedText = new StringBuilder();

	public AutoCompleteComboBoxListener(ComboBox<T> comboBox, TableCell<?, T> cell) {
		this.comboBox = comboBox;
		this.cell = cell;

		// The combo box is shown in the cell at each edit: it takes the keyboard focus, so typing
		// goes to it, and typing starts afresh.
		comboBox.sceneProperty().addListener((observable, oldScene, newScene) -> {
			typedText.setLength(0);
			if (newScene != null) {
				Platform.runLater(() -> comboBox.requestFocus());
			}
		});
		// A click on an item of the list commits it. The list exists once the skin is built.
		if (!listenToPopupList()) {
			comboBox.skinProperty().addListener((observable, oldSkin, newSkin) -> listenToPopupList());
		}
	}

	@Override
	public void handle(KeyEvent event) {
		if (event.getEventType() == KeyEvent.KEY_RELEASED) {
			if (event.getCode() == KeyCode.ENTER) {
				typedText.setLength(0);
				comboBox.hide();
				if (cell.isEditing()) {
					cell.commitEdit(comboBox.getValue());
				}
				event.consume();
			}
			else if (event.getCode() == KeyCode.ESCAPE) {
				typedText.setLength(0);
				comboBox.hide();
				cell.cancelEdit();
				event.consume();
			}
		}
		else if (event.getEventType() == KeyEvent.KEY_PRESSED) {
			if (event.getCode() == KeyCode.BACK_SPACE && typedText.length() > 0) {
				typedText.setLength(typedText.length() - 1);
				selectMatchingItem();
				event.consume();
			}
		}
		else if (event.getEventType() == KeyEvent.KEY_TYPED) {
			String character = event.getCharacter();
			// Control characters (Enter, Backspace, Escape, Tab) are not part of the text.
			if (character != null && character.length() == 1 && !Character.isISOControl(character.charAt(0))
					&& !event.isControlDown() && !event.isAltDown()) {
				typedText.append(character);
				// A character that no item continues with is dropped, so the typed text always
				// matches an item.
				if (!selectMatchingItem()) {
					typedText.setLength(typedText.length() - 1);
				}
				event.consume();
			}
		}
	}

	/**
	 * Selects the first item whose text starts with the typed text, ignoring case, and shows the
	 * list. Returns false when no item matches.
	 */
	private boolean selectMatchingItem() {
		logger.traceEntry();
		String prefix = typedText.toString().toLowerCase();
		if (prefix.isEmpty()) {
			return logger.traceExit(true);
		}
		StringConverter<T> converter = comboBox.getConverter();
		for (T item : comboBox.getItems()) {
			String text = converter != null ? converter.toString(item) : String.valueOf(item);
			if (text != null && text.toLowerCase().startsWith(prefix)) {
				comboBox.getSelectionModel().select(item);
				if (!comboBox.isShowing()) {
					comboBox.show();
				}
				ListView<T> list = getPopupList();
				if (list != null) {
					list.scrollTo(item);
				}
				return logger.traceExit(true);
			}
		}
		return logger.traceExit(false);
	}

	private boolean listenToPopupList() {
		ListView<T> list = getPopupList();
		if (list == null) {
			return false;
		}
		list.addEventHandler(MouseEvent.MOUSE_RELEASED, event -> {
			typedText.setLength(0);
			if (cell.isEditing()) {
				cell.commitEdit(comboBox.getValue());
			}
		});
		return true;
	}

	@SuppressWarnings("unchecked")
	private ListView<T> getPopupList() {
		if (comboBox.getSkin() instanceof ComboBoxListViewSkin) {
			Node content = ((ComboBoxListViewSkin<T>) comboBox.getSkin()).getPopupContent();
			if (content instanceof ListView) {
				return (ListView<T>) content;
			}
		}
		return null;
	}
}
