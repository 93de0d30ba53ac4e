/* Stand-in for the host application: the handle of an opened record. */
package com.privovia.database;

public class DatabaseHandle {

	private final Record record;

	DatabaseHandle(Record record) {
		this.record = record;
	}

	public Record getRecord() {
		return record;
	}
}
