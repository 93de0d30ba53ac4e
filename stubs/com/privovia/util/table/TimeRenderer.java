/* Stand-in for the host application: renders a time of day as HH:mm:ss in the table's colours. */
package com.privovia.util.table;

import java.awt.Component;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class TimeRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		// colours set for an earlier cell do not carry over
		setBackground(null);
		setForeground(null);
		return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
	}

	@Override
	protected void setValue(Object value) {
		setText(value instanceof Date ? new SimpleDateFormat("HH:mm:ss").format((Date) value) : "");
	}
}
