/* Stand-in for the host application: patients by patient id. */
package com.privovia.database;

public class PatientIdFilter implements RecordFilter {

	private final String patientId;

	public PatientIdFilter(String patientId) {
		this.patientId = patientId;
	}

	public boolean accept(Record record) {
		return patientId != null && patientId.equals(((Patient) record).getPatientId());
	}
}
