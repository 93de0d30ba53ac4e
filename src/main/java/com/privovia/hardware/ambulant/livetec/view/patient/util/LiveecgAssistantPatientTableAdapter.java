/*
 * Lets the assistant's patient table select a patient before that patient's row exists. If the
 * patient already has a row, selectPatient selects it at once. Otherwise the patient waits in
 * newPatient, and the addRecord override selects it when an equal Patient record is added.
 */
package com.privovia.hardware.ambulant.livetec.view.patient.util;

import com.privovia.database.DatabaseException;
import com.privovia.database.PadsyDatabase;
import com.privovia.database.Patient;
import com.privovia.database.Record;
import com.privovia.padsy.PadsyProperties;

import java.util.ArrayList;

public class LiveecgAssistantPatientTableAdapter extends LiveecgPatientTableAdapter{
	
	/**
	 * Holds the pending selection. Only one patient waits at a time, and each selectPatient call
	 * either replaces it or clears it.
	 */
	Patient newPatient = null;
	
	public LiveecgAssistantPatientTableAdapter(PadsyDatabase padsyDB, PadsyProperties padsyProperties, String propertyName) throws DatabaseException {
		super(padsyDB, padsyProperties, new int[] {3, 2, 4, 13, 1, 19}, propertyName);
	}

	public LiveecgAssistantPatientTableAdapter(PadsyDatabase padsyDB, PadsyProperties padsyProperties, int[] columns, String propertyName) throws DatabaseException {
		super(padsyDB, padsyProperties, columns, propertyName);
	}
	
	
	public void selectPatient(Patient patient){
		if (getRowIndex(patient) == -1){
			newPatient = patient;
		}
		else{
			selectNewPatient(patient);
			newPatient = null;
		}
	}


	private void selectNewPatient(Patient patient) {
		ArrayList<Patient> selectList = new ArrayList<>();
		selectList.add(patient);
		setSelectedObjects(selectList);
	}
	
	
	@Override
    protected void addRecord(Record record){
		super.addRecord(record);
		// super.addRecord runs first so that the row exists by the time it is selected.
		if ((newPatient != null) && (record instanceof Patient) && record.equals(newPatient)){
			selectNewPatient(newPatient);
			newPatient = null;
		}
	}

}
