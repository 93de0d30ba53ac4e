/* Stand-in for the host application: a patient's sex, type 0 unknown, 1 male, 2 female. */
package com.privovia.database;

public class Sex {

	private final int type;

	public Sex(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	@Override
	public String toString() {
		return type == 1 ? "männlich" : type == 2 ? "weiblich" : "unbekannt";
	}
}
