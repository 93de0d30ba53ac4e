package com.privovia.hardware.ambulant.livetec.file;

import com.privovia.database.Patient;
import com.privovia.database.datfile.DatFileManager;
import com.privovia.hardware.DeviceException;
import com.privovia.util.progress.ProgressView;

/**
 * Provides all the methods that are necessary to import ECG data from Liveecg file.
 * 
 */
public interface LiveecgFileImportInterface {

	/**
	 * Imports ECG Data from Liveecg file to Dat file
	 * 
	 * @param datFileManager
	 * @param patient
	 * @param progressView
	 * @throws DeviceException
	 */
	public int liveecgToDat(DatFileManager datFileManager, Patient patient, ProgressView progressView) throws DeviceException;
}
