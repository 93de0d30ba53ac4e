/* Stand-in for the host application: a patient of its database. */
package com.privovia.database;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

public class Patient extends Record {

	private static final Logger logger = Logger.getLogger(Patient.class.getName());

	private String firstname;
	private String lastname;
	private Date birthdate;
	private String patientId;
	private String gdtPatientNr;
	private Sex sex = new Sex(0);
	private String pacer;
	private final Map<String, String> attributes = new HashMap<String, String>();

	public Patient() {
	}

	public Patient(String firstname, String lastname, Date birthdate) {
		this.firstname = firstname;
		this.lastname = lastname;
		this.birthdate = birthdate;
	}

	public String getFirstname() {
		return firstname;
	}

	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}

	public String getLastname() {
		return lastname;
	}

	public void setLastname(String lastname) {
		this.lastname = lastname;
	}

	public Date getBirthdate() {
		return birthdate;
	}

	public void setBirthdate(Date birthdate) {
		this.birthdate = birthdate;
	}

	public String getPatientId() {
		return patientId;
	}

	public void setPatientId(String patientId) {
		this.patientId = patientId;
	}

	public String getGdtPatientNr() {
		return gdtPatientNr;
	}

	public void setGdtPatientNr(String gdtPatientNr) {
		this.gdtPatientNr = gdtPatientNr;
	}

	public Sex getSex() {
		return sex;
	}

	public void setSex(Sex sex) {
		this.sex = sex;
	}

	/** Takes effect in the database when the handle's record is closed. */
	public void setSex(Sex sex, DatabaseHandle handle) {
		this.sex = sex;
	}

	public String getPacer() {
		return pacer;
	}

	public void setPacer(String pacer) {
		this.pacer = pacer;
	}

	public void putAttribute(String key, String value) {
		attributes.put(key, value);
	}

	/** The patient id where there is one, else "PDB-" and the record id. */
	public String getPdbKey() {
		return patientId != null && patientId.length() > 0 ? patientId : "PDB-" + getRecordID();
	}

	public void logPatient(String action) {
		logger.info("Patient " + action + ": " + getPdbKey() + " " + lastname + ", " + firstname);
	}
}
