/* Stand-in for the host application: one database for the run, in the folder that the system property
 * "padsy.data" names (default "data" under the working directory). */
package com.privovia.padsy;

import com.privovia.database.DatabaseException;
import com.privovia.database.PadsyDatabase;

import java.io.File;

public class PadsyServerConnection implements ServerConnection {

	private static PadsyServerConnection instance;

	private final PadsyDatabase padsyDatabase;

	private PadsyServerConnection(PadsyDatabase padsyDatabase) {
		this.padsyDatabase = padsyDatabase;
	}

	public static synchronized PadsyServerConnection getInstance() {
		if (instance == null) {
			try {
				instance = new PadsyServerConnection(new PadsyDatabase(new File(System.getProperty("padsy.data", "data"))));
			} catch (DatabaseException e) {
				throw new IllegalStateException(e.getMessage(), e);
			}
		}
		return instance;
	}

	public PadsyDatabase getPadsyDatabase() {
		return padsyDatabase;
	}
}
