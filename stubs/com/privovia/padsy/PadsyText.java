/* Stand-in for the host application: its texts, read from PadsyText.properties beside this class. */
package com.privovia.padsy;

import com.privovia.hardware.DriverBundle;

public class PadsyText {

	private static final DriverBundle TEXT = new DriverBundle(PadsyText.class);

	public static String getText(String key) {
		return TEXT.getText(key);
	}

	public static String getFormattedText(String key, Object... args) {
		return TEXT.getFormattedText(key, args);
	}
}
