/*
 * Declares the calls a Liveecg file reader offers, from stepping through files and checking
 * headers to reading channel data blocks and battery voltages.
 */
package com.privovia.hardware.ambulant.livetec.file;

public interface LiveecgFileWorkerInterface {

	boolean next(boolean messages);

	boolean isHeaderOk();

	int getChannelCount();

	String getSkalingUnitAsStringNanoVolts(String skalingunit);

	String getPatientName();

	void setAnalyseOk(boolean analyseok);

	byte[] getReadData(int noOfBlocks2Read);

	void clearRecording();

	/**
	 * Returns the battery voltages of the recording.
	 */
	int[] getBatteryVoltageList(int recordingLength, int totalRecordingLength);
}
