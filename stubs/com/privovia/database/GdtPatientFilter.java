/* Stand-in for the host application: patients by GDT number. */
package com.privovia.database;

public class GdtPatientFilter implements RecordFilter {

	private final String gdtPatientNr;

	public GdtPatientFilter(String gdtPatientNr) {
		this.gdtPatientNr = gdtPatientNr;
	}

	public boolean accept(Record record) {
		return gdtPatientNr != null && gdtPatientNr.equals(((Patient) record).getGdtPatientNr());
	}
}
