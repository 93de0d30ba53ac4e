/* Stand-in for the host application: the colours of its tables (plain). */
package com.privovia.util.table;

import java.awt.Color;

public class SortedTableModel {

	public static final Color BACKGROUND_SELCTED_COLOR = new Color(0x33, 0x66, 0x99);
	public static final Color BACKGROUND_NORMAL_COLOR_1 = new Color(0xf0, 0xf0, 0xf0);
	public static final Color BACKGROUND_NORMAL_COLOR_2 = Color.WHITE;
}
