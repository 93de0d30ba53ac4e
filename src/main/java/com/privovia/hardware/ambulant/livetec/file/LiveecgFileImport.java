package com.privovia.hardware.ambulant.livetec.file;

import com.privovia.database.Patient;
import com.privovia.database.datfile.DatFileEntry;
import com.privovia.database.datfile.DatFileManager;
import com.privovia.ecg.filter.FilterSettings;
import com.privovia.ecg.filter.IoFilter;
import com.privovia.hardware.DeviceException;
import com.privovia.hardware.ambulant.holter.HolterReadProgress;
import com.privovia.hardware.ambulant.livetec.LiveecgDeviceDriver;
import com.privovia.padsy.PadsyException;
import com.privovia.util.progress.ProgressView;

import java.text.DateFormat;
import java.util.Hashtable;
import java.util.logging.Logger;

public class LiveecgFileImport implements LiveecgFileImportInterface {

	/**
	 * The logger is named after LiveecgFileWorker rather than this class.
	 */
	private static Logger logger = Logger.getLogger(LiveecgFileWorker.class.getName());

	/**
	 * Number of blocks pulled from the worker on each pass of the import loop.
	 */
	protected static final int NOOFBLOCKS2READ = 13;

	// instance init by constructor
	private HolterReadProgress readProgress; // displays the import progress

	// instance init by constructor - references to other classes
	private LiveecgFileWorker liveecgFileWorker;

	public LiveecgFileImport(LiveecgFileWorker liveecgfileworker, HolterReadProgress readProgress) {
		this.readProgress = readProgress;
		this.liveecgFileWorker = liveecgfileworker;
	}

	// workflow - setup the parameters for a new M3 file.
	public Hashtable<String, String> setupParameters(IoFilter ioFilter) {

		Hashtable<String, String> parameter = new Hashtable<String, String>();
		int numberOfChannels = liveecgFileWorker.getChannelCount();

		logger.info("§ FIXED SCALING UNIT <" + liveecgFileWorker.getFixedScaleUnit() + ">");
		// get the unit (so called DU) for the SaM3 (the scaling unit for a
		// single M3/V3 tick)
		parameter.put("DU", "" + liveecgFileWorker.getFixedScaleUnit());
		// The sample interval is fixed at 5 ms no matter what the header says about sampling.
		parameter.put("DT", "5ms");
		// insert default leadsystem
		parameter.put("LEADSYSTEM", "Holter");

		if (ioFilter != null) {

			// insert overflowtype
			parameter.put("OVERFLOWTYPE", Integer.toString(((LiveecgDeviceDriver) liveecgFileWorker).getOverFlowType()) + "bit");

			FilterSettings filtersettings = ioFilter.getFilterSettings();
			parameter.put("BASELINEFILTER", Boolean.toString(filtersettings.isBaseLineFilterOn()));
			parameter.put("MUSCLEFILTER", Boolean.toString(filtersettings.isMuscleFilterOn()));
			parameter.put("POWERLINEFREQUENCY", Integer.toString(filtersettings.getPowerlineFrequency()) + "Hz");
			parameter.put("POWERLINEFILTER", Boolean.toString(filtersettings.isPowerlineFilterOn()));
		}

		String nameOfChannels = "ABCD";
		// Channel letters are taken from "ABCD", so a channel count above 4 throws
		// StringIndexOutOfBoundsException.
		parameter.put("KAN", nameOfChannels.substring(0, numberOfChannels));

		// get name and start date
		parameter.put("NAME", liveecgFileWorker.getPatientName());

		// START is set only when a start date is known.
		if (liveecgFileWorker.getStartDate() != null)
			parameter.put("START", DateFormat.getDateInstance().format(liveecgFileWorker.getStartDate()));

		logger.info("§ Parameters setup <ok>; SCALE  ECG_DU_ID <" + liveecgFileWorker.getFixedScaleUnit() + "nV>");

		return parameter;
	}

	/**
	 * One block counts as 2 seconds here. For example, 2040 blocks give hrs = 1 and a remainder of
	 * 240 blocks, which is 8 minutes, so the result is "1.08h".
	 */
	private String calcRecordingTime() {

		int val = liveecgFileWorker.getBlockCount();
		int hrs = val * 2 / 60 / 60; // full hours

		// blocks left over after the full hours, converted to minutes
		int mins = liveecgFileWorker.getBlockCount() - ((hrs * 60 * 60) / 2);
		mins = (mins * 2) / 60;

		// display the recording length in hrs and minutes
		return hrs + "." + (mins < 10 ? "0" + mins : mins) + "h";
	}

	@Override
	public int liveecgToDat(DatFileManager datFileManager, Patient patient, ProgressView progressView) throws DeviceException {

		Hashtable<String, String> parameter = new Hashtable<String, String>();

		try {
			// next() is driven until it returns false; parameters come from the last pass whose
			// header was OK, or stay empty if none was.
			while (liveecgFileWorker.next(false)) {
				if (liveecgFileWorker.isHeaderOk()) {
					parameter = setupParameters(null); // init file parameters
				}
			} // end of while
			liveecgFileWorker.setAnalyseOk(true); // Hdr-file could be
														// imported

			readProgress.initProgress(liveecgFileWorker.getBlockCount()); // progress
																	// max.
																	// value

			logger.info("§Analyse of files completed. Start Import of Data.");
			progressView.setInfoText("Dateianalyse O.K.");

			DatFileEntry datFileEntry = datFileManager.newEntry("EKG-16", parameter, new byte[0]);

			for (;;) {
				// read the next blocks
				final byte[] readData = liveecgFileWorker.getReadData(NOOFBLOCKS2READ);
				// An empty array from getReadData marks the end of the data.
				if (readData.length == 0)
					break; // finished?

				// copy ecg data into m3 file
				datFileManager.appendData(datFileEntry, readData);

			}

			progressView.setProgress(100); // finish now
			progressView.finishOK(calcRecordingTime());

		} // try
		catch (PadsyException e) {
			logger.severe("Import Error!\n" + e);
			throw new DeviceException(e.getMessage());
		}

		// The value returned is the negated total recording length in ms.
		return (int) -liveecgFileWorker.getTotalRecordingLengthInMs();
	}
	
	public int[] getVoltageList() {
		
		return liveecgFileWorker.getBatteryVoltage();
	}
}
