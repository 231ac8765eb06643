/*
 * Plain data holder for an ID string, an instrument ID string and an integer quantity (0 until
 * set), each with its own getter and setter.
 */
package iaf;

public class Temp_InputPojo2 {

	private String ID;
	private String Instrument_ID;
	private int Quantity;

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public String getInstrument_ID() {
		return Instrument_ID;
	}

	public void setInstrument_ID(String instrument_ID) {
		Instrument_ID = instrument_ID;
	}

	public int getQuantity() {
		return Quantity;
	}

	public void setQuantity(int quantity) {
		Quantity = quantity;
	}

}
