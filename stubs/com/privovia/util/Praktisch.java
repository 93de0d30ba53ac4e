/* Stand-in for the host application: its helpers. */
package com.privovia.util;

public class Praktisch {

	public static boolean isOSX() {
		return System.getProperty("os.name", "").toLowerCase().startsWith("mac");
	}
}
