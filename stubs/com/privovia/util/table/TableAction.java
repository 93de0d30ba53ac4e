/* Stand-in for the host application: an action of a table, enabled only while rows are selected. */
package com.privovia.util.table;

import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Icon;

public abstract class TableAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	public TableAction(String name, Icon icon, String toolTip, boolean enabled) {
		super(name, icon);
		putValue(SHORT_DESCRIPTION, toolTip);
		setEnabled(enabled);
	}

	public void selectionChanged(ArrayList records) {
		setEnabled(records != null && !records.isEmpty());
	}

	public void objectModified(Object record) {
	}
}
