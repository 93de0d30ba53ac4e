/* Stand-in for the host application: patients by last name, first name and birth date, case ignored. */
package com.privovia.database;

import com.privovia.padsy.PadsyDateFormat;

import java.util.Date;

public class PatientIgnoreCaseFilter implements RecordFilter {

	private final String lastname;
	private final String firstname;
	private final Date birthdate;

	public PatientIgnoreCaseFilter(String lastname, String firstname, Date birthdate) {
		this.lastname = lastname;
		this.firstname = firstname;
		this.birthdate = birthdate;
	}

	public boolean accept(Record record) {
		Patient patient = (Patient) record;
		return lastname != null && lastname.equalsIgnoreCase(patient.getLastname())
				&& firstname != null && firstname.equalsIgnoreCase(patient.getFirstname())
				&& PadsyDateFormat.format(birthdate).equals(PadsyDateFormat.format(patient.getBirthdate()));
	}
}
