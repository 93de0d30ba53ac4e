/* Stand-in for the host application: the cell renderer of its tables (plain). */
package com.privovia.util.table;

import javax.swing.table.DefaultTableCellRenderer;

public class PadsyTableCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;
}
