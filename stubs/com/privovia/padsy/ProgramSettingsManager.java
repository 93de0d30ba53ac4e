/* Stand-in for the host application: its program settings. */
package com.privovia.padsy;

public class ProgramSettingsManager {

	private static final ProgramSettingsManager INSTANCE = new ProgramSettingsManager();

	public static ProgramSettingsManager getInstance() {
		return INSTANCE;
	}

	public String getDateOutputFormat() {
		return "dd.MM.yyyy";
	}
}
