/* Stand-in for the host application: the connection to its database server. */
package com.privovia.padsy;

import com.privovia.database.PadsyDatabase;

public interface ServerConnection {

	PadsyDatabase getPadsyDatabase();
}
