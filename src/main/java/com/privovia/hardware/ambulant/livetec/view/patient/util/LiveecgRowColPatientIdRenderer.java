/*
 * In the marked LiveECG patient's row, shows that patient's ID, or its pdbKey when the ID is null
 * or empty. Other rows keep the model value.
 */
package com.privovia.hardware.ambulant.livetec.view.patient.util;

public class LiveecgRowColPatientIdRenderer extends LiveecgSpecialRowCellRenderer{

	private static final long serialVersionUID = 6264930039288542292L;

	@Override
	protected Object getValue(int row, Object defValue) {
		
		if (isLiveecgPatient(row)){
			return ((liveecgPatient.getPatientId() != null) && (liveecgPatient.getPatientId().length() > 0)) ? liveecgPatient.getPatientId() : liveecgPatient.getPdbKey();
		}
		
		return defValue;
	}

}
