/* Stand-in for the host application: a named set of ECG leads. */
package com.privovia.ecg.ableitung;

public class AbleitungsSystem {

	private final String name;
	private final Ableitung[] ableitungen;

	public AbleitungsSystem(String name, Ableitung[] ableitungen) {
		this.name = name;
		this.ableitungen = ableitungen;
	}

	public int getAbleitungsAnzahl() {
		return ableitungen.length;
	}

	@Override
	public String toString() {
		return name;
	}
}
