/* Stand-in for the host application: the patient stored on a recorder. */
package com.privovia.hardware.ambulant;

import com.privovia.database.Patient;

import java.util.Date;

public class PatientInfo {

	private final String patientId;
	private final String firstname;
	private final String lastname;
	private final Date birthdate;

	public PatientInfo(String patientId, String firstname, String lastname, Date birthdate) {
		this.patientId = patientId;
		this.firstname = firstname;
		this.lastname = lastname;
		this.birthdate = birthdate;
	}

	public Patient getPatient() {
		Patient patient = new Patient(firstname, lastname, birthdate);
		patient.setPatientId(patientId);
		return patient;
	}
}
