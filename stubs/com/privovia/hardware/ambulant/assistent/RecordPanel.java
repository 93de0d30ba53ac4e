/* Stand-in for the host application: the assistant's summary of the record. Component 0 is a panel whose
 * component 0 holds the start label at index 1 and whose component 1 holds the duration label
 * at index 1. */
package com.privovia.hardware.ambulant.assistent;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class RecordPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private final JLabel startLabel = new JLabel("-");
	private final JLabel durationLabel = new JLabel("-");

	public RecordPanel() {
		super(new BorderLayout());
		JPanel applicationPanel = new JPanel(new GridLayout(2, 1));
		applicationPanel.add(row("Start:", startLabel));
		applicationPanel.add(row("Dauer:", durationLabel));
		add(applicationPanel, BorderLayout.CENTER);
	}

	private static JPanel row(String title, JLabel value) {
		JPanel row = new JPanel(new FlowLayout(FlowLayout.LEFT));
		row.add(new JLabel(title));
		row.add(value);
		return row;
	}

	public String getStartText() {
		return startLabel.getText();
	}

	public String getDurationText() {
		return durationLabel.getText();
	}
}
