/* Stand-in for the host application: a record of its database. */
package com.privovia.database;

public abstract class Record {

	private int recordID;

	public int getRecordID() {
		return recordID;
	}

	public void setRecordID(int recordID) {
		this.recordID = recordID;
	}
}
