/* Stand-in for the host application: a Holter recording of its database, its DAT file in the data folder. */
package com.privovia.cardiolight.database;

import com.privovia.database.DatabaseHandle;
import com.privovia.database.PadsyDatabase;
import com.privovia.database.Record;

import java.io.File;
import java.util.Date;

public class HolterRecording extends Record {

	private final Date start;
	private int recordingLength;

	public HolterRecording(Date start, int recordingLength, int leadCount, String serialNumber) {
		this.start = start;
		this.recordingLength = recordingLength;
	}

	public File getFile(PadsyDatabase database, String type) {
		return new File(database.getDataFolder(), "REC-" + getRecordID() + "." + type);
	}

	public File openFileHandle(PadsyDatabase database, String type, DatabaseHandle handle) {
		return getFile(database, type);
	}

	public void setRecordingLength(int recordingLength, DatabaseHandle handle) {
		this.recordingLength = recordingLength;
	}

	public int getRecordingLength() {
		return recordingLength;
	}

	public Date getStart() {
		return start;
	}
}
