/*
 * Presents a list of recordings as a Swing table, one row per entry, with columns addressed by the
 * REC_ constants. Reads go straight to the entry getters. Only the start date and start time cells
 * of error-free rows accept edits, which are written back into the entry. The error column exists
 * only while some entry carries an error text, so the column count is recomputed from the list on
 * every call.
 */
package com.privovia.hardware.ambulant.livetec.model;

import com.privovia.hardware.DriverBundle;
import com.privovia.hardware.ambulant.livetec.LiveecgDeviceDriver;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Special table model for holter recording queue.
 * 
 */
public class LiveecgRecordingTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 8203425380857072060L;

	/**
	 * Column indices follow the order of columnNames and columnClass; REC_ERROR must stay last
	 * because getColumnCount hides the final column.
	 */
	public static final int REC_POS = 0;
	public static final int REC_STARTDATE = 1;
	public static final int REC_STARTTIME = 2;
	public static final int REC_LENGTH = 3;
	public static final int REC_SLICES = 4;
	public static final int REC_ERROR = 5;

	/**
	 * Declared before columnNames because field initializers run in textual order and columnNames
	 * reads this bundle.
	 */
	DriverBundle driverBundle = LiveecgDeviceDriver.DRIVER_TEXT;

	List<LiveecgRecording> recordingList = new ArrayList<LiveecgRecording>();

	private final String[] columnNames = new String[] {
			driverBundle.getText("device.holter.livetec.recordings.pos"),
			driverBundle.getText("device.holter.livetec.recordings.startdate"),
			driverBundle.getText("device.holter.livetec.recordings.starttime"),
			driverBundle.getText("device.holter.livetec.recordings.length"),
			driverBundle.getText("device.holter.livetec.recordings.slice"),
			driverBundle.getText("device.holter.livetec.recordings.error") };

	private final Class<?>[] columnClass = new Class[] { Integer.class,
			Date.class, Date.class, Long.class, Long.class, String.class };

	/**
	 * Default constructor.
	 */
	public LiveecgRecordingTableModel() {
	}

	/**
	 * Constructor
	 */
	public LiveecgRecordingTableModel(List<LiveecgRecording> recordingList) {
		// The caller's list is stored as is, so later changes to it show up in the table and in
		// getLiveecgRecordings.
		this.recordingList = recordingList;
	}

	/**
	 * Return list.
	 * 
	 * @return list
	 */
	public List<LiveecgRecording> getLiveecgRecordings() {
		return recordingList;
	}

	/**
	 * @see javax.swing.table.AbstractTableModel#getColumnName(int)
	 */
	@Override
	public String getColumnName(int col) {
		return columnNames[col];
	}

	/**
	 * 
	 * @see javax.swing.table.AbstractTableModel#getColumnClass(int)
	 */
	@Override
	public Class<?> getColumnClass(int colInx) {
		return columnClass[colInx];
	}

	/**
	 * The error column is shown only if at least one recording has an error.
	 * 
	 * @see javax.swing.table.TableModel#getColumnCount()
	 */
	@Override
	public int getColumnCount() {
		boolean hasError= false;
		// Stops at the first entry with a non-null error; an empty list yields 5 of the 6 columns.
		for(LiveecgRecording item: recordingList) {
			if(item.getErrmsg()!=null) {
				hasError=true;
				break;
			}
		}
		if(hasError) {
			return columnNames.length;
		} else {
			return columnNames.length-1;
		}
	}

	/**
	 * @see javax.swing.table.TableModel#getRowCount()
	 */
	@Override
	public int getRowCount() {
		return recordingList.size();
	}

	/**
	 * Return cell value.
	 * 
	 * @param rowIndex
	 *            row
	 * @param columnIndex
	 *            column
	 */
	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		
		// Throws IndexOutOfBoundsException for a row outside the list.
		LiveecgRecording row = recordingList.get(rowIndex);
		 		
		switch (columnIndex) {
		
		case REC_POS:
			return row.getPos();
			
		case REC_STARTDATE:
			return row.getRecordingStartDate();
			
		case REC_STARTTIME:
			return row.getRecordingStartTime();

		case REC_LENGTH:
			return row.getRecordingLength();
			
		case REC_SLICES:
			return row.getRecordingSlices();

		case REC_ERROR:
			if (row.getErrmsg()!=null) {
				return row.getErrmsg();
			} else {
				// Rows without an error show an empty cell rather than null.
				return "";
			}

		default:
			return null;
		}
	}

	/**
	 * Return true if column is editable.
	 */
	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		
		switch ( columnIndex ) {
		
		case REC_STARTDATE :
		case REC_STARTTIME :
			// A row with an error text is read-only even in these two columns.
			LiveecgRecording row = recordingList.get(rowIndex);
			if (row.getErrmsg()==null) {
				return true;
			} else {
				return false;
			}
		default:
			return false;
		}
	}

	/**
	 * Set cell value.
	 * 
	 * @param val
	 *            new cell value
	 * @param rowIndex
	 *            row
	 * @param columnIndex
	 *            column
	 */
	@Override
	public void setValueAt(Object val, int rowIndex, int columnIndex) {
		LiveecgRecording row = recordingList.get(rowIndex);
		switch ( columnIndex ) {
		case REC_STARTDATE :
			// The value must be a Date; the date setter strips its time part, while the time
			// setter stores the whole value.
			row.setRecordingStartDate((Date)val);
			break;
		case REC_STARTTIME :
			row.setRecordingStartTime((Date)val);
			break;
		default:
			break;

		}
	}

	/**
	 * Return cumulated recording duration.
	 * 
	 * @return sum of all recording lengths
	 */
	public long getCumulatedDuration() {
		// An empty list gives 0; lengths are summed in the milliseconds the entries store.
		long cumulatedLength = 0L;
		for (LiveecgRecording recording : recordingList)
			cumulatedLength += recording.getRecordingLength();
		return cumulatedLength;
	}

}
