/* Stand-in for the host application: the window of its device assistant. */
package com.privovia.hardware.ambulant.assistent;

import javax.swing.JFrame;

public class AssistantFrame extends JFrame {

	private static final long serialVersionUID = 1L;

	public AssistantFrame(String title) {
		super(title);
	}
}
