/* Stand-in for the host application: a panel of its assistant. */
package com.privovia.hardware.ambulant.assistent;

import javax.swing.JPanel;

public class AssistantPanel extends JPanel {

	private static final long serialVersionUID = 1L;
}
