/*
 * Holds one row of six text cells as JavaFX string properties, which can be read or written
 * through the named getters and setters or by column number. Rows are copied by building a new
 * instance from the current values: clone copies it unchanged and getNewObject replaces one cell.
 * Column numbers start at 1 in getNewObject and getColumnValue but at 0 in setColumnValue, so
 * callers must use the base each method expects.
 */
package iaf;

import javafx.beans.property.SimpleStringProperty;

public class TestStep implements Cloneable {
	
	private SimpleStringProperty Column1;
	private SimpleStringProperty Column2;
	private SimpleStringProperty Column3;
	private SimpleStringProperty Column4;
	private SimpleStringProperty Column5;
	private SimpleStringProperty Column6;

	TestStep(String column1, String column2, String column3, String column4,
			String column5, String column6) {
		this.Column1 = new SimpleStringProperty(column1);
		this.Column2 = new SimpleStringProperty(column2);
		this.Column3 = new SimpleStringProperty(column3);
		this.Column4 = new SimpleStringProperty(column4);
		this.Column5 = new SimpleStringProperty(column5);
		this.Column6 = new SimpleStringProperty(column6);

	}

	/**
	 * Returns a copy with one column changed and leaves this row untouched; colNum runs 1 to 6, so
	 * getNewObject(2, "x") replaces Column2, and any other number yields an unchanged copy.
	 */
	public TestStep getNewObject(int colNum, String colValue) {

		TestStep newStep = new TestStep(getColumn1(), getColumn2(),
				getColumn3(), getColumn4(), getColumn5(), getColumn6());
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
		}

		return newStep;

	}

	/**
	 * Builds a fresh instance with new property objects instead of calling super.clone, so
	 * listeners or bindings on this row's properties are not carried over;
	 * CloneNotSupportedException is never thrown here.
	 */
	@Override
	public TestStep clone() throws CloneNotSupportedException {

		return (new TestStep(getColumn1(), getColumn2(), getColumn3(),
				getColumn4(), getColumn5(), getColumn6()));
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

	/**
	 * Zero-based: 0 sets Column1 and 5 sets Column6, and any other number changes nothing.
	 */
	public void setColumnValue(int colNum, String columnValue) {
		switch (colNum) {
		case 0:
			this.Column1.set(columnValue);
			break;
		case 1:
			this.Column2.set(columnValue);
			break;
		case 2:
			this.Column3.set(columnValue);
			break;
		case 3:
			this.Column4.set(columnValue);
			break;
		case 4:
			this.Column5.set(columnValue);
			break;
		case 5:
			this.Column6.set(columnValue);
			break;

		}
	}

	/**
	 * Equality is identity, so this is true only when obj is this very instance, and two rows with
	 * identical values are unequal; list lookups such as indexOf or remove therefore match a row
	 * only by reference.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj != null) {
			if (obj.getClass() == this.getClass()) {
				if (obj == this) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	public int getColumnSize() {
		return 6;
	}

	/**
	 * One-based: 1 returns Column1 and 6 returns Column6; any other number, including 0, returns
	 * an empty string rather than null.
	 */
	public String getColumnValue(int colNum) {
		String val;
		switch (colNum) {
		case 1:
			val = this.Column1.get();
			break;
		case 2:
			val = this.Column2.get();
			break;
		case 3:
			val = this.Column3.get();
			break;
		case 4:
			val = this.Column4.get();
			break;
		case 5:
			val = this.Column5.get();
			break;
		case 6:
			val = this.Column6.get();
			break;
		default:
			val = "";

		}

		return val;
	}
	
	/**
	 * Column6 is not consulted. The result is true when columns 1 to 5 are all null, or all
	 * non-null and blank after trim; a mix such as Column1 null and Column2 " " returns false.
	 */
	public boolean isEmpty(){
		
		if(this.Column1.get()==null && this.Column2.get()==null && this.Column3.get()==null && this.Column4.get()==null && this.Column5.get()==null){
			return true;
		}else if(this.Column1.get()!=null && this.Column1.get().trim().isEmpty() && this.Column2.get()!=null && this.Column2.get().trim().isEmpty() && this.Column3.get()!=null && this.Column3.get().trim().isEmpty() && this.Column4.get()!=null && this.Column4.get().trim().isEmpty() && this.Column5.get()!=null && this.Column5.get().trim().isEmpty()){
			return true;
		}else{
			return false;
		}
		
	}
	
}
