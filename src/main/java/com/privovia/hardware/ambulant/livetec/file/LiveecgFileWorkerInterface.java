package com.privovia.hardware.ambulant.livetec.file;

public interface LiveecgFileWorkerInterface {

	boolean next(boolean messages);

	boolean isHeaderOk();

	int getChannelCount();

	String getSkalingUnitAsStringNanoVolts(String string);

	String getPatientName();

	void setAnalyseOk(boolean b);

	byte[] getReadData(int noOfBlocks2Read);

	void clearRecording();

	/**
	 * Returns the battery voltages, limited by limit and signalCount.
	 */
	int[] getBatteryVoltageList(int limit, int signalCount);
}
