/* Stand-in for the host application: a dialog of its assistant. The constructor neither packs nor shows it;
 * shown without pack(), it is packed then. */
package com.privovia.hardware.ambulant.assistent;

import java.awt.BorderLayout;
import java.awt.Window;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class AssistantDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private JPanel mainPanel;

	public AssistantDialog(Window owner, Icon icon, String title, boolean modal) {
		super(owner, title, modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
	}

	public JPanel getMainPanel() {
		if (mainPanel == null) {
			mainPanel = new JPanel();
			getContentPane().add(mainPanel, BorderLayout.CENTER);
		}
		return mainPanel;
	}

	@Override
	public void setVisible(boolean visible) {
		if (visible && getWidth() == 0) {
			pack();
			setSize(Math.max(getWidth(), 700), Math.max(getHeight(), 420));
			setLocationRelativeTo(null);
		}
		super.setVisible(visible);
	}
}
