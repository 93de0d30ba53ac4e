/* Stand-in for the host application: renders a time of day as HH:mm:ss. */
package com.privovia.util.table;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.table.DefaultTableCellRenderer;

public class TimeRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;

	@Override
	protected void setValue(Object value) {
		setText(value instanceof Date ? new SimpleDateFormat("HH:mm:ss").format((Date) value) : "");
	}
}
