/* Stand-in for the host application: an installed application module (type only). */
package com.privovia.software;

public class Anwendung {

	public SoftwareInfo getSoftwareInfo() {
		return new SoftwareInfo("", "");
	}
}
