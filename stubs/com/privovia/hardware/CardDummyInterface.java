/* Stand-in for the host application: the card reader as an interface, its reading and writing
 * shown by the host (plain). */
package com.privovia.hardware;

public class CardDummyInterface extends Interface {

	public CardDummyInterface(String driveName, String title) {
	}

	public void setReading(boolean reading) {
	}

	public void setWriting(boolean writing) {
	}
}
