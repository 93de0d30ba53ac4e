/*
 * Builds patient match lists from the database. getMatchPatients picks a filter from the given
 * patient and queries the database of the PadsyServerConnection singleton.
 * addPatientsByPatientIdOrGdtIdToMatchPatientList appends GDT matches to a list the caller already
 * holds. Both log a database failure and rethrow it wrapped in a RuntimeException.
 */
package com.privovia.hardware.ambulant.livetec.view.patient.util;

import com.privovia.database.DatabaseException;
import com.privovia.database.GdtPatientFilter;
import com.privovia.database.PadsyDatabase;
import com.privovia.database.Patient;
import com.privovia.database.PatientIdFilter;
import com.privovia.database.PatientIgnoreCaseFilter;
import com.privovia.database.RecordFilter;
import com.privovia.padsy.PadsyServerConnection;
import com.privovia.padsy.ServerConnection;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class LiveecgDbPatientSelect {
	
	private static final Logger logger = Logger.getLogger(LiveecgDbPatientSelect.class.getName());
	
	public static List<Patient> getMatchPatients(Patient patient){
		List<Patient> matchPatientList = new ArrayList<Patient>();
		String patientId = patient.getPdbKey();
		
		try {
			ServerConnection padsyServerConnection = PadsyServerConnection.getInstance();
			
			PadsyDatabase padsyDatabase = padsyServerConnection.getPadsyDatabase();
			
			RecordFilter filter = null;
			
    		// A patient named Default Default, in any letter case, is matched by patient ID alone.
    		// Any other patient is matched by last name, first name and birthdate, ignoring case.
    		// Null names throw here and end in the RuntimeException below.
    		if (patient.getLastname().equalsIgnoreCase("Default") && patient.getFirstname().equalsIgnoreCase("Default")){
    			filter = new PatientIdFilter(patient.getPatientId());
    		}
    		else{
    			filter = new PatientIgnoreCaseFilter(patient.getLastname(), patient.getFirstname(), patient.getBirthdate());
    		}
    		
    		matchPatientList = padsyDatabase.getPatients(filter, true);
        	
		}catch (Exception e) {
			String errmsg = "Fehler bei Patientensuche im Datenbank mit PatientId<"+patientId+">\n";
			logger.severe(errmsg);
			throw new RuntimeException(errmsg,e);
		}
		
		return matchPatientList;
	}
	
	public static List<Patient> addPatientsByPatientIdOrGdtIdToMatchPatientList(PadsyDatabase padsyDatabase,
																				String patientId, 
																				String gdtId,
																				List<Patient> patientList){
		
		// A null or empty patientId returns the list untouched. Otherwise the given list itself is
		// extended and returned.
		if((patientId == null) || (patientId.length() == 0)){
			return patientList;
		}

		try {
			RecordFilter filter = new GdtPatientFilter(patientId);
			
    		List<Patient> gdtList = padsyDatabase.getPatients(filter, true);
    		patientList.addAll(gdtList);
        	
		}catch (DatabaseException e) {
			String errmsg = "Fehler bei Patientensuche im Datenbank mit PatientId<"+patientId+">\n";
			logger.severe(errmsg);
			throw new RuntimeException(errmsg,e);
		}
		
		return patientList;
	}

}
