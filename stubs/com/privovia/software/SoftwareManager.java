/* Stand-in for the host application: its installed software (plain: the stand-in itself, no modules). */
package com.privovia.software;

public class SoftwareManager {

	private static final SoftwareManager INSTANCE = new SoftwareManager();

	public static SoftwareManager getInstance() {
		return INSTANCE;
	}

	public SoftwareInfo getPadsySoftwareInfo() {
		return new SoftwareInfo("Host stand-in", "1.0");
	}

	public Anwendung[] getAnwendungen() {
		return new Anwendung[0];
	}
}
