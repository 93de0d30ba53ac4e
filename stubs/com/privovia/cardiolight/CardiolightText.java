/* Stand-in for the host application: the texts of its Holter module, kept with the host's texts. */
package com.privovia.cardiolight;

import com.privovia.padsy.PadsyText;

public class CardiolightText {

	public static String getText(String key) {
		return PadsyText.getText(key);
	}
}
