/* Stand-in for the host application: the titled border of its assistant's panels. */
package com.privovia.hardware.ambulant.assistent;

import javax.swing.border.TitledBorder;

public class AssistantBorder extends TitledBorder {

	private static final long serialVersionUID = 1L;

	public AssistantBorder(String title) {
		super(title);
	}
}
