/* Stand-in for the host application: the form for a patient's data. */
package com.privovia.graphics;

import com.privovia.database.PadsyDatabase;
import com.privovia.database.Patient;
import com.privovia.database.Sex;
import com.privovia.padsy.PadsyDateFormat;
import com.privovia.padsy.PadsyException;
import com.privovia.util.textblocks.TextBlockManager;

import java.awt.Frame;
import java.awt.GridLayout;
import java.text.ParseException;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class PatientEditView extends JPanel {

	private static final long serialVersionUID = 1L;

	private final JTextField lastname = new JTextField(20);
	private final JTextField firstname = new JTextField(20);
	private final JTextField birthdate = new JTextField(10);
	private final JTextField patientId = new JTextField(10);
	private final JComboBox<String> sex = new JComboBox<String>(new String[] { "unbekannt", "männlich", "weiblich" });

	public PatientEditView(TextBlockManager textBlockManager) {
		super(new GridLayout(0, 2, 8, 8));
		lastname.setName("lastname");
		firstname.setName("firstname");
		birthdate.setName("birthdate");
		patientId.setName("patientId");
		add(new JLabel("Nachname"));
		add(lastname);
		add(new JLabel("Vorname"));
		add(firstname);
		add(new JLabel("Geburtsdatum (TT.MM.JJJJ)"));
		add(birthdate);
		add(new JLabel("Patienten-ID"));
		add(patientId);
		add(new JLabel("Geschlecht"));
		add(sex);
	}

	public void empty() {
		lastname.setText("");
		firstname.setText("");
		birthdate.setText("");
		patientId.setText("");
		sex.setSelectedIndex(0);
	}

	public void grabDefaultFocus() {
		lastname.requestFocusInWindow();
	}

	/** Fills the patient from the form; false on an empty name or a bad birth date. */
	public boolean testPatient(Patient patient, Patient oldPatient, PadsyDatabase padsyDatabase, Frame frame,
			boolean isNew) throws PadsyException {
		if (lastname.getText().trim().isEmpty() || firstname.getText().trim().isEmpty()) {
			return false;
		}
		try {
			patient.setBirthdate(PadsyDateFormat.parse(birthdate.getText().trim()));
		} catch (ParseException e) {
			return false;
		}
		patient.setLastname(lastname.getText().trim());
		patient.setFirstname(firstname.getText().trim());
		patient.setPatientId(patientId.getText().trim().isEmpty() ? null : patientId.getText().trim());
		patient.setSex(new Sex(sex.getSelectedIndex()));
		return true;
	}
}
