/* Stand-in for the host application: its table layout, handing on to Clearthought's TableLayout. */
package com.privovia.graphics;

public class TableLayout extends info.clearthought.layout.TableLayout {

	private static final long serialVersionUID = 1L;

	public TableLayout(double[][] sizes) {
		super(sizes);
	}

	public TableLayout(double[] columns, double[] rows) {
		super(columns, rows);
	}
}
