/*
 * Base cell renderer that lets subclasses replace cell values in the rows of two marked patients.
 * Callers supply the table model and the GDT and LiveECG patients through setters.
 * getTableCellRendererComponent passes each cell value through getValue, which subclasses override
 * using isGdtPatient and isLiveecgPatient. A row matches a marked patient when their pdbKeys are
 * equal.
 */
package com.privovia.hardware.ambulant.livetec.view.patient.util;

import com.privovia.database.Patient;
import com.privovia.padsy.PadsyDateFormat;
import com.privovia.util.table.PadsyTableCellRenderer;

import java.awt.Component;
import java.util.Date;
import java.util.Objects;

import javax.swing.JTable;

public class LiveecgSpecialRowCellRenderer extends PadsyTableCellRenderer{

	private static final long serialVersionUID = 2656520187959717547L;

	protected Patient gdtPatient = null;
	protected Patient liveecgPatient = null;
	/**
	 * Must be set before rendering whenever a marked patient is set, because the row checks read
	 * their patient from it.
	 */
	protected LiveecgAssistantPatientTableAdapter tableModel = null;
	
	
	@Override
	public void setValue(Object value){
		// Dates are formatted with PadsyDateFormat style 100.
		if (value instanceof Date){
			setText(PadsyDateFormat.format((Date)value, 100));
		}
		else{
			super.setValue(value);
		}
	}


	public void setGdtRow(Patient gdtPatient) {
		this.gdtPatient = gdtPatient;
	}
	
	public void setLiveecgRow(Patient liveecgPatient) {
		this.liveecgPatient = liveecgPatient;
	}


	public void setTableModel(LiveecgAssistantPatientTableAdapter tableModel) {
		this.tableModel = tableModel;
	}
	
	
	protected boolean isGdtPatient(int row){
		// getTableModelPatientAtRow runs only when gdtPatient is set. Objects.equals also counts
		// two null pdbKeys as equal.
		if ((gdtPatient != null) && Objects.equals(gdtPatient.getPdbKey(), getTableModelPatientAtRow(row).getPdbKey())){
			return true;
		}
		else{
			return false;
		}
	}
	
	
	protected boolean isLiveecgPatient(int row){
		if ((liveecgPatient != null) && Objects.equals(liveecgPatient.getPdbKey(), getTableModelPatientAtRow(row).getPdbKey())){
			return true;
		}
		else{
			return false;
		}
	}
	
	@Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            return super.getTableCellRendererComponent(table, getValue(row, value), isSelected, hasFocus, row, column);
    }
	
	/**
	 * Prüfe ob für aktuelle Patientenzeile ein besonderer Zellinhalt dargestellt werden muß 
	 * wenn ja liefere diesen Wert zurück und ansonsten den übergebenen Default Inhalt
	 */
	protected Object getValue(int row, Object defValue){
		return defValue;
	}
	
	protected Patient getTableModelPatientAtRow(int row){
    	// A row holding anything but a Patient throws ClassCastException here.
    	return (Patient)tableModel.getObjectAt(row);
	}

}
