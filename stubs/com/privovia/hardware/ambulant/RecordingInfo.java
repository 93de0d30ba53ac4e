/* Stand-in for the host application: the states of a recording, 0 to 3. */
package com.privovia.hardware.ambulant;

public class RecordingInfo {

	public static final String STATE_TEXT = "Status: ";

	public static final String[] stateCodeString = {
		"keine Aufnahme", "Aufnahme läuft", "Aufnahme vorhanden", "Aufnahme gelesen"
	};
}
