/* Stand-in for the host application: its fonts. */
package com.privovia.graphics;

import java.awt.Font;

public class PadsyFont {

	public static Font getBoldFont(float size) {
		return new Font(Font.SANS_SERIF, Font.BOLD, 1).deriveFont(size);
	}

	public static Font getPlainFont(float size) {
		return new Font(Font.SANS_SERIF, Font.PLAIN, 1).deriveFont(size);
	}
}
