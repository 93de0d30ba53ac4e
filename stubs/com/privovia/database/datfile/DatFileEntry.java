/* Stand-in for the host application: one entry of a DAT file. */
package com.privovia.database.datfile;

import java.util.Map;

public class DatFileEntry {

	private final String type;
	private final Map<String, String> parameters;

	DatFileEntry(String type, Map<String, String> parameters) {
		this.type = type;
		this.parameters = parameters;
	}

	public String getType() {
		return type;
	}

	public Map<String, String> getParameters() {
		return parameters;
	}
}
