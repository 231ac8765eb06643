/*
 * Holds one key/value pair, each part in its own JavaFX string property, with plain get and set
 * access to the current texts.
 */
package iaf;

import javafx.beans.property.SimpleStringProperty;

public class PropertyTable {

	PropertyTable(String key, String value) {

		this.Key = new SimpleStringProperty(key);
		this.Value = new SimpleStringProperty(value);
	}

	public String getKey() {
		return Key.get();
	}

	public void setKey(String key) {
		Key.set(key);
	}

	public String getValue() {
		return Value.get();
	}

	public void setValue(final String value) {
		Value.set(value);
	}

	private SimpleStringProperty Key;
	private SimpleStringProperty Value;

	public String toString() {
		return "PropertyTable [Key=" + Key + ", Value=" + Value + "]";
	}
}
