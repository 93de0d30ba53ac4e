/* Stand-in for the host application: selects records of its database. */
package com.privovia.database;

public interface RecordFilter {

	boolean accept(Record record);
}
