/* Stand-in for the host application: the error of its database. */
package com.privovia.database;

import com.privovia.padsy.PadsyException;

public class DatabaseException extends PadsyException {

	private static final long serialVersionUID = 1L;

	public DatabaseException(String message) {
		super(message);
	}
}
