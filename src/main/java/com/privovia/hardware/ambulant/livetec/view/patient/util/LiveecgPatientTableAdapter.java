/*
 * Patient table adapter whose rows come from a supplied list instead of an initial load.
 * initTableData installs an empty list, and setPatients replaces the data.
 */
package com.privovia.hardware.ambulant.livetec.view.patient.util;

import com.privovia.database.DatabaseException;
import com.privovia.database.PadsyDatabase;
import com.privovia.database.Patient;
import com.privovia.database.PatientTableAdapter;
import com.privovia.padsy.PadsyProperties;

import java.util.ArrayList;
import java.util.List;

public class LiveecgPatientTableAdapter extends PatientTableAdapter{

	public LiveecgPatientTableAdapter(PadsyDatabase padsyDB, PadsyProperties padsyProperties, int[] columns, String propertyName) throws DatabaseException {
		super(padsyDB, padsyProperties, columns, propertyName);
	}

	protected void initTableData() throws DatabaseException{
		ArrayList<Patient> buffData = new ArrayList<Patient>();
		setData(buffData);
	}
	
	
	public void setPatients(List<Patient> patients){
		// patients must be an ArrayList, because any other List type throws ClassCastException at
		// this cast.
		setData((ArrayList<Patient>)patients);
	}

}
