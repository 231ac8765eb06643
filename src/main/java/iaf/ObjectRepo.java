/*
 * A row of seven string cells, each held in its own JavaFX string property, with copying and
 * index-based access. getNewObject and getColumnValue take 1-based column numbers, while
 * setColumnValue takes 0-based ones; any number out of range changes nothing or returns "".
 */
package iaf;

import javafx.beans.property.SimpleStringProperty;

public class ObjectRepo implements Cloneable {

	private SimpleStringProperty Column1;
	private SimpleStringProperty Column2;
	private SimpleStringProperty Column3;
	private SimpleStringProperty Column4;
	private SimpleStringProperty Column5;
	private SimpleStringProperty Column6;
	private SimpleStringProperty Column7;

	ObjectRepo(String column1, String column2, String column3, String column4, String column5, String column6,
			String column7) {

		this.Column1 = new SimpleStringProperty(column1);
		this.Column2 = new SimpleStringProperty(column2);
		this.Column3 = new SimpleStringProperty(column3);
		this.Column4 = new SimpleStringProperty(column4);
		this.Column5 = new SimpleStringProperty(column5);
		this.Column6 = new SimpleStringProperty(column6);
		this.Column7 = new SimpleStringProperty(column7);
	}

	/**
	 * Returns a copy with one column replaced and leaves this row unchanged; for example,
	 * getNewObject(3, "x") gives a copy whose Column3 is "x", and any number outside 1 to 7 gives
	 * a plain copy.
	 */
	public ObjectRepo getNewObject(int colNum, String colValue) {

		ObjectRepo newStep = new ObjectRepo(getColumn1(), getColumn2(), getColumn3(), getColumn4(), getColumn5(),
				getColumn6(), getColumn7());

		switch (colNum) {

		case 1:
			newStep.setColumn1(colValue);
			break;
		case 2:
			newStep.setColumn2(colValue);
			break;
		case 3:
			newStep.setColumn3(colValue);
			break;
		case 4:
			newStep.setColumn4(colValue);
			break;
		case 5:
			newStep.setColumn5(colValue);
			break;
		case 6:
			newStep.setColumn6(colValue);
			break;
		case 7:
			newStep.setColumn7(colValue);
			break;
		}

		return newStep;
	}

	/**
	 * Builds new property objects from the current values, so later changes to the copy do not
	 * reach this row.
	 */
	public ObjectRepo clone() throws CloneNotSupportedException {

		return new ObjectRepo(getColumn1(), getColumn2(), getColumn3(), getColumn4(), getColumn5(), getColumn6(),
				getColumn7());

	}

	public String getColumn1() {
		return Column1.get();
	}

	public void setColumn1(String column1) {
		this.Column1.set(column1);
	}

	public String getColumn2() {
		return Column2.get();
	}

	public void setColumn2(String column2) {
		this.Column2.set(column2);
	}

	public String getColumn3() {
		return Column3.get();
	}

	public void setColumn3(String column3) {
		this.Column3.set(column3);
	}

	public String getColumn4() {
		return Column4.get();
	}

	public void setColumn4(String column4) {
		this.Column4.set(column4);
	}

	public String getColumn5() {
		return Column5.get();
	}

	public void setColumn5(String column5) {
		this.Column5.set(column5);
	}

	public String getColumn6() {
		return Column6.get();
	}

	public void setColumn6(String column6) {
		this.Column6.set(column6);
	}

	public String getColumn7() {
		return Column7.get();
	}

	public void setColumn7(String column7) {
		this.Column7.set(column7);
	}

	/**
	 * 0-based: setColumnValue(0, "a") sets Column1 and setColumnValue(6, "a") sets Column7; other
	 * numbers do nothing.
	 */
	public void setColumnValue(int colNum, String columnValue) {

		switch (colNum) {

		case 0:
			Column1.set(columnValue);
			break;
		case 1:
			Column2.set(columnValue);
			break;
		case 2:
			Column3.set(columnValue);
			break;
		case 3:
			Column4.set(columnValue);
			break;
		case 4:
			Column5.set(columnValue);
			break;
		case 5:
			Column6.set(columnValue);
			break;
		case 6:
			Column7.set(columnValue);
			break;
		}
	}

	/**
	 * Matches the seven Column fields.
	 */
	public int getColumnSize() {
		return 7;
	}

	/**
	 * True only for this same instance; two rows with equal text are not equal.
	 */
	public boolean equals(Object obj) {

		if ((obj != null) && (obj.getClass() == getClass()) && (obj==this))
			return true;
		else
			return false;
	}

	public String toString() {

		// Concatenates the property objects themselves, so each part shows the property's own
		// toString rather than the bare value.
		return "ObjectRepo [Column1=" + Column1 + ", Column2=" + Column2 + ", Column3=" + Column3 + ", Column4="
				+ Column4 + ", Column5=" + Column5 + ", Column6=" + Column6 + ", Column7=" + Column7 + "]";
	}

	/**
	 * 1-based: getColumnValue(1) reads Column1, and any number outside 1 to 7 returns "".
	 */
	public String getColumnValue(final int colNum) {

		String columnvalue = "";

		switch (colNum) {

		case 1:
			columnvalue = Column1.get();
			break;
		case 2:
			columnvalue = Column2.get();
			break;
		case 3:
			columnvalue = Column3.get();
			break;
		case 4:
			columnvalue = Column4.get();
			break;
		case 5:
			columnvalue = Column5.get();
			break;
		case 6:
			columnvalue = Column6.get();
			break;
		case 7:
			columnvalue = Column7.get();
			break;
		}
		return columnvalue;
	}
}
