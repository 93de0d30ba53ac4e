/*
 * Shows GDT in the GDT patient's row, LIVEECG in the LiveECG patient's row and an empty cell
 * elsewhere. A row that matches both shows GDT.
 */
package com.privovia.hardware.ambulant.livetec.view.patient.util;

public class LiveecgRowColTypeRenderer extends LiveecgSpecialRowCellRenderer{

	private static final long serialVersionUID = 5793883242955509917L;

	@Override
	protected Object getValue(int row, Object defValue) {
		
		if (isGdtPatient(row)){
			return "GDT";
		}
		else if (isLiveecgPatient(row)){
			return "LIVEECG";
		}
		
		return "";
	}

}
