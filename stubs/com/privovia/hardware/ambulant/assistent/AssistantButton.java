/* Stand-in for the host application: a button of its assistant. */
package com.privovia.hardware.ambulant.assistent;

import javax.swing.Action;
import javax.swing.JButton;

public class AssistantButton extends JButton {

	private static final long serialVersionUID = 1L;

	public AssistantButton(int size, Action action) {
		super(action);
	}
}
