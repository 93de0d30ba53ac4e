/* Stand-in for the host application: the title bar of its undecorated windows. */
package com.privovia.graphics;

import com.privovia.database.Patient;
import com.privovia.padsy.PadsyDateFormat;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class PadsyFrameTitle extends JPanel {

	private static final long serialVersionUID = 1L;

	private final JLabel titleLabel = new JLabel();
	private final JLabel patientLabel = new JLabel();

	public PadsyFrameTitle(Window window) {
		super(new BorderLayout());
		setBackground(new Color(0x33, 0x66, 0x99));
		setBorder(BorderFactory.createEmptyBorder(6, 10, 6, 10));
		titleLabel.setForeground(Color.WHITE);
		titleLabel.setFont(PadsyFont.getBoldFont(15f));
		patientLabel.setForeground(Color.WHITE);
		add(titleLabel, BorderLayout.WEST);
		add(patientLabel, BorderLayout.EAST);
	}

	public void setTitle(Icon icon, String title) {
		titleLabel.setIcon(icon);
		titleLabel.setText(title);
	}

	public void setPatient(Patient patient) {
		patientLabel.setText(patient == null ? "" : patient.getLastname() + ", " + patient.getFirstname()
				+ " " + PadsyDateFormat.format(patient.getBirthdate()));
	}
}
