/* Stand-in for the host application: the card reader as an interface, showing reading and writing. */
package com.privovia.hardware;

public class CardDummyInterface extends Interface {

	private final String driveName;
	private final String title;
	private boolean reading;
	private boolean writing;

	public CardDummyInterface(String driveName, String title) {
		this.driveName = driveName;
		this.title = title;
	}

	public void setReading(boolean reading) {
		this.reading = reading;
	}

	public void setWriting(boolean writing) {
		this.writing = writing;
	}

	@Override
	public String toString() {
		return title + " " + driveName + (reading ? " lesen" : "") + (writing ? " schreiben" : "");
	}
}
